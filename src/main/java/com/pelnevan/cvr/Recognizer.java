/*
 * Runs microphone speech recognition on a background thread and reports progress to a GUI Handler.
 * start picks the 8K or 16K model and sample rate, then launches the runnable. The runnable
 * records 80 ms blocks and feeds each to the Vsr engine. It stops on engine success, engine
 * timeout, a block cap, a short read or a stop request. The worker sends MSG_RECOGNITION_START
 * once recording is ready, then MSG_RECOGNITION_END with a result code in arg1; if the recorder
 * cannot be initialized it sends only MSG_RECORDER_INITIALIZE_FAIL. stop sets the shared mStop
 * flag, blocks until the worker exits, then clears the flag.
 */
package com.pelnevan.cvr;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;

import com.prilaren.debug.Debug;
import com.prilaren.engine.Vsr;
import com.papago.S1.Papago;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recognizer
{
	private static final String LOG_TAG = "Recognizer";
	
	// 音訊寫入時，每筆音訊時間長度
	private static final int FRAME_TIME = 80;
	// 聲音辨識的模型
	private static final int ACTION_8K_VSR = 1;
	private static final int ACTION_16K_VSR = 2;
	/**
	 * Polled by the worker after each block and again in its finally block; stop() sets it and
	 * clears it only after the worker has died, so a later start does not abort at once.
	 */
	private boolean mStop = false;
	private boolean mDumpWave = false;
	/**
	 * Recognizer handle passed unchanged to every Vsr call the worker makes.
	 */
	private int mRecognizer = 0;
	// 語音辨識 Thread
	private Thread mThread = null;
	// 辨識結果是透過Handler 來與 GUI 溝通
	private Handler mHandler = null;
	/**
	 * Used only as an argument when the dump WaveFile is created.
	 */
	private Papago mSDK;
	// 若超過錄音時間，就認定為語音辨識的結束
	private int mVSRTimeout = 6000;
	// 為聲音訊號的取樣頻率
	private int mSampleRate = 8000;
	 
    /**
     * mHandler receives every status message from the worker, so a null handler makes the worker
     * throw on its first send.
     */
    public Recognizer(Papago sdkSample, Handler handler) 
    {
		mSDK = sdkSample;
		mHandler = handler;
	}

	// 啟動語音辨識
	public void start(int recognizer, int action, String waveFile) 
	{
		mRecognizer = recognizer;
		// 是否使用 16K 的辨識模型
		if (action == ACTION_16K_VSR)
		{
			mSampleRate = 16000;
			Vsr.SetVsrUse16kModel(true);
		}
		else if (action == ACTION_8K_VSR)
		{
			mSampleRate = 8000;
			Vsr.SetVsrUse16kModel(false);
		}
		// An action other than the two constants leaves mSampleRate and the model flag as the last
		// call set them, 8000 Hz on first use.
		mThread = new Thread(mVSRRunnable);
		mThread.start();
	}

	// 語音辨識在 Thread 中執行
	private	Runnable mVSRRunnable = new Runnable() 
	{
    	
    	public void run() 
    	{
            int block_number;
            int return_value;
            short[] sample_data;
            WaveRecord recorder = new WaveRecord();
            DataInputStream dis = null;
            DataOutputStream dos = null;
            WaveFile waveFile = null;
            boolean hasDis = false;
            boolean hasDos = false;
            int nLength = 0;
            int nMaxBlockNum;

			// Default result: a short read from the recorder breaks the loop without setting
			// another code, so that case ends as MSG_RECOGNITION_FAIL.
			return_value = SDKMessage.MSG_RECOGNITION_FAIL;
			// block_number counts 80 ms blocks fed to the engine; with the 6000 ms timeout the cap
			// below is 6000/80 + 10 = 85, so the loop gives up after the 86th block, about 6.9 s
			// of audio.
			block_number = 0;

    		// 計算最大的錄音區塊數
        	nMaxBlockNum = (mVSRTimeout / FRAME_TIME) + 10;
			
        	// 調整語音辨識的 thread 優先權
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            
            // 有音訊處理介面設定錄音的格式
			nLength = mSampleRate * FRAME_TIME * 2 / 1000;
			// nLength is bytes per 80 ms block of 16-bit mono audio: 8000*80*2/1000 = 1280 bytes,
			// or 640 samples; at 16000 Hz it is 2560 bytes, or 1280 samples.
			sample_data = new short[nLength / 2];
            
			recorder.initialize(MediaRecorder.AudioSource.MIC,
							16,
							mSampleRate,
							nLength,
							25);
			if (!recorder.isInitOK()) 
			{
				recorder.initialize(MediaRecorder.AudioSource.MIC,
						16,
						mSampleRate,
						nLength,
						25);
				if (!recorder.isInitOK()) 
				{
					/* Fail */
		    		mHandler.sendMessage(mHandler.obtainMessage(SDKMessage.MSG_RECORDER_INITIALIZE_FAIL, 0, 0));
					// Returning here is before the try, so there is no finally cleanup and no
					// MSG_RECOGNITION_END; the GUI sees only the init-failure message.
					return;
				}
			}

    		// 通知狀態目前已經開始語音辨識
    		mHandler.sendMessage(mHandler.obtainMessage(SDKMessage.MSG_RECOGNITION_START, 0, 0));
            try
              {
            	// 若需要抓取音訊，就依照計算的錄音時間，開始記錄錄音資料
        		if (mDumpWave)
        		{
        			SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        			Date curTime = new Date();
        			// The file name carries the current local time to the second.
        			waveFile = new WaveFile(mSDK, String.format("record_%s.wav",transFormat.format(curTime)));
    				waveFile.setFormat(16, 1, mSampleRate);
    				Debug.d(LOG_TAG, String.format("record_%s.wav",transFormat.format(curTime)));
        		}
        		// 設定辨識的Timeout 時間
				Vsr.SetTimeout(mRecognizer, (short) mVSRTimeout);
				// Recording starts only after the engine timeout is set; the cast to short is
				// exact for 6000 but would wrap for values above 32767.
				recorder.start();
				// 開始聲音辨識的Function
				int nRet = Vsr.StartRecognition(mRecognizer);
				if (nRet != 0)
				{
					// error
    	    		Debug.d(LOG_TAG, "Fail to start recognition. error code ="+nRet);
					// Thrown so the generic catch below reports MSG_RECOGNITION_FAIL while the
					// finally block still stops and releases the recorder.
					throw new Exception("Fail to start recognition");
				}
				else
				{
					while (true) // 表示正在進行聲音訊號辨識
					{
						// 若讀到的音訊長度不足，就結束語音辨識
						if (recorder.readShortWave(sample_data) != sample_data.length)
						{
							break;
						}
						// 把收錄的音訊送進辨識引擎中
						nRet = Vsr.AddSample(mRecognizer, sample_data, sample_data.length);
						Debug.d(LOG_TAG, "Add Sample result = "+nRet);
						if (null != waveFile) // 將聲音訊號寫入檔案
							waveFile.writeData(sample_data);
						
						// 紀錄已錄音的時間
						block_number++;
						// 若以下兩種 nRet ，就代表辨識結束
						if (nRet == 0 || nRet == -2)
						{
							// nRet 為 0 代表辨識成功，否則為逾時
							if (nRet == 0)
							{
			            		return_value = SDKMessage.MSG_RECOGNITION_OK;
								Debug.d(LOG_TAG, "MSG_RECOGNITION_OK");
							}
							else
							{
			            		return_value = SDKMessage.MSG_RECOGNITION_TIMEOUT;
								Debug.d(LOG_TAG, "MSG_RECOGNITION_TIMEOUT");
							}
							break;
						}
						else 
						{
							// 以上條件都不會中斷辨識， 要另外檢查是不是錄音時間已過辨識模型設定的時間
							if (block_number > nMaxBlockNum)
							{
			            		// Reached only when the engine returned neither 0 nor -2 for 86
			            		// blocks in a row.
			            		return_value = SDKMessage.MSG_RECOGNITION_TIMEOUT;
								Debug.d(LOG_TAG, "MSG_RECOGNITION_TIMEOUT");
								break;
							}
						}
						
						// 檢查是不是使用者已經要停止辨識
						if (true == mStop)
						{
		            		return_value = SDKMessage.MSG_RECOGNITION_ABORT;
							Debug.d(LOG_TAG, "MSG_RECOGNITION_ABORT");
							break;
						}
					}
				}
              }
            catch (FileNotFoundException e) 
            {
            	// A FileNotFoundException from anywhere in the try block gets its own result code.
            	return_value = SDKMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL;
            	Debug.d(LOG_TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL");
              } 
            catch (Exception ex) 
            {
            	return_value = SDKMessage.MSG_RECOGNITION_FAIL;
            	Debug.d(LOG_TAG, "MSG_RECOGNITION_FAIL");
              } 
            finally 
              {
            	// 停止錄音功能
          		recorder.stop();
        		Debug.d(LOG_TAG, "recorder.stop();");
                recorder.release();
        		Debug.d(LOG_TAG, "recorder.release();");
                try 
	              {
                	// 檔案的關閉
	                if (hasDis) dis.close();
	                if (hasDos) dos.close();
	                // Close errors are swallowed so the end message is still sent; after this, a
	                // pending stop request overrides any earlier result with
	                // MSG_RECOGNITION_ABORT.
	                if (waveFile != null) waveFile.close();
	              }
	            catch (Exception e) 
	              {
	              }
	            // 檢查是不是使用者已經要停止辨識
	            if (true == mStop)
	            	return_value = SDKMessage.MSG_RECOGNITION_ABORT;
            }
    		// 通知狀態目前已經結束語音辨識
    		mHandler.sendMessage(mHandler.obtainMessage(SDKMessage.MSG_RECOGNITION_END, return_value, 0));
    	}
    };

    // 停止語音辨識Thread
    public void stop (){
    	mStop = true;
    	try
    	{
    		if (mThread != null)
    		{
    			while (mThread.isAlive())
    			{
    				// Polls every 50 ms and blocks the caller; if stop runs on the handler's own
    				// thread, the END message is not delivered until stop returns.
    				Thread.sleep(50);
    			}
    			mThread = null;
    		}
    	}
    	catch (NullPointerException e)
    	{
    		Debug.e(LOG_TAG, e.toString());
    	}
    	catch (Exception e)
    	{
    	}
    	// Cleared only after the wait, so the finished worker has already read it.
    	mStop = false;
    }
 }

/*
 * Runs speech recognition on a CNaviPro engine. Callers set the paths, create a native handle with
 * Init, then call SetParam with a UI Handler and a timeout, and finally Start a worker thread. The
 * worker records audio at mSampleRate and passes it to the recognizer one block at a time. It
 * reports start, progress and outcome to the Handler as messages, and GetNBest then reads the
 * ranked results through the same handle. Stop sets a volatile flag that the worker checks after
 * each block, then joins the thread. The handle in mACNPHandler[0] is shared by Init, reInit,
 * Release, GetNBest and the worker, so Init must succeed before Start or GetNBest.
 */
package com.prilaren.utility;

import android.os.Handler;
import android.util.Log;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CNaviPro;
import com.pelnevan.cvr.CSpotterMessage;
import com.pelnevan.cvr.WaveFile;
import com.pelnevan.cvr.WaveRecord;
import com.papago.S1.Papago;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class CNPRecog
{
	/**
	 * Wrapper error codes are negative and distinct from each other, so a caller can tell a
	 * wrapper failure from the engine's own return values passed through by SetCnpPath and
	 * Release.
	 */
	public static final int CNP_SUCCESS			   = 0;
	public static final int CNP_ERR_NoCNPInstance  = -201;
	public static final int CNP_ERR_NoHandler	   = -202;
	public static final int CNP_ERR_Initialize_Fail= -203;
	public static final int CNP_ERR_SetParamFail   = -204;
		
	private static final String TAG = "CNPRecog";
   
	/**
	 * Volatile because Stop writes it on the caller's thread while the worker reads it after every
	 * block.
	 */
	private volatile boolean mbStop = false;
	private boolean mbDumpWave = false;	
	private boolean mbTimeOver = false;
	private boolean mbOver = false;

	/**
	 * Default 8000 ms gives nMaxBlockNum = 8000 / 80 + 10 = 110 blocks in the worker.
	 */
	private int     mCNPTimeout = 8000;
	private int		mSampleRate = 16000;
	private int 	mTotalSize = 0;
	private int 	mMaxSize = 0;
	private int 	mSkipRecodingHeaderInMS = 100;
	private int		mSkipRecodingHeaderSize = 0;
		
	private boolean mbSendUpdateMessage = false;
	private	Thread	mThread = null;
	private Handler	mHandler = null;		// Handler from UI thread
	/**
	 * A one-element array holding the native handle; 0 means no valid handle.
	 */
	private int[]   mACNPHandler = null;
	/**
	 * Written only by the worker and carried as arg1 of MSG_RECOGNITION_END.
	 */
	private int     return_value;
	private CNaviPro mCNP = null;
	private Papago mContext = null;
	
	/**
	 * constructor
	 */
	public CNPRecog(Papago CnpDemo)
	{
		mCNP = new CNaviPro();
		mContext = CnpDemo;
	}

	/**
	 * Set data resource path
	 * @param strLibPath library path, ex: "/mnt/asec/dtapptw/lib"
	 * @param strEinPath ein path, ex: "/sdcard/1033/ZvoiceMachine.ein"
	 * @return error code
	 */
	public int SetCnpPath(String strLibPath, String strEinPath)
	{
		// Returns the engine's own result code when an engine exists.
		int nRet;
		if (mCNP != null)
			nRet = mCNP.CVOCSetLibDir(strLibPath, strEinPath);
		else
		{
			Debug.e(TAG, "CNP handle is null.");
			nRet = CNP_ERR_NoCNPInstance;
		}
		return nRet;
	}
	
	/**
	 * Initial Zvoice
	 * @param strEinFile ein path, ex: "/sdcard/1033/ZvoiceMachine.ein"
	 * @return error code
	 */
	public int Init(String strEinFile, int[] arrayErr)
	{
		int nRet = CNP_SUCCESS;
		if (mCNP == null)
		{
			nRet = CNP_ERR_NoCNPInstance;
		}
		else
		{
			// A new array is made on every Init, so any handle from an earlier Init is dropped
			// without release; reInit avoids this.
			mACNPHandler = new int[1];

			Debug.d(TAG, "ein file name = " + strEinFile);
			mACNPHandler[0] = mCNP.CVOCInit(strEinFile, arrayErr);
			// A zero handle means the engine could not initialize; arrayErr is filled by CVOCInit.
			if (mACNPHandler[0] == 0)
			{
				nRet = CNP_ERR_Initialize_Fail;
			}
		}
		return nRet;
	}	
	
	/**
	 * Release the CNP handle
	 * @return error code
	 */
	public int Release()
	{
		int nRet = 0;
		if (mCNP != null && mACNPHandler != null)
		{
			// A handle of 0 means Init failed or never ran, so nothing is released.
			if(mACNPHandler[0] != 0)
				nRet = mCNP.CVOCRelease(mACNPHandler[0]);
			else
			{
				nRet = CNP_ERR_NoHandler;
			}
		}
		else
		{
			nRet = CNP_ERR_NoCNPInstance;
		}
		return nRet;
	}
			
	public int reInit(String strEinFile, int[] arrayErr)
	{
		int nRet = CNP_SUCCESS;
		if (mCNP == null)
		{
			nRet = CNP_ERR_NoCNPInstance;
		}
		else
		{
			Debug.d(TAG, "ein file name = " + strEinFile);
			if (mACNPHandler != null && mACNPHandler[0] != 0)
			{
				// The old handle is released and zeroed before a new one is made, so at most one
				// native handle is held at a time.
				mCNP.CVOCRelease(mACNPHandler[0]);
				mACNPHandler[0] = 0;
			}
			// Lets reInit act as a first Init when Init was never called.
			if (mACNPHandler == null)
				mACNPHandler = new int[1];
			mACNPHandler[0] = mCNP.CVOCInit(strEinFile, arrayErr);
			if (mACNPHandler[0] == 0)
			{
				nRet = CNP_ERR_Initialize_Fail;
			}
		}
		return nRet;
	}	
	
	
	/**
	 * Set some parameters to CNP module (Timeout, UI handler)
	 * @param handler, message receiver
	 * @param TimeOut in Milliseconds
	 * @param bSendUpdateMessage
	 * @return error code
	 */
	public int SetParam(Handler handler, int TimeOut, boolean bSendUpdateMessage)
	{
		int nRet = CNP_SUCCESS;
		if (mCNP == null)
		{
			nRet = CNP_ERR_NoCNPInstance;
		}
		else if (TimeOut <= 0 || handler == null)
		{
			nRet = CNP_ERR_SetParamFail;
		}
		else
		{
			mCNPTimeout = TimeOut;	// in ms
			// Samples per timeout, for example 8000 * 16000 / 1000 = 128000.
			mMaxSize = mCNPTimeout * mSampleRate / 1000;
			// The worker sends to mHandler without a null check, so this call must succeed before
			// Start.
			mHandler = handler;
			mbSendUpdateMessage = bSendUpdateMessage;
		}
		return nRet;
	}
	
	//Start speech recognition.
	public void Start(int SkipRecodingHeaderInMS, boolean bSync)
	{
		// Flags are reset before the thread starts, so an abort left over from a previous run
		// cannot end the new one at once.
		mbTimeOver = false;
		mbStop = false;
		mbOver = false;
		
		mSkipRecodingHeaderInMS = SkipRecodingHeaderInMS;
		// Milliseconds converted to samples, for example 100 * 16000 / 1000 = 1600.
		mSkipRecodingHeaderSize = mSkipRecodingHeaderInMS * mSampleRate / 1000;
		Debug.d(TAG, "Skip " + mSkipRecodingHeaderInMS + "milliansecond, skip " + mSkipRecodingHeaderSize + "byte");
		
		mThread = new Thread(mCNPRecog);
		mThread.start();
		
		// In synchronous mode the caller blocks until the worker has sent MSG_RECOGNITION_END, and
		// mThread is cleared so isRecog returns false afterwards.
		if (bSync)
		{
			try{
				if (mThread != null)
				{
					mThread.join();
					mThread = null;
				}
			}catch(InterruptedException e){
			}
		}
	}
	
	/**
	 * Stop the recognition
	 */
	public void Stop()
	{
		if (mThread != null &&
				!mbStop)
		{
			// The flag is kept true during the join, so the worker's finally block still sees it
			// and reports MSG_RECOGNITION_ABORT.
			mbStop = true;
			try {
				if (mThread != null)
				{
					mThread.join();
					mThread = null;
				}
	        } catch(NullPointerException ex) {
	        	Debug.e(TAG, ex.toString());
	        } catch(Exception e) {
	        }
			// Cleared only after the thread has ended, ready for the next Start.
			mbStop = false;
		}
	}
	
	public boolean isRecog()
	{
		// False after a synchronous Start or a Stop, because both null mThread.
		return mThread != null ? mThread.isAlive() : false;
	}
	
	/**
	 * 取得N-Best辨識結果
	 * @param nANBest(N的數目，回傳實際辨識到的NBest筆數)
	 * @param NBestResult(回傳的NBest)
	 * @return 辨識到的結果筆數，取得失敗時回傳錯誤碼
	 */
	public int GetNBest(int[] nANBest, LinkedHashMap<Integer, ResData> NBestResult)
	{
		// The first call passes null buffers and returns only the needed character count and the
		// N-best count; the second call fills buffers of those sizes.
		int nResLen = mCNP.CVOCGetNBest(mACNPHandler[0], nANBest, null, null);
		
		Debug.d(TAG, "nResLen = " + nResLen + ", nANBest[0] = " + nANBest[0]);
		if (nResLen > 0 && nANBest[0] > 0)
		{	
			char []chAResult = new char[nResLen];
			int []nAScore = new int[nANBest[0]];
			mCNP.CVOCGetNBest(mACNPHandler[0], nANBest, chAResult, nAScore);			
		
			Debug.d(TAG, "chAResult Len = " + chAResult.length);
			int nLastNumber = 0;
			int nNextNumber = 0;			
			// The buffer holds NUL-terminated strings one after another. For "ab\0cde\0" and two
			// results, entry 0 covers indices 0 to 2 as "ab", and entry 1 covers indices 3 to 6 as
			// "cde".
			for(int i = 0; i < nANBest[0]; ++i)
			{
				while(chAResult[nNextNumber]!='\0')
					nNextNumber++;
				
				String strResult = String.copyValueOf(chAResult, nLastNumber, (nNextNumber - nLastNumber));
				// Keys are ranks 0 to n-1, so a reused map has entries of the same rank
				// overwritten.
				NBestResult.put(i, new ResData(nAScore[i], strResult));
			
				Debug.d(TAG, i + ", strResult = " + strResult);
				nNextNumber++;
				nLastNumber = nNextNumber;
			}			
		}
		else if (nResLen <= 0)
		{
			return nResLen;
		}
		// Also reached when nResLen is positive but the count is not, which returns that count
		// unchanged.
		return nANBest[0];
	}
		
	/**
	 * Records audio and feeds it to the recognizer until a result, abort or timeout
	 */
	private Runnable mCNPRecog = new Runnable()
	{
		public void run()
		{
			return_value = CSpotterMessage.MSG_RECOGNITION_FAIL;
			int nResultScore = 0;
			
			DataInputStream   dis = null;
			boolean   disOpened = false;
			DataOutputStream  dos = null;
			boolean   dosOpened = false;
			
			WaveRecord newrecord = new WaveRecord();
			WaveFile dstFile = null;
			
			// Raises the worker to Android's audio thread priority so reads keep pace with
			// capture.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			
			// 160 ms worth of bytes at 2 bytes per sample: 16000 * 160 / 1000 = 2560 bytes, so NF
			// = 1280 shorts, which is 80 ms of audio. This matches the divisor of 80 in
			// nMaxBlockNum.
			int frame_size = mSampleRate * 160 / 1000;
			int NF = frame_size / 2;
			short sample_data[] = new short[NF];
			
			// The recorder gets one retry. If both attempts fail, the UI receives
			// MSG_RECORDER_INITIALIZE_FAIL and the thread returns before CVOCRecogStart, so
			// CVOCRecogEnd and MSG_RECOGNITION_END are never sent.
			newrecord.initialize(1, 16, mSampleRate, frame_size, 25);
			if(!newrecord.isInitOK()){
				newrecord.initialize(1, 16, mSampleRate, frame_size, 25);
				if(!newrecord.isInitOK()){
					mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECORDER_INITIALIZE_FAIL, 0, 0));
					return;
				}
			}
			
			Debug.d(TAG, "mCNPRecog Step.0");
			mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECOGNITION_START, 0, 0));
			Debug.d(TAG, "mCNPRecog Step.0.1");
			try
			{
				
				if(mbDumpWave)
				{
					Date curTime = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
					dstFile = new WaveFile(mContext, String.format("record_%s.wav", formatter.format(curTime)));
					dstFile.setFormat(16, 1, mSampleRate);
					Debug.d(TAG, "record_" + formatter.format(curTime) + ".wav");
				}
				
				Debug.d(TAG, "mCNPRecog Step.1");
				newrecord.start();
			    Debug.d(TAG, "mCNPRecog Step.2");
			    int nStart = mCNP.CVOCRecogStart(mACNPHandler[0]);
					
			    if(nStart != CNaviPro.CVOC_SUCCESS)
				{
					Debug.d(TAG, "Fail to start recognition. error code ="+nStart);
					throw new Exception("Fail to start recognition");
				}
					
			    Debug.d(TAG, "mCNPRecog Step.3");
			    int block_number = 0;
			    // Timeout in 80 ms blocks plus a margin of 10 blocks.
			    int nMaxBlockNum = mCNPTimeout / 80 + 10;
				
			    // The loop ends silently on a short or failed read. In that case return_value
			    // stays MSG_RECOGNITION_FAIL unless Stop was requested.
			    while(newrecord.readShortWave(sample_data) == NF)
			    {
			    	Debug.d(TAG, "mCNPRecog Step.5." + block_number);
			    	nResultScore = mCNP.CVOCAddSample(mACNPHandler[0], sample_data, NF); //return 0, it is recognition ok. CNP_OK=0
			    	Debug.d(TAG, "Add Sample result = " + nResultScore + ", sample_data.length = " + sample_data.length);
			    	if(dstFile != null)
			    	{
			    		dstFile.writeData(sample_data);
			    		Debug.d(TAG, "waveFile.writeData(sample_data);");
			    	}
			    	block_number++;			    	
					Debug.d(TAG, "block_number = " + block_number);
					
					// The checks run in a fixed order. A recognized result beats abort, and abort
					// beats timeout, within the same block.
					if(nResultScore == CNaviPro.CVOC_SUCCESS)
					{						
						mbOver = true;
						return_value = CSpotterMessage.MSG_RECOGNITION_OK;
                        Debug.d(TAG, "MSG_RECOGNITION_OK");
						break;
					}
					if(mbStop)
					{
						mbOver = true;
						return_value = CSpotterMessage.MSG_RECOGNITION_ABORT;
						Debug.d(TAG, "MSG_RECOGNITION_ABORT");
						break;
					}
					if(block_number >= nMaxBlockNum)
					{
						mbOver = true;
						return_value = CSpotterMessage.MSG_RECOGNITION_TIMEOUT;
						Debug.d(TAG, "MSG_RECOGNITION_TIMEOUT");
						break;
					}
					
					if (mbSendUpdateMessage)
					{
						// Progress percentage, for example block 55 of 110 gives 50.
						int nPercnetNum = block_number * 100 / nMaxBlockNum;
						mHandler.sendMessage(mHandler.obtainMessage(7, nPercnetNum, 0));
					}
				}
			}catch(FileNotFoundException fne) {
				mbOver = true;
				return_value = CSpotterMessage.MSG_RECOGNITION_OPEN_WAVE_FAIL;
				Debug.d(TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL");
			}catch (Exception e) {
				mbOver = true;
				return_value = CSpotterMessage.MSG_RECOGNITION_FAIL;
				Debug.d(TAG, "MSG_RECOGNITION_FAIL");
				Log.e(TAG, "Output", e);
		    } finally {
		  
				Debug.d(TAG, "mCNPRecog Step.6");
				try{
					if(disOpened) 
						dis.close();
					  
					if(dosOpened) 
						dos.close();
					  
					if(dstFile!=null)
						dstFile.close();
					
					// The recorder is stopped and released on every path that got past
					// initialization, including a failed CVOCRecogStart.
					newrecord.stop();
					newrecord.release();
					 
				}catch(Exception e) {
					  
				}
		        
				Debug.d(TAG, "mCNPRecog Step.6.1");
				// An abort requested at any point before this block replaces any earlier outcome,
				// even MSG_RECOGNITION_OK.
				if (mbStop)
				{
					mbOver = true;
					return_value = CSpotterMessage.MSG_RECOGNITION_ABORT;
				}
		    }
			Debug.d(TAG, "mCNPRecog Step.7");
			// CVOCRecogEnd runs after the finally block, so it also runs when CVOCRecogStart
			// failed. MSG_RECOGNITION_END carries return_value.
			mCNP.CVOCRecogEnd(mACNPHandler[0]);
			mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECOGNITION_END, return_value, 0));
			Debug.d(TAG, "Recognition ends : "+return_value);
		}
	};
	
	/**
	 * CNP recognition result
	 */
	public class ResData
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Score taken from the same rank of CVOCGetNBest's score array as mResult.
		 */
		private int mScore;
		private String mResult;
		
		public ResData(int nScore, String strResult)
		{
			mScore = nScore;
			mResult = strResult;
		}
		
		public int getScore()
		{
			return mScore;
		}
		
		public String getResult()
		{
			return mResult;
		}
	}
}

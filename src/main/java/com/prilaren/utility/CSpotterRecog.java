/*
 * Wraps a CSpotter engine handle and runs recognition on a background thread that reads 16 kHz
 * microphone audio in fixed blocks and feeds them to the engine. Callers construct it, call Init
 * to create the handle, SetParam to store the Handler that receives progress messages and
 * AddRecogCommands to load the command list, then Start. The thread ends on Stop, on a short read,
 * or when the recorder or engine fails to start. The worker posts MSG_RECOGNITION_START, then
 * MSG_RECOGNITION_OK for each engine match after storing the text GetResult returns, and Release
 * frees the engine handle.
 */
package com.prilaren.utility;

import android.os.Handler;
import android.util.Log;

import com.prilaren.debug.Debug;
import com.prilaren.engine.CSpotter;
import com.pelnevan.cvr.CSpotterMessage;
import com.pelnevan.cvr.WaveFile;
import com.pelnevan.cvr.WaveRecord;
import com.papago.S1.Papago;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* Runs CSpotter command recognition on recorded microphone input.
**/
public class CSpotterRecog
{
	/**
	 * Status codes returned by the public methods; only 0 means success, and AddRecogCommands also
	 * returns -1 when the command file yields no commands.
	 */
	public static final int CSPOTTER_RECOG_SUCCESS = 0;
    public static final int CSPOTTER_RECOG_ERR_NoCNPInstance = -201;
    public static final int CSPOTTER_RECOG_ERR_NoHandler = -202;
    public static final int CSPOTTER_RECOG_ERR_Initialize_Fail = -203;
    public static final int CSPOTTER_RECOG_ERR_SetParamFail = -204;
    public static final int CSPOTTER_RECOG_ERR_SetRecogCmd = -205;

	private static final String TAG = "CSpotterRecog";
	/**
	 * Used both to set up the recorder and to convert the header skip from milliseconds to
	 * samples.
	 */
	public static final int RECORD_SAMPLE_RATE = 16000;
	/**
	 * volatile because Stop sets it on the caller's thread while the worker thread polls it after
	 * each block.
	 */
	private volatile boolean mbStop = false;
	/**
	 * When true, the worker also writes every block it reads to a timestamped WAV file.
	 */
	private boolean mbDumpWave = false;
	private int mSkipRecodingHeaderInMS = 0;
	/**
	 * Header length in samples; the worker compares it with block_number times the block length.
	 */
	private int mSkipRecodingHeaderSize = 0;
	private Thread mThread = null;
	private Handler mHandler = null;
	/**
	 * Latest recognized text, written on the worker thread by GetRecogResult and read by
	 * GetResult; stays null until the first match.
	 */
	private String mRecogResult;
	/**
	 * One-element array holding the native engine handle; 0 means Init failed, null means Init was
	 * never called.
	 */
	private int[] mACSpotterHandle = null;
	private CSpotter mCSpotter = null;
	private Papago mContext = null;
	private LoadCmd mLoadCmd = null;

	/**
	 * The constructor that initializes the calling object.
	 * 
	 * @param CspDemo
	 *            The calling object.
	 **/
	public CSpotterRecog(Papago CspDemo)
	{
        mCSpotter = new CSpotter();
		mContext = CspDemo;
	}

    /**
     * Creates the engine handle from the given file, passing arrayErr to CSpotterInit unchanged. A
     * zero handle maps to CSPOTTER_RECOG_ERR_Initialize_Fail and is kept, so a later Release
     * returns CSPOTTER_RECOG_ERR_NoHandler.
     */
    public int Init(String strEinFile, int[] arrayErr)
    {
        int iRet = CSPOTTER_RECOG_SUCCESS;
        if(mCSpotter == null)
        {
           iRet = CSPOTTER_RECOG_ERR_NoCNPInstance;
        }
        else
        {
            mACSpotterHandle = new int[1];
            mACSpotterHandle[0] = mCSpotter.CSpotterInit(strEinFile, arrayErr);
            if(mACSpotterHandle[0] == 0)
            {
                iRet = CSPOTTER_RECOG_ERR_Initialize_Fail;
            }
        }

        return iRet;
    }

    public int Release()
    {
        // Returns NoCNPInstance if there is no engine or Init was never called, NoHandler if the
        // handle is 0, and otherwise the engine's own release result.
        return (mCSpotter != null && mACSpotterHandle != null) ? (mACSpotterHandle[0] != 0) ? mCSpotter.CSpotterRelease(mACSpotterHandle[0]) : CSPOTTER_RECOG_ERR_NoHandler : CSPOTTER_RECOG_ERR_NoCNPInstance;
    }

    /**
     * Stores the Handler that receives every message the worker posts; this must succeed before
     * Start, since the worker sends through mHandler directly.
     */
    public int SetParam(Handler handler)
    {
        int iRet = CSPOTTER_RECOG_SUCCESS;

        if(mCSpotter == null)
        {
            iRet = CSPOTTER_RECOG_ERR_NoCNPInstance;
        }
        else if(handler != null)
        {
            mHandler = handler;
        }
        else
        {
            iRet = CSPOTTER_RECOG_ERR_SetParamFail;
        }

        return iRet;
    }

	/**
	 * Needs a handle from Init. All commands go to the engine as one string joined by NUL
	 * characters plus the count; for example "call" and "stop" become "call\0stop" with count 2.
	 */
	public int AddRecogCommands(String strCmdFile) throws IOException
	{
		mLoadCmd = new LoadCmd(strCmdFile);
		int nCmdNum = mLoadCmd.size();

		Debug.d(TAG, "AddRecogCommands(): nCmdNum=" + nCmdNum);

		String strCommands = null;
		if(nCmdNum != 0)
		{
			strCommands = mLoadCmd.get(0);
			for(int i=1; i<nCmdNum; i++)
			{
				strCommands += "\0";
				strCommands += mLoadCmd.get(i);
			}
			int nRet = mCSpotter.CSpotterSetRecogCommand(mACSpotterHandle[0], strCommands, nCmdNum);
			
			if(nRet != CSPOTTER_RECOG_SUCCESS)
			{
				Debug.d(TAG, "Error: fail to set RecogCommand," + nRet);
				return CSPOTTER_RECOG_ERR_SetRecogCmd;
			}	
			else
				return CSPOTTER_RECOG_SUCCESS;
		}
		else
		{
			Debug.d(TAG, "Error: fail to load commands");
			return -1;
		}
	}
	
	/**
	 * The recognition loop reads but does not recognize the blocks within the skip size. For
	 * example, 100 ms at 16000 Hz gives 100*16000/1000 = 1600, which is samples, not bytes.
	 */
	public void Start(int SkipRecodingHeaderInMS, boolean bSync)
	{
		// Cleared so a flag still set from an earlier request cannot end the new run at once.
		mbStop = false;
		mSkipRecodingHeaderInMS = SkipRecodingHeaderInMS;
		mSkipRecodingHeaderSize = mSkipRecodingHeaderInMS * RECORD_SAMPLE_RATE / 1000;
		Debug.d(TAG, "Skip " + mSkipRecodingHeaderInMS + "milliansecond, skip " + mSkipRecodingHeaderSize + "byte");

		// Each call creates a new thread and mThread then refers to it, so Stop and isRecog act
		// only on the latest run.
		mThread = new Thread(mCSpotterRecog);
		mThread.start();

		// With bSync the caller blocks until the worker ends; an interrupt ends the wait early,
		// leaving mThread set.
		if(bSync)
		{
			try
			{
				if(mThread != null)
				{
					mThread.join();
					mThread = null;
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * The worker checks the flag only after each full block, so the wait can last about one 80 ms
	 * block plus its processing. Returns at once when no thread exists, as after a synchronous
	 * Start.
	 */
	public void Stop()
	{
		if(mThread == null)
			return;
		
		mbStop = true;
		try
		{
				if(mThread != null)
				{
					mThread.join();
					mThread = null;
				}
		}
		catch (NullPointerException e)
		{
			Debug.e(TAG, e.toString());
		}
		catch(Exception e)
		{
		}
		
        mbStop = false;	
	}

	/**
	 * True only while the latest worker thread runs; false after Stop or a synchronous Start,
	 * which clear mThread.
	 */
	public boolean isRecog()
	{
		return (mThread != null ? mThread.isAlive() : false);
	}

	/**
	 * Returns the last stored text; it is not cleared between results or runs.
	 */
	public String GetResult()
	{
		return mRecogResult;
	}

	private Runnable mCSpotterRecog = new Runnable()
	{
		public void run()
		{
			int hasInput = 0;
			DataInputStream dis = null;
			int hasOutput = 0;
			DataOutputStream dos = null;		
			WaveRecord recorder = new WaveRecord();
			WaveFile waveFile = null;		

			int sample_data_size = 0;
			int block_number = 0;

			// Runs at audio priority so reads keep pace with the recorder.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

			// 2560 bytes hold 1280 16-bit samples (the division by 2 below), which is 80 ms of
			// audio at 16000 Hz.
			sample_data_size = 2560;
			short[] sample_data = new short[sample_data_size / 2];
			
			recorder.initialize(1,16,RECORD_SAMPLE_RATE,sample_data_size,25);
			// Initialization is retried once. If both attempts fail, MSG_RECORDER_INITIALIZE_FAIL is
			// posted and the thread ends before the engine is started.
			if(!recorder.isInitOK())
			{
				recorder.initialize(1,16,RECORD_SAMPLE_RATE,sample_data_size,25);
				if(!recorder.isInitOK())
				{
					mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECORDER_INITIALIZE_FAIL, 0, 0));
					return;
				}
			}

			Debug.d(TAG, "mCSpotterRecog Step.0");
			mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECOGNITION_START, 0, 0));
			Debug.d(TAG, "mCSpotterRecog Step.0.1");

			try
			{
				if(mbDumpWave)
				{
					Date curTime = new Date();   
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
					waveFile = new WaveFile(mContext, String.format("record_%s.wav", dateFormat.format(curTime)));
					waveFile.setFormat(16, 1, RECORD_SAMPLE_RATE);
					Debug.d(TAG, String.format("%s%srecord_%s.wav", dateFormat.format(curTime)));
				}

				Debug.d(TAG, "mCSpotterRecog Step.1");
				int iRet = 0;
				recorder.start();
				Debug.d(TAG, "mCSpotterRecog Step.2");
				// A nonzero start result becomes an exception, so the finally block still stops
				// and releases the recorder.
				iRet = mCSpotter.CSpotterRecogStart(mACSpotterHandle[0]);
				if(iRet != CSPOTTER_RECOG_SUCCESS)
				{
					Debug.d(TAG, "Fail to start recognition. error code =" + iRet);
					throw new Exception("Fail to start recognition");
				}

				Debug.d(TAG, "mCSpotterRecog Step.3");

				Debug.d(TAG, "mCSpotterRecog Step.4");
				// Runs while each read fills the whole block. With a 100 ms skip (1600 samples),
				// blocks 0 and 1 start at samples 0 and 1280, both below 1600, so they get iRet
				// -1; block 2 starts at 2560 and is the first sent to the engine, so the skip
				// rounds up to whole 80 ms blocks.
				while(recorder.readShortWave(sample_data) == sample_data.length)
				{
					// blocks of the header to skip are not recognized
					iRet = (block_number * sample_data.length < mSkipRecodingHeaderSize) ? -1
							: mCSpotter.CSpotterAddSample(mACSpotterHandle[0], sample_data, sample_data.length);
					// Skipped header blocks are still written to the dump file.
					if(waveFile != null)
					{
						waveFile.writeData(sample_data);
						Debug.d(TAG, "waveFile.writeData(sample_data);");
					}

					block_number++;
					// A zero return from AddSample means a result is ready. The result is fetched
					// before MSG_RECOGNITION_OK is posted, so a handler calling GetResult sees the new
					// text. Recognition continues afterwards, so several results can be posted in
					// one run.
					if(iRet == CSPOTTER_RECOG_SUCCESS)
					{						
						Debug.d(TAG, "MSG_RECOGNITION_OK");
						GetRecogResult();
						mHandler.sendMessage(mHandler.obtainMessage(CSpotterMessage.MSG_RECOGNITION_OK, 0, 0));
					}
					
					// Checked only after the current block is fully handled, so a result found in
					// that block is still posted before the loop ends.
					if(mbStop == true)
					{						
						Debug.d(TAG, "MSG_RECOGNITION_ABORT");
						break;
					}
				}					
			}
			catch (FileNotFoundException e)
			{
				// Failures are only logged; no message reaches the handler, and the run ends after
				// cleanup.
				Debug.d(TAG, "MSG_RECOGNITION_OPEN_WAVE_FAIL");
			}
			catch (Exception e)
			{
				Debug.d(TAG, "MSG_RECOGNITION_FAIL");
				Log.e(TAG, "Output", e);
			}
			finally
			{
				Debug.d(TAG, "mCNPRecog Step.6");
				// An exception in any step skips the remaining cleanup steps and is swallowed.
				try
				{
					if(hasInput != 0)
					{
						dis.close();
					}

					if(hasOutput != 0)
					{
						dos.close();
					}

					if(waveFile != null)
					{
						waveFile.close();
					}

					recorder.stop();
					recorder.release();
				}
				catch (Exception e)
				{
				}

				Debug.d(TAG, "mCSpotterRecog Step.6.1");
				if(mbStop == true)
				{
				}
			}

			Debug.d(TAG, "mCSpotterRecog Step.7");

			return;
		}
	};

	/**
	 * First call with a null buffer returns the result length; the second fills a buffer of that
	 * size, and the length it returns bounds the stored string. Returns 1 when text was stored,
	 * otherwise the engine's nonpositive value with mRecogResult unchanged; the caller ignores
	 * this value.
	 */
	private int GetRecogResult()
	{
        int nResLen = mCSpotter.CSpotterGetResult(mACSpotterHandle[0], null);
        Debug.d(TAG, "nResLen = " + nResLen);
        if(nResLen > 0)
        {
            char[] chAResult = new char[nResLen];
            nResLen = mCSpotter.CSpotterGetResult(mACSpotterHandle[0], chAResult);
                        
            Debug.d(TAG, "chAResult Len = " + chAResult.length);
            
            mRecogResult = String.copyValueOf(chAResult, 0, nResLen);
            
            return 1;
        }
        else
        {
            return nResLen;
        }        
	}

	/**
	 * Holds a score and result text, both fixed at construction with no setters.
	 */
	public class ResData
	{
		private static final long serialVersionUID = 1L;
		private int mScore = 0;
		private String mResult = null;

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

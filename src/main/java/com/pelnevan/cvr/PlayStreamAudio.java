package com.pelnevan.cvr;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.prilaren.debug.Debug;
import com.prilaren.engine.PlayStreamMgr;
import com.papago.S1.Papago;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Queues typed audio items, converts them through PlayStreamMgr on a data thread and plays the PCM
 * on a second thread.
 */
public class PlayStreamAudio implements PlayStreamMgr.AudioCallback 
{
	private static final String LOG_TAG = "PlayStreamAudio";

	/**
	 * Shared across instances; counts asynchronous play requests. Each instance sends the ID of
	 * its own request, kept in mPlayId, in the completion message.
	 */
	private static       int     m_iId              = 0;
	private static       boolean m_bLogWaveFile     = false;
	private static       int     mSampleRate        = 16000;
	/**
	 * Never assigned here, so addBeep only logs unless set elsewhere.
	 */
	private static       short[] m_sBeep            = null;
	
	private Context           mContext              = null;
	private PlayStreamMgr     mStreamMgr            = null;
	private WavePlay          mWavePlay             = new WavePlay();
	private WaveFile          mWaveFile             = null;
	private Handler           mHandler;
	private int               mPlayId               = 0;
	private LinkedList<byte[]>mDataItems            = new LinkedList<byte[]>(); 
	private Vector<Object>    mItems;
	private Thread            mPlayThread           = null;
	private Thread            mDataThread           = null;
	private boolean           mIsPostAtEnd          = true;
	private boolean           mIsPlaying            = false;
	private int               mCountFrames          = 0;

	public PlayStreamAudio(Context context, Handler handler) 
	{
		mContext = context;
		mHandler = handler;
		mItems = new Vector<Object>();
	}
	
	
	public void ResetVolume() {
		// The computed volume is unused; the method has no effect.
		int iVolume = (int)(400.0f * Papago.m_NowVolume);
	}
	
	public synchronized boolean init() 
	{
		boolean bOK = true;
		mStreamMgr = new PlayStreamMgr(this);
		
		if ( mStreamMgr.init() == false ) // initialize failed
		{
			Debug.w(LOG_TAG, "PlayStreamMgr init fail!");
			bOK = false;
		}
		else
		{
			ResetVolume();
		}
		
		return bOK;
	}
	
	
	public synchronized void release() 
	{
		// Playback threads must end before the stream manager is released.
		stop(0);
		mStreamMgr.release();
		mWavePlay.setStopFlag(true);
		mWavePlay.stop();
		mWavePlay.release();
	}
	
	public void clearItems() 
	{
		synchronized (mItems) 
		{
			mItems.clear();
		}
	}
	
	
	// Item type 1: TTS text
	public void addTTSAudioItem(String msg, int ttsType) 
	{
		StringBuffer sb = new StringBuffer();
		
		// Prefix is 'A' then 'A'+ttsType, for example type 2 gives "AC" before the text.
		sb.append('A');
		sb.append((char)('A' + ttsType));
		sb.append(msg);

		msg = sb.toString();

		addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_TTS, msg);
	}
	

	// Item type 3: wave file
	public void addWaveFileAudioItem(String filePath) 
	{
		addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_FILE, filePath);
	}
	

	// Item type 4: wave buffer, first sample carries the rate flag
	public void addWaveBufferAudioItem(short[] samples, boolean is16k )
	{
		if (samples.length > 0) 
		{
			// The first sample is overwritten with the rate flag (0 for 16 kHz, 1 otherwise), so
			// it never plays as audio.
			samples[0] = (short) (is16k ? 0 : 1);
			addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_BUFFER, samples);
		}
	}
	
	private void addBeep()
	{
		if (m_sBeep != null && m_sBeep.length>0) {
			addWaveBufferAudioItem( m_sBeep, true );
		} else {
			Debug.d( LOG_TAG, "Without beeping resource" );
		}
	}
	

	// Item type 5: silence
	public void addSilenceAudioItem(int len)
	{
		int[] lens = new int[] {len};
		addAudioItem(PlayStreamMgr.STREAM_AUDIO_TYPE_SIL, lens);
	}
	

	private void addAudioItem(int type, Object obj) 
	{
		synchronized (mItems) 
		{
			// Items are stored as pairs: a one-element int array with the type, then the payload.
			mItems.add(new int[] {type});
			mItems.add(obj);
		}
	}
	
	public int play() 
	{
		return play( true, false );
	}
	
	public synchronized int play( boolean postAtEnd, boolean sync ) 
	{
		int localId = 0;
		
		//Check data, sending result message function back to main function directly
		if (mItems.isEmpty()) 
		{
			Debug.w(LOG_TAG, "Without playing item");
			// Reported as played OK even though nothing played.
			mHandler.sendMessage(mHandler.obtainMessage(SDKMessage.MSG_PLAY_END, SDKMessage.MSG_PLAY_OK, m_iId));
		} 
		else 
		{
			//Stop to clean all relative flags
			stop(0);
			// Synchronous calls return 0 and keep the shared ID unchanged.
			if ( sync == false )
				localId = ++m_iId;
			mPlayId = ( sync == false ) ? localId : m_iId;
			
			mIsPostAtEnd = postAtEnd;
			mIsPlaying = true;
			mDataItems.clear();
			
			//Create and start data thread for communication between TTS calling and AudioTrack output by the buffer. 
			mDataThread = new Thread(mDataRunnable);
			mDataThread.start();
			
			//Create and start play thread to access data from buffer and output it to AudioTrack.
			mPlayThread = new Thread(mPlaybackRunnable);
			mPlayThread.start();
			
			if ( sync )
			{
				try 
				{
					//Wait for data thread to finish before stopping the play thread. 
					if (mDataThread != null) 
					{
						// Joined inside this synchronized method, so stop from another thread
						// waits until playback ends.
						mDataThread.join();
						mDataThread = null;
					}

					//Wait util the thread is dead
					if (mPlayThread != null) 
					{
						mPlayThread.join();
						mPlayThread = null;
					}
					
				} 
				catch (InterruptedException e) 
				{
					//Ignore InterruptedException
				}
			}
		}
		return localId;
	}
	
	public synchronized void stop( long lPend )
	{
		mIsPlaying = false;
		mWavePlay.setStopFlag(true);
		mStreamMgr.stop();
		
		try 	
		{
			if ( mDataThread != null ) 
			{
				int nWait = 0;
				// Waits up to 3 s per try; after five timeouts (about 15 s) it interrupts and
				// gives up.
				for ( ; ; ) {
					// Timeout 3 sec
					mDataThread.join(3000);	
					if ( mDataThread.isAlive () == false ) {
						// Thread is end
						mDataThread = null;
						break;
					}
					if ( nWait++ > 3 ) {
						// Timeout, still no end
						Debug.e( LOG_TAG, "Fail to wait data thread end." );
						mDataThread.interrupt();
						mDataThread.join(600);
						mDataThread = null;
						break;
					}
				} 
			}

			//Wait for play thread to finish. 
			if ( mPlayThread != null ) 
			{
				int nWait = 0;
				for ( ; ; ) {
					// Timeout 3 sec
					mPlayThread.join(3000);	
					if ( mPlayThread.isAlive () == false ) {
						// Thread is end
						mPlayThread = null;
						break;
					}
					if ( nWait++ > 3 ) {
						// Timeout, still no end
						Debug.e( LOG_TAG, "Fail to wait play thread end." );
						mPlayThread.interrupt();
						mPlayThread.join(600);
						mPlayThread = null;
						break;
					}
				} 
		
			}	
			
			if ( lPend > 0 ) {
				Thread.sleep( lPend );
			}
		} 
		catch (Exception e) 
		{
		} 
		
		// Cleared after the threads stop so no stale buffer survives into the next play.
		mDataItems.clear();
		mWavePlay.stop();
		mWavePlay.release();
	}
	
	@Override
	public int audioCallbackMethod(int type, byte[] wavBuf, int size) 
	{
		if ( size > 0 && mIsPlaying == true ) 
		{
			// Bytes shifted right by one gives 16-bit frames: 3200 bytes are 1600 frames.
			mCountFrames += size >> 1;
			synchronized( mDataItems ) {
				// Buffers arrive while mStreamMgr.process runs on the data thread and are consumed
				// by the playback thread.
				mDataItems.addLast(wavBuf);
			}
			if ( mWaveFile != null ) 
			{
				try 
				{
					mWaveFile.writeData(wavBuf);
				} 
				catch ( Exception e )
				{
					//do nothing!!
				}
			}
		} // if 
		
		return 0;
	} // audioCallbackMethod
	
	private Runnable mPlaybackRunnable = new Runnable() 
	{
		public void run() 
		{
			// Status posted at end: OK when playback finished normally, ABORT otherwise
			int  nFlag = SDKMessage.MSG_PLAY_ABORT;
			byte[] byBuf = null;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			Debug.i( LOG_TAG, "playback thread into" );
			mWavePlay.stop();
			mWavePlay.release(); 
			int nAudioStreamType = AudioManager.STREAM_MUSIC;
			if ( mWavePlay.init(nAudioStreamType, 1, 16, PlayStreamAudio.mSampleRate) == false ) 
			{
				Debug.e( LOG_TAG, "fail to create AudioTrack object." );
			} 
			else 
			{
				if (mIsPlaying == true) 
				{
					mCountFrames = 0;
					mWavePlay.start(null, 0, 0);
					try 
					{
						// A short delay lets the data thread queue audio before the first empty
						// check ends the loop.
						Thread.sleep(100);
					} catch ( Exception e )
					{
					}
					
					while ( mIsPlaying == true )
					{
						byBuf = null;
						synchronized ( mDataItems ) {
							if ( mDataItems.isEmpty() == false ) {
								//remove first buffer 
								byBuf = mDataItems.removeFirst();
							}
						}
						if ( byBuf != null ) {
							mWavePlay.write( byBuf );
						} else {
							//Check if data thread is dead where data transformation between TTS calling and AudioTrack output is finished.
							if (mDataThread != null && mDataThread.isAlive() == true) {
								// Wait for new data buffer 
								try 
								{
									Thread.sleep(1);
								} catch (InterruptedException e) 
								{
								}
							} else {
								// Data thread is dead
								break;
							}
						}
					} // while
					
					Debug.d( LOG_TAG, "mCountFrames= "+mCountFrames  );
					// Skips the drain when stop cleared the flag, so the status stays ABORT.
					if ( mIsPlaying == true )
					{
						mWavePlay.waitPlayFinish(); /* flush audio output */	
						nFlag = SDKMessage.MSG_PLAY_OK;
					}
				} 
			} // if ... else
			

			if (mIsPostAtEnd && mHandler != null) 
			{
				mHandler.sendMessage(mHandler.obtainMessage(SDKMessage.MSG_PLAY_END, nFlag, mPlayId));
			}
			
			Debug.i( LOG_TAG, "playback thread leave" );
		} // run
	}; // mPlaybackRunnable
	
	private Runnable mDataRunnable = new Runnable() 
	{
		@Override
		public void run()
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
			
			//Info for data thread beginning
			Debug.i( LOG_TAG, "Data thread into" );
			
			if ( mIsPlaying == true ) 
			{
				if ( m_bLogWaveFile == true ) 
				{
					SimpleDateFormat oFmt = new SimpleDateFormat( "yyyyMMdd_HHmmss" );
					try 
					{
						mWaveFile = new WaveFile(mContext, String.format( "TTS_%s.wav", oFmt.format(new Date()) ) );
						mWaveFile.setFormat(16, 1, mSampleRate);
					} 
					catch (Exception e) 
					{
						// Do nothing
					}
				} // if m_bLogWaveFile
				
				Object[] oItems = null;
				
				//Put data into object
				synchronized (mItems) 
				{
					// Snapshot so callers can add or clear items while processing runs.
					oItems = mItems.toArray();
				}
				
				//Reset volume before relative all data sent to AudioTrack
				ResetVolume();
				
				//Send data from object Playstreammgr instance to output buffer
				mStreamMgr.process(oItems);
	
				try 
				{
					if (mWaveFile != null) 
					{
						mWaveFile.close();
						mWaveFile = null;
					}
				} catch (Exception e) { }
	
				Debug.d(LOG_TAG, "mCountFrames="+mCountFrames);
			} // if
			
			//Info for data thread end
			Debug.i(LOG_TAG, "Data thread leave");
			
		} // run
	}; // mDataRunnable
	
	public void prepareBeep()
	{
		clearItems();
		addBeep();
	}
}// PlayStreamAudio

package com.pelnevan.cvr;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaren.debug.Debug;
import com.prilaren.utility.CSpotterRecog;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.S1Def;
import com.papago.S1.Papago;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

/**
 * Wraps a CSpotter keyword recognizer for the Papago activity passed to Init; the hosting activity
 * is not used for UI, so Init must run before any other method.
 */
public class CSpotterDemo extends Activity
{
	private static final String LOG_TAG = "CSpotterDemo";
	
	/**
	 * Posted to this object's own handler once the engine, commands and sound pool are all ready.
	 */
	private static final int MSG_INITIALIZE_SUCCESS = 2000; 
	
	public static final int INITIALIZING_TYPE_DATA_IN_APK       = 100;
	public static final int INITIALIZING_TYPE_DATA_IN_SDCARD    = 101; 
	
	/* Activity */ 
	private Papago           mActivity;
	
	/* Handler receiving CSpotter messages */
	private ActivityHandler mHandler = null; 
	
	private TextView             mTriggerWordTextView = null;
	private TextView             mResultTextView      = null; 
	private Button               mRecogBtn            = null;
	private Button               mStopBtn             = null; 

	private CSpotterRecog        mCSpotterRecog       = null; 
	private int                  mRecogOKCnt = 0;        

	
	/**
	 * Never read or written by the shown code.
	 */
	private boolean              bPauseRecording        = false;
		
	
	private SoundPool mSoundPool = null;
	//Beep sound for playing
	private int       mBeep      = 0;
	private int       mBeepPlay  = 0;
	
	private int       mPlayStreamType = AudioManager.STREAM_MUSIC; 
	
	View.OnClickListener mRecogOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			mRecogBtn.setEnabled(false);                    // recognition button disable
			mStopBtn.setEnabled(true);                      // stop button enable
			// Same start call as RecCSP; the result arrives later as a message on the handler.
			mCSpotterRecog.Start(300, false);
		}
	};
	
	View.OnClickListener mStopOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if( mSoundPool != null ) {
				mSoundPool.stop(mBeepPlay);	
			}
			// Resets the per-session hit counter appended to each result.
			mRecogOKCnt = 0;
			mRecogBtn.setEnabled(true);                    // recognition button enable
			mStopBtn.setEnabled(false);                      // stop button disable
			mCSpotterRecog.Stop(); 
		
		}
	};
	
	//Copy necessary data files from assets to specified data folder 
	private int CopyAssetsFilesToDataFolder( String strDataFolderPath )
	{
		/* Data file name for CSpotter demo */
		String aFileList[] = {"Command.txt", 
				  			  "CSpotter.ein", 
				  			  "bin/DefRecogCmd.bin", 
				  			  "bin/Model.bin", 
				  			  "bin/ModelIdTable.bin"};  
		/* Buffer for file data */
		byte[] buffer = null;
		int nCnt = 0;
		
		/* Get assets manager object */
		AssetManager oAssets = mActivity.getAssets();
		
		if( oAssets == null ) {
			Debug.e( LOG_TAG, "GetAssetsFile(): fail to get AssetManager");
			return -1;
		}
		
		/* Check if data files exist */
		String strFile = strDataFolderPath+aFileList[0] ;
		File oFile = new File( strFile ); 
		// A constructor never returns null, so this branch cannot run.
		if ( oFile == null ) {
			Debug.e( LOG_TAG, "GetAssetsFile(): fail to new file object");
			return -2;
		} else if ( oFile.exists() == true ) {
			// Only the first listed file is checked; a failed copy removes it, so the next start
			// copies the whole set again.
			Debug.d( LOG_TAG, "data files exist");
			return 0;
		}
		
		/* Create bin directory under specified data folder */
		oFile = new File( strDataFolderPath+"bin" );
		// The three bin/ files below fail to open without this directory; the mkdirs result is not
		// checked.
		oFile.mkdirs();
		
		buffer = new byte[1024];      	/* buffer for temp data */
		if ( buffer == null) {
			Debug.e( LOG_TAG, "fail to new buffer");
			return -2;
		}

		
		/* Copy files from assets to specified data folder */
		nCnt = aFileList.length;
		// Any failure returns at once, leaving earlier files copied and possibly a truncated
		// current file, and drops the first file so that the set counts as missing.
		for ( int i = 0; i < nCnt; i = i + 1) {
			InputStream inputStream = null;
			FileOutputStream backupFileStream = null;
			try {
				/* Open an Input stream to specified assets file */
				inputStream = oAssets.open( aFileList[i] );
				if ( inputStream == null ) {
						Debug.e( LOG_TAG, "fail to open asserst file="+aFileList[i]);
						return -3; 
				}
				strFile = strDataFolderPath+aFileList[i]; 
				backupFileStream = new FileOutputStream( strFile );
				if ( backupFileStream == null ) {
					inputStream.close();
					Debug.e( LOG_TAG, "fail to open file="+strFile);
					return -4;
				}
				// A read returning 0 ends the copy as well as -1 does.
				for (int len; (len = inputStream.read(buffer)) > 0; ) {
					backupFileStream.write(buffer, 0, len);
				}
				inputStream.close();
				backupFileStream.flush();   /* Clean up the output stream */
				backupFileStream.close();
			} catch ( IOException e ) {
				Debug.e( LOG_TAG, "IOExpection: open assests file->"+aFileList[i] );
				try {
					if ( inputStream != null ) inputStream.close();
					if ( backupFileStream != null ) backupFileStream.close();
				} catch ( IOException ignored ) {
				}
				new File( strDataFolderPath+aFileList[0] ).delete();
				return -3; 
			}
		} 

		return 0;		
	}

	//Show recognition result
	private void ShowRecogResult( String strRecogRes )
	{
		// Counts successful recognitions since the last stop.
		mRecogOKCnt ++;

		// Only the local parameter changes, so the formatted result is not shown anywhere.
		strRecogRes = strRecogRes + "("+mRecogOKCnt+")";
	}

	//Read speech command word from a file
	//Command word can be written in multiple lines
	private String ReadTriggerWordFromFile( String strFile )
	{
		// Empty is returned when the file is missing, unreadable or has only blank lines.
		String TriggerWord = "";
		try 
		{
			InputStream is = mActivity.getAssets().open( strFile );
			// Read as "Unicode", which in Java expects a byte order mark and then UTF-16.
			InputStreamReader isReader = new InputStreamReader( is, "Unicode" );
			LineNumberReader reader = new LineNumberReader( isReader );
			String strLine = reader.readLine();
			while ( strLine != null ) {
				strLine = strLine.trim();
				if (strLine.length() == 0) {
					strLine = reader.readLine();
					continue;
				}

				String command = strLine.trim();
				if (!TextUtils.isEmpty(command)) 
				{
					// Non-blank lines are joined, so lines "a" and "b" give "a / b".
					if (TriggerWord.length() > 0)
						TriggerWord += " / ";
					TriggerWord += command; 
				}

				strLine = reader.readLine(); 
			}
			is.close();
		}
		catch (IOException e) 
		{
			Debug.e( LOG_TAG, e.toString() );
		}
		return TriggerWord;		
	}
	
	/**
	 * Creates the handler here too; Init replaces it with a new one.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    mHandler = new ActivityHandler();		// create activity handler
	   }
	
	protected void onDestroy() {
		Debug.d( LOG_TAG, "onDestroy()");
		
		//Stop and reset CSpotter
		if ( mCSpotterRecog != null ) {
			// Stopped before Release so recording ends before the engine is freed.
			mCSpotterRecog.Stop();
			mCSpotterRecog.Release();
			mCSpotterRecog = null;
		}
		
		if (mSoundPool != null) {
			mSoundPool.stop(mBeepPlay);
			mSoundPool.release();
			mSoundPool = null;
		}
		 
		super.onDestroy();
	}
	
	private void PlayBeep() {
		if ( mSoundPool != null ) {
			mBeepPlay = mSoundPool.play(mBeep, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
	
	private void ShowToast( String strShow ) {
		Toast.makeText(mActivity, strShow, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The command list is read from assets, but the engine is loaded from the copied files under
	 * the app files folder.
	 */
	public void Init( Papago mactivity ) {
		mActivity = mactivity;
		mHandler = new ActivityHandler();
		String strCmdFileName = "Command.txt";
		
		// Set volume control stream to music volume
		mActivity.setVolumeControlStream(mPlayStreamType);
		
		/* Check data folder,
		 * get speech command word from command file in data folder,
		 * and copy necessary data from assets to data folder if not exist */
		String strDestPath = mActivity.getFilesDir().getParent() + "/files/" ;
		
		/* Get trigger word from command file */
		String triggerWord = ReadTriggerWordFromFile( strCmdFileName );

       	Debug.d( LOG_TAG, "onCreate(): triggerWord=" + triggerWord );

       	/* Now, we could move ahead to initialize CSpotter */
       	mCSpotterRecog = new CSpotterRecog( mActivity );			// create CSpotter recognizer object
		// The handler must be set before Init so engine messages reach ActivityHandler.
		mCSpotterRecog.SetParam( mHandler ); 	// set activity handler
	
		/* Make sure files exist in data folder (/data/data/<package_name>/files/) */
		if ( CopyAssetsFilesToDataFolder( strDestPath ) != 0 ) {
			ShowToast("Fail to copy data files");
		} else {
			/* Initialize CSpotter engine */
			int[] nAErr = new int[1];
			String strEinFile = strDestPath + "CSpotter.ein";
			Debug.d( LOG_TAG, "onCreate(): strEinFile=" + strEinFile );
			int nRet = mCSpotterRecog.Init( strEinFile, nAErr );
			if ( nRet != 0 ) {
				ShowToast("Fail to initialize CSpotter, " + nAErr[0]);
			} 
			else {
	    	    try {
	    	    	String strCmdFile = strDestPath + strCmdFileName;
	    	    	Debug.d( LOG_TAG, "Command file path="+strCmdFile);
	    	        if ( mCSpotterRecog.AddRecogCommands( strCmdFile ) != 0 ){
	    	        	ShowToast("Fail to add recogCommands");
	        		return;
	    	        	
	    	        }
	    	    }
	    	    catch (IOException e) {
	    	    	Debug.d( LOG_TAG, "Fail to open command file. ");
	    	    	ShowToast("Fail to add recogCommands");
	        		return;
	    	    }
	    	    
	    	    // The sound pool exists only after full success; mBeep is never loaded, so play
	    	    // uses sound ID 0.
	    	    mSoundPool = new SoundPool(4, mPlayStreamType, 100);
	    	    mHandler.sendMessage(mHandler.obtainMessage(MSG_INITIALIZE_SUCCESS, 0, 0));
	        }
		}
	}
	
	public void RecCSP() {
		// Fails with a null pointer if Init did not reach recognizer creation.
		mCSpotterRecog.Start(300, false);
		
	}
	
	public void StopCSP() {
		if( mSoundPool != null ) {
			mSoundPool.stop(mBeepPlay);	
		}
		mRecogOKCnt = 0;
		mCSpotterRecog.Stop(); 
		
	}
	
    private final class ActivityHandler extends Handler
	{
		private static final String TAG = "handleMessage";
		
		@Override
	    public void handleMessage(Message msg) 
	    {	    		
			switch (msg.what) 
			{
				case CSpotterMessage.MSG_RECOGNITION_OK:
					Debug.d( TAG, "CSpotterMessage.MSG_RECOGNITION_OK");
					
					ShowRecogResult( mCSpotterRecog.GetResult() );
					PlayBeep();
					// Raises the launch-TTS flag for the native side on each recognized word.
					PapagoJNI.g_SystemFlag[S1Def.SYSFLAG.EM_SYSFLAG_LAURCHTTS.ordinal()] = 1; 
					break;
					
				case CSpotterMessage.MSG_RECOGNITION_ABORT:
					Debug.d( TAG, "CSpotterMessage.MSG_RECOGNITION_ABORT");
					break; 
					
				case CSpotterMessage.MSG_RECOGNITION_TIMEOUT:
					Debug.d( TAG, "CSpotterMessage.MSG_RECOGNITION_TIMEOUT");
					break; 

				case CSpotterMessage.MSG_RECOGNITION_START:
					Debug.d( TAG, "CSpotterMessage.MSG_RECOGNITION_START");
					break; 
					
				case CSpotterMessage.MSG_RECOGNITION_END:
					Debug.d( TAG, "CSpotterMessage.MSG_RECOGNITION_END");
					break;
					
				case CSpotterMessage.MSG_RECORD_FINISH:
					Debug.d( TAG, "CSpotterMessage.MSG_RECORD_FINISH");
					break;
					
				case CSpotterMessage.MSG_RECORD_FAIL:
					Debug.d( TAG, "CSpotterMessage.MSG_RECORD_FAIL");
					break;
					
				case CSpotterMessage.MSG_RECORDER_INITIALIZE_FAIL:
					Debug.d( TAG, "CSpotterMessage.MSG_RECORDER_INITIALIZE_FAIL");
					break;
					
				case CSpotterMessage.MSG_RECOGNITION_FAIL:
					// The log text says RECORD_FAIL although this case handles recognition
					// failure.
					Debug.d( TAG, "CSpotterMessage.MSG_RECORD_FAIL");
					break;
	
				 case MSG_INITIALIZE_SUCCESS:
					Debug.d( TAG, "MSG_INITIALIZE_SUCCESS");
				
					break;
				default:
					super.handleMessage(msg);
			}
		 }
	} 

}

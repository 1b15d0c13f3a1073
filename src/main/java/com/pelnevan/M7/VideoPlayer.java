/*
 * Plays one video file at a time on a SurfaceView inside a MyAbsoluteLayout panel, with a time
 * overlay, an "n/total" index overlay and PREV/NEXT/STOP/PAUSE/PLAY buttons. A 100 ms Timer thread
 * runs playBackProc, which only counts ticks and posts work to the main thread: doUpdatePlay steps
 * the phasePlay machine (prepare, fix the surface size, start) whenever durPlayPhase reaches zero,
 * and doUpdateVideoCounter refreshes the time overlay every tenth tick. play() builds the
 * MediaPlayer and arms that machine. Completion, the buttons, SystemOnPause or an error end
 * playback through exitPlay and raise static PapagoJNI flags. The button setters and setScreenSize
 * must run before Init, and Init must run again after each exitPlay before the next play.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.papago.S1.Papago;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered in play() as the MediaPlayer's size-change and completion listener, so those
 * callbacks feed the same phase machine the ticker drives.
 */
public class VideoPlayer implements MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener
{
	private SurfaceHolder mPlaybackSurfaceHolder=null;
	private MediaPlayer mPlayer;
	private MyAbsoluteLayout mPanelVideo;
	private SurfaceView mPlaybackSurface = null;
	private Button mBtnPREV;
	private Button mBtnNEXT;
	private Button mBtnSTOP;
	private Button mBtnPAUSE;
	private Button mBtnPLAY;
	/**
	 * True from play() until playback ends; while it is false the ticker posts no doUpdatePlay.
	 */
	public boolean inPlay = false;
	/**
	 * Set just before mPlayer.start(); gates the once-a-second time overlay updates.
	 */
	private boolean inVideo = false;
	private Context mContext;
	/**
	 * Step index for updatePlay: 0 prepare, 1 fix the surface size, 2 start; it is incremented
	 * after every step.
	 */
	private int phasePlay = 0;
	/**
	 * Ticks of 100 ms left before the next step runs: 0 means post on every tick, and -1 means
	 * wait until onVideoSizeChanged sets it again.
	 */
	private int durPlayPhase = -1;
	private TextView mShowTime;
	private long mFileStartTime;//會該與文件名稱相關的變數，所以使用long
	private TextView mShowIndex;
	/**
	 * When the file name parses as a date and time, the overlay shows a running wall-clock time;
	 * otherwise it shows an mm:ss counter.
	 */
	private boolean isValidDateTimeFmt=false;
	private boolean isCountDown = true; // if not valid datetime filename, use CountDown or CountUp
	/**
	 * Seconds shown in counter mode.
	 */
	private int countVideo = 0;	
	
	private Papago mPapago;

	private int mScreenWidth;//視訊模式的有效顯示
	private int mScreenHeight;
	private int mVideoWidth;
	private int mVideoHeight;	
	/**
	 * Rectangle computed by mylayout; it places the surface and both overlays.
	 */
	private int mVideoDisp_Left;
	private int mVideoDisp_Top;
	private int mVideoDisp_Right;
	private int mVideoDisp_Bottom;
	
	private View mFullScreenViewRef;
	
	/**
	 * Zero-based clip index and clip count; both are -1 after exitPlay.
	 */
	private int mNowIdx, mTotal;
	
	private Timer timeTicker4Playback=null;
	private Handler timerHandler4Playback = new Handler();
	/**
	 * Lock for mIsPause and countTenths, which the ticker thread and the button handlers on the UI
	 * thread both touch.
	 */
	private Object  sync_seed = new Object();
	private boolean mIsPause = false;
	private String dispMinutes="0";
	private String dispSeconds="00";
	/**
	 * Counts 9 down to 0 so the clock is posted once every ten ticks, about once a second.
	 */
	private int countTenths=9;
	private int timeTickDown =10;
	private boolean bError = false;

	/**
	 * Number of further updatePlay runs after an error before the player closes; with durPlayPhase
	 * at 0 there is one run per tick, so 30 is about 3 s.
	 */
	private int nCountDownToExitPlay=0;
	
    public VideoPlayer(MyAbsoluteLayout videopane, Papago papago, Context context, View fullScreenViewRef)
    {
    	mPapago = papago;
    	mPanelVideo = videopane;
        mContext = context;
        mFullScreenViewRef = fullScreenViewRef;        

        inPlay = false;
        inVideo = false;

		// A 100 ms fixed-rate ticker runs on its own thread until Release.
		// UI work is handed to the main thread through timerHandler4Playback.
		timeTicker4Playback = new Timer("Playback_Ticker");
		timeTicker4Playback.scheduleAtFixedRate(TimerTask4Playback, 0, 100);
    }
    
    public void Init(){
		mPlaybackSurface = new SurfaceView (mContext);
		mPlaybackSurfaceHolder = mPlaybackSurface.getHolder ();
		// Older platform versions need push buffers for MediaPlayer output on a SurfaceView; newer
		// ones ignore this call.
		mPlaybackSurfaceHolder.setType (SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPanelVideo.addView(mPlaybackSurface);
		
		// Create ShowTime TextView
		mShowTime = new TextView(mContext);
		mShowTime.setTextSize(20);
		mShowTime.setVisibility(View.INVISIBLE);
		mShowTime.setText("XXXX/XX/XX XX:XX:XX");
		mShowTime.setGravity(Gravity.RIGHT);
		mPanelVideo.addView(mShowTime);
		
		// Create ShowIndex TextView
		mShowIndex = new TextView(mContext);
		mShowIndex.setTextSize(28);
		mShowIndex.setVisibility(View.INVISIBLE);
		mShowIndex.setText("X/X");
		mShowIndex.setGravity(Gravity.RIGHT);
		mPanelVideo.addView(mShowIndex);
		
		// control buttons
		mBtnPREV.setVisibility(View.GONE);
		
		mBtnSTOP.setVisibility(View.GONE);
		mBtnPAUSE.setVisibility(View.GONE);
		
		mBtnPLAY.setVisibility(View.GONE);
		mBtnNEXT.setVisibility(View.GONE);
		
		Log.d("DevTest", "Init Before.mylayout() called ");
		mylayout();
		Log.d("DevTest", "Init After.mylayout() called ");
    }
    
	protected void DeInit(){
		Log.d("DevTest", "VideoPlayer.DeInit() called ");
		// Releases the player first so nothing keeps rendering into the surface that is removed
		// next.
		onPause();
    	
		mPanelVideo.removeView(mShowIndex);
		mShowIndex = null;
		mPanelVideo.removeView(mShowTime);
		mShowTime = null;
		mPanelVideo.removeView(mPlaybackSurface);
		mPlaybackSurface = null;
		mPlaybackSurfaceHolder = null;		
		Log.d("DevTest", "VideoPlayer.DeInit()(1) called ");

		mBtnPREV.setVisibility(View.GONE);
		mBtnSTOP.setVisibility(View.GONE);
		mBtnPAUSE.setVisibility(View.GONE);
		mBtnPLAY.setVisibility(View.GONE);
		mBtnNEXT.setVisibility(View.GONE);
		Log.d("DevTest", "VideoPlayer.DeInit()(2) called ");
	}
    
	/**
	 * Stops the ticker for good, when the screen that owns this player is destroyed.
	 */
	public void Release(){
		timeTicker4Playback.cancel();
	}

    public void setScreenSize(int nWidth, int nHeight){
    	mScreenWidth = nWidth;
    	mScreenHeight = nHeight;
    }
    
    public void onPause()
    {
    	if (mPlayer != null) {
    		// reset then release, then null, so a second call does nothing.
    		mPlayer.reset();
    		mPlayer.release();
    		mPlayer = null;
    	}
    }

    public void setPREVButton(Button btnPREV)
    {
    	mBtnPREV = btnPREV;
    	
    	mBtnPREV.setOnClickListener(new Button.OnClickListener()
        {
			public void onClick(View v) 
			{
				// The flags are cleared before exitPlay so the ticker stops posting play steps;
				// the player does not choose the previous clip here.
				mBtnPREV.setVisibility(View.GONE);
				mBtnNEXT.setVisibility(View.GONE);
				
				Log.d("DevTest", "PREV Button Clicked!");
				inPlay = false;
				inVideo = false;
				exitPlay();
				PapagoJNI.playpreviousvideo=1;
			}
        });
    }
    
    public void setNEXTButton(Button btnNEXT)
    {
    	mBtnNEXT = btnNEXT;
    	
    	mBtnNEXT.setOnClickListener(new Button.OnClickListener()
        {
			public void onClick(View v) 
			{
				mBtnPREV.setVisibility(View.GONE);
				mBtnNEXT.setVisibility(View.GONE);
				
				Log.d("DevTest", "NEXT Button Clicked!");
				inPlay = false;
				inVideo = false;
				exitPlay();
				PapagoJNI.playnextvideo = 1;
			}
        });
    }

    public void setSTOPButton(Button btnSTOP)
    {
    	mBtnSTOP = btnSTOP;
    	
    	mBtnSTOP.setOnClickListener(new Button.OnClickListener()
        {
			public void onClick(View v) 
			{
				Log.d("DevTest", "STOP Button Clicked!");
				inPlay = false;
				inVideo = false;
				exitPlay();
				PapagoJNI.stopplayvideo = 1;
				// Restores the orientation stored in mPapago.nScreenOrientationType.
				mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);	    	
				PapagoJNI.bstartvideoplay=false;
			}
        });
    }

    public void setPAUSEButton(Button btnPAUSE)
    {
    	mBtnPAUSE = btnPAUSE;
    	
    	mBtnPAUSE.setOnClickListener(new Button.OnClickListener()
        {
			public void onClick(View v) 
			{
				Log.d("DevTest", "PAUSE Button Clicked!");
				// Under the lock, so playBackProc stops posting clock updates while paused and the
				// counter resumes where it stopped.
				synchronized (sync_seed) {
					mIsPause = true;
				}
				mPlayer.pause();
				mBtnPAUSE.setVisibility(View.GONE);
				mBtnPLAY.setVisibility(View.VISIBLE);
			}
        });
    }

    public void setPLAYButton(Button btnPLAY)
    {
    	mBtnPLAY = btnPLAY;
    	
    	mBtnPLAY.setOnClickListener(new Button.OnClickListener()
        {
			public void onClick(View v) 
			{
				Log.d("DevTest", "PLAY Button Clicked!");
				synchronized (sync_seed) {
					mIsPause = false;
				}
				mPlayer.start();
				mBtnPAUSE.setVisibility(View.VISIBLE);
				mBtnPLAY.setVisibility(View.GONE);
			}
        });
    }
    
    // ---- Exit Play Procedure ---- //
    private void exitPlay()
    {
    	show(false);
    	DeInit();
    	mNowIdx = -1;
    	mTotal = -1;
    }    

    // ---- 0.1 sec Clock Handler for play progress control ---- //
	private TimerTask TimerTask4Playback=new TimerTask() {
		@Override
		public void run() {
			playBackProc();
		}
	};    
    
	/**
	 * Runs on the Timer thread, so it only counts ticks and posts; every view change goes through
	 * timerHandler4Playback.
	 */
	private void playBackProc()
	{
		if ( timeTickDown == 0 ) {
			Log.d("DevTest", "Invoke todo...");
		}
		if ( timeTickDown >= 0 ) { timeTickDown--; }
		
		if ( inVideo == true ) {
			synchronized (sync_seed) {
				// Example: starting from 9, nine ticks bring it to 0 and the tenth posts and
				// resets it, giving one post per 1000 ms.
				if ( countTenths <= 0 ) {
					countTenths = 9;
					if ( mIsPause == false ) {
						timerHandler4Playback.post(doUpdateVideoCounter);
					}					
				} else {
					countTenths--;
				}
			}
		}
		
		if ( inPlay == true ) {
			// At 0 it posts on every tick until a step in updatePlay sets a new value; -1 stays
			// put because the decrement only applies above zero.
			if ( durPlayPhase == 0 ) {
				timerHandler4Playback.post(doUpdatePlay);
			}
			if ( durPlayPhase > 0 ) { durPlayPhase--; }
		}
	}

    // ---- 1.1 Timer Handler (for VideoCounter) ---- //
    private final Runnable doUpdateVideoCounter = new Runnable(){
		public void run() {
			updateVideoCounter();
		   }
    };
    
    private void updateVideoCounter() 
    {
    	// Null after DeInit, and an update posted before the exit can still arrive.
    	if ( mShowTime != null ) {
    		if(!isValidDateTimeFmt){
    			if ( isCountDown == true ){
	        		countVideo--;
	        		
	        		// Counting down clamps at zero, so the overlay stops at " 0:00" if the clip
	        		// runs longer than its reported duration.
	        		if ( countVideo < 0 ){ countVideo = 0; }   				
					
	    			makeMinutesSeconds(countVideo); 
	    			mShowTime.setText(" " + dispMinutes + ":" + dispSeconds);
			    }
	    		else
	    		{
	        		countVideo++;
	        		
	    			makeMinutesSeconds(countVideo); 
	    			mShowTime.setText(" " + dispMinutes + ":" + dispSeconds);
			    }
    		}else{
    			// Date mode advances the parsed start time by one second per update, so the
    			// wall-clock display follows playback.
    			mFileStartTime += 1000;
				makePlayInfo();
    		}
    	} 	
    }
    
    //	   ----	1.2.1 Main Timer Handler ---- //
	final Runnable doUpdatePlay = new Runnable() {
		public void run(){
			updatePlay();
		}
	};// UI Thread Control
    
	// 1.2.2 Play Video file until Play is complete
	private void updatePlay() 
	{
		if ( inPlay == false ) {
			return; // posted before the player was closed
		}
		// After an error each run decrements the countdown and, on reaching zero, closes the
		// player exactly as STOP does.
		if ( bError == true ) {
			if ( --nCountDownToExitPlay == 0 ) {
				inPlay = false;
				inVideo = false;
				exitPlay();
				PapagoJNI.stopplayvideo = 1;
				mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);	    	
				PapagoJNI.bstartvideoplay=false;			
			}			
			return;
		}
		
		// Trace: play sets durPlayPhase to 1 with phasePlay 0; one tick later step 0 prepares and
		// waits at -1; onVideoSizeChanged sets 1, so step 1 runs a tick later and sets 2; two
		// ticks after that, step 2 starts playback.
		if ( durPlayPhase == 0 ) {
			switch ( phasePlay )
			{
			case 0: // prepare
				Log.d("DevTest", "mPlayer.prepare()...");
				durPlayPhase = -1;
				try {
					mPlayer.prepare();
				} catch (IOException e) {
					makeToast("!!! IOException rised at mPlayer.prepare()");
					e.printStackTrace();
					// The buttons are shown so the user can leave the failed clip: PREV is hidden
					// on the first clip and NEXT on the last, e.g. mNowIdx 2 with mTotal 3 hides
					// NEXT.
					mBtnPREV.setVisibility((mNowIdx==0) ? View.GONE : View.VISIBLE);
					mBtnNEXT.setVisibility((mNowIdx==mTotal-1) ? View.GONE : View.VISIBLE);
					mBtnSTOP.setVisibility(View.VISIBLE);
					mBtnPAUSE.setVisibility(View.VISIBLE);
					// the player closes after its countdown, as when the clip can't be opened
					bError = true;
					nCountDownToExitPlay = 30;
					// Makes the ticker post on every tick so the error countdown runs.
					durPlayPhase = 0;
				} catch (IllegalStateException e) {
					makeToast("!!! IllegalStateException rised at mPlayer.prepare()");
					e.printStackTrace();
					mBtnPREV.setVisibility((mNowIdx==0) ? View.GONE : View.VISIBLE);
					mBtnNEXT.setVisibility((mNowIdx==mTotal-1) ? View.GONE : View.VISIBLE);
					mBtnSTOP.setVisibility(View.VISIBLE);
					mBtnPAUSE.setVisibility(View.VISIBLE);
					// the player closes after its countdown, as when the clip can't be opened
					bError = true;
					nCountDownToExitPlay = 30;
					durPlayPhase = 0;
				}
				break;
			
			case 1: // fix the surface size to the video size
				Log.d("DevTest", "SurfaceHolder.setFixedSize " + mVideoWidth + "x" + mVideoHeight);
				durPlayPhase = 2;
				mPlaybackSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);			
				break;
				
			case 2: // play
				Log.d("DevTest", "mPlayer.start()...");
				durPlayPhase = -1;
				Log.d("DevTest", "mShowTime: " + mShowTime.getWidth() + "x" + mShowTime.getHeight());
				// The index sits at the top of the display rectangle, and the time is aligned to
				// its bottom edge using the view's current height.
				mPanelVideo.updateViewLayout(mShowIndex, new MyAbsoluteLayout.LayoutParams((mVideoDisp_Right - mVideoDisp_Left), mShowIndex.getHeight(), mVideoDisp_Left, mVideoDisp_Top));	
				// mNowIdx is zero-based, so clip 0 of 5 shows "1/5".
				mShowIndex.setText((mNowIdx+1) + "/" + mTotal);		
				mShowIndex.setVisibility(View.VISIBLE);
				mPanelVideo.updateViewLayout(mShowTime, new MyAbsoluteLayout.LayoutParams((mVideoDisp_Right - mVideoDisp_Left), mShowTime.getHeight(), mVideoDisp_Left, mVideoDisp_Bottom - mShowTime.getHeight()));	
				if(!isValidDateTimeFmt){
					if(isCountDown)
						countVideo = mPlayer.getDuration()/1000;
					else 
						countVideo = 0;
					
			    	makeMinutesSeconds(countVideo);
	    			mShowTime.setText(" " + dispMinutes + ":" + dispSeconds);
				}else{
					makePlayInfo();
				}
				mShowTime.setVisibility(View.VISIBLE);
				
				// Set before start so the first clock update follows one second later.
				inVideo = true;
				try {
					mPlayer.start();
				} catch (IllegalStateException e) {
					makeToast("!!! IllegalStateException rised at mPlayer.start()");
					e.printStackTrace();
				}
				mBtnPREV.setVisibility((mNowIdx==0) ? View.GONE : View.VISIBLE);
				mBtnNEXT.setVisibility((mNowIdx==mTotal-1) ? View.GONE : View.VISIBLE);
				mBtnSTOP.setVisibility(View.VISIBLE);
				mBtnPAUSE.setVisibility(View.VISIBLE);
				break;
				
			// Any step number outside 0 to 2 runs the same timed exit as a failed prepare.
			default:
				makeToast("Bad phase in Play Timer: " + phasePlay);
				bError = true;
				nCountDownToExitPlay = 30;
				break;
			}
			phasePlay++;
		}
	}

	private void makeMinutesSeconds(int seconds){
    	// make minutes & seconds
    	int temp = seconds / 60;
    	// Minutes under ten get a leading space and seconds a leading zero: 605 seconds gives "10"
    	// and "05", and 65 gives " 1" and "05"; minutes over 99 just widen.
    	if ( temp >= 10 ) {
    		dispMinutes = ""+temp;
    	} else {
    		dispMinutes = " " + temp;
    	}
    	temp = seconds % 60 ;
    	if ( temp >= 10 ) {
    		dispSeconds = ""+temp;
    	} else {
    		dispSeconds = "0"+ temp;
    	}    	
    }

	/**
	 * Same shutdown as the STOP button, for when the owning screen pauses.
	 */
	public void SystemOnPause(){
		inPlay = false;
		inVideo = false;
		exitPlay();
		PapagoJNI.stopplayvideo = 1;
		mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);	    	
		PapagoJNI.bstartvideoplay=false;
	}
	
    public void show(boolean bShow)
    {
    	mPanelVideo.setVisibility(bShow?View.VISIBLE:View.GONE);
    }

    public void play(String videoName, String videoPath, int nNowIdx, int nTotal) throws Exception
    {
    	Log.d("DevTest", "videoName => " + videoName);
    	Log.d("DevTest", "videoPath => " + videoPath);
    	
    	mNowIdx = nNowIdx;
    	mTotal = nTotal;
        try
        {
        	// Only ParseException is caught; a name shorter than three characters makes the append
        	// throw IndexOutOfBoundsException, which leaves play.
        	ParseDateTimeInfo(videoName);
        	isValidDateTimeFmt=true;
        }catch(ParseException  e){
        	isValidDateTimeFmt=false;
        }
        bError = false;
        try
        {
        	// A player left over from an earlier clip is released before a new one is built.
        	if(mPlayer != null)
        	{
        		mPlayer.release();
        		mPlayer = null;
        	}
        	    	
        	mPlayer = new MediaPlayer();
        	mPlayer.setDataSource(videoPath);
            mPlayer.setDisplay(mPlaybackSurfaceHolder);
          
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnCompletionListener(this);
            
            // Arms the machine so prepare runs after one tick.
            durPlayPhase = 1;
            phasePlay = 0;
            inPlay = true;
            mIsPause = false;
            mBtnPLAY.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
        	makeToast("Video play failed");
        	bError = true;
        	nCountDownToExitPlay = 30;
        	durPlayPhase = 0;
        	// inPlay must be true here, or the ticker would never post the updatePlay runs that
        	// count down to the exit.
        	inPlay = true;
        }
    }
    
    public void makeToast(String t) {
    	Toast.makeText(mContext, t, Toast.LENGTH_SHORT).show();
    }    
    
    // -- on Video Size Changed -- //
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		Log.d("DevTest", "VideoPlayer.onVideoSizeChanged() called width:" + width + " height:" + height);
		mVideoWidth = width;
		mVideoHeight = height;		
		
		// Only before start: phases 0 and 1 get step 1 scheduled one tick later; later size
		// changes just update the stored size.
		if ( phasePlay < 2 ) {
			durPlayPhase = 1;
			
		}
	}   
    
	// -- on Completion -- //
	public void onCompletion(MediaPlayer mp){
		inPlay = false;
		inVideo = false;

		// continue with the next video if there is one
	    if(mNowIdx < mTotal - 1)
	    	PapagoJNI.playnextvideo=1;
		else{
	    	// otherwise exit video.
	    	PapagoJNI.stopplayvideo=1;
			mPapago.SetScreenOrientation(mPapago.nScreenOrientationType);	    	
			PapagoJNI.bstartvideoplay=false;
	    }

		Log.d("VideoPlay Test", "VideoPlayer.onCompletion() called NextVideo:" + PapagoJNI.playnextvideo + "StopVideo" + PapagoJNI.stopplayvideo);
	    exitPlay();
	}
	
    protected void mylayout()
	{
        int ViewLeft, ViewRight, ViewTop, ViewBottom;
        float fWidth, fHeight;
        
        // In landscape the video fills the height and is centred at its aspect ratio: a 1280x720
        // screen with 640x480 video gives 720/480*640 = 960 wide, left 160, right 1120.
        if (mScreenWidth > mScreenHeight) // Landscape Mode
        {
        	ViewTop = 0;
        	ViewBottom = mFullScreenViewRef.getHeight();

			// The cast makes the division floating-point, so the ratio is not truncated to an
			// integer.
			fWidth = (float) mScreenHeight / (mPapago.nVideoResolutionHeight) * mPapago.nVideoResolutionWidth;
			
			ViewLeft = (mScreenWidth-(int)fWidth) / 2;
			ViewRight = ViewLeft + (int)fWidth;
        }
        else // Portrait Mode
        {
        	ViewLeft  = 0;
        	ViewRight = mFullScreenViewRef.getWidth();

			// In portrait it fills the width: a 720x1280 screen with 1920x1080 video gives
			// 720/1920*1080 = 405 high, top 437, bottom 842.
			fHeight = (float) mScreenWidth / (mPapago.nVideoResolutionWidth) * mPapago.nVideoResolutionHeight;

			ViewTop = (mScreenHeight-(int)fHeight) / 2;
			ViewBottom = ViewTop + (int)fHeight;
        }
        int VideoDispWidth = ViewRight - ViewLeft;
        int VideoDispHeight = ViewBottom - ViewTop;               
        mVideoDisp_Left = ViewLeft;
        mVideoDisp_Top = ViewTop;        
        mVideoDisp_Right = ViewRight;
        mVideoDisp_Bottom = ViewBottom;     
        
        // VideoPlay Layout Setting
        Log.d("DevTest", "VideoPlayer.mylayout() called " + VideoDispWidth + "x" + VideoDispHeight + " { " + ViewLeft + ", " + ViewTop + ", " + ViewRight + ", " + ViewBottom + "}");
    	mPanelVideo.updateViewLayout(mPlaybackSurface, new MyAbsoluteLayout.LayoutParams(VideoDispWidth, VideoDispHeight, ViewLeft, ViewTop));
    }
	
	private void ParseDateTimeInfo(String name) throws ParseException {
		StringBuilder str = new StringBuilder();
		// Drops the last three characters and keeps the dot, which the pattern's trailing "."
		// matches, so names of the form yyyy_MM_dd_HH_mm_ss plus a three-letter extension parse.
		str.append(name.toCharArray(), 0, name.length()-3);
		SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss.");
		Date date = f.parse(str.toString());
		// Milliseconds since the epoch, read in the default time zone; makePlayInfo formats it
		// back in the same zone.
		mFileStartTime = date.getTime();
	}

	private void makePlayInfo(){
		Date date = new Date(mFileStartTime);
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		mShowTime.setText(f.format(date));
	}
}

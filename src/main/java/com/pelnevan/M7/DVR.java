/*
 * Records video with a MediaRecorder driven by a small state machine whose steps run on a 100 ms
 * timer, so each transition happens a set number of ticks after it is requested. startRecord and
 * stopRecord configure or stop the recorder and then set mNextState and a tick countdown. onTimer
 * counts that down, runs the old state's exit action, switches state, and runs the new state's
 * entry action, which often schedules the next step. Surface callbacks pause recording by
 * releasing the recorder when the preview surface is destroyed, and reopen a new recorder and file
 * when it returns.
 */
package com.pelnevan.M7;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.papago.S1.Papago;
import com.dorletro.s1OBU.R;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DVR implements SurfaceHolder.Callback {
    /**
     * Used only when no camcorder profile is applied, since a profile carries its own frame rate.
     */
    public int mFramesPerSecond = 12;

    /**
     * Static, so setRecordPath and RecorderListener can choose the file the next startRecord
     * writes; shared by every DVR instance.
     */
    static String mFilePath = null;

    MediaRecorder mRecorder = null;
    SurfaceHolder mPreviewSurfaceHolder = null;

    static final int S_ERROR = -1;

    static final int S_INITIAL = 0;  // recorder is created
    static final int S_DATASRCREADY = 1;  // prepare() was called
    static final int S_RECORDING = 2;  // recording is started
    static final int S_RELEASED = 3;
    static final int S_PAUSE = 4;

    private Papago mPapago=null;
    private Handler mErrorHandler = new Handler();

    public int mState = S_INITIAL;
    /**
     * mState takes this value when the countdown reaches zero; an entry action that sets it equal
     * to mState leaves nothing pending.
     */
    private int mNextState = S_INITIAL; // next state of finite state machine
    /**
     * Counts 100 ms ticks left before mNextState is entered; it is decremented only while mState
     * differs from mNextState.
     */
    private int mChangeStateStepCountDown = 0; // timer is used to change state, so we can simulate delay time.

    private int mTimer1StepCountDown = 10;

    private Timer mTimer1 = new Timer("dvr_loop");
    private TimerTask mTimer1tsk = new TimerTask() {
        public void run() {
            onTimer();
        }
    };

    public DVR(String filePath, Papago aPapago) {
        // Ticks start at once and repeat every 100 ms on the timer's own thread until
        // releaseRecord cancels the timer.
        mTimer1.scheduleAtFixedRate(mTimer1tsk, 0, 100); // 100 msec per clock
        mFilePath = filePath;
        mRecorder = new MediaRecorder();

        // The listener answers the max duration set in startRecord by starting the next file.
        mRecorder.setOnInfoListener(new RecorderListener());
        mPapago = aPapago;
    }

    static void setRecordPath(String filePath) {
        mFilePath = filePath;
    }

    public void setPreviewHolder(SurfaceHolder holder) {
        mPreviewSurfaceHolder = holder;
        // Registering this object lets surface creation and destruction pause and resume
        // recording.
        mPreviewSurfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        Log.d("CameraTest", "SurfaceView.surfaceChanged was called" + format + width + height);
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        Log.d("CameraTest", "SurfaceView.surfaceCreated was called");

        // The preview came back before the pause tick: the pause is taken now, so recording
        // resumes below.
        if (mState == S_RECORDING && mNextState == S_PAUSE) {
            // A countdown of 1 makes this onTimer call reach zero at once, so the S_PAUSE entry
            // action releases the recorder before the resume code below runs.
            mChangeStateStepCountDown = 1;
            onTimer();
        }

        if (mState == S_PAUSE) {
            // reopen the video.
            mFilePath = Papago.newVideoItemString();

            try {
                // A new recorder is needed because the S_PAUSE entry released the old one and set
                // it to null.
                mRecorder = new MediaRecorder();
                mRecorder.setOnInfoListener(new RecorderListener());
                // Only configures the recorder; the timer calls prepare about 1 s later and start
                // 300 ms after that.
                startRecord();
            } catch (IOException e) {
            	Log.d("CameraTest", "!!!C!!!");
                e.printStackTrace();
                Log.d("CameraTest", "Resume REC failed! " + e.toString());
            } catch (IllegalStateException e) {
            	Log.d("CameraTest", "!!!C1!!!");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
            	Log.d("CameraTest", "!!!C2!!!");
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("CameraTest", "SurfaceView.surfaceDestroyed was called");
        // Only an active recording is paused, and the release happens on the next tick in onTimer.
        if (mState == S_RECORDING) {
            mNextState = S_PAUSE;
            mChangeStateStepCountDown = 1;
        }
    }

    public void startRecord() throws IOException, IllegalStateException,
            IllegalArgumentException {
        String sdCardState = Environment.getExternalStorageState();

        if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD card is not mounted. It is " + sdCardState + ".");
        }

        File file = new File(mFilePath);
        File folder = file.getParentFile();

        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                throw new IOException("Path to file could not be created.");
            }
        }

        // Sources come first because MediaRecorder requires them before the output format or
        // profile.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

        boolean bSetProfile = false;
        try {
            // Both branches apply the 720p profile. Below API 8, or if the profile is rejected
            // with IllegalArgumentException, the manual 3GP, AMR_NB and H263 settings below are
            // used instead.
            if (Build.VERSION.SDK_INT >= 11) {
                CamcorderProfile cpHigh = CamcorderProfile
                        .get(CamcorderProfile.QUALITY_720P);
                mRecorder.setProfile(cpHigh);
                bSetProfile = true; // setProfile overrides the other settings, so they are not needed
            } else if (Build.VERSION.SDK_INT >= 8) {
                mRecorder.setProfile(CamcorderProfile
                        .get(CamcorderProfile.QUALITY_720P));
                bSetProfile = true;
            }
        } catch (IllegalArgumentException e){
            // fall back to the manual settings below
        }

        if (!bSetProfile){
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);

            mRecorder.setVideoSize(mPapago.nVideoResolutionWidth,mPapago.nVideoResolutionHeight);

            mRecorder.setVideoFrameRate(mFramesPerSecond);
        }

        // When this limit is reached MediaRecorder reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, and RecorderListener answers by starting a new
        // file.
        mRecorder.setMaxDuration(120000); // 120 seconds, 2 minutes
        if (mPreviewSurfaceHolder != null) {
            // The preview surface must be set before prepare, which the timer calls later.
            mRecorder.setPreviewDisplay(mPreviewSurfaceHolder.getSurface());
        }
        mRecorder.setOutputFile(mFilePath);

        // 10 ticks of 100 ms, so prepare runs about 1 s from now in onTimer.
        mNextState = S_DATASRCREADY;
        mChangeStateStepCountDown = 10;
    }

    /**
     * Stops an active recording at once and returns the machine to S_INITIAL on the next tick;
     * stop failures are logged and the state still returns.
     */
    public void stopRecord() {
        if (mState == S_RECORDING) {
        	Log.d("CameraTest", "stopRecord during recording");
            try {
                mRecorder.stop();
                mRecorder.reset();
                Log.d("CameraTest", "A mRecorder.stop()...");
            } catch (IllegalStateException e) {
 	           Log.d("CameraTest", "!!!A mRecorder.stop() called before start() !!!");
 	           e.printStackTrace();
            } catch (RuntimeException e){
    	        Log.d("CameraTest", "!!!A");
    	        e.printStackTrace();
            }

            mNextState = S_INITIAL;
            mChangeStateStepCountDown = 1;
        } else if (mNextState == S_DATASRCREADY || mNextState == S_RECORDING) {
            // A start still waiting for its prepare or start tick is dropped.
            mRecorder.reset();
            mNextState = S_INITIAL;
            mChangeStateStepCountDown = 1;
        }
    }

    /**
     * Cancelling the timer ends all further transitions, and a cancelled Timer rejects new tasks,
     * so the instance cannot be driven again.
     */
    public void releaseRecord() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mTimer1.cancel();

    }

    /**
     * Calls start directly, outside the state machine, so mState does not change.
     */
    public void restartRecord() {
        if (mRecorder != null) {
            mRecorder.start();
        }
    }

    /**
     * Stop and then reset leave the recorder ready to be configured again; a stop that throws is
     * not caught here and reaches the caller.
     */
    public void resetRecordObject() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.reset();
        }
    }

    /**
     * Runs on each tick. When a pending countdown reaches zero, it runs the old state's exit
     * action, commits mNextState, and then runs the new state's entry action, which may set the
     * next target and countdown.
     */
    private synchronized void onTimer() {
        boolean bStateJustChanged = false;

        // Set up next state
        if (mState != mNextState) {
            // Example: startRecord sets the countdown to 10, so after 10 ticks, about 1 s, it
            // reaches zero and the machine switches to S_DATASRCREADY.
            mChangeStateStepCountDown--;
            if (mChangeStateStepCountDown == 0) {
                bStateJustChanged = true;
            }
        }

        // time control
        if (mTimer1StepCountDown >= 0) {
            mTimer1StepCountDown--;
        }

        if (bStateJustChanged) {
            switch (mState) {
                case S_INITIAL:
                    break;

                case S_DATASRCREADY:
                    break;

                case S_RECORDING:
                    Log.d("CameraTest", "Stop REC");
                    break;

                case S_PAUSE:
                    Log.d("CameraTest", "Resume REC");
                    // Leaving a pause straight into recording restarts the existing recorder.
                    if (mNextState == S_RECORDING) {
                        mRecorder.start();
                    }
                    break;

                case S_RELEASED:
                    break;

                case S_ERROR:
                    break;
            }

            mState = mNextState;

            switch (mState) {
                case S_INITIAL:
                    break;

                case S_DATASRCREADY:
                	Log.d("CameraTest", "Prepare data");
                    try {
                        mRecorder.prepare();
                        Log.d("CameraTest", "mRecorder.prepare()...");
                        // 3 ticks later, 300 ms, the machine enters S_RECORDING and calls start.
                        mNextState = S_RECORDING;
                        mChangeStateStepCountDown = 3;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed prepare resets the recorder and drops back to S_INITIAL on the
                        // next tick; an IllegalStateException instead leaves the state at
                        // S_DATASRCREADY with nothing pending.
                        mRecorder.reset();
                        mNextState = S_INITIAL;
                        mChangeStateStepCountDown = 1;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case S_RECORDING:
                	Log.d("CameraTest", "Start REC");
                    try {
                        mRecorder.start();
                        Log.d("CameraTest", "mRecorder.start()...");
                        // The machine later passes through S_RELEASED to S_INITIAL without
                        // touching the recorder; a later startRecord, such as the one
                        // RecorderListener makes, replaces this target.
                        mNextState = S_RELEASED;
                        mChangeStateStepCountDown = 20 * 60; // 1200 ticks of 100 msec = 120 sec
                    } catch (Exception e) {
                        e.printStackTrace();
                        mNextState = S_INITIAL;
                        mChangeStateStepCountDown = 1;
                        // The Handler was created on the thread that built this DVR, so the toast
                        // and stop run there and not on the timer thread.
                        mErrorHandler.post(doRecordErrorHandler);
                    }
                    break;

                case S_PAUSE:
                	Log.d("CameraTest", "Pause REC");
                	try {
	                	resetRecordObject();
	                	mRecorder.release();
	                	mRecorder = null;
	                    Log.d("CameraTest", "B mRecorder.stop()...");
	                } catch (IllegalStateException e) {
	                	Log.d("CameraTest", "!!!B mRecorder.stop() called before start() !!!");
	                    e.printStackTrace();
	                } catch (RuntimeException e){
	                	Log.d("CameraTest", "!!!B");
	                    e.printStackTrace();
	                } finally {
	                	// stop throws when nothing was recorded yet; the recorder is released all the same
	                	if (mRecorder != null) {
	                		mRecorder.release();
	                		mRecorder = null;
	                	}
	                }
                    // With mNextState equal to mState nothing is pending, so the machine stays
                    // paused until surfaceCreated reopens recording.
                    mNextState = S_PAUSE;
                    break;

                case S_RELEASED:
                    // S_RELEASED only passes through, moving to S_INITIAL on the next tick.
                    mNextState = S_INITIAL;
                    mChangeStateStepCountDown = 1;
                    break;
            }// switch (mState)

        } else {// when bStateJustChanged is false
            switch (mState) {
                case S_INITIAL:
                    break;
                case S_DATASRCREADY:
                    break;
                case S_RECORDING:
                    break;
                case S_RELEASED:
                    break;
                case S_ERROR:
                    break;
            } // switch (mState)
        }
    }// function void onTimer()

    /**
     * Posted to mErrorHandler so that recordErrorHandler runs on the handler's thread.
     */
    private final Runnable doRecordErrorHandler = new Runnable() {
        public void run() {
            recordErrorHandler();
        }
    };

    /**
     * Shows the start-record error toast and asks Papago to stop recording; RecorderListener also
     * calls it directly when a new segment fails to start.
     */
    void recordErrorHandler() {
        mPapago.ToastDisplay(R.string.alert_dialog_startrecordError);
        mPapago.StopRecordVideo();
    }
}

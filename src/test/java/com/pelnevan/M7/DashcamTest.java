/*
 * Exercises the DVR recorder behind the dashcam. setUp registers one back camera and a 720p
 * camcorder profile so the recorder has something to configure. tearDown clears the static
 * Papago.mDVR so that no test inherits another test's recorder. Most tests cancel the DVR's own
 * timer and call its private onTimer by reflection, which makes the tick-driven recorder
 * deterministic: prepared on the tenth tick, recording on the thirteenth, and reacting to a lost
 * preview on the next tick. The last test checks the buttons that swap the map and the camera
 * preview.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;

import com.dorletro.s1OBU.R;
import com.papago.S1.Host;
import com.papago.S1.Papago;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class DashcamTest {
	private ActivityController<Papago> controller;
	private Papago papago;

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera 0 is declared back-facing; the shadow reports only the cameras registered this
		// way.
		ShadowCamera.addCameraInfo(0, back);
		// The profile for camera 0 at 720p: 120 s duration, MPEG-4 with H.264 at 8 Mbit/s, 30 fps,
		// 1280x720, and AAC at 128 kbit/s, 48 kHz, mono. The 120 s is what appears later as a
		// 120000 ms maximum duration.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
				120, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 1));
		Host.bindServices();
		controller = Robolectric.buildActivity(Papago.class).setup();
		papago = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
		// mDVR is static, so without this line a recorder would carry over into the next test.
		Papago.mDVR = null;
	}

	private static int state(DVR dvr) {
		// Reads the shadow state of whatever mRecorder holds now, which changes when the DVR
		// replaces or drops it.
		return ((ShadowMediaRecorder) shadowOf(dvr.mRecorder)).getState();
	}

	/** A DVR whose ticks only the test gives. */
	private DVR tickedByHand(String path) {
		DVR dvr = new DVR(path, papago);
		((Timer) ReflectionHelpers.getField(dvr, "mTimer1")).cancel();
		// The test supplies the preview holder; calling surfaceDestroyed on this DVR later is how
		// the preview is made to go away.
		dvr.setPreviewHolder(new SurfaceView(papago).getHolder());
		return dvr;
	}

	private static void tick(DVR dvr, int ticks) {
		for (int i = 0; i < ticks; i++) {
			// onTimer is private, so reflection calls it once per tick, on the test thread instead
			// of the timer's.
			ReflectionHelpers.callInstanceMethod(dvr, "onTimer");
		}
	}

	@Test
	public void recordingRunsIntoANewClipOfTheVideoFolderUntilStopped() throws Exception {
		// Here the DVR's own timer runs, so the test polls for up to 5 s until the recorder is
		// recording.
		papago.StartRecordVideo();
		DVR dvr = Papago.mDVR;
		assertTrue(Host.await(() -> state(dvr) == ShadowMediaRecorder.STATE_RECORDING, 5000));
		File clip = new File(((ShadowMediaRecorder) shadowOf(dvr.mRecorder)).getOutputPath());
		assertEquals(papago.getExternalFilesDir(Environment.DIRECTORY_MOVIES), clip.getParentFile());
		// The expected name is year_month_day_hour_minute_second.mp4, inside the app's Movies
		// folder.
		assertTrue(clip.getName(), clip.getName().matches("\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));

		// Kept because StopRecordVideo clears mDVR, and the recorder is still needed to check that
		// it was released.
		MediaRecorder recorder = dvr.mRecorder;
		papago.StopRecordVideo();
		assertNull(Papago.mDVR);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) shadowOf(recorder)).getState());
	}

	@Test
	public void theRecorderIsPreparedAfterTenTicksStartedThreeLaterAndPausedWhenThePreviewGoes() throws Exception {
		DVR dvr = tickedByHand(Papago.newVideoItemString());
		dvr.startRecord();
		// Nine ticks leave the recorder with only its sources configured; the tenth prepares it,
		// and recording starts on the thirteenth.
		tick(dvr, 9);
		assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED, state(dvr));
		tick(dvr, 1);
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, state(dvr));
		tick(dvr, 2);
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, state(dvr));
		tick(dvr, 1);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, state(dvr));
		assertEquals(DVR.S_RECORDING, dvr.mState);

		MediaRecorder recorder = dvr.mRecorder;
		// Passing a null holder tells the DVR its preview surface is gone; one tick later it
		// pauses and releases the recorder.
		dvr.surfaceDestroyed(null);
		tick(dvr, 1);
		assertEquals(DVR.S_PAUSE, dvr.mState);
		assertNull(dvr.mRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) shadowOf(recorder)).getState());
	}

	@Test
	public void aStopBeforeRecordingBeganDropsThePendingStart() throws Exception {
		DVR dvr = tickedByHand(Papago.newVideoItemString());
		dvr.startRecord();
		// After 11 ticks the recorder is prepared but not started, since the start comes on the
		// thirteenth tick.
		tick(dvr, 11);
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, state(dvr));
		// After a stop at this point and 20 more ticks, the DVR is in S_INITIAL and the recorder
		// is back in the shadow's initial state, so the pending start never runs.
		dvr.stopRecord();
		tick(dvr, 20);
		assertEquals(DVR.S_INITIAL, dvr.mState);
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, state(dvr));
	}

	@Test
	public void aRecorderThatCannotStopIsStillReleasedWhenThePreviewGoes() throws Exception {
		DVR dvr = tickedByHand(Papago.newVideoItemString());
		// A recorder whose stop throws, as MediaRecorder.stop does when nothing has been recorded;
		// the preview going away must still pause the DVR and drop the recorder.
		dvr.mRecorder = new MediaRecorder() {
			@Override
			public void stop() {
				throw new RuntimeException("stop failed: nothing recorded");
			}
		};
		dvr.startRecord();
		tick(dvr, 13);
		dvr.surfaceDestroyed(null);
		tick(dvr, 1);
		assertEquals(DVR.S_PAUSE, dvr.mState);
		assertNull(dvr.mRecorder);
	}

	@Test
	public void theMaximumDurationRollsOverToANewFile() throws Exception {
		// A fixed timestamp in the first name lets the rolled-over name be compared with it.
		String first = new File(papago.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "2015_01_02_03_04_05.mp4").getPath();
		DVR dvr = tickedByHand(first);
		Papago.mDVR = dvr;
		dvr.startRecord();
		tick(dvr, 13);
		// Matches the 120 s duration of the profile set up in setUp.
		assertEquals(120000, ((ShadowMediaRecorder) shadowOf(dvr.mRecorder)).getMaxDuration());

		((ShadowMediaRecorder) shadowOf(dvr.mRecorder)).getInfoListener()
				.onInfo(dvr.mRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		// Firing MAX_DURATION_REACHED through the recorder's own info listener moves the output to
		// a new file in the same folder, and ten more ticks prepare that recording.
		String next = ((ShadowMediaRecorder) shadowOf(dvr.mRecorder)).getOutputPath();
		assertNotEquals(first, next);
		assertEquals(new File(first).getParent(), new File(next).getParent());
		tick(dvr, 10);
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, state(dvr));
	}

	@Test
	public void aRecorderThatCannotStartIsReportedAndStopped() throws Exception {
		DVR dvr = tickedByHand(Papago.newVideoItemString());
		Papago.mDVR = dvr;
		// start throws as if the camera were busy; by the thirteenth tick this is reported to the
		// user as a toast, and Papago.mDVR is cleared.
		dvr.mRecorder = new MediaRecorder() {
			@Override
			public void start() {
				throw new IllegalStateException("camera in use");
			}
		};
		dvr.startRecord();
		tick(dvr, 13);
		// Idles the main looper so that work queued there, such as showing the toast, has run
		// before the text is read.
		ShadowLooper.idleMainLooper();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_startrecordError),
				ShadowToast.getTextOfLatestToast());
		assertNull(Papago.mDVR);
	}

	@Test
	public void theButtonsBringThePreviewOrTheMapToTheFront() {
		View map = papago.findViewById(R.id.papago_pane);
		View toPreview = papago.findViewById(R.id.topreview_btn);
		View toNavi = papago.findViewById(R.id.tonavi_btn);
		// At start the map is in front, so the button that returns to it is hidden.
		assertEquals(View.GONE, toNavi.getVisibility());

		toPreview.performClick();
		// The map becomes INVISIBLE rather than GONE, so it keeps its place in the layout while
		// the preview shows.
		assertEquals(View.INVISIBLE, map.getVisibility());
		assertEquals(View.GONE, toPreview.getVisibility());
		assertEquals(View.VISIBLE, toNavi.getVisibility());

		toNavi.performClick();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.VISIBLE, toPreview.getVisibility());
		assertEquals(View.GONE, toNavi.getVisibility());
	}
}

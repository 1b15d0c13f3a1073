/*
 * Drives the in-app video player through Papago.PlayVideo. Each test registers a fake clip with
 * ShadowMediaPlayer, waits for the player to prepare, feeds it a video size and then clicks its
 * buttons. After each click the test checks the pane's visibility, the screen orientation and the
 * PapagoJNI counters for next, previous and stop requests. The label checks cover both clock
 * styles: a name shaped as year_month_day_hour_minute_second runs a wall-clock time, and any other
 * name counts down what is left of the clip.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorletro.s1OBU.R;
import com.papago.S1.Host;
import com.papago.S1.Papago;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ClipPlayerTest {
	private ActivityController<Papago> controller;
	private Papago papago;
	/**
	 * The video pane the player fills; it is visible while a clip plays and gone once playback
	 * ends.
	 */
	private MyAbsoluteLayout pane;

	@Before
	public void setUp() {
		Host.bindServices();
		controller = Robolectric.buildActivity(Papago.class).setup();
		papago = controller.get();
		pane = papago.findViewById(R.id.video_pane);
		// These counters are static and outlive a test, so they are reset here; the assertions
		// compare them with exact values such as 1.
		PapagoJNI.playnextvideo = 0;
		PapagoJNI.playpreviousvideo = 0;
		PapagoJNI.stopplayvideo = 0;
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
	}

	/** Plays a clip of 65 s and answers with its video size, as the media framework would. */
	private void play(String name, int idx, int total) throws Exception {
		String path = new File(papago.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name).getPath();
		// 65000 ms makes the clip 65 s long, which is why a countdown starts at 1:05; without
		// media info registered for the path, the shadow player has nothing to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
		papago.PlayVideo(name, path, idx, total);
		assertEquals(View.VISIBLE, pane.getVisibility());
		ViewGroup screen = papago.findViewById(R.id.screen);
		// The pane must be the screen layout's last child, which means it is drawn on top of its
		// siblings.
		assertEquals("the player is drawn over the camera and map buttons", screen.getChildCount() - 1, screen.indexOfChild(pane));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, papago.getRequestedOrientation());
		VideoPlayer player = ReflectionHelpers.getField(papago, "mVideoPlayer");
		// Preparation is asynchronous, so the test polls for up to 5 s instead of checking once.
		assertTrue(Host.await(() -> shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mPlayer")).isPrepared(), 5000));
		// Imitates the framework's size callback with a null player and 640x480, then waits up to
		// 5 s for the back button as the sign that the controls are up.
		player.onVideoSizeChanged(null, 640, 480);
		assertTrue(Host.await(() -> button(R.id.vpbtn_back).getVisibility() == View.VISIBLE, 5000));
	}

	private View button(int id) {
		return papago.findViewById(id);
	}

	/** The text of the time label, the wider of the two labels the player adds. */
	private String clock() {
		// The player adds the time label second to last and the index label last, so positions
		// counted from the end find them.
		TextView time = (TextView) pane.getChildAt(pane.getChildCount() - 2);
		return time.getText().toString();
	}

	@Test
	public void aClipPlaysWithItsRecordingTimeAndControls() throws Exception {
		play("2015_01_02_03_04_05.mp4", 1, 3);
		// The last digit of the seconds is left open because playback may already have moved past
		// 03:04:05, the time taken from the name 2015_01_02_03_04_05.
		assertTrue(clock(), clock().startsWith("2015/01/02 03:04:0"));
		// Index 1 of 3 is shown one-based, as 2/3.
		assertEquals("2/3", ((TextView) pane.getChildAt(pane.getChildCount() - 1)).getText().toString());
		// A second of playback later, the clock reads the start time plus the position: 03:04:06.
		assertTrue(Host.await(() -> clock().equals("2015/01/02 03:04:06"), 3000));

		button(R.id.vpbtn_pause).performClick();
		assertEquals(View.GONE, button(R.id.vpbtn_pause).getVisibility());
		assertEquals(View.VISIBLE, button(R.id.vpbtn_play).getVisibility());
		button(R.id.vpbtn_play).performClick();
		assertEquals(View.VISIBLE, button(R.id.vpbtn_pause).getVisibility());

		// Next raises the next-clip counter once and closes the pane; the test then plays the
		// following clip itself.
		button(R.id.vpbtn_next).performClick();
		assertEquals(1, PapagoJNI.playnextvideo);
		assertEquals(View.GONE, pane.getVisibility());

		play("2015_01_02_03_06_05.mp4", 2, 3);
		// Back stops playback: the stop counter rises, the playing flag clears and the orientation
		// returns to the one held in nScreenOrientationType.
		button(R.id.vpbtn_back).performClick();
		assertEquals(1, PapagoJNI.stopplayvideo);
		assertFalse(PapagoJNI.bstartvideoplay);
		assertEquals(papago.nScreenOrientationType, papago.getRequestedOrientation());
	}

	@Test
	public void aClipWithoutADateCountsDownAndOnlyNeighboursGetButtons() throws Exception {
		// Index 0 of 2 is the first clip, so it has no previous button; index 1 further down is
		// the last, so it has no next button.
		play("clip.mp4", 0, 2);
		assertEquals(View.GONE, button(R.id.vpbtn_previous).getVisibility());
		assertEquals(View.VISIBLE, button(R.id.vpbtn_next).getVisibility());
		// 65 s is shown as minutes and seconds padded to six characters; 1:04 is accepted as well,
		// since a second may already have gone by.
		assertTrue(clock(), clock().equals("  1:05") || clock().equals("  1:04"));
		assertTrue(Host.await(() -> clock().equals("  1:03"), 3000));

		button(R.id.vpbtn_next).performClick();
		play("clip.mp4", 1, 2);
		assertEquals(View.VISIBLE, button(R.id.vpbtn_previous).getVisibility());
		assertEquals(View.GONE, button(R.id.vpbtn_next).getVisibility());

		// leaving the app stops playback
		controller.pause();
		assertEquals(1, PapagoJNI.stopplayvideo);
		assertEquals(View.GONE, pane.getVisibility());
		// Resumed again so that tearDown's pause, stop and destroy start from the resumed state.
		controller.resume();
	}

	@Test
	public void aClipThatCannotBeOpenedClosesThePlayer() throws Exception {
		// No media info is registered for this path, so the shadow player cannot open it.
		String path = new File(papago.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "missing.mp4").getPath();
		papago.PlayVideo("missing.mp4", path, 0, 1);
		assertEquals(View.VISIBLE, pane.getVisibility());
		// The pane shows at once and then closes after the open fails, allowed up to 10 s; the
		// close takes the same path as Back, as the checks below show.
		assertTrue(Host.await(() -> pane.getVisibility() == View.GONE, 10000));
		assertEquals(1, PapagoJNI.stopplayvideo);
		assertFalse(PapagoJNI.bstartvideoplay);
		assertEquals(papago.nScreenOrientationType, papago.getRequestedOrientation());
	}
}

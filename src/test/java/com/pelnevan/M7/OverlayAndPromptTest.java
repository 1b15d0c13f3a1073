/*
 * Draws the map view into bitmaps to check what is painted over the engine's frame: a QR code
 * bitmap, demo-mode text, and a traffic-camera picture fetched from a local MJPEG server. A last
 * test follows a voice prompt played through PapagoJNI.PlaySound. It checks the audio-effect
 * session broadcasts sent when the prompt starts and ends. The QR code and demo mode are static,
 * so tearDown closes the camera and resets them before the next test.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.MjpegServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayAndPromptTest {
	private ActivityController<Papago> controller;
	private Papago papago;
	private View map;

	@Before
	public void setUp() {
		Host.bindServices();
		controller = Robolectric.buildActivity(Papago.class).setup();
		papago = controller.get();
		map = ((ViewGroup) papago.findViewById(R.id.papago_pane)).getChildAt(0);
	}

	@After
	public void tearDown() {
		// The camera is closed while the activity still exists, before the lifecycle is torn down.
		papago.CloseCCTV();
		controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
		Papago.m_nDemoMode = 0;
		Papago.m_QRCodBmp = null;
	}

	private Bitmap drawMap() {
		Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(picture));
		return picture;
	}

	private static Bitmap solid(int colour, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	/**
	 * A 64x48 JPEG of one colour at quality 95, a frame the MJPEG server can send; a single flat
	 * colour keeps the pixels close to it after compression.
	 */
	private static byte[] jpeg(int colour) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		solid(colour, 64, 48).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	@Test
	public void demoModeAndTheQrCodeAreDrawnOverTheMap() {
		// The 20x20 green square at 10,10 covers pixels 10 to 29, so pixel 20,20 is inside it and
		// pixel 40,40 is outside.
		Papago.m_QRCodBmp = solid(Color.GREEN, 20, 20);
		Papago.nQRCode_posX = 10;
		Papago.nQRCode_posY = 10;
		Bitmap picture = drawMap();
		Host.assertColour(Color.GREEN, picture.getPixel(20, 20));
		assertTrue(Color.red(picture.getPixel(40, 40)) > 0xC0); // the map beside it

		Papago.m_nDemoMode = 1;
		picture = drawMap();
		int red = 0;
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				if (picture.getPixel(x, y) == Color.RED) red++;
			}
		}
		// Only exact Color.RED pixels are counted; more than 100 shows that the demo text was
		// drawn.
		assertTrue("DEMO and the counters in red: " + red, red > 100);
	}

	@Test
	public void theTrafficCameraShowsItsStreamAndAStillOnlyOnce() throws Exception {
		// The server sends the red frame and then the blue one; in live mode (last argument 1),
		// each draw of the map shows the next frame, so red, blue, red.
		try (MjpegServer camera = new MjpegServer(jpeg(Color.RED), jpeg(Color.BLUE))) {
			assertTrue(papago.OpenCCTV(camera.url(), 100, 50, 128, 96, 1));
			// Pixel 164,98 is the centre of the 128x96 box at 100,50: 100 plus 64 and 50 plus 48.
			Host.assertColour(Color.RED, drawMap().getPixel(164, 98));
			Host.assertColour(Color.BLUE, drawMap().getPixel(164, 98));
			Host.assertColour(Color.RED, drawMap().getPixel(164, 98));

			// single-frame mode keeps the first frame
			assertTrue(papago.OpenCCTV(camera.url(), 100, 50, 128, 96, 0));
			Host.assertColour(Color.RED, drawMap().getPixel(164, 98));
			Host.assertColour(Color.RED, drawMap().getPixel(164, 98));
		}
		// With no camera at that address the open fails and returns false.
		assertFalse(papago.OpenCCTV("http://localhost:9/none", 0, 0, 10, 10, 1));
	}

	@Test
	public void aPromptAnnouncesItsAudioSessionWhilePlaying() throws Exception {
		File prompt = new File(papago.getFilesDir(), "turn_left.mp3");
		// A 500 ms prompt, so idling 600 ms carries the clock past its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(prompt.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<Intent> broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();

		// With false the call returns at once, and the open broadcast is already the latest one.
		PapagoJNI.PlaySound(prompt.getPath(), false);
		Intent open = broadcasts.get(broadcasts.size() - 1);
		assertEquals(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, open.getAction());
		int session = open.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Intent close = broadcasts.get(broadcasts.size() - 1);
		assertEquals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, close.getAction());
		// The close carries the same session as the open; the different defaults, -1 and -2, keep
		// a missing extra from passing.
		assertEquals(session, close.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -2));

		// waiting for the end: the call returns once the prompt has played
		Thread caller = new Thread(() -> {
			try {
				PapagoJNI.PlaySound(prompt.getPath(), true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		caller.start();
		// Open and close from the first prompt plus the second open make 3, which means the second
		// prompt has started.
		assertTrue(Host.await(() -> broadcasts.size() == 3, 5000));
		caller.join(200);
		// The caller is still blocked after 200 ms because the main looper has not yet been idled
		// past the prompt's end.
		assertTrue(caller.isAlive());
		// Advancing 600 ms ends the 500 ms prompt, which releases the caller and sends the fourth
		// broadcast, the close.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		caller.join(5000);
		assertFalse(caller.isAlive());
		assertEquals(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, broadcasts.get(3).getAction());
	}
}

/*
 * Drives the mirroring link end to end under Robolectric with native graphics, against a head-unit
 * peer that reports an 800 by 480 screen, sends beacons, touches and protocol messages, and
 * returns whatever the phone sends it. connect sets a local image size of 480 by 320, starts the
 * link, sends a beacon and waits until the peer's size is known; most tests begin with it. The
 * tests check that activity and dialog frames are scaled to the peer's size and that the map
 * activity binds and takes remote taps. They also cover keyboard images and touches through the
 * IME service, sound, volume and protocol bytes in both directions, encoder and pool limits,
 * expiry, and the multicast lock as sessions start and end. Services bound in setUp are destroyed
 * in tearDown.
 */
package com.valnevel.ezlink.rcc.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Gravity;
import android.view.View;

import com.dorletro.s1OBU.R;
import com.esotericsoftware.kryonet.PoolManager;
import com.papago.S1.Host;
import com.papago.S1.Papago;
import com.valnevel.ezlink.rcc.activity.EzlinkActivity;
import com.valnevel.ezlink.rcc.activity.EzlinkAlertDialogBuilder;
import com.valnevel.ezlink.rcc.activity.EzlinkApplication;
import com.valnevel.ezlink.rcc.activity.EzlinkLayout;
import com.valnevel.ezlink.rcc.service.IEzlinkCallback;
import com.valnevel.ezlink.rcc.service.IEzlinkService;
import com.valnevel.ezlink.rcc.service.IIMECallback;
import com.valnevel.ezlink.rcc.service.IIMEService;
import com.valnevel.ezlink.rcc.service.IMEService;
import com.valnevel.ezlink.rcc.video.EncodeHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nf.fr.eraasoft.pool.ObjectPool;
import nf.fr.eraasoft.pool.PoolException;
import nf.fr.eraasoft.pool.PoolSettings;
import nf.fr.eraasoft.pool.PoolableObjectBase;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorLinkTest {
	private EzlinkApplication app;
	private HeadUnitPeer peer;

	@Before
	public void setUp() throws Exception {
		// The cast needs the Robolectric application to be an EzlinkApplication.
		app = (EzlinkApplication) RuntimeEnvironment.getApplication();
		Host.bindServices();
		// The peer's 800 by 480 is the size that mirrored frames are scaled to.
		peer = new HeadUnitPeer(800, 480);
	}

	@After
	public void tearDown() {
		peer.close();
		Host.destroy(Host.ezlinkService, Host.rccService);
	}

	private void connect() throws Exception {
		// The local size is set before the link starts; the beacon test shows the peer receiving
		// 480 by 320.
		app.SetImageSize(480, 320);
		app.startRcc();
		// Runs the main-looper work that startRcc posted before the peer sends its beacon.
		ShadowLooper.idleMainLooper();
		peer.beacon();
		// The wait ends only when the link is connected and the peer's width of 800 has been
		// received.
		assertTrue(Host.await(() -> app.isRccConnected() && app.getRemoteImageSize().x == 800, 5000));
	}

	private static boolean multicastLockHeld() {
		// The lock is a private static field, so it is read by reflection; the tests expect it to
		// be held while the app waits for a beacon and released once a session runs or the link
		// stops.
		WifiManager.MulticastLock lock = ReflectionHelpers.getStaticField(EzlinkApplication.class, "multicastLock");
		return lock.isHeld();
	}

	/**
	 * A minimal EzlinkActivity whose whole content is a blue view, so its mirrored frames can be
	 * recognised by colour.
	 */
	public static class MirroredActivity extends EzlinkActivity {
		View content;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			content = new View(this);
			content.setBackgroundColor(Color.BLUE);
			setContentView(content);
		}
	}

	private static Bitmap frame(byte[] jpeg) {
		// A null here means the peer received no frame within its wait.
		assertNotNull(jpeg);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** The first of the next frames whose centre has the colour; an older frame may come first. */
	private Bitmap frameOf(int colour) throws Exception {
		// Up to five frames are tried. A frame matches when the red, green and blue differences at
		// its centre add up to less than 30, which allows for JPEG loss; for example, rgb(0,0,250)
		// against pure blue differs by 5 and matches.
		for (int i = 0; i < 5; i++) {
			Bitmap frame = frame(peer.next(byte[].class, 5000));
			int centre = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
			if (Math.abs(Color.red(centre) - Color.red(colour)) + Math.abs(Color.green(centre) - Color.green(colour))
					+ Math.abs(Color.blue(centre) - Color.blue(colour)) < 30) {
				return frame;
			}
		}
		throw new AssertionError("no frame of colour " + Integer.toHexString(colour));
	}

	@Test
	public void anEzlinkActivityIsMirroredWithItsDialogs() throws Exception {
		connect();
		// setup creates, starts and resumes the activity.
		ActivityController<MirroredActivity> controller = Robolectric.buildActivity(MirroredActivity.class).setup();
		drawAfterFrameTime(EzlinkLayout.getInstance());
		Bitmap mirrored = frameOf(Color.BLUE);
		// The frame has the peer's size, not the local 480 by 320.
		assertEquals(800, mirrored.getWidth());
		assertEquals(480, mirrored.getHeight());

		// Robolectric places every window at 0,0, which the layout takes as where a top-left dialog is
		AlertDialog dialog = new EzlinkAlertDialogBuilder(controller.get()).setMessage("Dialog").show();
		// Top-left gravity makes the dialog's intended place agree with the 0,0 position
		// Robolectric gives it.
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		ShadowLooper.idleMainLooper();
		drawAfterFrameTime(EzlinkLayout.getInstance());
		mirrored = frame(peer.next(byte[].class, 5000));
		View dialogView = dialog.getWindow().getDecorView();
		// The bottom-right corner lies outside the dialog, and its blue 0xFF is dimmed to about
		// 0x7F.
		Host.assertColour(Color.rgb(0, 0, 0x7F), mirrored.getPixel(795, 475)); // dimmed behind the dialog
		// The dialog's centre is scaled from layout pixels into the 800 by 480 frame. For example,
		// a 300-wide dialog in a 480-wide layout gives 150 * 800 / 480 = 250.
		int x = dialogView.getWidth() / 2 * 800 / EzlinkLayout.getInstance().getWidth();
		int y = dialogView.getHeight() / 2 * 480 / EzlinkLayout.getInstance().getHeight();
		// The dimmed blue has a red value of 0, so a red channel above 0xC0 shows that the dialog
		// itself is drawn there.
		assertTrue(Color.red(mirrored.getPixel(x, y)) > 0xC0);
		controller.pause().stop().destroy();
	}

	@Test
	public void anEzlinkActivityShowsItsContentAgainWhenItComesBack() {
		// The first activity is paused, a second one comes on top, and then the user goes back.
		// Afterwards the shared layout must again hold the first activity's content and decor
		// view.
		ActivityController<MirroredActivity> first = Robolectric.buildActivity(MirroredActivity.class).setup();
		first.pause();
		ActivityController<MirroredActivity> second = Robolectric.buildActivity(MirroredActivity.class).setup();
		first.stop();
		second.pause(); // back
		first.restart().start().resume();
		second.stop().destroy();
		EzlinkLayout layout = EzlinkLayout.getInstance();
		// EzlinkLayout is a single instance shared by the activities, so it has to switch back to
		// the first activity's views.
		assertSame(first.get().content, layout.getChildAt(0));
		assertSame(first.get().getWindow().getDecorView(), layout.getRootView());
		first.pause().stop().destroy();
	}

	/** Draws the layout as the display would, once its frame interval has passed. */
	private static void drawAfterFrameTime(View layout) throws Exception {
		Thread.sleep(250);
		// The bitmap is thrown away; only the layout's draw pass matters here.
		layout.draw(new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void papagoMirrorsItsMapAndTakesRemoteTouches() throws Exception {
		// There is no connect() here: the map activity starts the link and binds the service
		// itself.
		ActivityController<Papago> controller = Robolectric.buildActivity(Papago.class).setup();
		Papago papago = controller.get();
		peer.beacon();
		// The activity must be connected and its service bound before its frames and touches can
		// be checked.
		assertTrue(Host.await(() -> papago.isRccConnected() && papago.mEzlinkRCCService != null, 5000));

		View map = ((ViewGroup) papago.findViewById(R.id.papago_pane)).getChildAt(0);
		// Drawing the map view produces a frame whose centre should have the engine's pixel
		// colour.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
		Bitmap mirrored = frameOf(Host.enginePixel());
		assertEquals(800, mirrored.getWidth());
		assertEquals(480, mirrored.getHeight());

		// a tap on the head unit's picture of the camera button
		View button = papago.findViewById(R.id.topreview_btn);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// A DOWN then an UP at the button's centre, in window coordinates, form a tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			OnTouchMessage touch = new OnTouchMessage();
			touch.a = action;
			touch.x = at[0] + button.getWidth() / 2;
			touch.y = at[1] + button.getHeight() / 2;
			peer.send(touch);
		}
		// The tap is handled when the map pane becomes invisible.
		assertTrue(Host.await(() -> papago.findViewById(R.id.papago_pane).getVisibility() == View.INVISIBLE, 5000));

		controller.pause(); // the binding goes with the screen and comes back with it
		// Pausing unbinds the service, which clears the field and records exactly one unbound
		// connection.
		assertNull(papago.mEzlinkRCCService);
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		controller.resume();
		// Resuming binds the service again.
		assertTrue(Host.await(() -> papago.mEzlinkRCCService != null, 5000));
		controller.pause().stop().destroy();
	}

	@Test
	public void aKeyboardAppPutsItsPictureInTheFrameAndGetsTheTouches() throws Exception {
		connect();
		IMEService imeService = Robolectric.buildService(IMEService.class).create().get();
		// The service's binder is wrapped into its interface just as a client process would do it.
		IIMEService ime = IIMEService.Stub.asInterface(imeService.onBind(new Intent()));
		// Callbacks arrive on other threads, so the list is safe to add to from several threads.
		List<String> calls = new CopyOnWriteArrayList<String>();
		ime.registerCallback(new IIMECallback.Stub() {
			public void reDraw() {
				calls.add("reDraw");
			}

			public void onImageSizeChange(int width, int height) {
				calls.add("size " + width + "x" + height);
			}

			public void onTouchEvent(int action, float x, float y, int metaState) {
				calls.add("touch " + action + " " + (int) x + "," + (int) y);
			}
		});
		// Registering a callback reports the peer's size as soon as the main looper runs.
		ShadowLooper.idleMainLooper();
		assertTrue(calls.contains("size 800x480"));

		Bitmap keyboard = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		keyboard.eraseColor(Color.RED);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		keyboard.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Sending a keyboard picture turns the soft-keyboard flag on, and later frames carry the
		// red picture.
		ime.addIMEVideoEncodeQ(jpeg.toByteArray());
		assertTrue(app.getSoftKBEnable());
		assertEquals(800, frameOf(Color.RED).getWidth());

		OnTouchMessage touch = new OnTouchMessage();
		touch.a = MotionEvent.ACTION_DOWN;
		touch.x = 12;
		touch.y = 34;
		// The touch reaches the keyboard callback as action 0, ACTION_DOWN, at 12,34, and the
		// refresh message leads to reDraw.
		peer.send(touch);
		peer.send(new RefreshScreenMessage());
		assertTrue(Host.await(() -> calls.contains("touch 0 12,34") && calls.contains("reDraw"), 5000));

		// A null picture turns the keyboard off again.
		ime.addIMEVideoEncodeQ(null);
		assertFalse(app.getSoftKBEnable());
		imeService.onDestroy();
	}

	@Test
	public void soundVolumeAndProtocolBytesGoBothWays() throws Exception {
		connect();
		File sound = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prompt.wav");
		Files.write(sound.toPath(), new byte[] { 1, 2, 3 });
		// The peer gets the file's name without its folder, together with its bytes.
		assertTrue(app.playSound(sound.getPath()));
		AudioMessage audio = peer.next(AudioMessage.class, 5000);
		assertEquals("prompt.wav", audio.name);
		assertArrayEquals(new byte[] { 1, 2, 3 }, audio.data);

		// one sound at a time, until the head unit says it has played it
		assertFalse(app.playSound("chime.wav", new byte[] { 4 }));
		// The peer's completion message frees the single sound slot, so the wait keeps retrying
		// playSound until it is accepted.
		ProtocolParameterMessage done = new ProtocolParameterMessage();
		done.action = ProtocolParameterMessage.AUDIO_PLAY_COMPLETION;
		peer.send(done);
		assertTrue(Host.await(() -> app.playSound("chime.wav", new byte[] { 4 }), 5000));
		assertEquals("chime.wav", peer.next(AudioMessage.class, 5000).name);

		// Type 1 carries the maximum volume and type 2 the current one; a negative volume is
		// refused and sends nothing.
		assertTrue(app.sendVolume_Max(15));
		assertTrue(app.sendVolume_Now(7));
		assertFalse(app.sendVolume_Now(-1));
		AudioVolumeMessage max = peer.next(AudioVolumeMessage.class, 5000);
		AudioVolumeMessage now = peer.next(AudioVolumeMessage.class, 5000);
		// The two messages may arrive in either order, so they are swapped according to their
		// type.
		if (max.type == 2) {
			AudioVolumeMessage swap = max;
			max = now;
			now = swap;
		}
		assertEquals(1, max.type);
		assertEquals(15, max.volume);
		assertEquals(2, now.type);
		assertEquals(7, now.volume);

		// An empty array is refused.
		assertFalse(app.sendProtocol(new byte[0]));
		assertTrue(app.sendProtocol(new byte[] { 9, 8 }));
		assertArrayEquals(new byte[] { 9, 8 }, peer.next(ProtocolMessage.class, 5000).data);

		// Bytes from the peer go both to the registered service callback and to the app's handler,
		// as message 0 under "PROTOCOL", so two copies are expected.
		IEzlinkService service = IEzlinkService.Stub.asInterface(Host.ezlinkService.onBind(new Intent()));
		List<byte[]> fromPeer = new CopyOnWriteArrayList<byte[]>();
		service.registerCallback(new IEzlinkCallback.Stub() {
			public void reDraw() {
			}

			public void onProtocol(byte[] data) {
				fromPeer.add(data);
			}

			public void onImageSizeChange(int width, int height) {
			}

			public void onTouchEvent(int action, float x, float y, int metaState) {
			}

			public void playAudioCompletion() {
			}
		});
		app.setEzlinkAppServiceHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 0) fromPeer.add(msg.getData().getByteArray("PROTOCOL"));
			}
		});
		ProtocolMessage protocol = new ProtocolMessage();
		protocol.data = new byte[] { 5, 6 };
		peer.send(protocol);
		assertTrue(Host.await(() -> fromPeer.size() == 2, 5000));
		assertArrayEquals(new byte[] { 5, 6 }, fromPeer.get(0));
		assertArrayEquals(new byte[] { 5, 6 }, fromPeer.get(1));
		// Clearing the handler keeps it from catching messages in later tests.
		app.setEzlinkAppServiceHandler(null);
	}

	@Test
	public void framesAreDroppedUntilTheHeadUnitsSizeIsKnown() throws Exception {
		List<Object> written = new CopyOnWriteArrayList<Object>();
		// A comm handler that only records the objects written to it.
		CommHandler comm = new CommHandler() {
			public void setFrameSize(int width, int height) {
			}

			public void start() {
			}

			public void stop() {
			}

			public void doWrite(java.nio.ByteBuffer buffer) {
			}

			public void doWrite(Object object) {
				written.add(object);
			}

			protected void doConnect(Object object) {
			}

			protected void doDisconnect() {
			}
		};
		// The encoder runs on the main looper, so idleMainLooper finishes each encode before the
		// checks.
		EncodeHandler encoder = new EncodeHandler(Looper.getMainLooper(), comm);
		Bitmap screen = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		encoder.addVideoEncodeQ(screen);
		ShadowLooper.idleMainLooper();
		// Without the peer's size, the frame is dropped and nothing is written.
		assertTrue(written.isEmpty());

		// Once a size is known, the 320 by 200 screen is scaled to 160 by 100.
		encoder.setRemoteFrameSize(160, 100);
		encoder.addVideoEncodeQ(screen);
		ShadowLooper.idleMainLooper();
		JpegImageMessage jpeg = (JpegImageMessage) written.get(0);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg.data, 0, jpeg.length);
		assertEquals(160, sent.getWidth());
		assertEquals(100, sent.getHeight());
	}

	@Test
	public void aPoolThatRunsDryRefusesAndAnImageThatFindsItSoIsSkipped() throws Exception {
		PoolManager pool = PoolManager.getInstance();
		List<byte[]> taken = new ArrayList<byte[]>();
		for (int i = 0; i < 10; i++) taken.add(pool.getImageByteArray()); // all the pool may make
		try {
			ByteBuffer stream = ByteBuffer.allocate(64);
			JpegImageMessage image = new JpegImageMessage();
			image.data = new byte[] { 1, 2, 3 };
			image.length = 3;
			// Two images are written back to back into one stream.
			image.writeObjectData(null, stream);
			image.data = new byte[] { 4, 5 };
			image.length = 2;
			image.writeObjectData(null, stream);
			stream.flip();
			JpegImageMessage dropped = new JpegImageMessage();
			// The first read gets no array, yet it still uses up the first image's bytes, because
			// the next read returns {4, 5}.
			dropped.readObjectData(null, stream); // waits for an array in vain
			assertNull(dropped.data);
			// Returning one array lets the next read get one.
			pool.releaseImageByteArray(taken.remove(0));
			JpegImageMessage next = new JpegImageMessage();
			next.readObjectData(null, stream);
			taken.add(next.data);
			// A pooled array can be longer than the image, so only the first length bytes are
			// compared.
			assertArrayEquals(new byte[] { 4, 5 }, Arrays.copyOf(next.data, next.length));
		} finally {
			// Every array goes back, so other tests find the pool full.
			for (byte[] array : taken) pool.releaseImageByteArray(array);
		}

		// A pool of at most one buffer that waits only briefly for a free one.
		ObjectPool<ByteBuffer> buffers = new PoolSettings<ByteBuffer>(new PoolableObjectBase<ByteBuffer>() {
			public ByteBuffer make() {
				return ByteBuffer.allocate(16);
			}

			public void activate(ByteBuffer buffer) {
				buffer.clear();
			}
		}).min(0).max(1).maxWait(1).pool();
		// The first buffer is never returned, so the second request must fail.
		buffers.getObj();
		try {
			buffers.getObj();
			throw new AssertionError("a second buffer from a pool of one");
		} catch (PoolException e) {
			// none came back within the wait
		}
	}

	@Test
	public void touchesAreDroppedWhileExpired() throws Exception {
		Host.destroy(Host.ezlinkService, Host.rccService); // this test drives the comm layer alone
		List<Integer> messages = new CopyOnWriteArrayList<Integer>();
		// The handler records each message code the comm layer posts.
		InetKryonetClientHandler comm = new InetKryonetClientHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		HandlerThread encoder = new HandlerThread("encoder");
		encoder.start();
		// The encoder gets its own thread; the surface and the 320 by 240 frame size are set
		// before start.
		comm.setEncodeHandler(new EncodeHandler(encoder.getLooper(), comm));
		comm.setSurfaceExist(true);
		comm.setFrameSize(320, 240);
		comm.start();
		try {
			peer.beacon();
			assertTrue(Host.await(() -> comm.isConnected() && messages.contains(HandlerMessage.MESSAGE_REMOTE_IMAGE_SIZE), 5000));
			// Once expired, frames are still sent at the local width of 320.
			comm.setExpire(true);
			Bitmap expired = frame(peer.next(byte[].class, 5000));
			assertEquals(320, expired.getWidth());

			peer.send(new OnTouchMessage());
			peer.send(new RefreshScreenMessage());
			// At least two redraws must arrive before the check, so the refresh sent after the
			// touch has been handled, and only then is the touch checked for absence.
			assertTrue(Host.await(() -> messages.contains(HandlerMessage.MESSAGE_REDRAW)
					&& messages.indexOf(HandlerMessage.MESSAGE_REDRAW) != messages.lastIndexOf(HandlerMessage.MESSAGE_REDRAW), 5000));
			assertFalse(messages.contains(HandlerMessage.MESSAGE_ON_TOUCH_MESSAGE));
		} finally {
			// The link stops and the encoder thread ends even when an assertion fails.
			comm.stop();
			encoder.quit();
		}
	}

	@Test
	public void aBeaconStartsTheSessionAndThePeerLeavingEndsIt() throws Exception {
		connect();
		// The peer is told the local size of 480 by 320; the phone reports the peer's height of
		// 480, and the lock is released once the session runs.
		ImageSizeMessage size = peer.next(ImageSizeMessage.class, 5000);
		assertEquals(480, size.width);
		assertEquals(320, size.height);
		assertEquals(480, app.getRemoteImageSize().y);
		assertFalse(multicastLockHeld());

		ImageSizeMessage taller = new ImageSizeMessage(); // one side changed is a new size too
		taller.width = 800;
		taller.height = 600;
		peer.send(taller);
		// A changed height alone is enough to update the remote size.
		assertTrue(Host.await(() -> app.getRemoteImageSize().y == 600, 5000));

		peer.close();
		// When the peer leaves, the link disconnects and takes the lock again to wait for a new
		// beacon.
		assertTrue(Host.await(() -> !app.isRccConnected() && multicastLockHeld(), 5000));
		// Stopping the link releases the lock.
		app.stopRcc();
		assertFalse(multicastLockHeld());
	}

	@Test
	public void stoppingTheLinkLeavesTheMulticastLockReleased() throws Exception {
		connect();
		app.stopRcc();
		Host.destroy(Host.rccService); // Android destroys the service once nothing is bound to it
		Host.rccService = null;
		// The lock must stay released for the whole second.
		assertFalse(Host.await(() -> multicastLockHeld(), 1000));
	}
}

package com.papago.S1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pelnevan.M7.PapagoJNI;
import com.valnevel.ezlink.rcc.service.EzlinkRCCService;
import com.valnevel.ezlink.rcc.service.EzlinkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;

/** Does the host's part that Android would: mounts the storage and creates the services the app binds. */
public class Host {
	public static EzlinkRCCService rccService;
	public static EzlinkService ezlinkService;

	public static void bindServices() {
		// Mounted, so the app sees external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		rccService = Robolectric.buildService(EzlinkRCCService.class).create().get();
		// EzlinkRCCService is bound by component, EzlinkService by its action intent with this
		// package.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EzlinkRCCService.class),
				rccService.onBind(null));
		ezlinkService = Robolectric.buildService(EzlinkService.class).create().get();
		Intent intent = new Intent("com.valnevel.ezlink.rcc.service.IEzlinkService").setPackage(app.getPackageName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, EzlinkService.class), ezlinkService.onBind(intent));
	}

	public static void destroy(Service... services) {
		for (Service service : services) {
			// Nulls are skipped when bindServices did not run.
			if (service != null) service.onDestroy();
		}
	}

	/** Colours match within a few steps a channel, as after JPEG or dithering. */
	public static void assertColour(int expected, int actual) {
		assertColour(expected, actual, 12);
	}

	public static void assertColour(int expected, int actual, int tolerance) {
		// Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared.
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals("colour " + Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, tolerance);
		}
	}

	/** The colour of the engine's last map frame, as Android reads its first RGB_565 pixel. */
	public static int enginePixel() {
		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		// duplicate leaves the shared buffer's position and limit as they were. Two bytes are one
		// RGB_565 pixel.
		pixel.copyPixelsFromBuffer(PapagoJNI.bmp_buffer.duplicate().order(ByteOrder.nativeOrder()).limit(2));
		return pixel.getPixel(0, 0);
	}

	/** Whether this process holds the file open (Linux lists its descriptors in /proc/self/fd). */
	public static boolean isOpen(File file) throws IOException {
		// Canonical, so it matches the link targets, which are absolute paths.
		Path path = file.getCanonicalFile().toPath();
		try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path descriptor : descriptors) {
				try {
					// A descriptor closed between listing and reading throws and is skipped.
					if (Files.readSymbolicLink(descriptor).equals(path)) return true;
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds; false when it does not within the time. */
	public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			// Runs work posted to the main looper before each check, every 10 ms.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(10);
		}
		// One last run and check after the deadline.
		ShadowLooper.idleMainLooper();
		return condition.getAsBoolean();
	}
}

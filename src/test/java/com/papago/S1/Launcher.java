/*
 * Renders the running activity's whole window offscreen, so the layout can be inspected as an
 * image. Native graphics mode is what makes the drawn pixels real rather than blank.
 */
package com.papago.S1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app the way Android does (services bound, Papago created, started and resumed) and
 * saves a picture of its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		Host.bindServices();
		ActivityController<Papago> controller = Robolectric.buildActivity(Papago.class).setup();
		// Runs the tasks that start-up queued on the main looper, so the picture shows the screen
		// after them and not partway through.
		ShadowLooper.idleMainLooper();
		View screen = controller.get().getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it covers the window pixel for
		// pixel, and ARGB_8888 keeps full colour for the PNG.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
		// Tear-down runs in the reverse order of start-up: first the activity lifecycle, then the
		// services that Host bound.
		controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
	}
}

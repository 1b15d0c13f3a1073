/*
 * Checks that starting the activity brings up the engine bridge and places a BitmapView as the
 * first child of the map pane. It then checks that each draw of that view pulls exactly one frame
 * from the engine, whose colour the view shows. Finally it checks that destroying the activity
 * takes the engine down again. Frame counts and the engine's pixel come from the ShadowPapagoJNI
 * stub and Host.
 */
package com.papago.S1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.dorletro.s1OBU.R;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.PapagoJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.ShadowPapagoJNI;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PapagoStartTest {
	@Test
	public void startShowsTheEnginesMapFrame() throws Exception {
		Host.bindServices();
		ActivityController<Papago> controller = Robolectric.buildActivity(Papago.class).setup();
		Papago papago = controller.get();
		assertTrue(PapagoJNI.init);
		assertSame(papago, PapagoJNI.mActivity);
		// No remote-control connection is expected straight after start-up.
		assertFalse(papago.isRccConnected());

		View map = ((ViewGroup) papago.findViewById(R.id.papago_pane)).getChildAt(0);
		assertTrue(map instanceof BitmapView);
		Bitmap picture = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		// The count is read just before the draw, so the assertion after it proves that one draw
		// asks the engine for exactly one frame.
		int frames = ShadowPapagoJNI.frames;
		map.draw(new Canvas(picture));
		assertEquals(frames + 1, ShadowPapagoJNI.frames);

		// the engine's last frame is what the map shows (the map paint dithers, by a step or so)
		Host.assertColour(Host.enginePixel(), picture.getPixel(map.getWidth() / 2, map.getHeight() / 2), 4);

		// Destroying the activity must clear PapagoJNI.init, the reverse of the check made after
		// setup.
		controller.pause().stop().destroy();
		assertFalse(PapagoJNI.init);
		Host.destroy(Host.ezlinkService, Host.rccService);
	}
}

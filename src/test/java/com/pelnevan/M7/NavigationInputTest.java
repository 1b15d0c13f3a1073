/*
 * Covers the ways navigation input reaches the engine: broadcasts carrying a KEY_TYPE code,
 * platform location fixes, a looping NMEA log, and the bound IPapagoData service. Assertions read
 * what the ShadowPapagoJNI stub recorded, such as the last command, its string and coordinates,
 * and the NMEA sentences received. Others read the fix fields held statically in PapagoJNI. Fine
 * location permission is granted before each test so the location path can run. tearDown restores
 * the static receiver type and the pending-destination flag, because both outlive the activity.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import stubs.ShadowPapagoJNI;

@RunWith(RobolectricTestRunner.class)
public class NavigationInputTest {
	private Application app;
	private ActivityController<Papago> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Host.bindServices();
	}

	@After
	public void tearDown() {
		// controller is null when a test never started the activity, or when it destroyed the
		// activity itself and cleared the field.
		if (controller != null) controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
		// The NMEA test changes g_ReceiverType, and the pending-destination test can leave
		// bTXZdatain set.
		Papago.g_ReceiverType = Papago.GPSReceiverType.RECEIVE_LOCATIONMANAGER;
		Papago.bTXZdatain = false;
	}

	private void startPapago() {
		controller = Robolectric.buildActivity(Papago.class).setup();
	}

	private static Intent request(int type) {
		// The action the app listens on; KEY_TYPE chooses what the engine is asked to do.
		return new Intent("PAPAGO_BROADCAST_RECV").putExtra("KEY_TYPE", type);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachBroadcastRequestReachesTheEngine() {
		startPapago();
		// Each pair is a broadcast KEY_TYPE and the engine command it must become; for example,
		// 10010 becomes 107.
		int[][] codes = { { 10010, 107 }, { 10039, 204 }, { 10040, 203 }, { 10041, 205 }, { 10042, 206 },
				{ 10043, 207 }, { 10044, 208 }, { 10045, 209 }, { 10046, 210 } };
		for (int[] code : codes) {
			send(request(code[0]));
			assertEquals("KEY_TYPE " + code[0], code[1], ShadowPapagoJNI.lastCommand);
		}
		// The registration code travels as the command's string argument.
		send(request(13632).putExtra("OnLineRegisterCode", "ABC123"));
		assertEquals(909, ShadowPapagoJNI.lastCommand);
		assertEquals("ABC123", ShadowPapagoJNI.lastCommandParam);

		// Coordinates reach the engine in millionths of a degree, with longitude as X and latitude
		// as Y: 121.517055 becomes 121517055 and 25.047675 becomes 25047675.
		send(request(10038).putExtra("POINAME", "Station").putExtra("LAT", 25.047675).putExtra("LON", 121.517055));
		assertEquals(202, ShadowPapagoJNI.lastCommand);
		assertEquals("Station", ShadowPapagoJNI.lastCommandParam);
		assertEquals(121517055, ShadowPapagoJNI.lastCommandX);
		assertEquals(25047675, ShadowPapagoJNI.lastCommandY);

		ShadowPapagoJNI.lastCommand = 0;
		// The same code under a different action must be ignored, so the cleared lastCommand stays
		// 0.
		send(new Intent("AUTONAVI_STANDARD_BROADCAST_RECV").putExtra("KEY_TYPE", 10010));
		assertEquals(0, ShadowPapagoJNI.lastCommand);
	}

	@Test
	public void aDestinationBeforeTheEngineIsUpIsSentOnceItIs() {
		// Sent before the activity exists, so the destination is only held in static fields;
		// NaviTo_name becomes "none" because no POINAME was given.
		send(request(10038).putExtra("LAT", 25.5).putExtra("LON", 121.25));
		assertTrue(Papago.bTXZdatain);
		assertEquals("none", Papago.NaviTo_name);
		assertEquals(0, ShadowPapagoJNI.lastCommand);

		startPapago();
		// Starting the activity replays the held destination as command 202, with 121.25 as
		// 121250000 and 25.5 as 25500000, and then clears bTXZdatain.
		assertEquals(202, ShadowPapagoJNI.lastCommand);
		assertEquals("none", ShadowPapagoJNI.lastCommandParam);
		assertEquals(121250000, ShadowPapagoJNI.lastCommandX);
		assertEquals(25500000, ShadowPapagoJNI.lastCommandY);
		assertFalse(Papago.bTXZdatain);

		// replayed once only
		controller.pause().stop().destroy();
		ShadowPapagoJNI.lastCommand = 0;
		// The flag was cleared by the first start, so a second start sends nothing.
		startPapago();
		assertEquals(0, ShadowPapagoJNI.lastCommand);
	}

	@Test
	public void aDestinationWithoutCoordinatesIsIgnored() {
		startPapago();
		// LON is missing, so nothing reaches the engine.
		send(request(10038).putExtra("POINAME", "Nowhere").putExtra("LAT", 25.5));
		assertEquals(0, ShadowPapagoJNI.lastCommand);
	}

	@Test
	public void platformFixesReachTheEngine() {
		startPapago();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0339645);
		fix.setLongitude(121.5644722);
		fix.setSpeed(10f);
		fix.setBearing(90f);
		fix.setAltitude(12.5);
		fix.setTime(System.currentTimeMillis());
		TimeZone zone = TimeZone.getDefault();
		// The default zone is moved to UTC+8 to show the fix time is passed on unchanged; finally
		// restores the zone so other tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
		try {
			simulate(fix);
		} finally {
			TimeZone.setDefault(zone);
		}
		assertEquals(fix.getTime(), PapagoJNI.utctime); // a fix's time is UTC wherever the car is
		// 25.0339645 arrives as 25033964 and 121.5644722 as 121564472, in whole millionths of a
		// degree.
		assertEquals(25033964, PapagoJNI.latitude);
		assertEquals(121564472, PapagoJNI.longitude);
		// 10 m/s times 3.6 gives 36 km/h; the 12.5 m altitude arrives as 12.
		assertEquals(36, PapagoJNI.speedkm);
		assertEquals(90, PapagoJNI.angle);
		assertEquals(12, PapagoJNI.altitude);
		assertEquals(PapagoJNI.loc_status, ShadowPapagoJNI.gpsStatus);

		// once the engine stops, fixes go nowhere
		controller.pause().stop().destroy();
		// Cleared so that tearDown does not pause an activity that is already destroyed.
		controller = null;
		fix.setLatitude(24.0);
		simulate(fix);
		// The latitude keeps its earlier value, showing the 24.0 fix was not passed on.
		assertEquals(25033964, PapagoJNI.latitude);
	}

	private void simulate(Location fix) {
		// The LocationManager shadow hands the fix to registered listeners, and idling the main
		// looper lets them run.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theNmeaLogIsPlayedToTheEngineAndPlatformFixesIgnored() throws Exception {
		// The log is written under the app's external files folder at S1MAP/gps.nmea before the
		// activity starts.
		File log = new File(app.getExternalFilesDir(null), "S1MAP/gps.nmea");
		log.getParentFile().mkdirs();
		String[] sentences = { "$GPGGA,123519,2502.038,N,12133.868,E,1,08,0.9,545.4,M,46.9,M,,*47",
				"$GPRMC,123519,A,2502.038,N,12133.868,E,022.4,084.4,230394,003.1,W*6A" };
		Files.write(log.toPath(), String.join("\n", sentences).getBytes(StandardCharsets.US_ASCII));
		// Set before the start so the activity chooses the file receiver; latitude is zeroed so a
		// platform fix that got through would show up.
		Papago.g_ReceiverType = Papago.GPSReceiverType.READ_NMEAFILE;
		PapagoJNI.latitude = 0;
		startPapago();
		// Sentences arrive from a separate player, so the test polls; each one arrives with CR LF
		// appended.
		assertTrue(Host.await(() -> ShadowPapagoJNI.nmeaSentences.size() >= 3, 5000));
		// the log loops: the first sentence again after the last
		assertEquals(Arrays.asList(sentences[0] + "\r\n", sentences[1] + "\r\n", sentences[0] + "\r\n"),
				new ArrayList<String>(ShadowPapagoJNI.nmeaSentences).subList(0, 3)); // a copy: the player goes on adding

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0);
		simulate(fix);
		// In NMEA mode a platform fix is ignored, so the latitude stays 0.
		assertEquals(0, PapagoJNI.latitude);
	}

	@Test
	public void aBoundClientSetsTheRoadNameAndSizesTheMap() throws Exception {
		Intent intent = new Intent("com.pelnevan.M7.IPapagoData").setPackage(app.getPackageName());
		// Resolving the intent proves that the manifest declares a service for this action in this
		// package.
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		PapagoData service = Robolectric.buildService(PapagoData.class).create().get();
		// Robolectric does not create bound services on its own; this tells the shadow to hand
		// back the binder of a real PapagoData instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, PapagoData.class), service.onBind(intent));
		final IPapagoData[] bound = new IPapagoData[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = IPapagoData.Stub.asInterface(binder);
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback runs on the main looper, so it has to be idled before bound[0]
		// is set.
		ShadowLooper.idleMainLooper();
		IPapagoData data = bound[0];

		data.SetRoadName("Zhongxiao East Road");
		assertEquals("Zhongxiao East Road", data.GetRoadName());
		data.InitMap(800, 480);
		// InitMap with a valid size does not by itself produce a map: GetMap still returns null.
		assertNull(data.GetMap());
		// A negative width, a negative height and 65536x65536 must each be refused with
		// IllegalArgumentException; fail marks a size that got through.
		for (int[] size : new int[][] { { -1, 480 }, { 800, -1 }, { 65536, 65536 } }) {
			try {
				data.InitMap(size[0], size[1]);
				fail("accepted " + size[0] + "x" + size[1]);
			} catch (IllegalArgumentException e) {
				// refused
			}
		}
	}
}

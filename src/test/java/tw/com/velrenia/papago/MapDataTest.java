/*
 * Robolectric tests of the map-data update: the Papago activity asks the stubs.WebServices server
 * for a map zip, downloads it into a workspace under Download, extracts it into S1MAP under the
 * external files directory, and records the version in the Kvp table. Network state is set through
 * the shadow ConnectivityManager and storage through ShadowStatFs. Outcomes are read from the
 * latest toast, database rows and files on disk. setUp binds Host's services and creates a fresh
 * web root; tearDown closes the activity, those services and the server, so each test starts
 * clean. Some tests skip the activity's start and drive IMapHandler directly with messages on the
 * main looper, recording its replies through ObservedPapago.
 */
package tw.com.velrenia.papago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class MapDataTest {
	private Application app;
	private WebServices web;
	private File sdPath;
	/**
	 * Kept so tearDown can close the activity; tests that destroy it themselves set it back to
	 * null.
	 */
	private ActivityController<Papago> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Host's services must be bound before Papago starts.
		Host.bindServices();
		sdPath = app.getExternalFilesDir(null);
		// Each test gets a new temporary folder as the server's root.
		web = new WebServices(Files.createTempDirectory("web").toFile());
	}

	@After
	public void tearDown() {
		// The full pause, stop and destroy sequence lets the activity release what it started.
		if (controller != null) controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
		web.close();
	}

	private void wifi(boolean connected) {
		// The Wi-Fi network is available in either case; only its connected state and detailed
		// state change.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	private static void roomyStorage(File path) {
		// 2^19 available blocks of 4096 bytes each is 2^31 bytes.
		ShadowStatFs.registerStats(path, 1 << 20, 1 << 19, 1 << 19); // 2 GiB free
	}

	/** A map zip of one folder, S1MAP, holding map.dat. */
	private byte[] mapZip(String name, int size) throws IOException {
		byte[] data = new byte[size];
		// Seeding with the size makes the bytes repeatable. Random bytes barely compress, so the
		// zip is about size bytes long and hold points such as 150000 fall inside it.
		new Random(size).nextBytes(data);
		// The zip goes into the folder the stub server serves it from.
		File zip = new File(web.imapFolder, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("S1MAP/"));
			// The entry is named after the zip, so a.zip extracts to S1MAP/a.zip.dat.
			out.putNextEntry(new ZipEntry("S1MAP/" + name + ".dat"));
			out.write(data);
		}
		return data;
	}

	private void startPapago() {
		// setup runs the whole start lifecycle, which begins the update check.
		controller = Robolectric.buildActivity(Papago.class).setup();
	}

	private boolean toast(int resId) {
		// Compares the latest toast with the resource text.
		return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMapDataIsDownloadedExtractedAndCommitted() throws Exception {
		wifi(true);
		roomyStorage(sdPath);
		byte[] data = mapZip("a.zip", 200000);
		// The version the server offers; after success it should appear as currVer.
		web.mapVersion = "20261201";
		startPapago();
		assertTrue(Host.await(() -> toast(R.string.toastIMapUpdateCompleteSuccess), 10000));
		// Only the length is compared; the stub's random bytes make a matching length the check of
		// a complete extraction.
		assertTrue(Files.readAllBytes(new File(sdPath, "S1MAP/a.zip.dat").toPath()).length == data.length);
		SQLiteDatabase db = new PapagoLifeDbOpenHelper(app).getReadableDatabase();
		try (Cursor version = db.rawQuery("SELECT value FROM Kvp WHERE key = ?", new String[] { "currVer" })) {
			assertTrue(version.moveToFirst());
			assertEquals("20261201", version.getString(0));
		}
		// The workspace folder under Download must be emptied once the update is done.
		assertFalse(new File(sdPath, Environment.DIRECTORY_DOWNLOADS).list().length > 0); // workspace gone
	}

	@Test
	public void tooLittleSpaceWaitsWithTheSpaceNeeded() throws Exception {
		wifi(true);
		mapZip("a.zip", 1000);
		// Zero available blocks, so nothing fits.
		ShadowStatFs.registerStats(sdPath, 100, 0, 0);
		startPapago();
		// The toast carries the amount needed between its two parts, here "1".
		String expected = app.getString(R.string.iMapDownloadErrorInsufficientStorage1) + "1"
				+ app.getString(R.string.iMapDownloadErrorInsufficientStorage2);
		assertTrue(Host.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void withoutWifiItWaitsForWifiToComeUp() throws Exception {
		wifi(false);
		roomyStorage(sdPath);
		mapZip("a.zip", 1000);
		startPapago();
		assertTrue(Host.await(() -> toast(R.string.iMapDownloadErrorInternetNeeded), 10000));
		// Request lines read "GET service.example/...", so the leading space matches only the host
		// part; no request may reach the server before Wi-Fi is up.
		assertFalse(web.requests.stream().anyMatch(r -> r.contains(" service.example/")));

		wifi(true);
		// The broadcast carries the now-connected Wi-Fi info, and that is what starts the waiting
		// download.
		Intent up = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		app.sendBroadcast(up);
		assertTrue(Host.await(() -> toast(R.string.toastIMapUpdateCompleteSuccess), 10000));
	}

	@Test
	public void theSettingsScreenChoosesTheNetworksTheDownloadMayUse() throws Exception {
		ActivityController<ShowPreferencesActivity> settings = Robolectric.buildActivity(ShowPreferencesActivity.class).setup();
		CheckBoxPreference useWifi = (CheckBoxPreference) settings.get().findPreference(app.getString(R.string.prefConnUseWifiKey));
		CheckBoxPreference allowMobile = (CheckBoxPreference) settings.get().findPreference(app.getString(R.string.prefConnAllowMobileDataKey));
		// Defaults: Wi-Fi is checked and mobile data is not.
		assertTrue(useWifi.isChecked());
		assertFalse(allowMobile.isChecked());
		// Opening the settings screen writes the welcome preference's default value.
		assertEquals(app.getString(R.string.prefSetWelcomeDialogDefaultVal), PreferenceManager.getDefaultSharedPreferences(app)
				.getString(app.getString(R.string.prefSetWelcomeKey), null));
		// Checking the box writes the preference at once, so Papago sees it when it starts below.
		allowMobile.setChecked(true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.prefConnAllowMobileDataKey), false));
		settings.get().onBackPressed(); // the result is handed on as finishing begins
		// Back press leaves RESULT_OK as the activity's result.
		assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
		settings.pause().stop().destroy();

		wifi(false); // mobile data is up
		roomyStorage(sdPath);
		mapZip("a.zip", 1000);
		startPapago();
		// With only mobile data up, the download still completes because the preference above
		// allows it.
		assertTrue(Host.await(() -> toast(R.string.toastIMapUpdateCompleteSuccess), 10000));
	}

	@Test
	public void anInterruptedDownloadResumesAfterARestart() throws Exception {
		interruptedAndRestarted(false);
	}

	@Test
	public void anInterruptedDownloadStartsOverWhenTheServerSendsTheWholeFile() throws Exception {
		interruptedAndRestarted(true);
	}

	/**
	 * With rangeIgnored false the restart resumes with a byte range; with true the server answers
	 * a range request with the whole file and the download must start over. Both cases must end
	 * with the exact data length.
	 */
	private void interruptedAndRestarted(boolean rangeIgnored) throws Exception {
		wifi(true);
		roomyStorage(sdPath);
		byte[] data = mapZip("a.zip", 300000);
		long zipSize = new File(web.imapFolder, "a.zip").length();
		// The server stops sending after 150000 bytes and waits until release.
		web.holdAfter(150000);
		startPapago();
		assertTrue(web.awaitHeld(10000));
		// The activity is destroyed while the server is holding the transfer.
		controller.pause().stop().destroy(); // the app is killed mid-download
		// Cleared so tearDown does not destroy the activity a second time.
		controller = null;
		web.release();
		// Gives the dropped transfer time to end before the restart.
		Thread.sleep(300);

		web.rangeIgnored = rangeIgnored;
		startPapago();
		assertTrue(Host.await(() -> toast(R.string.toastIMapUpdateCompleteSuccess), 10000));
		assertEquals(data.length, new File(sdPath, "S1MAP/a.zip.dat").length());
		String resumed = web.requests.get(web.requests.size() - 1);
		// The last request must ask for a range starting at a six-digit offset that begins with 1,
		// that is 100000 to 199999, so it resumes near the 150000 bytes already sent.
		assertTrue(resumed, resumed.matches("GET service.example/files/a.zip bytes=1\\d{5}-"));
		// The regex keeps only the start offset; resuming must begin before the end of the zip.
		assertTrue(Long.parseLong(resumed.replaceAll(".*=(\\d+)-", "$1")) < zipSize);
	}

	@Test
	public void aDownloadThatComesUpShortFailsAndIsDropped() throws Exception {
		wifi(true);
		roomyStorage(sdPath);
		mapZip("a.zip", 300000);
		// Held at 100000 of about 300000 bytes.
		web.holdAfter(100000);
		startPapago();
		assertTrue(web.awaitHeld(10000));
		// The activity stays alive here, so the short file reaches the size check rather than
		// being resumed.
		web.release(); // the connection drops: the file ends short of its size
		assertTrue(Host.await(() -> toast(R.string.toastIMapUpdateCompleteFailed), 10000));
		// A failed download leaves no extracted map and no workspace behind.
		assertFalse(new File(sdPath, "S1MAP/a.zip.dat").exists());
		File[] workspaces = new File(sdPath, Environment.DIRECTORY_DOWNLOADS).listFiles();
		assertEquals(0, workspaces.length);
	}

	/** Papago whose map-data handler messages are only recorded. */
	public static class ObservedPapago extends Papago {
		final List<Integer> received = new ArrayList<Integer>();
		/**
		 * Runs on the main looper, so ShadowLooper.idleMainLooper delivers both the handler's
		 * requests and these replies.
		 */
		final Handler recorder = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		};

		/**
		 * IMapHandler sends its replies to the activity's handler, so returning the recorder
		 * captures them instead of acting on them.
		 */
		@Override
		public Handler getHandler() {
			return recorder;
		}
	}

	@Test
	public void eachStateTakesOnlyItsMessages() throws Exception {
		// get() creates the activity without running its lifecycle, so no update starts on its
		// own.
		ObservedPapago papago = Robolectric.buildActivity(ObservedPapago.class).get();
		IMapHandler handler = new IMapHandler(Looper.getMainLooper(), papago,
				new PapagoLifeDbOpenHelper(app).getWritableDatabase(), new File(sdPath, "S1MAP").getPath(), "S1OBU",
				"id", new tw.com.velrenia.data.PpgmAccountInfoData());
		List<Integer> received = papago.received;
		// Sent before INIT, so it is dropped.
		handler.sendMessage(handler.obtainMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(),
				new IMapHandler.BeginInitialDownloadReq(false, IMapHandler.AllowedNetworkTypes.WIFI))); // before init
		// HELLO is answered with WORLD_CNF.
		handler.sendEmptyMessage(MSG.IMAP.HELLO_REQ.ordinal());
		handler.sendMessage(handler.obtainMessage(MSG.IMAP.INIT_REQ.ordinal(), new IMapHandler.InitReq(false)));
		// A second INIT gets no second INIT_CNF.
		handler.sendMessage(handler.obtainMessage(MSG.IMAP.INIT_REQ.ordinal(), new IMapHandler.InitReq(false)));
		// Nothing is running yet, so this ABORT gets no ABORT_CNF.
		handler.sendEmptyMessage(MSG.IMAP.ABORT_REQ.ordinal());
		// Runs every queued message in the order sent.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(MSG.IMAP.WORLD_CNF.ordinal(), MSG.IMAP.INIT_CNF.ordinal()), received);

		received.clear();
		wifi(false);
		// Wi-Fi is down and only Wi-Fi is allowed, so the request waits and replies PENDING_IND.
		handler.sendMessage(handler.obtainMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(),
				new IMapHandler.BeginInitialDownloadReq(false, IMapHandler.AllowedNetworkTypes.WIFI)));
		// Mobile coming up does not end the wait.
		handler.sendEmptyMessage(MSG.IMAP.MOBILE_CONN_IND.ordinal()); // pending for Wi-Fi only
		// Aborting a pending download replies ABORT_CNF and lets the next request start again.
		handler.sendEmptyMessage(MSG.IMAP.ABORT_REQ.ordinal());
		handler.sendMessage(handler.obtainMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(),
				new IMapHandler.BeginInitialDownloadReq(false, IMapHandler.AllowedNetworkTypes.WIFI)));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(MSG.IMAP.PENDING_IND.ordinal(), MSG.IMAP.ABORT_CNF.ordinal(), MSG.IMAP.PENDING_IND.ordinal()),
				received);
	}

	@Test
	public void anExtractionResumedAfterARestartEndsReadyForTheNextRequest() throws Exception {
		wifi(true);
		roomyStorage(sdPath);
		mapZip("a.zip", 1000);
		// A workspace named for transaction 1 already holds the full zip, as if the download had
		// finished.
		File workspace = new File(sdPath, "Download/papago_tmp_1");
		workspace.mkdirs();
		File zip = new File(workspace, "a.zip");
		Files.copy(new File(web.imapFolder, "a.zip").toPath(), zip.toPath());
		String mapPath = new File(sdPath, "S1MAP").getPath();
		new File(mapPath).mkdirs();

		ObservedPapago papago = Robolectric.buildActivity(ObservedPapago.class).get();
		// The activity's start never runs here, so the storage path is set by hand.
		Papago.SD_PATH = sdPath.getPath(); // as Papago's start sets it
		SQLiteDatabase db = new PapagoLifeDbOpenHelper(app).getWritableDatabase();
		IMapHandler handler = new IMapHandler(Looper.getMainLooper(), papago, db, mapPath, "S1OBU", "id",
				new tw.com.velrenia.data.PpgmAccountInfoData());
		// INIT is handled before the transaction rows below exist.
		handler.sendMessage(handler.obtainMessage(MSG.IMAP.INIT_REQ.ordinal(), new IMapHandler.InitReq(false)));
		ShadowLooper.idleMainLooper();
		// the download of transaction 1 had finished when the app was killed
		String attr = "{size: " + zip.length() + "}";
		// The description says version 7 and gives the item's size as the zip's real length, so
		// the size check passes.
		db.execSQL("INSERT INTO Kvp (key, value) VALUES (?, ?)", new Object[] { "1.desc",
				"!!tw.com.velrenia.data.IMapUpdateDescData\nver: '7'\ntotalSizeRequired: 10\nitems:\n"
						+ "- url: https://service.example/files/a.zip\n  attr: " + attr + "\n" });
		db.execSQL("INSERT INTO Kvp (key, value) VALUES ('1.workspacePath', ?)", new Object[] { workspace.getPath() });
		db.execSQL("INSERT INTO Kvp (key, value) VALUES ('1.naviMapDestFullPath', ?)", new Object[] { mapPath });
		// Download id 1 with a local path marks the item as already downloaded.
		db.execSQL("INSERT INTO IMapUpdateTrxSeq (trxID, trxSeqID, url, attr, downloadID, localPath) VALUES (1, 0, ?, ?, 1, ?)",
				new Object[] { "https://service.example/files/a.zip", attr, zip.getPath() });
		papago.received.clear();

		// BEGIN finds transaction 1 and goes straight to extraction and commit.
		handler.sendMessage(handler.obtainMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(),
				new IMapHandler.BeginInitialDownloadReq(false, IMapHandler.AllowedNetworkTypes.WIFI)));
		// Queued after BEGIN; the extraction has ended by the time it runs, so it must not be
		// answered.
		handler.sendEmptyMessage(MSG.IMAP.ABORT_REQ.ordinal()); // nothing left to abort
		ShadowLooper.idleMainLooper();
		assertTrue(new File(mapPath, "a.zip.dat").exists());
		assertTrue(papago.received.contains(MSG.IMAP.COMPLETE_IND.ordinal()));
		assertFalse(papago.received.contains(MSG.IMAP.ABORT_CNF.ordinal()));
		// currVer takes the version from the description.
		assertEquals(List.of("7"), values(db, "SELECT value FROM Kvp WHERE key = 'currVer'"));
	}

	@Test
	public void theDatabaseCheckSetsTheVersionOfMapDataFoundAndRebuildsADoubledOne() throws Exception {
		SQLiteDatabase db = new PapagoLifeDbOpenHelper(app).getWritableDatabase();
		IMapHandler handler = new IMapHandler(Looper.getMainLooper(), Robolectric.buildActivity(Papago.class).get(), db,
				new File(sdPath, "S1MAP").getPath(), "S1OBU", "id", new tw.com.velrenia.data.PpgmAccountInfoData());
		// With true, EffectiveVersions gets "0" and the initial version, and currVer is set to the
		// initial version.
		handler.checkDbIntegrity(true); // map data came with the app
		assertEquals(List.of("0", IMapHandler.NAVI_MAP_DATA_VERSION_NUMBER_INITIAL), values(db, "SELECT version FROM EffectiveVersions"));
		assertEquals(List.of(IMapHandler.NAVI_MAP_DATA_VERSION_NUMBER_INITIAL), values(db, "SELECT value FROM Kvp WHERE key = 'currVer'"));

		// A second currVer row doubles the key.
		db.execSQL("INSERT INTO Kvp (key, value) VALUES ('currVer', 'x')");
		// With false, currVer is rebuilt as a single "0", and EffectiveVersions likewise.
		handler.checkDbIntegrity(false);
		assertEquals(List.of("0"), values(db, "SELECT value FROM Kvp WHERE key = 'currVer'"));
		assertEquals(List.of("0"), values(db, "SELECT version FROM EffectiveVersions"));
	}

	/**
	 * Returns the first column of each row, in query order.
	 */
	private static List<String> values(SQLiteDatabase db, String sql) {
		List<String> values = new ArrayList<String>();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) values.add(cursor.getString(0));
		}
		return values;
	}

	@Test
	public void theUnzipperMakesTheFoldersOfItsFilesAndRefusesEntriesOutsideItsFolder() throws Exception {
		File dest = new File(app.getCacheDir(), "dest");
		File flat = new File(app.getCacheDir(), "flat.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(flat))) {
			// Neither S1MAP nor roads has an entry of its own, so the unzipper must create them.
			out.putNextEntry(new ZipEntry("S1MAP/roads/a.dat")); // no entries for its folders
			out.write("x".getBytes(StandardCharsets.US_ASCII));
		}
		// The parent folders are made even though dest does not exist yet.
		new tw.com.velrenia.util.Unzipper(flat.getPath(), dest.getPath()).unzip();
		assertTrue(new File(dest, "S1MAP/roads/a.dat").isFile());

		File zip = new File(app.getCacheDir(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The entry would resolve to the cache directory, the parent of dest.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write("x".getBytes(StandardCharsets.US_ASCII));
		}
		try {
			new tw.com.velrenia.util.Unzipper(zip.getPath(), dest.getPath()).unzip();
			throw new AssertionError("extracted");
		} catch (IOException e) {
			// The refusal comes as an IOException, before anything is written outside dest.
			assertFalse(new File(app.getCacheDir(), "evil.txt").exists());
		}
	}
}

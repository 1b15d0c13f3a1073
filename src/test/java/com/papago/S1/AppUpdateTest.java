/*
 * Robolectric tests of the app's update check. setUp puts a 100000-byte random package on a stub
 * web server and binds the services through Host. Each test then sets the offered version, starts
 * the activity through offer() and checks the dialogs and the saved file. tearDown destroys the
 * activity, the services and the server, in that order. Tests that loop destroy their activity on
 * each pass and build a fresh one at the end, so tearDown acts on a live activity.
 */
package com.papago.S1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorletro.s1OBU.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import stubs.WebServices;
import tw.com.quaravel.provider.IAccountContract;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private Application app;
	private WebServices web;
	private ActivityController<Papago> controller;
	private byte[] apk;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		web = new WebServices(Files.createTempDirectory("web").toFile());
		apk = new byte[100000];
		// The fixed seed gives the same bytes on every run, so a mismatch can be reproduced.
		new Random(7).nextBytes(apk);
		Files.write(new File(web.apkFolder, "s1obu.apk").toPath(), apk);
		web.apkName = "s1obu.apk";
		web.apkBool = "1";
		Host.bindServices();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		Host.destroy(Host.ezlinkService, Host.rccService);
		web.close();
	}

	/** Starts the app; the version check shows a wait until done, then the offer if any. */
	private AlertDialog offer() throws Exception {
		// setup() takes the activity through create, start and resume, which starts the version
		// check.
		controller = Robolectric.buildActivity(Papago.class).setup();
		ProgressDialog waiting = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && app.getString(R.string.alert_dialog_waittingchackversion)
					.equals(shadowOf((ProgressDialog) dialog).getMessage().toString())) {
				waiting = (ProgressDialog) dialog;
			}
		}
		// An effectively final copy, so the lambda can capture it.
		ProgressDialog check = waiting;
		// If the waiting dialog was never shown, check is null and the condition can never hold,
		// so the test fails on the timeout.
		assertTrue(Host.await(() -> check != null && !check.isShowing(), 5000));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The first showing alert that is not a progress dialog is taken as the offer; null
			// means none was made.
			if (!(dialog instanceof ProgressDialog) && dialog instanceof AlertDialog && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		web.apkDateNum = "2"; // this app's version code is 1
		AlertDialog dialog = offer();
		assertEquals(app.getString(R.string.alert_dialog_UpdateApk), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the download's progress dialog is showing before it is
		// read.
		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.DownloadAPKProgressMessagePrefix) + "s1obu.apk",
				shadowOf(progress).getMessage().toString());
		assertTrue(Host.await(() -> !progress.isShowing(), 10000));
		File saved = new File(IAccountContract.apkDdownloadPath, "s1obu.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// The download must have closed its file handle, not just finished writing.
		assertFalse(Host.isOpen(saved));
	}

	@Test
	public void anUnfinishedDownloadResumesOrStartsOverWhenTheServerSendsItWhole() throws Exception {
		web.apkDateNum = "2";
		File folder = new File(IAccountContract.apkDdownloadPath);
		folder.mkdirs();
		// On the first pass the server honours Range, and on the second it sends the whole file.
		// Both passes start from 40000 bytes on disk and a status file marking the download
		// unfinished at 40000 of 100000. Both must end with the exact package after asking for
		// bytes from 40000 on.
		for (boolean whole : new boolean[] { false, true }) {
			web.rangeIgnored = whole;
			Files.write(new File(folder, "s1obu.apk").toPath(), Arrays.copyOf(apk, 40000));
			Files.write(new File(folder, "DownloadStatus.dat").toPath(),
					"Status=undone,url=x,Filename=s1obu.apk,filesize=40000,filelength=100000,type=2,".getBytes(StandardCharsets.US_ASCII));
			AlertDialog dialog = offer();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The latest dialog is the download progress once the offer is accepted.
			assertTrue(Host.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
			assertArrayEquals(apk, Files.readAllBytes(new File(folder, "s1obu.apk").toPath()));
			assertTrue(web.requests.contains("GET update.example/files/s1obu.apk bytes=40000-"));
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(Papago.class).setup();
	}

	@Test
	public void noUpdateIsOfferedForTheSameOrAnOlderOrAnUnreadableVersion() throws Exception {
		// "1" matches the installed version, "0" is older and "x" does not parse; none may produce
		// an offer.
		for (String version : new String[] { "1", "0", "x" }) {
			web.apkDateNum = version;
			assertNull(offer());
			controller.pause().stop().destroy();
		}
		controller = Robolectric.buildActivity(Papago.class).setup();
	}
}

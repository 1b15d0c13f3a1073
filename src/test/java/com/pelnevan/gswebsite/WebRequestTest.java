/*
 * Runs the request service under Robolectric against a local web server object, created for each
 * test in its own temporary folder, and checks the broadcast that each request produces. It covers
 * point-of-interest lookups, the server time and unknown commands. It also drives the downloader
 * directly for whole and interrupted files, and checks the file utility's version trailer, copy
 * and text round trip. Each request starts a fresh service and reads the first broadcast added
 * after it, so broadcasts from earlier requests in the same test are never mistaken for the
 * current one. Results come back through static fields on the service and the downloader, so they
 * carry over between calls.
 */
package com.pelnevan.gswebsite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.papago.S1.Host;
import com.pelnevan.FileIOLib.FileUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class WebRequestTest {
	private Application app;
	private WebServices web;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A new temporary folder for every test keeps files served in one test out of the next.
		web = new WebServices(Files.createTempDirectory("web").toFile());
	}

	@After
	public void tearDown() {
		// Closed after every test; setUp creates a new one.
		web.close();
	}

	/** Starts the service with the intent, as Android does, and returns its result broadcast. */
	private Intent request(Intent intent) throws Exception {
		// The size taken before the service starts is the index that this request's broadcast will
		// land at, because the shadow's list grows as broadcasts are sent.
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		int before = broadcasts.size();
		// The service is created and then started, as Android would start it; its answer arrives
		// asynchronously, so the wait below gives it up to 10000 ms to add a broadcast.
		Robolectric.buildService(CGIRequestService.class, intent).create().startCommand(0, 1);
		assertTrue(Host.await(() -> broadcasts.size() > before, 10000));
		Intent result = broadcasts.get(before);
		assertEquals(CGIRequestService.ACTION_RECV_MSG, result.getAction());
		return result;
	}

	@Test
	public void aWebPoiIsFetchedAndAnythingButJsonFails() throws Exception {
		// The latlng text holds longitude first and then latitude, as the lng 121.5645 and lat
		// 25.0339 assertions below show.
		web.poiReply = "{\"pois\":[{\"poi\":\"Taipei 101\",\"latlng\":\"121.5645,25.0339\",\"date\":\"2026/12/13\"}]}";
		Intent result = request(new Intent().putExtra(CGIRequestService.CAMMAND_IN, CGIRequestService.CAMMAND_CGI_PPGWEBPOI)
				.putExtra(CGIRequestService.CAMMAND_StrPARAM, "AB12"));
		// On success the out extra repeats the command code; the failure cases below report -1
		// instead.
		assertEquals(CGIRequestService.CAMMAND_CGI_PPGWEBPOI, result.getIntExtra(CGIRequestService.CAMMAND_OUT, 0));
		fwsyncResult.SPoiResult poi = CGIRequestService.mResult_POI.list.get(0);
		assertEquals("Taipei 101", poi.poi);
		// A delta of 0 works because the expected float literal and the parsed text give the same
		// float.
		assertEquals(121.5645f, poi.lng, 0);
		assertEquals(25.0339f, poi.lat, 0);
		assertEquals("2026/12/13", poi.date);

		// an entry whose coordinates can't be read ends the list with the entries before it
		web.poiReply = "{\"pois\":[{\"poi\":\"Taipei 101\",\"latlng\":\"121.5645,25.0339\"},{\"poi\":\"x\",\"latlng\":\"unknown\"}]}";
		result = request(new Intent().putExtra(CGIRequestService.CAMMAND_IN, CGIRequestService.CAMMAND_CGI_PPGWEBPOI).putExtra(CGIRequestService.CAMMAND_StrPARAM, "AB12"));
		assertEquals(CGIRequestService.CAMMAND_CGI_PPGWEBPOI, result.getIntExtra(CGIRequestService.CAMMAND_OUT, 0));
		assertEquals(1, CGIRequestService.mResult_POI.list.size());

		web.poiReply = "<html>maintenance</html>";
		result = request(new Intent().putExtra(CGIRequestService.CAMMAND_IN, CGIRequestService.CAMMAND_CGI_PPGWEBPOI).putExtra(CGIRequestService.CAMMAND_StrPARAM, "AB12"));
		// A reply that is not JSON fails with -1 and leaves the static result null, so no list
		// from the earlier request survives.
		assertEquals(-1, result.getIntExtra(CGIRequestService.CAMMAND_OUT, 0));
		assertNull(CGIRequestService.mResult_POI);

		// An empty list is treated as a failure as well.
		web.poiReply = "{\"pois\":[]}";
		result = request(new Intent().putExtra(CGIRequestService.CAMMAND_IN, CGIRequestService.CAMMAND_CGI_PPGWEBPOI).putExtra(CGIRequestService.CAMMAND_StrPARAM, "AB12"));
		assertEquals(-1, result.getIntExtra(CGIRequestService.CAMMAND_OUT, 0));
	}

	@Test
	public void theServerTimeIsReadWithItsFieldsZeroPadded() throws Exception {
		// GregorianCalendar months start at 0, so 4 is May; the fields arrive unpadded and the
		// service pads each to two digits, giving 05, 07, 09 and 03.
		web.serverTime = new GregorianCalendar(2024, 4, 7, 9, 3).getTime(); // sent as 2024/5/7 9:3
		Intent result = request(new Intent().putExtra(CGIRequestService.CAMMAND_IN, CGIRequestService.CAMMAND_CGI_GETSERVERSYSTEMTIME)
				.putExtra(CGIRequestService.CAMMAND_PARAM, 77));
		// For this command the out extra carries back the int parameter, 77, not the command code.
		assertEquals(77, result.getIntExtra(CGIRequestService.CAMMAND_OUT, 0));
		assertTrue(CGIRequestService.b_Serverres);
		assertEquals("2024", CGIRequestService.ServerYear);
		assertEquals("05", CGIRequestService.ServerMonth);
		assertEquals("07", CGIRequestService.ServerDay);
		assertEquals("09", CGIRequestService.ServerHour);
		assertEquals("03", CGIRequestService.ServerMin);

		// Month 11 is December; fields that already have two digits, 12 and 45, stay as they are.
		web.serverTime = new GregorianCalendar(2026, 11, 13, 21, 45).getTime();
		request(new Intent().putExtra(CGIRequestService.CAMMAND_IN, CGIRequestService.CAMMAND_CGI_GETSERVERSYSTEMTIME));
		assertEquals("12", CGIRequestService.ServerMonth);
		assertEquals("45", CGIRequestService.ServerMin);

		// Command 42 matches no known command, so the broadcast carries -1.
		assertEquals(-1, request(new Intent().putExtra(CGIRequestService.CAMMAND_IN, 42)).getIntExtra(CGIRequestService.CAMMAND_OUT, 0));
	}

	@Test
	public void filesAreDownloadedAndABigOneIsKeptOnlyWhenWhole() throws Exception {
		// Random bytes with a fixed seed make the content repeatable, and a single wrong byte
		// fails the array comparison.
		byte[] data = new byte[800000];
		new Random(3).nextBytes(data);
		// The URL below is expected to be served from this file in the server's folder.
		Files.write(new File(web.apkFolder, "fw.bin").toPath(), data);
		String url = "http://update.example/files/fw.bin";
		File small = new File(app.getFilesDir(), "small.bin");
		// On success cgi_download returns the command code it was given.
		assertEquals(CGIRequestService.CAMMAND_CGI_DL1968, new fwsyncFiledown().cgi_download(CGIRequestService.CAMMAND_CGI_DL1968, url, small.getPath()));
		assertArrayEquals(data, Files.readAllBytes(small.toPath()));

		File big = new File(app.getFilesDir(), "big.bin");
		// Resetting first makes the static size and count checked below belong to this download
		// alone.
		fwsyncFiledown.reset();
		assertTrue(new fwsyncFiledown().cgi_download_bigfile(url, big.getPath()));
		assertArrayEquals(data, Files.readAllBytes(big.toPath()));
		// The size ends at the full 800000 bytes; the count is only required to be positive.
		assertEquals(data.length, fwsyncFiledown.m_nDownloadSize);
		assertTrue(fwsyncFiledown.m_nDownloadCount > 0);

		big.delete();
		// The server pauses after 300000 of the 800000 bytes until released; a partial download
		// must return false and leave no file behind.
		web.holdAfter(300000);
		new Thread(() -> { // the size probe and the download are both cut short
			try {
				web.awaitHeld(10000);
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			web.release();
		}).start();
		assertFalse(new fwsyncFiledown().cgi_download_bigfile(url, big.getPath()));
		assertFalse(big.exists());

		// With the static stop flag set, the download fails and writes nothing; the reset
		// afterwards keeps the flag from reaching other tests.
		fwsyncFiledown.mFW_DL_Stop = true;
		assertFalse(new fwsyncFiledown().cgi_download_bigfile(url, big.getPath()));
		assertFalse(big.exists());
		fwsyncFiledown.reset();
	}

	@Test
	public void fileUtilityReadsTheVersionTrailerCopiesAndKeepsText() throws Exception {
		File map = new File(app.getFilesDir(), "map.bin");
		// A 120-byte little-endian buffer whose trailer starts at byte 100, which is 20 bytes from
		// the end.
		ByteBuffer file = ByteBuffer.allocate(120).order(ByteOrder.LITTLE_ENDIAN);
		file.position(100);
		file.putInt(20).putInt(7).putInt(2).putInt(5); // the block repeats its offset from the end
		// The last int holds ~20, the bitwise complement of the offset, and it must agree with the
		// offset for the trailer to count.
		file.putInt(~20);
		Files.write(map.toPath(), file.array());
		FileUtility info = new FileUtility(map.getPath());
		assertTrue(info.has_info);
		assertEquals(7, info.model);
		assertEquals(2, info.major);
		assertEquals(5, info.minor);

		// Changing the offset to 21 breaks its agreement with ~20; the file stays valid but has no
		// info, and model falls back to -999999.
		file.putInt(100, 21);
		Files.write(map.toPath(), file.array());
		// readInfo reads the same path again into the existing object.
		info.readInfo();
		assertTrue(info.is_valid);
		assertFalse(info.has_info);
		assertEquals(-999999, info.model);

		File copy = new File(app.getFilesDir(), "copy.bin");
		// copy takes the destination first and the source second.
		FileUtility.copy(copy.getPath(), map.getPath());
		assertArrayEquals(file.array(), Files.readAllBytes(copy.toPath()));

		File text = new File(app.getFilesDir(), "note.txt");
		assertTrue(FileUtility.WriteDataToFile("第一行\n第二行", text.getPath()));
		// Lines written with \n come back joined by \r\n, while the file on disk still holds \n in
		// UTF-8, as checked two lines below.
		assertEquals("第一行\r\n第二行", FileUtility.ReadDataFromFile(text.getPath()));
		// The read must have closed the file by the time it returns.
		assertFalse(Host.isOpen(text));
		// A missing file reads as an empty string, not as an error.
		assertEquals("", FileUtility.ReadDataFromFile(new File(app.getFilesDir(), "none.txt").getPath()));
		assertEquals("第一行\n第二行", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
	}
}

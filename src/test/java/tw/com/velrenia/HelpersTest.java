/*
 * Robolectric tests of assorted helpers: geo URI parsing and formatting, pulling places out of
 * free text, finding, copying and measuring storage folders, unzipping with a callback, small text
 * utilities, and the fixed values of the account contract. Every test works through the shared
 * `app` field, which supplies the cache, files and external directories. The unzip test builds its
 * archives with the `zip` helper and waits for `UNZipTool`'s asynchronous status callbacks through
 * `Host.await`.
 */
package tw.com.velrenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.papago.S1.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tw.com.quaravel.provider.IAccountContract;
import tw.com.velrenia.geo.GeoUri;
import tw.com.velrenia.geo.PoiFreeTextParser;
import tw.com.velrenia.geo.ProfilePoiGpsDataData;
import tw.com.velrenia.io.AnyFileUtils;
import tw.com.velrenia.io.CharSequenceReader;
import tw.com.velrenia.io.FileIO_Common_Variable;
import tw.com.velrenia.io.GetFolder;
import tw.com.velrenia.io.GetFreeSpace;
import tw.com.velrenia.util.HelperUtil;
import tw.com.velrenia.util.UNZipTool;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * The Robolectric application; its directories hold every file these tests write.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void geoUrisParseAndBuild() {
		// Coordinates are stored as integer microdegrees.
		GeoUri rfc = GeoUri.parse(Uri.parse("geo:25.033671226717285,121.56455767957743;name=Taipei+101;tel=0281018800;floor=89"));
		ProfilePoiGpsDataData poi = rfc.getProfilePoiGpsDataData();
		// 25.033671226717285 × 1e6 = 25033671.2, which gives 25033671.
		assertEquals(25033671, poi.gpsDataData.y);
		// 121.56455767957743 × 1e6 = 121564557.68, which gives 121564558, so the value is rounded,
		// not cut off.
		assertEquals(121564558, poi.gpsDataData.x);
		// The "+" in the name is kept as a literal plus, not decoded to a space.
		assertEquals("Taipei+101", poi.name);
		assertEquals("0281018800", poi.tel);
		// Parameters the POI has no field for, such as floor, are still kept in the
		// extra-parameter map.
		assertEquals("89", rfc.getGeoExtraParams().get("floor"));
		// The RFC 5870 form writes six decimals, percent-encodes "+" as %2B and joins name and tel
		// with "&"; floor is not written back.
		assertEquals("geo:25.033671,121.564558;name=Taipei%2B101&tel=0281018800", rfc.toStringRfc5870());
		// The plain form puts name and tel into a single q value, joined by "+".
		assertEquals("geo:25.033671,121.564558?q=Taipei%2B101+0281018800", rfc.toString());
		assertEquals("Taipei+101", rfc.getTitle());
		// A third coordinate is read as the elevation.
		assertEquals(123, GeoUri.parse(Uri.parse("geo:25.033671226717285,121.56455767957743,123;name=foobar")).getProfilePoiGpsDataData().gpsDataData.elevation);

		GeoUri plain = GeoUri.parse(Uri.parse("geo:25.033671,121.564558")); // no parameters at all
		assertEquals(121564558, plain.getProfilePoiGpsDataData().gpsDataData.x);
		// The object from the getter is changed in place and both strings below show the change,
		// so the GeoUri keeps that object rather than a copy.
		plain.getProfilePoiGpsDataData().photoUrl = "http://photos.example/101.jpg"; // a photo alone
		// With no name or tel, q is empty and the photo is left out of this form.
		assertEquals("geo:25.033671,121.564558?q=", plain.toString());
		// The photo URL is written only in the RFC form, fully percent-encoded.
		assertEquals("geo:25.033671,121.564558;photoUrl=http%3A%2F%2Fphotos.example%2F101.jpg", plain.toStringRfc5870());

		Locale locale = Locale.getDefault();
		// Under this locale the decimal separator is a comma; the assertions check that both
		// parsing and formatting still use dots.
		Locale.setDefault(Locale.GERMANY); // writes 25,033671
		try {
			GeoUri german = GeoUri.parse(Uri.parse("geo:25.033671226717285,121.56455767957743;name=x"));
			assertEquals(25033671, german.getProfilePoiGpsDataData().gpsDataData.y);
			assertEquals("geo:25.033671,121.564558;name=x", german.toStringRfc5870());
		} finally {
			// Restoring the default here keeps the locale change from leaking into later tests,
			// even when an assertion fails.
			Locale.setDefault(locale);
		}

		// The q= query form: 40.70 becomes 40700000, and the query text is kept raw, with its
		// spaces and parentheses.
		GeoUri google = GeoUri.parse(Uri.parse("geo:40.70,73.99?q=19 Hudson St (London)"));
		assertEquals(40700000, google.getProfilePoiGpsDataData().gpsDataData.y);
		assertEquals("19 Hudson St (London)", google.getGeoExtraParams().get("q"));
		// The AssertionError is not an IllegalArgumentException, so it escapes the catch and fails
		// the test if parse returns.
		try {
			GeoUri.parse(Uri.parse("geo:north"));
			throw new AssertionError("parsed");
		} catch (IllegalArgumentException e) {
			// not a geo URI of either kind
		}
	}

	@Test
	public void freeTextGivesPhoneNumbersGeoUrisAndAddresses() {
		// One string holds an address, a phone number and a geo URI; hits come back in the order
		// they appear.
		List<ProfilePoiGpsDataData> hits = PoiFreeTextParser.parse(
				"Meet at 台北市信義區市府路45號, call (02)8101-8800 or see geo:25.03,121.56;name=x. Room 12");
		assertEquals(3, hits.size());
		assertEquals("台北市信義區市府路45號", hits.get(0).address);
		// "(02)8101-8800" is reduced to its digits.
		assertEquals("0281018800", hits.get(1).tel);
		// The geo hit's 25.03 becomes 25030000 microdegrees.
		assertEquals(25030000, hits.get(2).gpsDataData.y);
		// Short digit runs such as "12" and "12 345" are not taken as phone numbers, and finding
		// nothing gives null rather than an empty list.
		assertNull(PoiFreeTextParser.parse("no place here, 12 345"));
	}

	@Test
	public void filesAndFoldersAreFoundCopiedAndMeasured() throws Exception {
		File external = app.getExternalFilesDirs(null)[0];
		// The storage root is the part of the external files path before "Android"; the S1MAP
		// folder is created there.
		String root = external.getPath().substring(0, external.getPath().indexOf("Android"));
		File maps = new File(root, "S1MAP");
		new File(maps, "sub").mkdirs();
		Files.write(new File(maps, "sub/a.dat").toPath(), new byte[] { 1, 2, 3 });
		// With no file name, the folder's own absolute path comes back.
		assertEquals(maps.getAbsolutePath(), GetFolder.getFullPath("S1MAP", null, app));
		// With a file name, the path returned is the folder that holds the file, not the file
		// itself.
		assertEquals(new File(maps, "sub").getAbsolutePath(), GetFolder.getFullPath("S1MAP/sub", "a.dat", app));
		assertTrue(GetFolder.CheckWirteable(maps.getPath()));
		// An empty path counts as not writable.
		assertFalse(GetFolder.CheckWirteable(""));

		File copy = new File(root, "copy");
		// The copy includes the nested folder and its file.
		AnyFileUtils.copyDir(maps, copy);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(copy, "sub/a.dat").toPath()));
		// delete removes a folder that still has contents and reports success.
		assertTrue(AnyFileUtils.delete(copy));
		assertFalse(copy.exists());

		// Arguments are block count 1000, free blocks 500 and available blocks 400.
		ShadowStatFs.registerStats(external, 1000, 500, 400);
		// The available size uses the available blocks (400), not the free ones (500).
		assertEquals(400L * ShadowStatFs.BLOCK_SIZE, AnyFileUtils.getAvaiableSizeInBytes(external));
		assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, AnyFileUtils.getTotalSizeInBytes(external.getPath()));
		// A path that does not exist measures 0 rather than throwing.
		assertEquals(0, AnyFileUtils.getAvaiableSizeInBytes(new File(root, "missing")));
		// 400 available blocks is far more than 1000 bytes, so the external files directory is
		// chosen.
		assertEquals(external.getAbsolutePath(), GetFreeSpace.getPath_with_EnoughSpace(1000, app));
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), FileIO_Common_Variable.external_storage);
	}

	@Test
	public void zipsAreUnpackedOnlyInsideTheirFolder() throws Exception {
		// good.zip lists its folder as its own entry before the file.
		File good = zip("good.zip", "S1MAP/", "S1MAP/a.txt");
		// bad.zip has a single entry that climbs out of the destination with "../".
		File bad = zip("bad.zip", "../escape.txt");
		File dest = new File(app.getCacheDir(), "out");
		// Callbacks append to this list while the test polls it, so a thread-safe list is used.
		List<Integer> status = new CopyOnWriteArrayList<Integer>();
		UNZipTool.UNZipCallback callback = new UNZipTool.UNZipCallback() {
			public void doUNZipProgressUpdate(int type, int nowStatus, int TotalStatus) {
			}

			public void doUNZipExecute(String result) {
			}

			public void doUNZipStatus(int type) {
				status.add(type);
			}
		};
		// The destination is passed with a trailing separator.
		new UNZipTool(callback).execute(good.getPath(), dest.getPath() + File.separator);
		// Each run reports one status, so the count tells how many runs have finished; the wait is
		// at most 5000 ms.
		assertTrue(Host.await(() -> status.size() == 1, 5000));
		// The zip helper writes each file's own name as its contents.
		assertEquals("a.txt", new String(Files.readAllBytes(new File(dest, "S1MAP/a.txt").toPath()), StandardCharsets.UTF_8));
		new UNZipTool(callback).execute(zip("flat.zip", "maps/b.txt").getPath(), dest.getPath() + File.separator);
		assertTrue(Host.await(() -> status.size() == 2, 5000)); // its folder is not listed on its own
		assertTrue(new File(dest, "maps/b.txt").isFile());

		// The cache directory is the parent of dest, so "../escape.txt" would land in the cache
		// directory.
		new UNZipTool(callback).execute(bad.getPath(), dest.getPath() + File.separator);
		assertTrue(Host.await(() -> status.size() == 3, 5000));
		// Both good archives report 6 and the refused archive reports -2.
		assertEquals(List.of(6, 6, -2), status);
		assertFalse(new File(app.getCacheDir(), "escape.txt").exists());
	}

	private File zip(String name, String... entries) throws Exception {
		File zip = new File(app.getCacheDir(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				// Entries ending in "/" become folder entries with no data; every other entry
				// holds its base name in UTF-8.
				if (!entry.endsWith("/")) out.write(new File(entry).getName().getBytes(StandardCharsets.UTF_8));
			}
		}
		return zip;
	}

	@Test
	public void textHelpers() throws Exception {
		CharSequenceReader reader = new CharSequenceReader(new StringBuilder("navigate"));
		char[] buf = new char[10];
		// Reading at offset 1 with room for 9 chars returns 8, the length of "navigate", and
		// leaves buf[0] untouched.
		assertEquals(8, reader.read(buf, 1, 9));
		assertEquals("navigate", new String(buf, 1, 8));
		// Once the text is used up, a read returns -1.
		assertEquals(-1, reader.read(buf, 0, 1));

		// The digits 1, 2, 3 and 4 count one each, giving 4.
		assertEquals(4, HelperUtil.countDigits("No. 12, lane 3-4"));
		List<String> printed = new ArrayList<String>();
		// Overriding print captures debugDumpMatches' output instead of letting it be printed.
		HelperUtil dump = new HelperUtil() {
			public void print(String string) {
				printed.add(string);
			}
		};
		Matcher matcher = Pattern.compile("(a)(b)?").matcher("a");
		assertTrue(matcher.find());
		// Groups are dumped from #1; the optional group that did not match prints as null.
		dump.debugDumpMatches(matcher);
		assertEquals(List.of("group #1 = a", "group #2 = null"), printed);
		// The package name is given in upper case and still gives a two-element result.
		assertArrayEquals(new String[] { "1", "1.0" }, HelperUtil.getInstalledApps("COM.DORLETRO.S1OBU", app));
	}

	@Test
	public void theAccountContractNamesTheProductionServersAndTheProvider() throws Exception {
		// Each server address is fixed, and isSandbox is false.
		assertEquals("https://wsfms.acme.example", IAccountContract.getWebServiceForMobileServerUrl(app));
		assertEquals("https://accounts.acme.example", IAccountContract.getAccountServerUrl(app));
		assertEquals("https://apiapi.acme.example", IAccountContract.getUltimaServerUrl(app));
		assertEquals("http://run.acme.example", IAccountContract.getRunServerUrlWithoutSSL(app));
		assertEquals("https://shop.acme.example/purchase/paymentConfirm?saleItem=1", IAccountContract.getBuyUrlNew(app));
		// The slashes of the photo path are encoded twice: "/" becomes %2F, and its "%" becomes
		// %25, giving %252F.
		assertEquals("http://res.acme.example/app/get/res/profiles%252F42%252Fphoto.thumb.jpg",
				IAccountContract.getPhotoThumbForMobileServerUrl("42", app));
		assertEquals("content://com.quaravel.account/me/features/ultima",
				IAccountContract.ACCOUNT_FEATURE_ULTIMA_HAS_SUBSCRIBED_URI.toString());
		assertFalse(IAccountContract.isSandbox());

		// A one-line ini file whose key is the one IMAP_DEVELOPMENT_MODE_KEY is expected to name.
		File ini = new File(app.getFilesDir(), "imap.ini");
		Files.write(ini.toPath(), "IMAP_DEV_MODE=1\n".getBytes(StandardCharsets.US_ASCII));
		assertEquals("1", IAccountContract.GetIniFileKeyValue(ini.getPath(), IAccountContract.IMAP_DEVELOPMENT_MODE_KEY));
		// A missing key gives an empty string, not null.
		assertEquals("", IAccountContract.GetIniFileKeyValue(ini.getPath(), "missing"));
	}
}

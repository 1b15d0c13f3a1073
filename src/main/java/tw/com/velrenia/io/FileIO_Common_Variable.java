/*
 * Holds shared path constants for finding Android storage locations: the platform file separator,
 * the primary external storage root, a relative app-data sub-path, and two hard-coded lists of
 * candidate storage paths and directory names. All of them are static finals, set once when the
 * class is first loaded. Every later constant is built from fileSeparator, and the path list also
 * uses external_storage, so all path text comes from those two values. Callers read these fields
 * directly; there are no methods.
 */
package tw.com.velrenia.io;

import android.os.Environment;

/**
 * The fields must stay in this textual order, because Java rejects a static initializer that uses
 * a simple name declared below it. Hard_Code_Paths and Hard_Code_SDNAME need both fileSeparator
 * and external_storage to be declared above them.
 */
public class FileIO_Common_Variable {
	/**
	 * Read once from the JVM system property, so every path here uses whatever separator the
	 * runtime reports instead of a hard-coded slash.
	 */
	public final static String fileSeparator = System.getProperty("file.separator");
	/**
	 * Evaluated a single time, during class initialization, from Environment's primary external
	 * storage directory as an absolute path. Hard_Code_Paths uses it as a prefix for many entries
	 * and also lists it alone as the final entry, so it is tried after every other candidate.
	 * Hard_Code_SDNAME lists it as one entry as well. A later change in the reported directory is
	 * not picked up.
	 */
	public final static String external_storage = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * Relative, with a trailing separator and no leading one, so a caller must add a separator
	 * between a root and this value. For example, with "/" as the separator, a root R gives R +
	 * "/" + "Android/data/". A package name can then be appended directly after it.
	 */
	public final static String Android_Data_subPath = "Android" + fileSeparator + "data"
			+ fileSeparator;

	// Candidate mount points for external / removable storage
	public final static String Hard_Code_Paths[] = {
			fileSeparator + "mnt" + fileSeparator + "extSdCard",
			fileSeparator + "mnt" + fileSeparator + "external_sd",
			fileSeparator + "mnt" + fileSeparator + "extsd",
			fileSeparator + "mnt" + fileSeparator + "extsd0",
			fileSeparator + "mnt" + fileSeparator + "ext_sdcard1",
			fileSeparator + "mnt" + fileSeparator + "ext_sdcard2",
			fileSeparator + "mnt" + fileSeparator + "sdcard",
			fileSeparator + "mnt" + fileSeparator + "sdcard" + fileSeparator + "extsd",
			fileSeparator + "mnt" + fileSeparator + "Extsd2",
			fileSeparator + "mnt" + fileSeparator + "external_sd0",
			fileSeparator + "mnt" + fileSeparator + "external_sd1",
			fileSeparator + "mnt" + fileSeparator + "udisk4",
			fileSeparator + "mnt" + fileSeparator + "card",
			fileSeparator + "mnt" + fileSeparator + "udisk2",
			fileSeparator + "mnt" + fileSeparator + "Extsd1",
			fileSeparator + "mnt" + fileSeparator + "usb_storage3",
			fileSeparator + "mnt" + fileSeparator + "extsd2",
			fileSeparator + "mnt" + fileSeparator + "external_sdio",
			fileSeparator + "mnt" + fileSeparator + "usb1",
			fileSeparator + "mnt" + fileSeparator + "sdcard1",
			fileSeparator + "mnt" + fileSeparator + "extsd1",
			fileSeparator + "mnt" + fileSeparator + "mapcard",
			fileSeparator + "mnt" + fileSeparator + "udisk0",
			fileSeparator + "mnt" + fileSeparator + "USB_DISK2" + fileSeparator + "udisk0",
			fileSeparator + "mnt" + fileSeparator + "sdcard0",
			fileSeparator + "mnt" + fileSeparator + "0",
			fileSeparator + "mnt" + fileSeparator + "sd1",
			fileSeparator + "mnt" + fileSeparator + "m_external_sd",

			external_storage + fileSeparator + "sd", external_storage + fileSeparator + "external_sd",
			external_storage + fileSeparator + "ext_sd", external_storage + fileSeparator + "extsd0",
			external_storage + fileSeparator + "ext_sdcard1",
			external_storage + fileSeparator + "ext_sdcard2",
			external_storage + fileSeparator + "sdcard",
			external_storage + fileSeparator + "external_sd1",
			external_storage + fileSeparator + "udisk4", external_storage + fileSeparator + "card",
			external_storage + fileSeparator + "udisk2", external_storage + fileSeparator + "Extsd1",
			external_storage + fileSeparator + "usb_storage3",
			external_storage + fileSeparator + "extsd2",
			external_storage + fileSeparator + "external_sdio",
			external_storage + fileSeparator + "usb1", external_storage + fileSeparator + "sdcard1",
			external_storage + fileSeparator + "extsd1", external_storage + fileSeparator + "mapcard",
			external_storage + fileSeparator + "udisk0",
			external_storage + fileSeparator + "USB_DISK2" + fileSeparator + "udisk0",
			external_storage + fileSeparator + "sdcard0",
			external_storage + fileSeparator + "0", external_storage + fileSeparator + "sd1",
			fileSeparator + "sdcard2", fileSeparator + "sdcard", fileSeparator + "extsd",
			fileSeparator + "extsd0", fileSeparator + "ext_sdcard1", fileSeparator + "ext_sdcard2",
			fileSeparator + "external_sd1", fileSeparator + "udisk4", fileSeparator + "card",
			fileSeparator + "udisk2", fileSeparator + "Extsd1", fileSeparator + "usb_storage3",
			fileSeparator + "extsd2", fileSeparator + "external_sdio", fileSeparator + "usb1",
			fileSeparator + "sdcard1", fileSeparator + "extsd1", fileSeparator + "mapcard",
			fileSeparator + "udisk0", fileSeparator + "USB_DISK2" + fileSeparator + "udisk0",
			fileSeparator + "sdcard0", fileSeparator + "0", fileSeparator + "sd1",
			fileSeparator + "storage" + fileSeparator + "sdcard0",
			fileSeparator + "storage" + fileSeparator + "sdcard1",
			fileSeparator + "storage" + fileSeparator + "ext_sd",
			fileSeparator + "storage" + fileSeparator + "extsd",
			fileSeparator + "storage" + fileSeparator + "extsd0",
			fileSeparator + "storage" + fileSeparator + "ext_sdcard1",
			fileSeparator + "storage" + fileSeparator + "ext_sdcard2",
			fileSeparator + "storage" + fileSeparator + "external_sd1",
			fileSeparator + "storage" + fileSeparator + "udisk4",
			fileSeparator + "storage" + fileSeparator + "card",
			fileSeparator + "storage" + fileSeparator + "udisk2",
			fileSeparator + "storage" + fileSeparator + "Extsd1",
			fileSeparator + "storage" + fileSeparator + "usb_storage3",
			fileSeparator + "storage" + fileSeparator + "extsd2",
			fileSeparator + "storage" + fileSeparator + "external_sdio",
			fileSeparator + "storage" + fileSeparator + "usb1",
			fileSeparator + "storage" + fileSeparator + "sdcard1",
			fileSeparator + "storage" + fileSeparator + "extsd1",
			fileSeparator + "storage" + fileSeparator + "mapcard",
			fileSeparator + "storage" + fileSeparator + "udisk0",
			fileSeparator + "storage" + fileSeparator + "USB_DISK2" + fileSeparator + "udisk0",
			fileSeparator + "storage" + fileSeparator + "sdcard0",
			fileSeparator + "storage" + fileSeparator + "0",
			fileSeparator + "storage" + fileSeparator + "sd1",
			fileSeparator + "storage" + fileSeparator + "emulated" + fileSeparator + "sdcard",
			fileSeparator + "sdcard-ext" + fileSeparator + "extsd",
			fileSeparator + "Removable" + fileSeparator + "MicroSD", external_storage };
	/**
	 * Unlike Hard_Code_Paths, most entries here are single name segments with one leading
	 * separator, such as "/sdcard1", rather than full mount paths. The exception is
	 * external_storage, which is a full absolute path. Entries are not unique: "/udisk0" appears
	 * twice, so code built on this list should not assume each name occurs once.
	 */
	public final static String Hard_Code_SDNAME[] = { fileSeparator + "mnt",
			fileSeparator + "extSdCard", fileSeparator + "external_sd", fileSeparator + "extsd",
			fileSeparator + "extsd0", fileSeparator + "ext_sdcard1", fileSeparator + "ext_sdcard2",
			fileSeparator + "sdcard", fileSeparator + "Extsd2", fileSeparator + "external_sd0",
			fileSeparator + "external_sd1", fileSeparator + "udisk4", fileSeparator + "card",
			fileSeparator + "udisk2", fileSeparator + "Extsd1", fileSeparator + "usb_storage3",
			fileSeparator + "extsd2", fileSeparator + "external_sdio", fileSeparator + "usb1",
			fileSeparator + "sdcard1", fileSeparator + "extsd1", fileSeparator + "mapcard",
			fileSeparator + "udisk0", fileSeparator + "USB_DISK2", fileSeparator + "udisk0",
			fileSeparator + "sdcard0", fileSeparator + "0", fileSeparator + "sd1",
			fileSeparator + "sd", fileSeparator + "MicroSD", external_storage, fileSeparator + "storage",
			fileSeparator + "emulated", };
}

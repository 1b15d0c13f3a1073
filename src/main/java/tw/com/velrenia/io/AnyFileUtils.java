package tw.com.velrenia.io;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;

/**
 * This class provides file tools
 */
public class AnyFileUtils {

	private static final String TAG = "AnyFileUtils";

	public static final String GoLifePhoto_FOLDER = "GoLifePhoto";
	public static final String Tmp_FOLDER = "tmp";

	private static final int _INTERNAL_BUFFER_SIZE = 1024;
	/**
	 * Shared by every copyDir call and allocated lazily on first use, so concurrent copies would
	 * overwrite each other's data.
	 */
	private static byte[] _internalBuffer = null;

	/**
	 * Deletes children depth-first because a directory can only be removed once empty; returns
	 * only the result for f itself.
	 */
	public static boolean delete(File f) {

		if (f.isDirectory()) {
			// listFiles() returns null when the directory cannot be read, which makes this loop
			// throw.
			for (File child : f.listFiles())
				delete(child);
		}

		return f.delete();

	}

	private static void allocInteralBuffer() {

		_internalBuffer = new byte[_INTERNAL_BUFFER_SIZE];

	}

	/**
	 * Recursively copies src to dst, creating missing directories; an existing dst file is
	 * overwritten.
	 */
	public static void copyDir(File src, File dst) throws IOException {

		if (_internalBuffer == null)
			allocInteralBuffer();

		if (src.isDirectory()) {

			if (!dst.exists())
				dst.mkdir();

			for (String n : src.list())
				copyDir(new File(src, n), new File(dst, n));
		} else {

			InputStream in = new FileInputStream(src);
			OutputStream out = null;
			try {
				out = new FileOutputStream(dst);

				int readSz = 0;
				// Only the first readSz bytes of the buffer are valid on each pass, so the write is
				// bounded by readSz.
				while ((readSz = in.read(_internalBuffer)) > 0)
					out.write(_internalBuffer, 0, readSz);
			} finally {
				in.close();
				if (out != null)
					out.close();
			}

		}
		return;
	}

	/**
	 * Returns the path of the file inside the folder resolved by GetFolder.
	 * If it does not exist there, the file inside strSecondFolder is tried.
	 * 
	 * @param strFileName
	 * @param strFolderName
	 * @return the path of the existing file, or null if neither exists
	 */
	public static String getSaveFolder(String strFileName,
			String strFolderName, String strSecondFolder,
			Context pageinfomation) {

		// Looks in the folder resolved by GetFolder first and falls back to
		// strSecondFolder/strFolderName only when that lookup yields nothing existing.
		String strFullDirPath = null;

		if (GetFolder.getFullPath(strFolderName, strFileName,
				pageinfomation) != null) {

			File fConfigDir = new File(GetFolder.getFullPath(strFolderName,
					strFileName, pageinfomation)
					+ FileIO_Common_Variable.fileSeparator + strFileName);

			if (fConfigDir.exists())
				strFullDirPath = fConfigDir.getPath();
		}

		if (strFullDirPath == null) {

			File sdDir = new File(strSecondFolder
					+ FileIO_Common_Variable.fileSeparator + strFolderName
					+ FileIO_Common_Variable.fileSeparator + strFileName);

			if (sdDir.exists())
				strFullDirPath = sdDir.getPath();
		}

		return strFullDirPath;
	}

	/**
	 * 
	 * @param pathFile
	 *            : The path that will be tested
	 * @return Available size on the mounted directory
	 */
	public static long getAvaiableSizeInBytes(File pathFile) {

		long availableSize = 0;

		// A missing path yields 0 rather than letting StatFs fail on it.
		if (!pathFile.exists()) {
			return availableSize;
		}

		StatFs stat = new StatFs(pathFile.getPath());
		long blockSize = stat.getBlockSize(); // in bytes
		long availableBlocks;

		// availableBlocks * blockSize => available size
		availableBlocks = stat.getAvailableBlocks();
		// Widened to long before multiplying, e.g. 4096-byte blocks times 1,000,000 blocks gives
		// 4,096,000,000 bytes without int overflow.
		availableSize = availableBlocks * blockSize;

		Log.d(TAG + "::getAvaiableSizeInBytes", pathFile.getAbsolutePath()
				+ " = " + availableSize);
		
		return availableSize;

	}

	/**
	 * 
	 * @param path
	 *            : The path that will be tested
	 * @return Available size on the mounted directory
	 */
	public static long getAvaiableSizeInBytes(String path) {

		File pathFile = new File(path);
		long availableSize = 0;

		if (!pathFile.exists()) {
			return availableSize;
		}

		// This overload repeats the existence check and the log line already done by the File
		// overload.
		availableSize = AnyFileUtils.getAvaiableSizeInBytes(pathFile);
		Log.d(TAG + "::getAvaiableSizeInBytes", pathFile.getAbsolutePath()
				+ " = " + availableSize);
		return availableSize;

	}

	/**
	 * 
	 * @param pathFile
	 *            : The path that will be tested
	 * @return Total size on the mounted directory
	 */
	public static long getTotalSizeInBytes(File pathFile) {

		long totalSize = 0;

		if (!pathFile.exists()) {
			return totalSize;
		}

		StatFs stat = new StatFs(pathFile.getPath());
		long blockSize = stat.getBlockSize(); // in bytes
		long totalBlocks;

		// totalBlocks * blockSize => total size
		totalBlocks = stat.getBlockCount();
		totalSize = totalBlocks * blockSize;

		Log.d(TAG + "::getTotalSizeInBytes", pathFile.getAbsolutePath()
				+ " = " + totalSize);
		
		return totalSize;

	}

	/**
	 * 
	 * @param path
	 *            : The path that will be tested
	 * @return Total size on the mounted directory
	 */
	public static long getTotalSizeInBytes(String path) {

		File pathFile = new File(path);
		long totalSize = 0;

		if (!pathFile.exists()) {
			return totalSize;
		}

		totalSize = AnyFileUtils.getTotalSizeInBytes(pathFile);
		Log.d(TAG + "::getTotalSizeInBytes", pathFile.getAbsolutePath()
				+ " = " + totalSize);
		return totalSize;

	}

	public static String[] GetMountablePaths() {
		try {

			ProcessBuilder cmd;
			String[] mountData = null;
			String readtmp = "";
			Process result = null;

			cmd = new ProcessBuilder();
			cmd.command("mount");
			cmd.redirectErrorStream(true);
			result = cmd.start();

			// The output is drained before waiting, so a long mount table can't fill the pipe and
			// block the command.
			InputStream is = result.getInputStream();
			byte[] readbuffer = new byte[1024];
			int readLen;
			while ((readLen = is.read(readbuffer)) != -1) {
				// Decoded per chunk, so a multi-byte character split across two reads can be
				// garbled.
				readtmp += new String(readbuffer, 0, readLen);
			}
			is.close();
			result.waitFor();

			mountData = readtmp.split("\n", 0);
			return mountData;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns null on any failure; GetVfatPaths treats null as no mounts.
		return null;
	}

	public static ArrayList<String> GetVfatPaths(String[] mountablepaths,
			String packagename) {
		ArrayList<String> VfatPaths = new ArrayList<String>();
		if (mountablepaths == null || mountablepaths.length == 0)
			return VfatPaths;
		for (int i = 0; i < mountablepaths.length; i++) {
			// Matches "vfat" anywhere in the line, not only in the filesystem-type field.
			if (-1 != mountablepaths[i].indexOf("vfat")) {
				// Takes the second whitespace-separated field as the mount point; a line with only
				// one field throws here.
				String Path = mountablepaths[i].split("\\s")[1];
				Path += FileIO_Common_Variable.fileSeparator + "Android"
						+ FileIO_Common_Variable.fileSeparator + "data"
						+ FileIO_Common_Variable.fileSeparator + packagename
						+ FileIO_Common_Variable.fileSeparator;
				// Probing creates the app data directory on the mount as a side effect.
				if (SpaceCanWrite(Path))
					VfatPaths.add(Path);
			}

		}
		return VfatPaths;
	}

	public static Boolean SpaceCanWrite(String path) {
		Boolean isWriteable = false;

		File testFolder = new File(path);

		// The directory is created first so the probe file can be written into it.
		if (!testFolder.exists()) {
			testFolder.mkdirs();
		}
		try {
			File testWrite = new File(path, "writetest");
			Writer writer = new BufferedWriter(
					new FileWriter(testWrite));
			writer.write("Yes, I can write");
			writer.close();
			isWriteable = true;
		} catch (IOException e) {
			isWriteable = false;
		} finally {
			// The probe file is removed on success and on failure so no trace is left.
			File testWrite = new File(path, "writetest");
			if (testWrite.exists()) {
				testWrite.delete();
			}
		}
		return isWriteable;
	}

}

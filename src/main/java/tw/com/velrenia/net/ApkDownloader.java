/*
 * Downloads one file over HTTP on an AsyncTask worker thread into directory sUrl[1] under name
 * sUrl[2], with sUrl[0] as the URL and an optional cookie in sUrl[3]. When the constructor gets a
 * positive byte count, it sends a range request and resumes writing at that offset. Progress goes
 * to the callback as percent, bytes so far and total bytes. A DownloadStatus.dat marker in the
 * same directory records the state. onPostExecute then hands the callback a message and a finish
 * or fail status.
 */
package tw.com.velrenia.net;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import tw.com.quaravel.provider.IAccountContract;

public class ApkDownloader extends AsyncTask<String, Integer, String> {
	taskCallback taskCallBack;
	IAccountContract.emDownloadStatus downloadStatus;
	long AlreadydownloadedFileLenght = 0;

	public interface taskCallback {
		void doPostStatus(IAccountContract.emDownloadStatus downloadStaus);
		void doInBackground(int NowCount, int FileLength, int FileSize);
		void doPostExecute(String result);
	}

	/**
	 * AlreadyLength is the number of bytes already on disk; only a positive value adds the range
	 * header.
	 */
	public ApkDownloader(taskCallback callback, long AlreadyLength) {
		taskCallBack = callback;
		downloadStatus = IAccountContract.emDownloadStatus.none;
		AlreadydownloadedFileLenght = AlreadyLength;
	}

	@Override
	protected String doInBackground(String... sUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		RandomAccessFile savedFile = null;
		long countSize = 0;
		int fileLength = 0;
		try {
			URL url = new URL(sUrl[0]);
			connection = (HttpURLConnection) url.openConnection();
			if (AlreadydownloadedFileLenght > 0) {
				connection.setRequestProperty("RANGE", "bytes=" + AlreadydownloadedFileLenght + "-");
			}
			try {
				// If fewer than four arguments are passed, the index throws and the empty catch
				// just skips the cookie.
				if (sUrl[3] != null && sUrl[3].length() != 0) {
					connection.setRequestProperty("Cookie", sUrl[3]);
				}
			} catch (Exception e){
			}

			connection.connect();
			// expect HTTP 200 OK, HTTP 206 OK so many deal same action
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK
					&& (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)) {

				downloadStatus = IAccountContract.emDownloadStatus.fail;
				// Any non-null return reaches onPostExecute as the message, with the status
				// reported as fail.
				return "Server returned HTTP " + connection.getResponseCode() + " "
						+ connection.getResponseMessage();
			}

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			fileLength = connection.getContentLength();
			if (fileLength == -1){
				downloadStatus = IAccountContract.emDownloadStatus.fail;
				return "Server returned ContentLength " + fileLength;
			}
	
			// download the file
			int removebytesSize = 0;
			input = connection.getInputStream();
			savedFile = new RandomAccessFile(sUrl[1] + System.getProperty("file.separator") + sUrl[2], "rw");
			// a server that ignores the range answers 200 with the whole file, written from the start
			if (AlreadydownloadedFileLenght > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				// A 206 reply's length covers only the remaining bytes, so the offset is added
				// back. For example, 4000 bytes saved plus a 6000-byte reply gives fileLength
				// 10000, with writing and countSize starting at 4000.
				removebytesSize = (int) AlreadydownloadedFileLenght;
				fileLength += removebytesSize;
				savedFile.seek(removebytesSize);
				countSize += removebytesSize;
			}
			
	        // Writes an "undone" marker with type 2 before any bytes arrive.
	        SetDownloadStatus(sUrl[1], "undone", sUrl[0], sUrl[2], countSize, fileLength, 2);
			byte data[] = new byte[1024];
			int total = 0;
			while ((total = input.read(data)) != -1) {
				// allow canceling
				if (isCancelled()) {
					input.close();
					// After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so no
					// finish or fail callback fires; the finally block still closes everything.
					return null;
				}
                countSize += total;
                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                	// Percent comes from the running total, e.g. 5000 of 10000 bytes gives 50; the
                	// three values arrive as progress[0..2] in onProgressUpdate.
                	publishProgress((int) (countSize * 100 / fileLength), (int) countSize, fileLength);
                }
                savedFile.write(data, 0, total);
			}
			downloadStatus = IAccountContract.emDownloadStatus.finish;
	        SetDownloadStatus(sUrl[1], "Finish", sUrl[0], sUrl[2], countSize, fileLength, 1);
			
		} catch (Exception e) {
			downloadStatus = IAccountContract.emDownloadStatus.fail;

			// Leaves the marker as undone with the bytes counted up to the failure.
			SetDownloadStatus(sUrl[1], "undone", sUrl[0], sUrl[2], countSize, fileLength, 2);
			return e.toString();
		} finally {
			try {
				if (output != null)
					output.close();

				if (input != null)
					input.close();

				if (savedFile != null)
					savedFile.close();
			} catch (IOException ignored) {
				// A failure while closing also makes onPostExecute report fail.
				downloadStatus = IAccountContract.emDownloadStatus.fail;
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	// report the progress
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		
		taskCallBack.doInBackground(progress[0], progress[1], progress[2]);
	}

	// download complete
	@Override
	protected void onPostExecute(String errMessage) {
		super.onPostExecute(errMessage);
		
		// A null result means success and is replaced by STATUS_DOWNLOAD_APK_FINISH; doPostExecute
		// always runs before doPostStatus.
		taskCallBack.doPostExecute(errMessage == null ? IAccountContract.STATUS_DOWNLOAD_APK_FINISH : errMessage);
		// Any status other than finish, including the initial none, is reported as fail.
		if (downloadStatus == IAccountContract.emDownloadStatus.finish){
			doPostStatus(IAccountContract.emDownloadStatus.finish);
		} else{
			doPostStatus(IAccountContract.emDownloadStatus.fail);
		}
	}
	
    /**
     * Replaces DownloadStatus.dat in FilePath with a single line such as
     * "Status=Finish,url=...,Filename=...,filesize=...,filelength=...,type=1,"; write errors are
     * ignored.
     */
    public void SetDownloadStatus(String FilePath, String status, String url, String Filename, long filesize, long filelength, int type){
    	
    	FilePath = FilePath + "/" + "DownloadStatus.dat";
		File F = new File(FilePath);
          
		try{
			if(!F.exists()) F.createNewFile();			
			FileWriter outfile = new FileWriter(F, false);
			String DATA = "Status=" + status + ",url=" + url + ",Filename=" + Filename + ",filesize=" + filesize + ",filelength=" + filelength + ",type=" + type + ",";
			outfile.write(DATA);
			outfile.flush();
			outfile.close();
			
			try {
				// Blocks the calling thread for 100 ms after each write; from doInBackground that
				// is the worker thread.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) { }
    }

	protected void doPostStatus(IAccountContract.emDownloadStatus downloadStaus) {
		taskCallBack.doPostStatus(downloadStaus);
	}
}

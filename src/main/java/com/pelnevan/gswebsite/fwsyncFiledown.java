/*
 * Downloads files over HTTP to local paths, keeping the progress and a stop flag in public static
 * fields that all instances share. cgi_download writes a whole response body straight to SavePath
 * and returns the command code, or -1 on error. cgi_download_bigfile streams into a temporary
 * "<localPath>.dl" file in 64 KB reads, publishes progress through updateProgress, and renames the
 * file to localPath only when the bytes received equal the reported content length. Calling reset
 * before a new download clears an earlier stop request and the progress.
 */
package com.pelnevan.gswebsite;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//Download big file.
public class fwsyncFiledown {
	private static final String Tag = "---fwsyncFiledown";
	/**
	 * Checked after each chunk in cgi_download_bigfile; a stopped download ends short of the
	 * content length, so it returns false and is not renamed.
	 */
	public static boolean mFW_DL_Stop = false;
	/**
	 * Bytes received so far and total size, as last passed to updateProgress.
	 */
	public static int m_nDownloadCount = 0;
	public static int m_nDownloadSize = 0;
	
	public static void reset()
	{
		

		mFW_DL_Stop = false;
		m_nDownloadCount = 0;
		m_nDownloadSize = 0;
	}
	public static void updateProgress(int nCount,int nSize)
	{
		m_nDownloadCount = nCount;
		m_nDownloadSize= nSize;
	}
	public int cgi_download(int cammand, String URL_ROOT, String SavePath) {
		int retval = -1;

		HttpClient client = new DefaultHttpClient();
		 // Perform a GET request to your server.
		HttpGet request = new HttpGet();
		// Write the response body to the local file
		BufferedOutputStream bout = null;
		try{
			bout = new BufferedOutputStream( new FileOutputStream(SavePath));
			request.setURI(new URI(URL_ROOT));
			HttpResponse response = client.execute(request);
			StatusLine status = response.getStatusLine();
			Log.d("Test", "Statusline: "+status);
			Log.d("Test", "Statuscode: "+status.getStatusCode());
			HttpEntity entity = response.getEntity();
			Log.d("Test", "Length: "+entity.getContentLength());
			Log.d("Test", "type: "+entity.getContentType());
			entity.writeTo(bout);
			bout.flush();
			bout.close();
			// Set only after the body has been fully written, so any exception leaves -1.
			retval = cammand;

		} catch (URISyntaxException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			try { if (bout != null) bout.close(); } catch (IOException ignored) { }
		}
		return retval;
	}

	public boolean cgi_download_bigfile(String urlName, String localPath) {
		boolean bresult = false;
		long downloadedSize = 0;
		int totalSize = 0;
		// Example: localPath "fw.bin" downloads into "fw.bin.dl".
		String url_tmp = localPath + ".dl";
		
		// start by deleting the temp file.
		File file = new File(url_tmp);
		// Removes a partial file left by an earlier run before the new download starts.
		file.delete();

		InputStream input = null;
		OutputStream output = null;
		try {
			int count;
			URL url = new URL(urlName);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			// getContentLength gives -1 when no length is sent; such a download never matches the
			// count below, so it returns false.
			totalSize = conexion.getContentLength();
			Log.d(Tag, "Lenght of file: " + totalSize);

			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(url_tmp);

			byte data[] = new byte[64 * 1024];
			int nUpdateCount = 0;
			// Progress step is one hundredth of the total but at least 640 KB: a 100 MB file
			// updates about every 1 MB, while a 10 MB file uses 640 KB.
			int nTargetCount = totalSize / 100;
			
			if(nTargetCount < (64 * 10 * 1024))
				nTargetCount = 64 * 10 * 1024;
			
			while ((count = input.read(data)) != -1) {
				downloadedSize += count;
				output.write(data, 0, count);
				
				nUpdateCount += count;
				if(nUpdateCount > nTargetCount)
				{
					nUpdateCount =0;
					updateProgress((int)downloadedSize,totalSize);
				}
				
				if (mFW_DL_Stop) {
					break;// Close temp file and Close socket.

				}
			}
			output.flush();
			output.close();
			input.close();
			Log.d(Tag, "download done : " + url_tmp);
		} catch (Exception e) {
			Log.d(Tag, "failed to download: " + urlName);
			try { if (output != null) output.close(); } catch (IOException ignored) { }
			try { if (input != null) input.close(); } catch (IOException ignored) { }
		}

		// Complete only when the whole content was received
		if (0 != totalSize) {
			if (downloadedSize == totalSize)
				bresult = true;
		}

		// When the download is incomplete, the data stays under the .dl name and localPath is not
		// touched.
		if (bresult) {
			File from = new File(url_tmp);
			File to = new File(localPath);
			if (from.exists()) {
				from.renameTo(to);
				Log.d(Tag, "rename " + url_tmp + " to " + localPath);
			}
		}
		return bresult;
	}
}

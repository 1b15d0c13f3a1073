/*
 * Extracts a zip archive on an AsyncTask, where parameter[0] is the archive path and parameter[1]
 * the destination prefix. The archive is first opened as a ZipFile only to count its entries, then
 * the entries are streamed through ZipInputStream. Progress of type 0 is published at the start,
 * type 1 per entry and type 6 at the end; onProgressUpdate forwards it on the UI thread. Outcome
 * codes go to doUNZipStatus from the background thread: 6 for success, -1 for
 * FileNotFoundException and -2 for other I/O errors. doUNZipExecute then receives null.
 */
package tw.com.velrenia.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

//With Callback mechanism to invoke Main Activity(or Fragment) functions
public class UNZipTool extends AsyncTask<String, Integer, String >{
	UNZipCallback sUNZipCallBack;
	
	public interface UNZipCallback {	    
		  public void doUNZipProgressUpdate(int type,int nowStatus, int TotalStatus);	        
		  public void doUNZipExecute(String result);
		  public void doUNZipStatus(int type);	 
		}

	public UNZipTool(UNZipCallback Callback){
		sUNZipCallBack = Callback;
	}
	@Override
	protected String doInBackground(String... parameter) {
        String srcPath = parameter[0];
        String destPath = parameter[1];
   
        File destPathfile = new File(destPath);
        if(!destPathfile.exists())
        	destPathfile.mkdirs();
        
        int nowFileNum = 0;
        int TotalFileNum = 0;
        
		try {
			ZipFile FzipFile = new ZipFile(srcPath);
			TotalFileNum = FzipFile.size();
			FzipFile.close();
			publishProgress(0,nowFileNum,TotalFileNum);
			
			FileInputStream fileInputStream = new FileInputStream(srcPath);
			ZipInputStream zipInputStream = new ZipInputStream(
					new BufferedInputStream(fileInputStream));
			ZipEntry zipEntry = null;
			try {
	            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
	                // A name with a ".." part throws IOException. That ends extraction with status
	                // -2 and leaves the entries already written in place.
	                String zipEntryName = checkEntryName(zipEntry.getName());
	                // The entry name is appended with no separator, so destPath must end with one:
	                // "out/" plus "maps/a.bin" gives "out/maps/a.bin".
	                File file = new File(destPath+zipEntryName);
	                if(file.exists())
	                	file.delete();
	                // Directory entries are counted too, like ZipFile.size(), so the last
	                // per-entry update shows nowFileNum equal to TotalFileNum.
	                nowFileNum++;
	                publishProgress(1,nowFileNum,TotalFileNum);
	                // for directories
	                if (zipEntry.isDirectory()) {
	                    // create directory
	                    file.mkdirs();
	                } else {
	                    // for files, in folders that the archive need not list
	                    file.getParentFile().mkdirs();
	                    byte[] buffer = new byte[4096];
	                    FileOutputStream fileOutputStream = new FileOutputStream(file);
	                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
	                            fileOutputStream, 4096);

	                    try {
	                        int readBytes = 0;
	                        while ((readBytes = zipInputStream.read(buffer, 0, 4096)) != -1) {
	                            bufferedOutputStream.write(buffer, 0, readBytes);
	                        }
	                        bufferedOutputStream.flush();
	                    } finally {
	                        bufferedOutputStream.close();
	                    }
	                }
	            }
			} finally {
				zipInputStream.close();
			}
            publishProgress(6,TotalFileNum,TotalFileNum);
            sUNZipCallBack.doUNZipStatus(6);
		} catch (FileNotFoundException e) {
			sUNZipCallBack.doUNZipStatus(-1);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			sUNZipCallBack.doUNZipStatus(-2);
		}
		return null;
	}
	

	  @Override
	  protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	    sUNZipCallBack.doUNZipProgressUpdate(values[0],values[1], values[2]);
	  }	  
	  
	  @Override
	  protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    // result is always null here, because doInBackground returns null on every path.
	    sUNZipCallBack.doUNZipExecute(result);
	  }

	  private static String checkEntryName(String name) throws IOException {
	    // Splits on both slash and backslash, so ".." is caught in either style. "a/../b" is
	    // rejected while "a..b" passes.
	    for (String part : name.split("[/\\\\]")) {
	      if ("..".equals(part))
	        throw new IOException("Invalid zip entry name: " + name);
	    }
	    return name;
	  }

}

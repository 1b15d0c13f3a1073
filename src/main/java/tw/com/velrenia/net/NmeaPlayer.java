/*
 * Replays a text file of NMEA sentences on a background thread. doInBackground reads one line
 * about every 30 ms, puts back the CRLF ending, and hands the line to
 * NmeaPlayerCallback.doPostNMEA. At end of file it reopens the file, so playback loops. The loop
 * runs until the static bStopRead flag becomes true, the sleeping thread is interrupted, or a read
 * fails; the task's result is always null.
 */
package tw.com.velrenia.net;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class NmeaPlayer extends AsyncTask<String, Integer, String >{
	NmeaPlayerCallback NmeaPlayerCallBack;	
	/**
	 * Because the flag is static, every NmeaPlayer shares it, and a run keeps reading only while
	 * it is false. Being volatile, a write from another thread is seen by the loop.
	 */
	public static volatile boolean bStopRead = false;
	
	public interface NmeaPlayerCallback {	    
		  public void doInNMEABackground(int values0,int values1, int values2);
		  public void doPostNMEAExecute(String result);
		  public void doPostNMEA(String StrNMEA);
		}

	public NmeaPlayer(NmeaPlayerCallback Callback){
		NmeaPlayerCallBack = Callback;
	}
	@Override
	protected String doInBackground(String... parameter) {
 		String NmeaFilePath = parameter[0];
 		File NmeaFile = new File(NmeaFilePath);
 		// A missing file ends the task at once with a null result, before any reader is opened.
 		if(NmeaFile.exists()){
 			//do nothing;
 		}else{
 			return null;
 		}		
		 
         BufferedReader br = null;
         try {
        	 br = new BufferedReader(new FileReader(NmeaFilePath));
        	 while (!bStopRead){
     			String nmealine = br.readLine();
     			
     			if (nmealine != null) {
     				nmealine = nmealine + '\r' + '\n';    //\r\n is stripped when reading a line
     				// This calls the callback on the background thread, not the UI thread, so the
     				// receiver must not touch views directly.
     				doPostNMEA(nmealine);
     				
     			}else{
     				// end of file reached: reopen and replay from the start
     				br.close();
     				// For an empty file, readLine returns null on every pass. The loop then keeps
     				// reopening the file every 30 ms without posting anything, until it is
     				// stopped.
     				br = new BufferedReader(new FileReader(NmeaFilePath));
     			}
     			
     			try {
					// This pause caps playback at roughly 33 lines per second.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break; // cancelled with interruption
				}
 			}
        	 br.close();
			} catch (Exception e) {
				try {
					if (br != null) br.close();
				} catch (Exception ignored) {
				}
				return null;
			}
        	 
		return null;
	}
	

	  @Override
	  protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	    NmeaPlayerCallBack.doInNMEABackground(values[0],values[1], values[2]);
	  }	  
	  
	  @Override
	  protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    
	  }	  
	  
		protected void  doPostNMEA(String StrNMEA){
			NmeaPlayerCallBack.doPostNMEA(StrNMEA);
		}
		
}

/*
 * Checks on a worker thread whether a newer APK exists for the product id in sUrl[0]. It queries
 * the update endpoint, parses the XML reply through SignHandler into a Hashtable, and reduces the
 * result to rtn: 1 for an update, 0 for none, -1 for any failure. onPostExecute passes rtn with
 * the APK name and download URL to the status callback, then calls the execute callback. One SAX
 * parser is shared by all instances through a static field.
 */
package tw.com.velrenia.net;

import android.os.AsyncTask;

import com.pelnevan.M7.SignHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.SAXException;

public class CheckVersionTool extends AsyncTask<String, Integer, String> {
	public static SAXParser saxParser;
	CheckVersionCallback sCheckVersionCallBack;
  	int g_nowversion = 0;
	String M_jstrAPKName = null;
	String M_jstrURL = null;
	String M_jstrCID = null;
	/**
	 * Stays -1 unless the reply arrives with status 200 and parses.
	 */
	int rtn = -1;

	public interface CheckVersionCallback {
		void doCheckVersionProgressUpdate(int m_nowversion, int nAPKVersion, int M_jstrURL);
		void doCheckVersionStatus(int nStatus, String Info, String IDInfo);
		void doCheckVersionExecute(String result);
	}

	public CheckVersionTool(CheckVersionCallback callback, int nowversion, String strCID) {
		sCheckVersionCallBack = callback;
		g_nowversion = nowversion;
		M_jstrCID = strCID;
	}

	/**
	 * Builds the parser on first use. If configuration fails, it returns null, and the parse call
	 * then throws a NullPointerException that is caught as rtn -1.
	 */
	public static SAXParser getSAXParser() {
		if (saxParser == null) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true); // SignHandler matches on localName
				saxParser = factory.newSAXParser();
			} catch (ParserConfigurationException exception) {
				exception.printStackTrace();
			} catch (SAXException exception) {
				exception.printStackTrace();
			} catch (FactoryConfigurationError exception) {
				exception.printStackTrace();
			}
		}
		return saxParser;
	}
	
	@Override
	protected String doInBackground(String... sUrl) {
		String jstrPID  = sUrl[0];
		
		HttpClient httpclient = new DefaultHttpClient();
		String strGet = "https://update.example/api/OEMAndroidAPI.aspx?pid=";
		strGet = strGet + jstrPID;
		// Removes leading and trailing whitespace that a padded product id would leave in the URL.
		strGet = strGet.trim();
		HttpGet httpget = new HttpGet(strGet);
		try {
			HttpResponse rp = httpclient.execute(httpget);
            if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	try {
            		InputStream in = rp.getEntity().getContent();
            		Hashtable<String, Object> t = new Hashtable<String, Object>();
        			SignHandler authenticationHandler = new SignHandler();
        			authenticationHandler.setHashtable(t);
        			SAXParser getSAXParser = getSAXParser();
        			getSAXParser.parse(in, authenticationHandler);
        			Hashtable<String, Object> ht = authenticationHandler.getHashtable();
        			
        			// #####################需要判斷 1 0 
    				if (((String) ht.get("APKBOOL")).compareTo("1") == 0) {
            			M_jstrAPKName = (String) ht.get("APK");
            			M_jstrURL = (String) ht.get("APKURL") ;
            			// The cid query is appended before the length test, and the URL reaches
            			// the callback even when rtn ends as 0.
            			M_jstrURL = M_jstrURL + "?cid=" + M_jstrCID;
            			
    					String r_APKDATENUM = (String) ht.get("APKDATENUM");
    					int nSeverNum = Integer.parseInt(r_APKDATENUM);

    					// For example, server number 105 against installed 104, with name "a.apk"
    					// (5 characters), gives 1; equal numbers give 0.
    					if ((nSeverNum > g_nowversion) && (M_jstrAPKName.length() > 4) && (M_jstrURL.length() > 6)) {
    						rtn = 1;
    					} else {
    						rtn = 0;
    					}
    				} else {
    					rtn = 0;
    				}
            	} catch (IOException ignored) {
					rtn = -1;
            	} catch (SAXException e) {
					rtn = -1;
				} catch (NullPointerException | NumberFormatException e) { // a field missing or not a number
					rtn = -1;
				}
            } else {
				rtn = -1;
            }
		} catch (IOException e1) {
			rtn = -1;
		}
		// Always null, so doCheckVersionExecute receives null and the outcome travels only through
		// rtn and the two fields.
		return null;
	}

	// report the progress
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		
		sCheckVersionCallBack.doCheckVersionProgressUpdate(progress[0], progress[1], progress[2]);
	}

	// version check complete
	@Override
	protected void onPostExecute(String errMessage) {
		// Reads fields set in doInBackground; the status callback fires before
		// doCheckVersionExecute.
		doPostStatus(rtn, M_jstrAPKName, M_jstrURL);
		super.onPostExecute(errMessage);
		sCheckVersionCallBack.doCheckVersionExecute(errMessage);
	}

	protected void doPostStatus(int nStatus, String Info, String IDInfo) {
		sCheckVersionCallBack.doCheckVersionStatus(nStatus, Info, IDInfo);
	}

}

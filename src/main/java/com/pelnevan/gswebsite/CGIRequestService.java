/*
 * Runs as an IntentService that handles one numbered command per intent on its worker thread,
 * fetches data over HTTP and broadcasts ACTION_RECV_MSG with the command and a result code, where
 * -1 means failure or no data. For the POI command it builds a query URL, gets JSON through
 * fwsyncJSONParser and stores the parsed list in mResult_POI. For the server time command, cgi
 * downloads the body and cgi_Success passes it to getServerSystemTimePaser, which parses the XML
 * with the shared SAX parser and fills the static Server* fields. These static results are written
 * before sendBroadcast, so receivers should read them only after the broadcast arrives.
 */
package com.pelnevan.gswebsite;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.pelnevan.M7.OnLineRegHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class CGIRequestService extends IntentService{
	
	/**
	 * Action of the broadcast sent after each handled intent; it carries the default category, so
	 * receivers filter on both.
	 */
	public static final String ACTION_RECV_MSG = "action.CGIRequestService.RECEIVE_MESSAGE";
	
	/**
	 * Command codes read from the CAMMAND_IN extra; CAMMAND_CGI_DL1968 does no work in
	 * onHandleIntent, so its broadcast carries -1.
	 */
	public static final int CAMMAND_CGI_DL1968 = 2001;
	public static final int CAMMAND_CGI_PPGWEBPOI = 2002;
	public static final int CAMMAND_CGI_GETSERVERSYSTEMTIME = 2003;
	
	
	/**
	 * CAMMAND_IN, CAMMAND_PARAM and CAMMAND_StrPARAM are read from the request intent; the
	 * broadcast echoes CAMMAND_IN and puts the result code under CAMMAND_OUT.
	 */
	public static final String CAMMAND_IN = "cgi_cammnd";
	public static final String CAMMAND_PARAM = "cgi_param";
	public static final String CAMMAND_StrPARAM = "cgi_strParam";
	public static final String CAMMAND_OUT = "cgi_result";
	
	//result
	public static fwsyncResult mResult_POI = null;
	/**
	 * Set by getServerSystemTimePaser as zero-padded strings, with b_Serverres set true once all
	 * are filled; a failed request leaves the earlier values in place.
	 */
	public static String ServerYear = null;
	public static String ServerMonth = null;
	public static String ServerDay = null;
	public static String ServerHour = null;
	public static String ServerMin = null;
	public static Boolean b_Serverres = false;
	
	private fwsyncJSONParser jsonPharser;
	
	private static final String Tag = "---CGIRequestService";
	
	/**
	 * Connect timeout of 3 s and socket read timeout of 30 s, applied to each client that cgi
	 * creates.
	 */
	private static final int REGISTRATION_TIMEOUT = 3 * 1000; // ms
    private static final int WAIT_TIMEOUT = 30 * 1000; // ms
  //URL address define
	public static final String URL_NAVI = "http://map.sync-service.example/navi/NaviSync.aspx";
	public static final String URL_GETSERVERSYSTEMTIME = "https://www.time-service.example/navi/sysdt.aspx";
	private String mszSavePath = null;
	
	public CGIRequestService() {
		super("CGIRequestService");
		LogError(" public CGIRequestService()");
		jsonPharser = new fwsyncJSONParser();
		
		
	}
	
	public void LogError(String ERRORString){

	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(Tag, "CGIRequestService is onHandleIntent!");
		String URL_ROOT = null;
		int retval = -1;
		// Missing extras default to 0, which matches no case, so such an intent is answered with
		// -1.
		int cammand = intent.getIntExtra(CAMMAND_IN, 0);
		int Param = intent.getIntExtra(CAMMAND_PARAM, 0);
		String StrParam = intent.getStringExtra(CAMMAND_StrPARAM);
		
		LogError("onHandleIntent command =" + cammand );
		switch(cammand){
			case CAMMAND_CGI_DL1968:
				break;
			case CAMMAND_CGI_PPGWEBPOI:
				// Example: StrParam "abc" gives URL_NAVI + "?id=abc"; the value is appended as is.
				String ParamPost = "?id=" + StrParam;
				URL_ROOT = URL_NAVI + ParamPost;
				LogError("CAMMAND_CGI_PPGWEBPOI URL_ROOT=" + URL_ROOT);
				// getJSONFromUrl returns null when the request, the body or the JSON parse fails.
				JSONObject jObj = jsonPharser.getJSONFromUrl(URL_ROOT);
				if (jObj != null)
				{
					// An empty list is no POI: the broadcast then carries -1.
					mResult_POI = jsonPharser.readJason_fwsync(jObj);
					if (!mResult_POI.list.isEmpty()) {
						LogError("jsonPharser sucess .poi= " + mResult_POI.list.get(0).poi + " x= " + mResult_POI.list.get(0).lat*1000000 + "y = " + mResult_POI.list.get(0).lng*1000000 + " date= " + mResult_POI.list.get(0).date);
						// Success is reported as the command code 2002 itself.
						retval = CAMMAND_CGI_PPGWEBPOI;
					}
				}
				else
				{
					LogError("jsonPharser fail");
					// Cleared so readers of mResult_POI do not see POIs left from an earlier
					// fetch.
					mResult_POI = null;
				}

				break;
			case CAMMAND_CGI_GETSERVERSYSTEMTIME:
				URL_ROOT = URL_GETSERVERSYSTEMTIME;
			   	// cgi returns the command code only when the server time was read.
			   	if(CAMMAND_CGI_GETSERVERSYSTEMTIME == cgi(cammand, URL_ROOT) )
			   	{
			   		// Success reports the caller's CAMMAND_PARAM value, not the command code, so
			   		// the caller chooses the value it will match on.
			   		retval = Param;
			   	}
				break;
			default:
				break;
		}


		// Sent for every intent, including unknown commands, so a receiver always gets an answer.
		Intent broadcastIntent = new Intent();
		LogError("start broadcast1");
		broadcastIntent.setAction(ACTION_RECV_MSG);
		LogError("start broadcast2");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		LogError("start broadcast3");
		broadcastIntent.putExtra(CAMMAND_IN, cammand);
		LogError("start broadcast4");
		broadcastIntent.putExtra(CAMMAND_OUT, retval);
		LogError("start broadcast5");
		
		sendBroadcast(broadcastIntent);
		LogError("start broadcast finish");
	}
	
	/**
	 * Created on first use and shared by all callers; if creation fails it stays null and the next
	 * call tries again.
	 */
	public static SAXParser saxParser = null;
	public static SAXParser getSAXParser()
	{
		if (saxParser == null)
		{
			//定義一個SAX剖析工廠  
	    	SAXParserFactory factory = SAXParserFactory.newInstance();  
	    	factory.setNamespaceAware(true); // the handlers match on localName
	    	// A failure to set these features is only printed, and the factory is still used.
	    	try {
	    		// do not resolve external entities in server responses
	    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
            //生成一個SAX剖析器物件  
            try {  
                    // On any of the caught errors saxParser stays null and that null is returned.
                    saxParser = factory.newSAXParser();  
            } catch (ParserConfigurationException e) {
                    e.printStackTrace();  
            } catch (SAXException e) {
                    e.printStackTrace();    
            } catch (FactoryConfigurationError e) {
                    e.printStackTrace();    
            }  
		}
		return saxParser;
	}

	/**
	 * Returns true once the Server* fields are filled; IO or SAX errors return false and leave the
	 * earlier values untouched.
	 */
	boolean getServerSystemTimePaser( byte[] buffer)
    {
	   // Write buffer to the paser	   
		try
		{
		   	InputStream in = new ByteArrayInputStream(buffer);
	       	
	       	Hashtable<String,Object> Hashtable = new Hashtable<String,Object>();  
	        OnLineRegHandler getMyParserResult = new OnLineRegHandler();  
	        getMyParserResult.setHashtable(Hashtable);  
	        //取得解析器物件，解析xml內容  
	        getSAXParser().parse(in, getMyParserResult);
	        
            // The handler's table is read at key "systemdatetime"; the split below expects a date
            // and a time separated by one space, with date parts joined by "/" and time parts by
            // ":".
            String Systemdatetime = (String) getMyParserResult.getHashtable().get("systemdatetime");
            if (Systemdatetime.isEmpty())
       			return false;
            String[] PartDateTime = Systemdatetime.split(" ");
            String[] tempDate = PartDateTime[0].split("/");
            String[] tempTime = PartDateTime[1].split(":");
            ServerYear = tempDate[0];
            ServerMonth = tempDate[1];
            // Pads a one-digit part with a leading zero, so a month of "3" becomes "03" while "12"
            // is kept; the year is stored as received.
            if(ServerMonth.length() < 2)//fill 0
            	ServerMonth = "0" + ServerMonth;
            ServerDay = tempDate[2];
            if(ServerDay.length() < 2)
            	ServerDay = "0" + ServerDay;
            
            ServerHour = tempTime[0];
            if(ServerHour.length() < 2)
            	ServerHour = "0" + ServerHour;
            ServerMin = tempTime[1];
            if(ServerMin.length() < 2)
            	ServerMin = "0" + ServerMin;
            b_Serverres = true;
		}
        catch (IOException e) 		{ return false;}
		catch (SAXException e)		{ return false;}
		
		return true;
	}
	//process data after successful retrieval
	int cgi_Success(int cammand, byte[] buffer)
	{
		// Only the server time command has a body handler, so any other command yields -1 even
		// after a successful download.
		int retval = -1;
		switch(cammand)
		{
			case CAMMAND_CGI_GETSERVERSYSTEMTIME:
				if (getServerSystemTimePaser(buffer))
					retval = cammand;
				break;
			default:
				break;
		}
		
		return retval;
	}
	//For xml web get.
    int cgi(int cammand, String URL_ROOT) {
        InputStream webInputStream = null;
        int retval = -1;

        
        try {
        	// A new client is made on each call, with the timeouts set on its params before the
        	// request runs.
        	HttpClient httpclient = new DefaultHttpClient();  
        	
        	HttpParams httpParameters = httpclient.getParams();
        	HttpConnectionParams.setConnectionTimeout(httpParameters, REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, WAIT_TIMEOUT);
            ConnManagerParams.setTimeout(httpParameters, WAIT_TIMEOUT);
  
            
            HttpGet httpGet = new HttpGet(URL_ROOT);  
            HttpResponse response = httpclient.execute(httpGet);  
            
            StatusLine status = response.getStatusLine();  
            // A non-200 status closes the entity stream and is turned into an IOException, so it
            // shares the -1 return path.
            if(status.getStatusCode()!=HttpStatus.SC_OK){
                    Log.w("HTTP1:", status.getReasonPhrase());
                    webInputStream = response.getEntity().getContent();
                    webInputStream.close();
                    throw new IOException(status.getReasonPhrase());
            }
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();  
            // The whole body is buffered in memory before it is parsed.
            response.getEntity().writeTo(ostream);
            
            ostream.close();
            
            retval = cgi_Success(cammand, ostream.toByteArray());
            
        } catch (ClientProtocolException e) {
        	Log.w("HTTP2:", e);
        } catch (IOException e) {
        	Log.w("HTTP3:", e);
        }catch (Exception e) {
        	Log.w("HTTP4:", e);
        }
        
        return retval;
}
}

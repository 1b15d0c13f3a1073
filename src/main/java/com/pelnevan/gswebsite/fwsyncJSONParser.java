/*
 * Fetches a URL's body as text and turns it into POI records. getJSONFromUrl sends a POST with no
 * body, reads the reply line by line as UTF-8 and returns a JSONObject, or null on any failure.
 * readJason_fwsync walks the "pois" array into a fwsyncResult, one SPoiResult per entry. The last
 * body and object are kept in static fields, so each call replaces them for every instance.
 */
package com.pelnevan.gswebsite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class fwsyncJSONParser {

	  static JSONObject jObj = null;
	  static String json = "";
	  
	  private static final int REGISTRATION_TIMEOUT = 3 * 1000; // ms
	  private static final int WAIT_TIMEOUT = 30 * 1000; // ms
	  // constructor
	  public fwsyncJSONParser() {

	  }

	  public JSONObject getJSONFromUrl(String temp_url) {

	    // Making HTTP request
	    	HttpURLConnection conn = null;
	    	
	    	try {
	    		URL url = new URL(temp_url);
	    		conn = (HttpURLConnection) url.openConnection();

	    		conn.setReadTimeout(WAIT_TIMEOUT);
	    		conn.setConnectTimeout(REGISTRATION_TIMEOUT);
	    		
	    		// POST with output enabled but nothing written; the query travels in the URL.
	    		conn.setRequestMethod("POST");

	    		conn.setDoInput(true);
	    		conn.setDoOutput(true);
	    		conn.connect();
	    		// 從HttpURLConnection物件取得InputStream物件
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(
	    				conn.getInputStream(), "UTF-8"));
	    		// 宣告StringBuilder容器來存放資料
	    		StringBuilder sb = new StringBuilder();
	    		String line = null;
	    		// 逐行讀取伺服器端的回應
	    		while ((line = reader.readLine()) != null)
	    			sb.append(line + "\n");
	    		// 關閉InputStream物件
	    		reader.close();
	    		// Each line gets "\n" appended, so the text ends in an extra newline, which the
	    		// JSON parse ignores.
	    		json = sb.toString();
			} catch (Exception e) {
				// A network error leaves json empty, just as an empty reply does, and either one
				// yields null below.
				json = "";
				System.out.println("getJSONFromUrl Exception Error :" +e);
			}finally{
				if(conn!=null){ 
					conn.disconnect(); 
				}
			}
	    
	    // try parse the string to a JSON object
	    try {
	    	if (!json.isEmpty())
	    		jObj = new JSONObject(json);
	    	else
	    		jObj = null;
	    } catch (JSONException e) {
	        Log.e("JSON Parser", "getJSONFromUrl Error parsing data " + e.toString());
	        jObj = null;
	    }

	    return jObj;

	  }
	  public fwsyncResult readJason_fwsync(JSONObject jObj_root)
	  {
		  fwsyncResult ret = new fwsyncResult();
		  
	      try {
	    	  // A missing "pois" key throws before any entry is read; a bad entry stops the loop,
	    	  // and the entries read before it are still returned.
	    	  JSONArray jsonArr_POIs = jObj_root.getJSONArray(ret.RootName);
	          for(int i=0;i<jsonArr_POIs.length();i++){
	          	
	          	fwsyncResult.SPoiResult newData = ret.getNewData();
	          	JSONObject jObj_S1 = jsonArr_POIs.getJSONObject(i);

	          	if(jObj_S1.has(fwsyncResult.SPoiResult.XmlPropert_poi))
					newData.poi = jObj_S1.getString(fwsyncResult.SPoiResult.XmlPropert_poi);
	          	
	          	if(jObj_S1.has(fwsyncResult.SPoiResult.XmlPropert_latlng)){
	          		String sGetLatlng = jObj_S1.getString(fwsyncResult.SPoiResult.XmlPropert_latlng);
	          		// Expects "lng,lat" order; a value without a comma or a number is a bad entry.
	          		String[] separated = sGetLatlng.split(",");
					// Example: "121.5,25.0" gives lng 121.5 and lat 25.0.
					newData.lng = Float.parseFloat(separated[0]);
					newData.lat = Float.parseFloat(separated[1]);
	          	}
	          	
	          	if(jObj_S1.has(fwsyncResult.SPoiResult.XmlPropert_date))
	          		newData.date = jObj_S1.getString(fwsyncResult.SPoiResult.XmlPropert_date);
	          	
	          	ret.list.add(newData);
	          }
	      } catch (JSONException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
	      	e.printStackTrace();
	      }

		  
		  return ret;
	  }
	  
	  
	  private String getFilename(String path ){

		    // Example: "a/b/c.bin" gives "c.bin"; a path with no "/" is returned whole, because
		    // lastIndexOf gives -1.
		    return path.substring(path.lastIndexOf("/") + 1);
		}


	}

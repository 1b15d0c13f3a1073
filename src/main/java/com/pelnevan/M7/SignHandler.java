/*
 * Collects the text of the APK, APKBOOL, APKURL and APKDATENUM elements into the hashtable
 * supplied by the base handler as each element ends; other elements are not stored.
 */
package com.pelnevan.M7;

import java.util.Hashtable;

public class SignHandler extends ExtDefaultHandler {
	
		  public static final String SDK_RESPONSE = "WebService";
		  public static final String RETURN_APK = "APK";
		  public static final String RETURN_APKBOOL = "APKBOOL";
		  public static final String RETURN_APKDATENUM = "APKDATENUM";
		  public static final String RETURN_APKURL = "APKURL";
	public SignHandler() {

	}
	
	/**
	 * Matching uses localName, which SAX leaves empty when the parser is not namespace aware; a
	 * repeated element overwrites the earlier entry, and when there is no hashtable nothing is
	 * kept.
	 */
	public void endElement(String uri, String localName, String qname)
	{
		Hashtable<String, Object> userHash = this.getHashtable();
		
		if (userHash != null) {
			if (localName.equals(RETURN_APKBOOL)) {
				userHash.put(localName, this.getContent());
			}
			if (localName.equals(RETURN_APK)) {
				userHash.put(localName, this.getContent());
			}		
			if (localName.equals(RETURN_APKURL)) {
				userHash.put(localName, this.getContent());
			}	
			if (localName.equals(RETURN_APKDATENUM)) {
				userHash.put(localName, this.getContent());
			}	
			
		}
		
	}
	
	 
}

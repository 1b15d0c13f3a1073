/*
 * Records values from an XML parse as each element closes. Return-code, description and info texts
 * go into the hashtable from ExtDefaultHandler. Info elements also fill the static fields in the
 * order they arrive. info_counter tracks which static field the next info fills and goes back to
 * the first one when sdk-response closes.
 */
package com.pelnevan.M7;

import java.util.Hashtable;

public class AuthenticationHandler extends ExtDefaultHandler {
	public static final String RETURN_CODE = "return-code";
	public static final String RETURN_DESC = "description";
	public static final String RETURN_STATUS = "info";

	public static final String SDK_RESPONSE = "sdk-response";

	/**
	 * These are static, so all instances share the last values parsed; -1 remains until the
	 * matching info element is read.
	 */
	public static String callerID = "-1";
	public static String service_ID = "-1";
	public static String userGroup = "-1";
	public static String status = "-1";
	public static String usageRight = "-1";

	/**
	 * The counter stops at 5, so any info elements after the fifth overwrite usageRight until
	 * sdk-response resets the counter.
	 */
	int info_counter = 1;
	
	@Override
	public void endElement(String uri, String localName, String qname) {

		Hashtable<String, Object> tbl = this.getHashtable();
		// Without a table, nothing is recorded and the counter does not move.
		if (tbl != null) {

			if (localName .equals(RETURN_CODE)) {

				tbl.put(localName, this.getContent());
			} else if (localName.equals(RETURN_DESC)) {

				tbl.put(localName, this.getContent());
			} else if (localName.equals(RETURN_STATUS)) {
				// Every info element uses the same key, so the table keeps only the last info
				// text.
				tbl.put(localName, this.getContent());
				switch(info_counter){
				case 1:
					callerID = this.getContent();
					info_counter++;
					break;
				case 2:
					service_ID = this.getContent();
					info_counter++;
					break;
				case 3:
					userGroup = this.getContent();
					info_counter++;
					break;
				case 4:
					status = this.getContent();
					info_counter++;
					break;
				case 5:
					usageRight = this.getContent();
					break;
				default:
					break;
				}
			} else if (localName.equals(SDK_RESPONSE)) {
				info_counter = 1;
			}
			
		} // end if tbl != null
	}

}

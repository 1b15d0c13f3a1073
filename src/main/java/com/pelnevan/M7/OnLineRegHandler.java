/*
 * Collects three elements from a parsed web service response. On each closing ReturnCode, RegCode
 * or systemdatetime tag, it stores the element's collected text in the base handler's hashtable
 * under the tag's local name.
 */
package com.pelnevan.M7;

import java.util.Hashtable;

public class OnLineRegHandler extends ExtDefaultHandler {
    // Only a few elements of the web server response are collected
    public static final String SDK_RESPONSE = "WebService";
    public static final String RETURN_ONLINEREG_ERRORCODE = "ReturnCode";
     public static final String RETURN_ONLINEREG_REGCODE = "RegCode";
     public static final String RETURN_SYSTEMDATETIME = "systemdatetime";
     @Override
     public void endElement(String uri, String localName, String qname) {
         Hashtable<String, Object> tbl0 = getHashtable();

         // With no hashtable, nothing is stored.
         if ( tbl0 != null) {
             // Matching uses the local name; a repeated element overwrites the earlier value
             // because put replaces it.
             if (localName.equals(RETURN_ONLINEREG_ERRORCODE)) {
                 tbl0.put(localName, getContent());
             }

             if (localName.equals(RETURN_ONLINEREG_REGCODE)) {
                 tbl0.put(localName, getContent());
             }

             if ( localName.equals(RETURN_SYSTEMDATETIME) ) {
                 tbl0.put(localName, getContent());
             }
        }
    }
}

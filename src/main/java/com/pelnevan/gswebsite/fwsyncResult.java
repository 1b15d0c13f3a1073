/*
 * Holds the POI list of one JSON reply: RootName names the array, and each SPoiResult keeps one
 * entry's name, coordinates and date.
 */
package com.pelnevan.gswebsite;

import java.util.ArrayList;
import java.util.List;

public class fwsyncResult {
	public static final String RootName = "pois";
	public List<SPoiResult> list = new ArrayList<SPoiResult>();


	public SPoiResult getNewData(){
		
		return new SPoiResult();
		
	}
	/**
	 * An inner class, so getNewData supplies the outer instance; a key absent from the JSON leaves
	 * its field at 0 or null.
	 */
	public class SPoiResult{
		public float lng;
		public float lat;
		public String date;
		public String poi;
		public static final String XmlPropert_poi = "poi";
		public static final String XmlPropert_latlng = "latlng";
		public static final String XmlPropert_date = "date";
	
	}

}

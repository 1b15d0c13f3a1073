/*
 * Implements the platform NMEA callback; onNmeaReceived receives each sentence along with its
 * timestamp.
 */
package com.pelnevan.M7;

import android.location.GpsStatus;

class NmeaListener implements GpsStatus.NmeaListener {

    private GpsStatus gpsStatus;

    @Override
    public void onNmeaReceived(long timestamp, String nmeaStr) {
        //for testing only
        String pStr = ("time:"+timestamp);
    }

}

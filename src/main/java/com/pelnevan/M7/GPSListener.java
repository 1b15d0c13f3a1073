/*
 * Copies Android location fixes into PapagoJNI's static fields, converting units on the way, and
 * forwards provider status changes. Both happen only when the receiver type is neither
 * RECEIVE_NMEA nor READ_NMEAFILE, so platform fixes do not overwrite NMEA positions.
 */
package com.pelnevan.M7;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.papago.S1.Papago;

public class GPSListener implements LocationListener {

    GPSListener() {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Use platform locations only when positions do not come from NMEA
        if ( !(Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA || Papago.g_ReceiverType == Papago.GPSReceiverType.READ_NMEAFILE) ) {
            // get Location info
            PapagoJNI.location = location;
            // Degrees are scaled by 1,000,000 and truncated to int; for example 25.0339 becomes
            // 25033900.
            PapagoJNI.latitude = (int) (location.getLatitude()*1000000);
            PapagoJNI.longitude = (int) (location.getLongitude()*1000000);
            // The fix time is already UTC.
            PapagoJNI.utctime = location.getTime();

            // Optional fields are written only when the fix has them, so otherwise the previous
            // values stay.
            if(location.hasBearing())
                PapagoJNI.angle = (int) location.getBearing();
            if(location.hasAltitude())
                PapagoJNI.altitude = (int) location.getAltitude();
            // Example: 10 m/s times 3.6 gives 36 km/h.
            if(location.hasSpeed())
                PapagoJNI.speedkm = (int) ((location.getSpeed()) * 3.6);  // m/s to km/h
            if(location.hasAccuracy())
                PapagoJNI.accuracy = (int) location.getAccuracy();

            // Reports the stored loc_status after the fields are updated.
            PapagoJNI.UpdateGPSStatus(PapagoJNI.loc_status);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if ( !(Papago.g_ReceiverType == Papago.GPSReceiverType.RECEIVE_NMEA || Papago.g_ReceiverType == Papago.GPSReceiverType.READ_NMEAFILE) ) {
            PapagoJNI.UpdateGPSStatus(status);
        }
    }
}

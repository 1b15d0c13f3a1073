/*
 * Bound service that returns an IPapagoData binder from onBind. Through the binder, clients set
 * and read a road name held in the service, and ask for a map buffer of width × height × 4 bytes
 * to be allocated.
 */
package com.pelnevan.M7;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class PapagoData extends Service {
	String tag = "PapagoData";
	
    String RoadName = "";
    byte[] Map;
    IPapagoData.Stub stub = new IPapagoData.Stub() {        
        @Override
        public String GetRoadName() {
            return RoadName;
        }
        
        @Override
        public void SetRoadName(String str) {
            RoadName = str;
        }
        
        @Override
        public byte[] GetMap() throws RemoteException{
           return null;
        }
               
        @Override
        public void SetMap(byte[] mdata) throws RemoteException{
        }

        @Override
        public void InitMap(int mapw, int maph) throws RemoteException {
            // Computed in long so that large dimensions cannot overflow int; for example 800 × 480
            // × 4 gives 1,536,000 bytes.
            long size = (long) mapw * (long) maph * 4L;
            // Negative sizes and sizes above Integer.MAX_VALUE are rejected before anything is
            // allocated.
            if (mapw < 0 || maph < 0 || size > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Invalid map size: " + mapw + "x" + maph);
            }
            try {
                Map = new byte[(int) size];
            } catch (OutOfMemoryError e) {
                throw new IllegalArgumentException("Map size too large: " + mapw + "x" + maph);
            }
        }        
    };

    
    @Override
    public void onCreate() {
        Log.i(tag, "PapagoData onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(tag, "PapagoData onBind()");
        // Every bind receives the same stub, so all clients share RoadName and Map.
        return stub;
    }

}

/*
 * Handles MediaRecorder info events. When the maximum duration set by DVR is reached, it stops and
 * resets the shared Papago.mDVR recorder and starts a new segment in a fresh file.
 */
package com.pelnevan.M7;

import android.media.MediaRecorder;
import android.util.Log;

import com.papago.S1.Papago;

import java.io.IOException;

public class RecorderListener implements MediaRecorder.OnInfoListener {

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.i("video test", "Video Info: " + what+", "+extra);
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                // time is up!
                Log.d("RecorderListener", "----time is up----");
                // Stop and reset are needed before the recorder can be configured again.
                Papago.mDVR.resetRecordObject();

                String fileName;
                // get new file name
                fileName = Papago.newVideoItemString();
                // Sets the static path that the following startRecord reads.
                Papago.mDVR.setRecordPath(fileName);

                try {
                    // startRecord only configures the recorder; DVR's timer runs prepare and start
                    // afterwards.
                    Papago.mDVR.startRecord();
                } catch (IOException | IllegalStateException | IllegalArgumentException e) {
                    e.printStackTrace();
                    // reported and stopped, as when the recorder can't start
                    Papago.mDVR.recordErrorHandler();
                }

                break;
        }
    }
}

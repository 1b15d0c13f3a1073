/*
 * When playback ends, reports the player's audio session ID to the activity, then releases the
 * player and finally the semaphore held by that same player object.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class SemaphoreAudioCompletion implements MediaPlayer.OnCompletionListener 
{
    public void onCompletion(MediaPlayer aPlayer) 
    {
    	int sessionID = aPlayer.getAudioSessionId();
    	PapagoJNI.mActivity.SandBrodCastMessage(false, sessionID);
    	aPlayer.release();
    	((SemaphorePlayer) aPlayer).sem.release();
    }
}

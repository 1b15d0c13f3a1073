/*
 * When playback finishes, passes the player's audio session id to the activity with false, then
 * releases the player.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

class AudioPlayerCompletion implements MediaPlayer.OnCompletionListener
{
	@Override
	public void onCompletion(MediaPlayer mp) {
		int iid = mp.getAudioSessionId();
		PapagoJNI.mActivity.SandBrodCastMessage(false, iid);
		mp.release();
	}

}

/*
 * Static bridge between the app and the native engine loaded below: the public fields hold what
 * both sides share (frame buffer, GPS fix, clip playback flags, speech and voice recognition
 * state), and the native methods drive the engine. StartEngine must run first, because it records
 * the activity that StopEngine and PlaySound use. StopEngine undoes it, and a repeated call does
 * nothing since both of its guards are cleared. PlaySound plays prompt files and can block until a
 * prompt ends.
 */
package com.pelnevan.M7;

import android.content.Context;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.os.Looper;

import com.papago.S1.Papago;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Bridge to the native navigation engine: the values both sides share, and the engine's calls.
 */
public class PapagoJNI {

	static {
		// Runs on the class's first use; a missing library fails with UnsatisfiedLinkError.
		System.loadLibrary("PapagoS1");
	}

	public static Papago mActivity = null;
	/**
	 * True only from a successful InitPapago until StopEngine, which calls ExitPapago just in that
	 * case.
	 */
	public static boolean init = false;
	/**
	 * Nanoseconds per millisecond: 1,000,000.
	 */
	public static final long al_nano2milli = 1000000;

	// Map frame the engine draws into (RGB_565, copied by BitmapView)
	public static int width = 0;
	public static int height = 0;
	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;
	/**
	 * Direct buffer of four bytes per pixel, sized in StartEngine: an 800x480 frame takes
	 * 1,536,000 bytes.
	 */
	public static ByteBuffer bmp_buffer = null;
	public static Matrix ezlink_matrix = null;

	// Platform GPS fix, written by GPSListener
	public static Location location = null;
	public static int latitude = 0; // microdegrees
	public static int longitude = 0;
	public static long utctime = 0;
	public static int angle = 0;
	public static int altitude = 0;
	public static int speedkm = 0;
	public static int accuracy = 0;
	public static int loc_status = LocationProvider.AVAILABLE;

	/**
	 * One slot for each S1Def.SYSFLAG value.
	 */
	public static int[] g_SystemFlag = new int[S1Def.SYSFLAG.values().length];

	// Recorded-clip playback, read by the engine
	public static int playnextvideo = 0;
	public static int playpreviousvideo = 0;
	public static int stopplayvideo = 0;
	public static boolean bstartvideoplay = false;

	// Speech output ring
	public static final int TTS_MaxNum = 16;
	public static String[] TTS_String = new String[TTS_MaxNum];
	public static int TTS_AddNum = 0;
	public static int TTS_PlayNum = 0;
	public static boolean TTS_Start = true;

	// Voice recognition, shared with the engine
	public static int m_nVRMode = S1Def.E_VRRECG_MODE_NONE;
	public static int m_bCmd = 0;
	public static int m_nPage = 0;
	public static int m_nTotalPage = 0;
	public static int m_nItemVRCount = 0;
	public static int m_nRecgResultCount = 0;
	public static int m_nSelectCount = 0;
	public static int m_nStopAllRecg = 0;
	public static int m_nMyPOICount = 0;
	public static String[] m_wszVRMyPoiCmdList = new String[S1Def.MAX_MYPOI_NUMBER];
	public static int alMyPOINum = 0;
	public static String[] alMyPOIStr = new String[S1Def.MAX_MYPOI_NUMBER];
	public static String m_wszVRRecgCMD = "";
	public static String m_wszVRRecgPreCMD = "";

	/**
	 * Non-null only while location updates are requested.
	 */
	private static GPSListener mGPSListener = null;

	public static native boolean InitPapago(String naviFolder, int width, int height);

	public static native void ExitPapago();

	public static native void LockUpdateMap();

	public static native void UpdateGPSStatus(int status);

	public static native void commandxPaPaGO(int command, String param, int x, int y);

	public static native void jniSetSystemFlag(int flag, int value);

	public static native void SetNMEAData(String nmea);

	/**
	 * Starts the engine on a frame of the given size and, once it is up, feeds it platform fixes.
	 */
	public static boolean StartEngine(Papago activity, int frameWidth, int frameHeight) {
		mActivity = activity;
		width = frameWidth;
		height = frameHeight;
		bmp_buffer = ByteBuffer.allocateDirect(width * height * 4);
		init = InitPapago(Papago.NAVI_FOLDER, width, height);
		if (init) {
			LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			mGPSListener = new GPSListener();
			try {
				// Asks for a GPS fix every 1000 ms at any distance moved, delivered on the main
				// looper.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGPSListener, Looper.getMainLooper());
			} catch (SecurityException e) {
				// Without location permission the listener is dropped, but the engine still counts
				// as started.
				mGPSListener = null;
			}
		}
		return init;
	}

	public static void StopEngine() {
		// Location updates are removed before the engine exits.
		if (mGPSListener != null) {
			((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mGPSListener);
			mGPSListener = null;
		}
		if (init) {
			init = false;
			ExitPapago();
		}
	}

	/**
	 * Plays a voice prompt file; with bWait the call returns when the prompt has ended.
	 */
	public static void PlaySound(String path, boolean bWait) throws IOException, InterruptedException {
		// With bWait the player carries a semaphore that starts with no permits, so the acquire
		// below blocks the calling thread until a release.
		MediaPlayer player = bWait ? new SemaphorePlayer() : new MediaPlayer();
		player.setOnCompletionListener(bWait ? new SemaphoreAudioCompletion() : new AudioPlayerCompletion());
		player.setDataSource(path);
		player.prepare();
		// The session is announced after prepare and before start.
		mActivity.SandBrodCastMessage(true, player.getAudioSessionId());
		player.start();
		if (bWait) {
			((SemaphorePlayer) player).sem.acquire();
		}
	}
}

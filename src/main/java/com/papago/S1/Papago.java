/*
 * Starts the native navigation engine with the screen size and map folder, then stacks the
 * engine's map view over a camera preview and a clip player, and serves the engine's requests for
 * recording, clip playback, traffic camera streams and prompt audio. Map frames posted by
 * BitmapView reach mHandler on the main thread and go out to the mirror link. Every other message
 * on mHandler is read as a report from the map download worker, which runs on its own
 * HandlerThread and also hears network changes from the connectivity receiver. onCreate ends by
 * starting that worker and a version check, whose callbacks drive the update prompt and the
 * resumable APK download, and onDestroy takes these down again.
 */
package com.papago.S1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorletro.s1OBU.R;
import com.pelnevan.FileIOLib.FileUtility;
import com.pelnevan.M7.BitmapView;
import com.pelnevan.M7.DVR;
import com.pelnevan.M7.DVRToNaviBtnHandler;
import com.pelnevan.M7.DVRToPreviewBtnHandler;
import com.pelnevan.M7.MyAbsoluteLayout;
import com.pelnevan.M7.PapagoJNI;
import com.pelnevan.M7.VideoPlayer;
import com.pelnevan.cvr.CSpotterDemo;
import com.pelnevan.cvr.VSRProSDKSample;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.quaravel.provider.IAccountContract;
import tw.com.velrenia.data.PpgmAccountInfoData;
import tw.com.velrenia.nativeui.EzlinkBaseActivity;
import tw.com.velrenia.net.ApkDownloader;
import tw.com.velrenia.net.CheckVersionTool;
import tw.com.velrenia.net.NmeaPlayer;
import tw.com.velrenia.papago.IMapHandler;
import tw.com.velrenia.papago.InsufficientStorageSpaceException;
import tw.com.velrenia.papago.MSG;
import tw.com.velrenia.papago.PapagoLifeDbOpenHelper;

/**
 * The navigation screen: starts the engine and shows its map, and runs what the engine asks for
 * (dashcam, clip playback, traffic camera, voice), the map data download and the app update.
 */
public class Papago extends EzlinkBaseActivity implements NmeaPlayer.NmeaPlayerCallback,
		CheckVersionTool.CheckVersionCallback, ApkDownloader.taskCallback {
	private static final String TAG = "Papago";
	/**
	 * mHandler sends any other what value to handleIMapMessage, so this must stay apart from every
	 * MSG.IMAP ordinal tested there.
	 */
	public static final int MESSAGE_DRAW_BITMAP = 80001;
	/**
	 * Subfolder of the external files folder that holds map data; whether it has any entry decides
	 * the InitReq flag in startIMap.
	 */
	private static final String MAP_FOLDER_NAME = "S1MAP";
	/**
	 * Log replayed from the map folder, only when g_ReceiverType is READ_NMEAFILE at onCreate.
	 */
	private static final String NMEA_FILE_NAME = "gps.nmea";

	public enum GPSReceiverType {
		RECEIVE_LOCATIONMANAGER, RECEIVE_NMEA, READ_NMEAFILE
	}

	/**
	 * Read once in onCreate, so a change must be made before the activity is created.
	 */
	public static GPSReceiverType g_ReceiverType = GPSReceiverType.RECEIVE_LOCATIONMANAGER;

	/**
	 * Filled in onCreate before anything else; its pixel size becomes the engine's frame,
	 * BitmapView's body and the player's screen.
	 */
	public static DisplayMetrics dsp = new DisplayMetrics();
	public static String SD_PATH = null; // the map folder's parent, where map data is extracted
	public static String NAVI_FOLDER = null; // the map folder, with a trailing separator
	/**
	 * Movies folder ending in a separator, set in onCreate; newVideoItemString builds recording
	 * paths on it.
	 */
	private static String VIDEO_FOLDER = null;

	// Drawn over the map by BitmapView; set by the engine
	public static Bitmap m_QRCodBmp = null;
	public static int nQRCode_posX = 0;
	public static int nQRCode_posY = 0;
	public static int m_nDemoMode = 0;

	/**
	 * Non-null while a recorder is held: StartRecordVideo returns early when it is set and
	 * StopRecordVideo clears it.
	 */
	public static DVR mDVR = null;

	// A destination received before the engine was up
	public static String NaviTo_name = "";
	/**
	 * Kept as long but narrowed to int when handed to the engine in onCreate.
	 */
	public static long NaviTo_lon = 0;
	public static long NaviTo_lat = 0;
	/**
	 * When true at onCreate and the engine starts, the stored destination is sent with command 202
	 * and the flag cleared; if the engine fails to start it stays set.
	 */
	public static boolean bTXZdatain = false;

	public static float m_NowVolume = 1.0f;
	public static boolean bsuspend = false;

	public int nVideoResolutionWidth = 640;
	public int nVideoResolutionHeight = 480;
	/**
	 * Holds the orientation requested when onCreate ran, before PlayVideo may force landscape.
	 */
	public int nScreenOrientationType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * Both are created and given this activity in onCreate and shut down in onDestroy.
	 */
	public VSRProSDKSample mCVR = null;
	public CSpotterDemo mCSpotter = null;

	private BitmapView mBitmapView;
	private View mMapPane;
	private SurfaceView mPreviewSurface;
	private DVRToPreviewBtnHandler mToPreviewBtnHandler;
	private DVRToNaviBtnHandler mToNaviBtnHandler;
	private VideoPlayer mVideoPlayer;

	/**
	 * Looper thread the map download worker runs on; quit in onDestroy.
	 */
	private HandlerThread mIMapThread;
	private IMapHandler mIMapHandler;
	private ProgressDialog mIMapProgressDialog = null;
	/**
	 * Byte total of the current download or extraction step, from the last PROCEEDING_IND;
	 * PROGRESS_IND is scaled against it.
	 */
	private long mIMapTotalSize = 0;
	/**
	 * Spinner shown while the version check runs, cleared in doCheckVersionStatus.
	 */
	private ProgressDialog mWaitDialog = null;
	private ProgressDialog mApkProgressDialog = null;

	/**
	 * Bound to the main looper so frame sending and download dialogs run on the UI thread whatever
	 * thread posts the message.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_DRAW_BITMAP) {
				sendFrame((Bitmap) msg.obj);
			} else {
				handleIMapMessage(msg);
			}
		}
	};

	/**
	 * Turns Wi-Fi and mobile connect or disconnect broadcasts into IMAP indications for the
	 * worker; other network types are ignored.
	 */
	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Broadcasts without network info, and any that arrive before the worker exists, are
			// dropped.
			if (info == null || mIMapHandler == null) {
				return;
			}
			boolean connected = info.isConnected();
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				mIMapHandler.sendEmptyMessage((connected ? MSG.IMAP.WIFI_CONN_IND : MSG.IMAP.WIFI_DISCONN_IND).ordinal());
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				mIMapHandler.sendEmptyMessage((connected ? MSG.IMAP.MOBILE_CONN_IND : MSG.IMAP.MOBILE_DISCONN_IND).ordinal());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Metrics come first because the engine, BitmapView and player below are all sized from
		// dsp.
		getWindowManager().getDefaultDisplay().getMetrics(dsp);
		SD_PATH = getExternalFilesDir(null).getAbsolutePath();
		NAVI_FOLDER = SD_PATH + File.separator + MAP_FOLDER_NAME + File.separator;
		VIDEO_FOLDER = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File.separator;
		nScreenOrientationType = getRequestedOrientation();
		setContentView(R.layout.main);

		// A destination stored before launch is only handed over once the engine has started.
		if (PapagoJNI.StartEngine(this, dsp.widthPixels, dsp.heightPixels) && bTXZdatain) {
			PapagoJNI.commandxPaPaGO(202, NaviTo_name, (int) NaviTo_lon, (int) NaviTo_lat);
			bTXZdatain = false;
		}

		mBitmapView = new BitmapView(this);
		mBitmapView.initBitmapBody(dsp.widthPixels, dsp.heightPixels);
		// BitmapView posts each drawn frame to mHandler as MESSAGE_DRAW_BITMAP.
		mBitmapView.SetHandler(mHandler);
		mMapPane = findViewById(R.id.papago_pane);
		((ViewGroup) mMapPane).addView(mBitmapView);

		// The camera preview lies under the map; the DVR buttons switch which one is seen.
		mPreviewSurface = new SurfaceView(this);
		((ViewGroup) findViewById(R.id.screen)).addView(mPreviewSurface, 0);
		mToPreviewBtnHandler = new DVRToPreviewBtnHandler((Button) findViewById(R.id.topreview_btn), this, this);
		mToNaviBtnHandler = new DVRToNaviBtnHandler((Button) findViewById(R.id.tonavi_btn), this, this);
		// Starts with the map showing, so only the to-preview button is visible.
		mToNaviBtnHandler.show(false);

		mVideoPlayer = new VideoPlayer((MyAbsoluteLayout) findViewById(R.id.video_pane), this, this,
				findViewById(R.id.screen));
		mVideoPlayer.setPREVButton((Button) findViewById(R.id.vpbtn_previous));
		mVideoPlayer.setNEXTButton((Button) findViewById(R.id.vpbtn_next));
		mVideoPlayer.setSTOPButton((Button) findViewById(R.id.vpbtn_back));
		mVideoPlayer.setPAUSEButton((Button) findViewById(R.id.vpbtn_pause));
		mVideoPlayer.setPLAYButton((Button) findViewById(R.id.vpbtn_play));
		mVideoPlayer.setScreenSize(dsp.widthPixels, dsp.heightPixels);

		if (g_ReceiverType == GPSReceiverType.READ_NMEAFILE) {
			// Cleared before the replay starts and set again in onDestroy to stop it; the thread
			// pool executor keeps the replay from waiting behind other AsyncTasks on the serial
			// default.
			NmeaPlayer.bStopRead = false;
			new NmeaPlayer(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NAVI_FOLDER + NMEA_FILE_NAME);
		}

		mCVR = new VSRProSDKSample();
		mCVR.Init(this);
		mCSpotter = new CSpotterDemo();
		mCSpotter.Init(this);

		// Both work in the background; their results come back as the messages and callbacks
		// handled below.
		startIMap();
		checkVersion();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only an active clip playback is paused here; recording is not stopped.
		if (PapagoJNI.bstartvideoplay) {
			mVideoPlayer.SystemOnPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Replay is told to stop first, then the recorder, player and engine are released; the
		// receiver and worker thread set up in startIMap go after the engine.
		NmeaPlayer.bStopRead = true;
		StopRecordVideo();
		mVideoPlayer.Release();
		PapagoJNI.StopEngine();
		unregisterReceiver(mConnectivityReceiver);
		mIMapThread.quit();
		mCSpotter.StopCSP();
		mCVR.Release();
		super.onDestroy();
	}

	/**
	 * Lets other components post to the main-thread handler.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Each map frame goes to the head unit while a mirror link is bound.
	 */
	private void sendFrame(Bitmap frame) {
		// Without a bound mirror service the frame is dropped; a RemoteException is logged and
		// only that frame is lost.
		if (mEzlinkRCCService != null) {
			try {
				mEzlinkRCCService.addVideoEncodeQ(Bitmap2Bytes(frame));
			} catch (RemoteException e) {
				Log.w(TAG, e);
			}
		}
	}

	public void ToastDisplay(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void SetScreenOrientation(int orientation) {
		setRequestedOrientation(orientation);
	}

	/**
	 * Announces a prompt player's audio session to audio effect apps as it opens and closes.
	 */
	public void SandBrodCastMessage(boolean bOpen, int audioSessionId) {
		// PapagoJNI.PlaySound calls this with true after preparing each prompt, passing that
		// player's session ID.
		Intent intent = new Intent(bOpen ? AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION
				: AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
		intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
		intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
		sendBroadcast(intent);
	}

	// ---- Dashcam ----

	public static String newVideoItemString() {
		// The name is the start time down to the second with US locale digits, so two recordings
		// started within one second get the same path.
		return VIDEO_FOLDER + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".mp4";
	}

	/**
	 * Starts loop recording into the camera preview surface.
	 */
	public void StartRecordVideo() {
		// A second call while recording does nothing.
		if (mDVR != null) {
			return;
		}
		mDVR = new DVR(newVideoItemString(), this);
		mDVR.setPreviewHolder(mPreviewSurface.getHolder());
		try {
			// On any start failure the user is told and StopRecordVideo releases the half-built
			// recorder, so the next call starts fresh.
			mDVR.startRecord();
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, e);
			ToastDisplay(R.string.alert_dialog_startrecordError);
			StopRecordVideo();
		}
	}

	public void StopRecordVideo() {
		if (mDVR != null) {
			// Stop before release; clearing mDVR lets the next StartRecordVideo create a new file.
			mDVR.stopRecord();
			mDVR.releaseRecord();
			mDVR = null;
		}
	}

	public void bringCameraPreviewOnTop() {
		// Hiding the map pane uncovers the preview surface added beneath it in onCreate, and the
		// two buttons swap.
		mMapPane.setVisibility(View.INVISIBLE);
		mToPreviewBtnHandler.show(false);
		mToNaviBtnHandler.show(true);
	}

	public void bringPaPaGOOnTop() {
		mMapPane.setVisibility(View.VISIBLE);
		mToNaviBtnHandler.show(false);
		mToPreviewBtnHandler.show(true);
	}

	// ---- Recorded clips and the traffic camera, as the engine asks ----

	/**
	 * Plays clip idx of total in landscape; stopping it turns the screen back.
	 */
	public void PlayVideo(String videoName, String videoPath, int idx, int total) {
		SetScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The flag is set before play so that onPause pauses this playback.
		PapagoJNI.bstartvideoplay = true;
		mVideoPlayer.Init();
		mVideoPlayer.show(true);
		// Errors from play are only logged; the player stays shown and the screen stays landscape.
		try {
			mVideoPlayer.play(videoName, videoPath, idx, total);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	public boolean OpenCCTV(String url, int posX, int posY, int width, int height, int mode) {
		// Position, size and mode must be set before OpenCCTV, whose result is returned unchanged.
		mBitmapView.SetCCTVPos(posX, posY);
		mBitmapView.SetCCTVScreen(width, height);
		mBitmapView.SetCCTVMode(mode);
		return mBitmapView.OpenCCTV(url);
	}

	public void CloseCCTV() {
		mBitmapView.CloseCCTV();
	}

	// ---- GPS log replay ----

	public void doPostNMEA(String StrNMEA) {
		// Each replayed line goes to the engine as it is read.
		PapagoJNI.SetNMEAData(StrNMEA);
	}

	/**
	 * Required by NmeaPlayer.NmeaPlayerCallback; nothing is needed here.
	 */
	public void doInNMEABackground(int values0, int values1, int values2) {
	}

	public void doPostNMEAExecute(String result) {
	}

	// ---- Map data download ----

	private void startIMap() {
		mIMapThread = new HandlerThread("IMap");
		// The thread must be started before getLooper, which returns null for a thread not yet
		// started.
		mIMapThread.start();
		File mapFolder = new File(NAVI_FOLDER);
		mIMapHandler = new IMapHandler(mIMapThread.getLooper(), this,
				new PapagoLifeDbOpenHelper(this).getWritableDatabase(), mapFolder.getAbsolutePath(),
				getString(R.string.app_name), Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
				new PpgmAccountInfoData());
		// list() gives null when the folder does not exist, which counts as no local map, the same
		// as an empty folder.
		String[] content = mapFolder.list();
		mIMapHandler.sendMessage(mIMapHandler.obtainMessage(MSG.IMAP.INIT_REQ.ordinal(),
				new IMapHandler.InitReq(content != null && content.length > 0)));
		// Registered last and unregistered in onDestroy, so startIMap must run once per onCreate.
		registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private IMapHandler.AllowedNetworkTypes allowedNetworkTypes() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults are Wi-Fi allowed and mobile data not, giving WIFI; both off gives NULL.
		boolean wifi = prefs.getBoolean(getString(R.string.prefConnUseWifiKey), true);
		boolean mobile = prefs.getBoolean(getString(R.string.prefConnAllowMobileDataKey), false);
		if (wifi) {
			return mobile ? IMapHandler.AllowedNetworkTypes.WIFI_AND_MOBILE : IMapHandler.AllowedNetworkTypes.WIFI;
		}
		return mobile ? IMapHandler.AllowedNetworkTypes.MOBILE : IMapHandler.AllowedNetworkTypes.NULL;
	}

	private void handleIMapMessage(Message msg) {
		if (msg.what == MSG.IMAP.INIT_CNF.ordinal()) {
			IMapHandler.InitCnf initCnf = (IMapHandler.InitCnf) msg.obj;
			// Only a successful init that reports the NULL version marker starts the initial
			// download.
			if (initCnf.isSuccess && IMapHandler.NAVI_MAP_DATA_VERSION_NUMBER_NULL.equals(initCnf.currVersion)) {
				mIMapHandler.sendMessage(mIMapHandler.obtainMessage(MSG.IMAP.BEGIN_INITIAL_DOWNLOAD_REQ.ordinal(),
						new IMapHandler.BeginInitialDownloadReq(false, allowedNetworkTypes())));
			}
		} else if (msg.what == MSG.IMAP.PROCEEDING_IND.ordinal()) {
			IMapHandler.ProceedingInd proceedingInd = (IMapHandler.ProceedingInd) msg.obj;
			mIMapTotalSize = proceedingInd.totalSizeBytes;
			// One dialog serves both download and extraction; each new step retitles it and resets
			// its bar.
			if (mIMapProgressDialog == null) {
				mIMapProgressDialog = new ProgressDialog(this);
				mIMapProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mIMapProgressDialog.setMax(100);
				mIMapProgressDialog.setCancelable(false);
			}
			mIMapProgressDialog.setTitle(proceedingInd.opType == IMapHandler.ProceedingInd.OpType.DOWNLOADING
					? R.string.iMapDownloadProgressDownloading : R.string.iMapDownloadProgressExtracting);
			mIMapProgressDialog.setMessage(getString(R.string.iMapDownloadProgressMessagePrefix)
					+ megabytes(proceedingInd.totalSizeBytes) + getString(R.string.iMapDownloadProgressMessagePostfix));
			mIMapProgressDialog.setProgress(0);
			mIMapProgressDialog.show();
		} else if (msg.what == MSG.IMAP.PROGRESS_IND.ordinal()) {
			if (mIMapProgressDialog != null && mIMapTotalSize > 0) {
				// Bytes done as a percent of the step total, capped at 100: 300 MiB of 1200 MiB
				// gives 25; a zero total is skipped to avoid dividing by zero.
				mIMapProgressDialog.setProgress((int) Math.min(100, (Long) msg.obj * 100 / mIMapTotalSize));
			}
		} else if (msg.what == MSG.IMAP.PENDING_IND.ordinal()) {
			dismissIMapProgress();
			IMapHandler.PendingInd pendingInd = (IMapHandler.PendingInd) msg.obj;
			String text;
			if (pendingInd.cause == IMapHandler.PendingInd.PendingCause.INSUFFICIENT_SPACE) {
				// For this cause the attached exception carries both sizes, and the shortfall,
				// rounded up, is shown.
				InsufficientStorageSpaceException e = (InsufficientStorageSpaceException) pendingInd.e;
				text = getString(R.string.iMapDownloadErrorInsufficientStorage1)
						+ megabytes(e.getRequiredSize() - e.getAvailableSize())
						+ getString(R.string.iMapDownloadErrorInsufficientStorage2);
			} else if (pendingInd.cause == IMapHandler.PendingInd.PendingCause.MEDIA_NOT_AVAILABLE) {
				text = getString(R.string.iMapDownloadErrorMediaNotAvailable);
			} else {
				// Any other cause is reported as needing an internet connection.
				text = getString(R.string.iMapDownloadErrorInternetNeeded);
			}
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		} else if (msg.what == MSG.IMAP.COMPLETE_IND.ordinal()) {
			// The progress dialog closes before the success or failure toast.
			dismissIMapProgress();
			ToastDisplay(((IMapHandler.CompleteInd) msg.obj).isSuccess ? R.string.toastIMapUpdateCompleteSuccess
					: R.string.toastIMapUpdateCompleteFailed);
		}
	}

	private static long megabytes(long bytes) {
		// Rounds up to whole MiB: 0 gives 0, both 1 byte and 1048576 bytes give 1, and 1048577
		// bytes give 2.
		return (bytes + (1 << 20) - 1) >> 20;
	}

	private void dismissIMapProgress() {
		if (mIMapProgressDialog != null) {
			mIMapProgressDialog.dismiss();
			mIMapProgressDialog = null;
		}
	}

	// ---- App update ----

	private void checkVersion() {
		// Stays 0 if the package lookup fails, and the check is still sent.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
		}
		// Indeterminate and cancelable; doCheckVersionStatus closes it.
		mWaitDialog = ProgressDialog.show(this, null, getString(R.string.alert_dialog_waittingchackversion), true, true);
		new CheckVersionTool(this, versionCode, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				.execute(getPackageName());
	}

	public void doCheckVersionProgressUpdate(int m_nowversion, int nAPKVersion, int M_jstrURL) {
	}

	/**
	 * Status 1 means a newer version is offered: Info is its file name, IDInfo its URL.
	 */
	public void doCheckVersionStatus(int nStatus, final String Info, final String IDInfo) {
		// The wait dialog closes for every status, but only status 1 leads to a prompt.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
		if (nStatus != 1) {
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_UpdateApk)
				.setMessage(getString(R.string.alert_dialog_UpdateApkContext) + "\n"
						+ getString(R.string.dialogUpdateAPKBeginOptionsPromptMessage))
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// downloadApk takes the URL first, so IDInfo comes before Info.
						downloadApk(IDInfo, Info);
					}
				}).setNegativeButton(R.string.alert_dialog_cancel, null).show();
	}

	public void doCheckVersionExecute(String result) {
	}

	/**
	 * Downloads into the download folder; a file left unfinished there is resumed.
	 */
	private void downloadApk(String url, String apkName) {
		String folder = IAccountContract.apkDdownloadPath;
		File apk = new File(folder, apkName);
		String status = FileUtility.ReadDataFromFile(folder + File.separator + "DownloadStatus.dat");
		// Resumes only when the file exists and the status file starts with Status=undone;
		// otherwise the download starts from byte 0.
		long alreadyLength = (apk.exists() && status.startsWith("Status=undone")) ? apk.length() : 0;
		mApkProgressDialog = new ProgressDialog(this);
		mApkProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mApkProgressDialog.setMax(100);
		mApkProgressDialog.setMessage(getString(R.string.DownloadAPKProgressMessagePrefix) + apkName);
		mApkProgressDialog.show();
		// ApkDownloader reports back through doInBackground and doPostStatus.
		new ApkDownloader(this, alreadyLength).execute(url, folder, apkName);
	}

	public void doInBackground(int NowCount, int FileLength, int FileSize) {
		if (mApkProgressDialog != null) {
			// NowCount is applied as-is against the maximum of 100.
			mApkProgressDialog.setProgress(NowCount);
		}
	}

	public void doPostExecute(String result) {
	}

	public void doPostStatus(IAccountContract.emDownloadStatus downloadStaus) {
		// The dialog closes whatever the status value.
		if (mApkProgressDialog != null) {
			mApkProgressDialog.dismiss();
			mApkProgressDialog = null;
		}
	}
}

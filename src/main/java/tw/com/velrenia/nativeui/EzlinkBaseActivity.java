/*
 * Base Activity that mirrors its window to a remote display through a bound service and replays
 * remote touches on itself. On each resume it starts the link through EzlinkApplication, sized to
 * the screen, if that reports no connection, and then binds the service. The connection registers
 * a callback that records the remote image size and injects touches; onPause unregisters and
 * unbinds. Most public methods forward to EzlinkApplication, so getApplication() must return that
 * type or a ClassCastException is thrown.
 */
package tw.com.velrenia.nativeui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.valnevel.ezlink.rcc.activity.EzlinkApplication;
import com.valnevel.ezlink.rcc.service.IEzlinkCallback;
import com.valnevel.ezlink.rcc.service.IEzlinkService;

import java.io.ByteArrayOutputStream;

public class EzlinkBaseActivity extends Activity {

	private MotionEvent touchEvent;

	/**
	 * These hold the remote frame size from onImageSizeChange. They stay zero until it arrives,
	 * which keeps isRCSConnected false.
	 */
	protected int iRemoteWidth = 0;
	protected int iRemoteHeight = 0;

	/**
	 * Set when the binding connects and cleared on disconnect or unbind; null means the remote
	 * service must not be called.
	 */
	public IEzlinkService mEzlinkRCCService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initView() {
		// The image size is set before startRcc, so the link starts at the local screen's pixel
		// size, for example 1080 by 1920.
		if (!isRccConnected()) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			SetImageSize(dm.widthPixels, dm.heightPixels);
			startRcc();
		}
	}
	/**
	 * Binds on every resume; onPause unbinds again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		doBindEzlinkRCCService();
	}
	@Override
	protected void onPause() {
		super.onPause();
		doUnBindEzlinkRCCService();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	public void startRcc() {
			((EzlinkApplication) getApplication()).startRcc();
	}

	public void stopRcc() {
			((EzlinkApplication) getApplication()).stopRcc();
	}

	public boolean isRccConnected() {

		return ((EzlinkApplication) getApplication()).isRccConnected();
	}

	public boolean playSound(String strFile) {
		return ((EzlinkApplication) getApplication()).playSound(strFile);
	}

	public boolean sendProtocol(byte[] bData) {
		return ((EzlinkApplication) getApplication()).sendProtocol(bData);
	}

	public void SetImageSize(int Width, int Height) {
		((EzlinkApplication) getApplication()).SetImageSize(Width, Height);
	}

	void doBindEzlinkRCCService() {
		// setPackage limits the action to a service in this app's own package, and
		// BIND_AUTO_CREATE creates that service if it is not running.
		bindService(new Intent("com.valnevel.ezlink.rcc.service.IEzlinkService").setPackage(getPackageName()),
				mEZConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Drops the callback and the binding that onResume made.
	 */
	public void doUnBindEzlinkRCCService() {
		// The callback is unregistered before the field is cleared, so the service no longer holds
		// it once the activity is paused.
		if (mEzlinkRCCService != null) {
			try {
				mEzlinkRCCService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mEzlinkRCCService = null;
		}
		unbindService(mEZConnection);
	}
	private ServiceConnection mEZConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mEzlinkRCCService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// The callback registered here is what delivers size changes and remote touches.
			mEzlinkRCCService = IEzlinkService.Stub.asInterface(service);
			if (mEzlinkRCCService != null) {
				try {
					mEzlinkRCCService.registerCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private IEzlinkCallback mCallback = new IEzlinkCallback.Stub() {

		@Override
		public void reDraw() throws RemoteException {
		}

		@Override
		public void onProtocol(byte[] bData) throws RemoteException {
		}

		@Override
		public void onImageSizeChange(int iWidth, int iHeight)
				throws RemoteException {
			iRemoteWidth = iWidth;
			iRemoteHeight = iHeight;
		}

		// Both down and event time are the current uptime, so each replayed event stands alone and
		// gestures are not grouped. The event is recycled right after dispatch, so nothing may
		// hold on to it. A binder thread may call this, so the views get the event on the UI thread.
		@Override
		public void onTouchEvent(final int action, final float x, final float y, final int metaState)
				throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					// Replay the remote touch as a local event
					touchEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), action, x, y, metaState);
					dispatchTouchEvent(touchEvent);

					touchEvent.recycle();
				}
			});
		}

		@Override
		public void playAudioCompletion() throws RemoteException {

		}
	};

	/**
	 * JPEG at quality 50. The stream is in memory, so it needs no closing.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		return baos.toByteArray();
	}

	protected boolean isRCSConnected() {
		// A frame is sent only once the service is bound and a positive remote size has arrived,
		// because that size builds the bitmap.
		if (mEzlinkRCCService != null && iRemoteWidth > 0 && iRemoteHeight > 0)
			return true;
		else
			return false;
	}

	private void sendImage() {

		if (isRCSConnected()) {
			View cv = getWindow().getDecorView();
			// The bitmap has the remote size, not the window's, and the decor view is drawn into
			// it unscaled, so it is cropped or left blank at the edges. RGB_565 keeps no alpha.
			Bitmap bmp = Bitmap.createBitmap(iRemoteWidth, iRemoteHeight, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);

			cv.draw(canvas);
			try {
				byte[] mbyte = Bitmap2Bytes(bmp);
				mEzlinkRCCService.addVideoEncodeQ(mbyte);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * The volume is passed on unchanged; no range is checked here.
	 */
	public void sendVolume_Max(int volume)
	{
		((EzlinkApplication) getApplication()).sendVolume_Max(volume);
	}

	public void sendVolume_Now(int volume)
	{
		((EzlinkApplication) getApplication()).sendVolume_Now(volume);
	}
}

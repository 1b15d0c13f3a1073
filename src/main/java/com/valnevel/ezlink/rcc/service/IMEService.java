/*
 * Runs a bound service that receives image bytes from clients, hands them to the application's RCC
 * service, and pushes events back to registered client callbacks. onCreate installs
 * mHandlerService in the application object, and messages posted there are relayed to every
 * callback in mCallbacks. onDestroy removes the handler again. Registering a callback also queues
 * an image-size broadcast, so a new client hears the current remote image size.
 */
package com.valnevel.ezlink.rcc.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.valnevel.ezlink.rcc.activity.EzlinkApplication;
import com.valnevel.ezlink.rcc.comm.HandlerMessage;
import com.valnevel.ezlink.rcc.comm.OnTouchMessage;

public class IMEService extends Service {
	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "IMEService.java ";
	private EzlinkApplication EzLinkApp = null;

	/**
	 * RemoteCallbackList removes callbacks whose process dies, and each broadcast over it must sit
	 * between beginBroadcast and finishBroadcast.
	 */
	final RemoteCallbackList<IIMECallback> mCallbacks = new RemoteCallbackList<IIMECallback>();

	/**
	 * This Handler is bound to the Looper of the thread that constructs the service, so every
	 * broadcast runs on that thread, one message at a time.
	 */
	private Handler mHandlerService = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "message handler = " + Integer.toString(msg.what));
			switch (msg.what) {
			case HandlerMessage.MESSAGE_REDRAW:
				Log.d(TAG, TAG_2 + "RCC REDRAW");

				// beginBroadcast takes a snapshot of the callbacks. finishBroadcast must follow
				// before the next beginBroadcast, or RemoteCallbackList throws
				// IllegalStateException.
				int mircastN = mCallbacks.beginBroadcast();
				for (int mi = 0; mi < mircastN; mi++) {
					try {
						IIMECallback mc = mCallbacks
								.getBroadcastItem(mi);
						mc.reDraw();
					} catch (RemoteException e) {
					}
				}
				mCallbacks.finishBroadcast();
				break;
			case HandlerMessage.MESSAGE_REMOTE_IMAGE_SIZE:
				Log.d(TAG, TAG_2 + "MESSAGE_REMOTE_IMAGE_SIZE .. ");
				// The size is read once, so every callback in this broadcast receives the same
				// width and height.
				Point point = EzLinkApp.getRemoteImageSize();
				int N = mCallbacks.beginBroadcast();
				for (int i = 0; i < N; i++) {
					try {
						IIMECallback ic = mCallbacks
								.getBroadcastItem(i);
						ic.onImageSizeChange(point.x, point.y);
					} catch (RemoteException e) {
					}
				}
				mCallbacks.finishBroadcast();
				break;
			// These connection and playback states are only logged and are not forwarded to
			// callbacks.
			case HandlerMessage.MESSAGE_AUDIO_PLAY_COMPLETION:
				Log.d(TAG, TAG_2 + "RCC AUDIO_PLAY_COMPLETION");
				break;
			case HandlerMessage.MESSAGE_CONNECTED:
				Log.d(TAG, TAG_2 + "RCC CONNECTED");
				break;
			case HandlerMessage.MESSAGE_CONNECTING:
				Log.d(TAG, TAG_2 + "RCC CONNECTING");
				break;
			case HandlerMessage.MESSAGE_DISCONNECTED:
				Log.d(TAG, TAG_2 + "RCC DISCONNECTED");
				break;
			case HandlerMessage.MESSAGE_ON_TOUCH_MESSAGE:
				// Only OnTouchMessage objects are forwarded, always with 0 as the fourth argument.
				// Any other object is logged and dropped.
				if (msg.obj instanceof OnTouchMessage) {
					Log.d(TAG, TAG_2 + "RCC Touch Message");
					OnTouchMessage onTouchMsg = (OnTouchMessage) msg.obj;
					int touchN = mCallbacks.beginBroadcast();
					for (int i = 0; i < touchN; i++) {
						try {
							IIMECallback ic = mCallbacks
									.getBroadcastItem(i);
							ic.onTouchEvent(onTouchMsg.a, onTouchMsg.x,
									onTouchMsg.y, 0);
						} catch (RemoteException e) {
						}
					}
					mCallbacks.finishBroadcast();
				} else {
					Log.d(TAG, TAG_2 + "RCC MultiTouch Message");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * This is the Binder object handed to clients in onBind.
	 */
	private IIMEService.Stub stub = new IIMEService.Stub() {
		@Override
		public void addIMEVideoEncodeQ(byte[] data) throws RemoteException {
			Bitmap bmp;
			// Null data turns the soft keyboard flag off. With data but no RCC service, the call
			// returns and leaves the flag unchanged. Otherwise the bytes are decoded as a bitmap
			// and queued.
			if (data == null) {
				EzLinkApp.setSoftKBEnable(false);
			} else {
				if (EzLinkApp.getRCCService() == null) {
					return;
				} else {
					EzLinkApp.setSoftKBEnable(true);
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					EzLinkApp.getRCCService().addVideoEncodeQ(bmp);
				}
			}
		}

		@Override
		public void registerCallback(IIMECallback cb) throws RemoteException {
			Log.v(TAG, TAG_2 + "registerCallback() ...... ");
			if (cb != null) {
				mCallbacks.register(cb);
				// The size message goes to every registered callback, not only the new one.
				mHandlerService.sendEmptyMessage(HandlerMessage.MESSAGE_REMOTE_IMAGE_SIZE);
			}
		}

		@Override
		public void unregisterCallback(IIMECallback cb) throws RemoteException {
			Log.v(TAG, TAG_2 + "unregisterCallback() ...... ");
			// A null callback is ignored here, as it is in registerCallback.
			if (cb != null)
				mCallbacks.unregister(cb);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, TAG_2 + "onCreate()");
		// The cast requires the application class to be EzlinkApplication, or a ClassCastException
		// is thrown.
		EzLinkApp = ((EzlinkApplication) getApplicationContext());
		EzLinkApp.setMirrorServiceHandler(mHandlerService);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, TAG_2 + "onBind() ...... return stub");
		Log.v(TAG, TAG_2 + "onBind() ...... intent.getPackage() = "
				+ intent.getPackage());
		return stub;
	}

	@Override
	public void onDestroy() {
		// Clearing the handler stops the application from posting to a destroyed service.
		EzLinkApp.setMirrorServiceHandler(null);
		super.onDestroy();
	}
}

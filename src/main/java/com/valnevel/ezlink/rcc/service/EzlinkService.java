/*
 * Serves IEzlinkService to other apps and relays in both directions. onCreate gives
 * mHandlerService to the application. Every message posted there is broadcast to each registered
 * IEzlinkCallback. The stub forwards client calls to the application. For frames, it decodes the
 * bytes into a Bitmap and queues it on the RCC service if the application holds one. Registering a
 * callback posts a size message, so callbacks learn the current remote image size. onDestroy
 * withdraws the handler so no further messages arrive.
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
import com.valnevel.ezlink.rcc.comm.ProtocolMessage;

/**
 * The mirror link for activities that draw their own frames: relays their calls to the
 * application and the head unit's touches, sound completions and protocol bytes to their
 * registered callbacks.
 */
public class EzlinkService extends Service {
	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "EzlinkService.java ";
	private EzlinkApplication EzLinkApp = null;

	final RemoteCallbackList<IEzlinkCallback> mCallbacks = new RemoteCallbackList<IEzlinkCallback>();

	/**
	 * Built with no looper, so it runs on the looper of the thread that creates the service.
	 */
	private Handler mHandlerService = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, TAG_2 + "message handler = " + msg.what);
			// beginBroadcast gives a snapshot of the live callbacks, and each call must be paired
			// with finishBroadcast. The empty catch lets one dead callback fail without stopping
			// delivery to the rest.
			int n = mCallbacks.beginBroadcast();
			for (int i = 0; i < n; i++) {
				IEzlinkCallback cb = mCallbacks.getBroadcastItem(i);
				try {
					switch (msg.what) {
					case HandlerMessage.MESSAGE_ON_TOUCH_MESSAGE:
						// A touch message whose obj is not an OnTouchMessage reaches no callback,
						// and metaState is always sent as 0.
						if (msg.obj instanceof OnTouchMessage) {
							OnTouchMessage onTouchMsg = (OnTouchMessage) msg.obj;
							cb.onTouchEvent(onTouchMsg.a, onTouchMsg.x, onTouchMsg.y, 0);
						}
						break;
					case HandlerMessage.MESSAGE_AUDIO_PLAY_COMPLETION:
						cb.playAudioCompletion();
						break;
					case HandlerMessage.MESSAGE_REMOTE_IMAGE_SIZE:
						Point point = EzLinkApp.getRemoteImageSize();
						cb.onImageSizeChange(point.x, point.y);
						break;
					case HandlerMessage.MESSAGE_PROTOCOL:
						cb.onProtocol(((ProtocolMessage) msg.obj).data);
						break;
					}
				} catch (RemoteException e) {
				}
			}
			mCallbacks.finishBroadcast();
		}
	};

	private IEzlinkService.Stub stub = new IEzlinkService.Stub() {
		@Override
		public void addVideoEncodeQ(byte[] data) throws RemoteException {
			EzlinkRCCService rccService = EzLinkApp.getRCCService();
			// With no RCC service or null data the frame is dropped. decodeByteArray gives null
			// for bytes it cannot decode, and EncodeHandler ignores a null bitmap.
			if (rccService != null && data != null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				rccService.addVideoEncodeQ(bmp);
			}
		}

		@Override
		public boolean playSound(String fileName, byte[] data) throws RemoteException {
			return EzLinkApp.playSound(fileName, data);
		}

		@Override
		public void registerCallback(IEzlinkCallback callback) throws RemoteException {
			if (callback != null) {
				mCallbacks.register(callback);
				// The size message goes to all registered callbacks, not only the new one, because
				// the handler broadcasts.
				mHandlerService.sendEmptyMessage(HandlerMessage.MESSAGE_REMOTE_IMAGE_SIZE);
			}
		}

		@Override
		public void unregisterCallback(IEzlinkCallback callback) throws RemoteException {
			if (callback != null)
				mCallbacks.unregister(callback);
		}

		@Override
		public boolean sendProtocol(byte[] data) throws RemoteException {
			return EzLinkApp.sendProtocol(data);
		}

		@Override
		public boolean Volume_Max(int Icmd) throws RemoteException {
			return EzLinkApp.sendVolume_Max(Icmd);
		}

		@Override
		public boolean Volume_Now(int volume) throws RemoteException {
			return EzLinkApp.sendVolume_Now(volume);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		EzLinkApp = (EzlinkApplication) getApplicationContext();
		EzLinkApp.setEzlinkServiceHandler(mHandlerService);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	@Override
	public void onDestroy() {
		EzLinkApp.setEzlinkServiceHandler(null);
		super.onDestroy();
	}
}

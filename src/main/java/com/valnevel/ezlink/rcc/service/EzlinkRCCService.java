/*
 * Ties the head-unit comm handler and the JPEG encoder together for the life of the service.
 * onCreate starts a looper thread for encoding, builds the encoder on it with the comm handler as
 * its sink, gives the encoder back to the comm handler, starts the comm handler and registers the
 * service with the application. In-process callers reach the comm handler through the binder, and
 * frames go to the encoder. onDestroy undoes these steps in reverse.
 */
package com.valnevel.ezlink.rcc.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.valnevel.ezlink.rcc.activity.EzlinkApplication;
import com.valnevel.ezlink.rcc.comm.InetKryonetClientHandler;
import com.valnevel.ezlink.rcc.video.EncodeHandler;

/**
 * Owns the link to the head unit: the comm layer that finds and talks to it, and the encoder
 * that turns screen frames into pictures for it.
 */
public class EzlinkRCCService extends Service {
	private InetKryonetClientHandler mCommHandler;
	private HandlerThread mEncodeThread;
	private EncodeHandler mEncodeHandler;
	private final IBinder mBinder = new RCCBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mCommHandler = new InetKryonetClientHandler();
		mEncodeThread = new HandlerThread("EzlinkEncode");
		mEncodeThread.start();
		// The encoder and comm handler refer to each other, and the link is made before
		// mCommHandler.start().
		mEncodeHandler = new EncodeHandler(mEncodeThread.getLooper(), mCommHandler);
		mCommHandler.setEncodeHandler(mEncodeHandler);
		mCommHandler.start();
		((EzlinkApplication) getApplication()).setRCCService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		((EzlinkApplication) getApplication()).setRCCService(null);
		mCommHandler.setMsgHandler(null); // stopping takes no multicast lock again
		mCommHandler.disconnect();
		mCommHandler.stop();
		// quit() drops frames still queued for encoding; the comm handler is already stopped by
		// then.
		mEncodeThread.quit();
		super.onDestroy();
	}

	public void addVideoEncodeQ(Bitmap bitmap) {
		mEncodeHandler.addVideoEncodeQ(bitmap);
	}

	/**
	 * A plain Binder returned from onBind, so only a caller in the same process can cast it to
	 * IEzlinkRCCService.
	 */
	private class RCCBinder extends Binder implements IEzlinkRCCService {
		public boolean isConnected() {
			return mCommHandler.isConnected();
		}

		public void setFrameSize(int width, int height) {
			mCommHandler.setFrameSize(width, height);
		}

		public void setMsgHandler(Handler handler) {
			mCommHandler.setMsgHandler(handler);
		}

		public void setSurfaceExist(boolean isExist) {
			mCommHandler.setSurfaceExist(isExist);
		}

		public void doWrite(Object object) {
			mCommHandler.doWrite(object);
		}

		public void addVideoEncodeQ(Bitmap bitmap) {
			EzlinkRCCService.this.addVideoEncodeQ(bitmap);
		}
	}
}

package com.valnevel.ezlink.rcc.service;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * What EzlinkRCCService's binder offers to the application in the same process.
 */
public interface IEzlinkRCCService {
	/**
	 * Every call goes straight to the comm layer or the encoder, on the caller's thread.
	 */
	boolean isConnected();

	void setFrameSize(int width, int height);

	void setMsgHandler(Handler handler);

	void setSurfaceExist(boolean isExist);

	void doWrite(Object object);

	void addVideoEncodeQ(Bitmap bitmap);
}

package com.valnevel.ezlink.rcc.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valnevel.ezlink.rcc.comm.CommHandler;
import com.valnevel.ezlink.rcc.comm.JpegImageMessage;

import java.io.ByteArrayOutputStream;

/**
 * Scales each queued frame to the head unit's size, encodes it as JPEG on its own looper and
 * sends it; frames are dropped while that size is unknown (0x0).
 */
public class EncodeHandler extends Handler {
	private static final int MESSAGE_ENCODE = 0;
	private static final int JPEG_QUALITY = 50;

	private final CommHandler commHandler;
	private volatile int remoteWidth = 0;
	private volatile int remoteHeight = 0;

	public EncodeHandler(Looper looper, CommHandler commHandler) {
		super(looper);
		this.commHandler = commHandler;
	}

	public void setRemoteFrameSize(int width, int height) {
		remoteWidth = width;
		remoteHeight = height;
	}

	public void addVideoEncodeQ(Bitmap bitmap) {
		// Each size field is read once, so the checked values are the ones used.
		int width = remoteWidth;
		int height = remoteHeight;
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		// Only the newest frame is worth encoding.
		removeMessages(MESSAGE_ENCODE);
		// Scaling runs on the caller's thread. The encode thread gets only the scaled copy.
		sendMessage(obtainMessage(MESSAGE_ENCODE, Bitmap.createScaledBitmap(bitmap, width, height, true)));
	}

	@Override
	public void handleMessage(Message msg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((Bitmap) msg.obj).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		JpegImageMessage jpegImageMessage = new JpegImageMessage();
		jpegImageMessage.data = out.toByteArray();
		// The length is the byte count of this JPEG.
		jpegImageMessage.length = jpegImageMessage.data.length;
		commHandler.doWrite(jpegImageMessage);
	}
}

package com.pelnevan.M7;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the JPEG frames of a motion-JPEG stream, one per call, from start to end marker.
 */
public class MjpegInputStream extends DataInputStream {
	/**
	 * Applies to both the connect and each read.
	 */
	private static final int TIMEOUT = 5000; // ms
	private static final byte[] SOI_MARKER = { (byte) 0xFF, (byte) 0xD8 };
	private static final byte[] EOI_MARKER = { (byte) 0xFF, (byte) 0xD9 };

	public MjpegInputStream(InputStream in) {
		// Frames are read one byte at a time, so the large buffer saves underlying reads.
		super(new BufferedInputStream(in, 64 * 1024));
	}

	/**
	 * Opens the stream at url; null when it cannot be reached.
	 */
	public static MjpegInputStream read(String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			return new MjpegInputStream(connection.getInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Skips up to the next start marker and returns the frame that ends at the following end
	 * marker; throws EOFException when the stream ends first.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		readUntil(SOI_MARKER, null);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// The first readUntil consumed the start marker, so it is written back before the body.
		frame.write(SOI_MARKER);
		readUntil(EOI_MARKER, frame);
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(frame.toByteArray(), 0, frame.size());
	}

	/**
	 * With out null, skipped bytes are discarded. readUnsignedByte throws EOFException at the end
	 * of the stream.
	 */
	private void readUntil(byte[] marker, ByteArrayOutputStream out) throws IOException {
		int matched = 0;
		while (matched < marker.length) {
			int b = readUnsignedByte();
			if (out != null) out.write(b);
			if (b == (marker[matched] & 0xFF)) {
				matched++;
			} else {
				// A mismatching 0xFF can still begin the marker, so FF FF D9 matches the end
				// marker.
				matched = (b == (marker[0] & 0xFF)) ? 1 : 0;
			}
		}
	}
}

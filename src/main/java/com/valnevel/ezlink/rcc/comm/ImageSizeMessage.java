/*
 * Carries the image width and height as two variable-length ints, width first and height second,
 * in both the read and write methods.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.nio.ByteBuffer;

/**
 * ImageSizeMessage class to wrap the image size.
 *
 */
public class ImageSizeMessage implements CustomSerialization {

	/* Image height and width. */
	int width;
	/**
	 * These fields are package-private, so only classes in this package can set or read them
	 * directly.
	 */
	int height;
	private final static String TAG = "EZLinkRCC";
	private final static String TAG_2 = "ImageSizeMessage ";	
	
	@Override
	public void readObjectData(Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "readObjectData() ");
		
		width= IntSerializer.get(buffer, true);
		height = IntSerializer.get(buffer, true);
		
	}

	@Override
	public void writeObjectData(Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "writeObjectData() ");
		
		IntSerializer.put(buffer, width, true);
		IntSerializer.put(buffer, height, true);
	}
}

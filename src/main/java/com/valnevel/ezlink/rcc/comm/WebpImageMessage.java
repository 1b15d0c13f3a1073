/*
 * Reads a length-prefixed WebP payload into an array from PoolManager. Unlike JpegImageMessage it
 * keeps no length field, and a missing pooled array throws instead of skipping the bytes.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.SerializationException;
import com.esotericsoftware.kryo.serialize.IntSerializer;
import com.esotericsoftware.kryonet.PoolManager;

import java.nio.ByteBuffer;

public class WebpImageMessage implements CustomSerialization
{
	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "WebpImageMessage ";

	public byte[] data;

	@Override
	public void readObjectData (Kryo kryo, ByteBuffer buffer)
	{
        Log.d(TAG, TAG_2 + "readObjectData() ");
        int length = IntSerializer.get(buffer, true);
        PoolManager pm = PoolManager.getInstance();
        data = pm.getImageByteArray();
        // Example: length 5000 with a 4096-byte pooled array throws; with an 8192-byte array the
        // first 5000 bytes are filled and the rest are not touched by this read.
        if (length < 0 || length > buffer.remaining() || data == null || length > data.length) {
            throw new SerializationException("Invalid image length: " + length);
        }
        buffer.get(data, 0, length);
	}

	@Override
	public void writeObjectData (Kryo kryo, ByteBuffer buffer)
	{
        Log.d(TAG, TAG_2 + "writeObjectData() ");
        // Writes the whole array, so when sending, data must be sized exactly to the image.
        IntSerializer.put(buffer, data.length, true);
        buffer.put(data);
	}

}

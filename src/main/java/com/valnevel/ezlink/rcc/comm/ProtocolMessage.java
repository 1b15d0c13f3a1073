/*
 * Wraps an opaque byte array behind an int length prefix; the client hands received instances to
 * its handler without reading the bytes.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.SerializationException;
import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.nio.ByteBuffer;

public class ProtocolMessage implements CustomSerialization {

	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "ProtocolMessage ";

	public byte[] data;

	@Override
	public void readObjectData (Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "readObjectData() ");
		int length = IntSerializer.get(buffer, true);
		// Negative lengths or ones beyond the unread buffer are rejected before allocating, so
		// each read gets a new array of exactly length bytes.
		if (length < 0 || length > buffer.remaining()) {
			throw new SerializationException("Invalid data length: " + length);
		}
		data = new byte[length];
		buffer.get(data);
	}


	@Override
	public void writeObjectData (Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "writeObjectData() ");
		// data must be set before writing; a zero-length array sends only the prefix.
		IntSerializer.put(buffer, data.length, true);
		buffer.put(data);
	}


}

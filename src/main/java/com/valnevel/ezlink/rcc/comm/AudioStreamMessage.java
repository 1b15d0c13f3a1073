/*
 * Carries one chunk of streamed audio as a variable-length int length followed by the bytes. On
 * reading, the bytes are copied into a byte array from the PoolManager rather than into a new
 * array.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.IntSerializer;
import com.esotericsoftware.kryonet.PoolManager;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * AudioStreamMessage class to wrap the streaming audio data.
 *
 */

public class AudioStreamMessage implements CustomSerialization {

	private final static String TAG = "EZLinkRCC";
	private final static String TAG_2 = "AudioStreamMessage ";
	
	/* Audio encoded byte data */	
	public byte [] data;
	
	@Override
	public void readObjectData(Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "readObjectData() ");
		
		int len1 = IntSerializer.get(buffer, true);
		PoolManager ipm = PoolManager.getInstance();
		// data.length is the pooled array's size, not the received count. Only the first len1
		// bytes are overwritten, and the rest keep whatever the array held before.
		data = ipm.getAudioByteArray();
		if (len1 < 0 || len1 > data.length || len1 > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		buffer.get(data, 0, len1);
		
	}

	@Override
	public void writeObjectData(Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "writeObjectData() ");
		
		// The whole array length is written, so every byte of data is sent.
		IntSerializer.put(buffer, data.length, true);
		buffer.put(data);
		
	}
	
}

/*
 * Carries a named audio clip in a Kryo custom-serialized form. Each string or array is written as
 * a variable-length int length followed by its bytes: first the name as UTF-16LE, then the encoded
 * audio data. readObjectData reads the same two fields in the same order.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * AudioMessage class to wrap the audio data.
 *
 */
public class AudioMessage implements CustomSerialization {
	
	/* Audio name */
	public String name;
	/* Audio encoded byte data */
	public byte [] data;
	
	private final static String TAG = "EZLinkRCC";
	private final static String TAG_2 = "AudioMessage ";
	
	@Override
	public void readObjectData(Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "readObjectData() ");
		int len1 = readLength(buffer);
		byte arr[] = new byte[len1];
		buffer.get(arr);
		try {
			// UTF-16LE uses two bytes per character, so a 5-character name arrives as a 10-byte
			// array.
			name = new String(arr,"UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int len = readLength(buffer);
		data = new byte[len];
		buffer.get(data);		
	}

	/**
	 * Refuses a negative length or one larger than the bytes left by throwing
	 * BufferUnderflowException, before any array of that size is allocated.
	 */
	private static int readLength(ByteBuffer buffer) {
		int len = IntSerializer.get(buffer, true);
		if (len < 0 || len > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		return len;
	}

	@Override
	public void writeObjectData(Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "writeObjectData() ");
		// Only the part after the last '/' is sent: "dir/sub/clip.wav" becomes "clip.wav". With no
		// '/', lastIndexOf gives -1 and substring(0) keeps the whole name.
		int nNamePos = name.lastIndexOf('/');
		String strName = name.substring(nNamePos + 1);
		try {
			byte arr[] = strName.getBytes("UTF-16LE");
			IntSerializer.put(buffer, arr.length, true);
			buffer.put(arr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		IntSerializer.put(buffer, data.length, true);
		buffer.put(data);		
	}

}

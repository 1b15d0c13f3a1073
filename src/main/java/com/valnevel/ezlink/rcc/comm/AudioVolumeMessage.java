/*
 * Carries a volume value together with a type flag that tells which volume it is. Both are written
 * and read as two variable-length ints: type first, then volume.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.nio.ByteBuffer;

public class AudioVolumeMessage implements CustomSerialization {
	
	/* AudioVolume type flag */
	public int type;
	
	/**
	 * These are values for type: 1 marks a maximum volume and 2 a current volume.
	 */
	public int AUDIO_VOLUME_MAX = 1;
	public int AUDIO_VOLUME_CURRENT = 2;
	
	/* Volume */
	public int volume = 0;

	private final static String TAG = "EZLinkRCC";
	private final static String TAG_2 = "AudioVolumeMessage ";
	
	@Override
	public void readObjectData(Kryo kryo, ByteBuffer buffer) {

		Log.d(TAG, TAG_2 + "readObjectData() ");
		type = IntSerializer.get(buffer, true);
		volume = IntSerializer.get(buffer, true);
	}

	@Override
	public void writeObjectData(Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "writeObjectData() ");
		IntSerializer.put(buffer, type, true);
		IntSerializer.put(buffer, volume, true);
	}

}

/*
 * Carries a single int action code written as one IntSerializer value.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.nio.ByteBuffer;

public class ProtocolParameterMessage implements CustomSerialization {

	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "ProtocolParameterMessage ";


	/**
	 * The only code the client acts on, by posting MESSAGE_AUDIO_PLAY_COMPLETION; other values,
	 * including the default 0, are ignored there.
	 */
	public static final int AUDIO_PLAY_COMPLETION = 1;

	public int action = 0;

	@Override
	public void readObjectData (Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "readObjectData() ");
		action = IntSerializer.get(buffer, true);
	}


	@Override
	public void writeObjectData (Kryo kryo, ByteBuffer buffer) {
		Log.d(TAG, TAG_2 + "writeObjectData() ");
		IntSerializer.put(buffer, action, true);
	}
}

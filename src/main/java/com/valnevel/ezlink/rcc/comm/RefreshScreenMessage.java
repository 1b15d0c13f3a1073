/*
 * Has no payload: both methods only log, so the message's arrival alone is the signal, which the
 * client turns into a MESSAGE_REDRAW post.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;

import java.nio.ByteBuffer;

public class RefreshScreenMessage implements CustomSerialization {

	private static final String TAG = "EZLinkRCC";
	private static final String TAG_2 = "RefreshScreenMessage ";

	@Override
	public void readObjectData (Kryo kryo, ByteBuffer buffer)
	{
		Log.d(TAG, TAG_2 + "readObjectData() ");
	}

	@Override
	public void writeObjectData (Kryo kryo, ByteBuffer buffer)
	{
		Log.d(TAG, TAG_2 + "writeObjectData() ");
	}
}

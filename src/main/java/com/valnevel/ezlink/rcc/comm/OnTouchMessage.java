/*
 * Carries one touch event: an int a plus position x, y and pressure p, each float sent as an int
 * scaled by 10000. readObjectData and writeObjectData must keep the order a, x, y, p.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.nio.ByteBuffer;

public class OnTouchMessage implements CustomSerialization {

    private static final String TAG = "EZLinkRCC";
    private static final String TAG_2 = "OnTouchMessage ";

    public int a;
    public float x;
    public float y;
    public float p;

    @Override
    public void readObjectData (Kryo kryo, ByteBuffer buffer)
    {
        Log.d(TAG, TAG_2 + "readObjectData() ");
        a = IntSerializer.get(buffer, true);
        x = IntSerializer.get(buffer, true) / 10000f;
        y = IntSerializer.get(buffer, true) / 10000f;
        p = IntSerializer.get(buffer, true) / 10000f;
    }

    @Override
    public void writeObjectData (Kryo kryo, ByteBuffer buffer)
    {
        Log.d(TAG, TAG_2 + "writeObjectData() ");
        IntSerializer.put(buffer, a, true);
        // Scaling keeps four decimal places; for example x = 0.5 becomes 5000 on the wire and 0.5
        // after reading.
        IntSerializer.put(buffer, (int)(x * 10000), true);
        IntSerializer.put(buffer, (int)(y * 10000), true);
        IntSerializer.put(buffer, (int)(p * 10000), true);
    }
}

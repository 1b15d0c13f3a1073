/*
 * Carries a two-pointer touch event: an int a plus position and pressure for two points, sent as
 * fixed-point ints scaled by 10000. Both methods use the field order a, x1, y1, p1, x2, y2, p2,
 * which the peer must keep too.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.nio.ByteBuffer;

public class OnMultiTouchMessage implements CustomSerialization {

    private static final String TAG = "EZLinkRCC";
    private static final String TAG_2 = "OnMultiTouchMessage ";

    public int a;
    public float x1;
    public float y1;
    public float p1;
    public float x2;
    public float y2;
    public float p2;

    @Override
    public void readObjectData (Kryo kryo, ByteBuffer buffer)
    {
        Log.d(TAG, TAG_2 + "readObjectData() ");
        a = IntSerializer.get(buffer, true);
        x1 = IntSerializer.get(buffer, true) / 10000f;
        y1 = IntSerializer.get(buffer, true) / 10000f;
        p1 = IntSerializer.get(buffer, true) / 10000f;
        x2 = IntSerializer.get(buffer, true) / 10000f;
        y2 = IntSerializer.get(buffer, true) / 10000f;
        p2 = IntSerializer.get(buffer, true) / 10000f;
    }

    @Override
    public void writeObjectData (Kryo kryo, ByteBuffer buffer)
    {
        Log.d(TAG, TAG_2 + "writeObjectData() ");
        IntSerializer.put(buffer, a, true);
        // The cast truncates toward zero, so 0.12345 goes out as 1234 and comes back as 0.1234;
        // values beyond about 214748 saturate at the int limits.
        IntSerializer.put(buffer, (int)(x1 * 10000), true);
        IntSerializer.put(buffer, (int)(y1 * 10000), true);
        IntSerializer.put(buffer, (int)(p1 * 10000), true);
        IntSerializer.put(buffer, (int)(x2 * 10000), true);
        IntSerializer.put(buffer, (int)(y2 * 10000), true);
        IntSerializer.put(buffer, (int)(p2 * 10000), true);
    }
}

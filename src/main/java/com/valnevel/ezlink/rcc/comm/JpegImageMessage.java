/*
 * Reads and writes a length-prefixed JPEG payload, reading into a byte array taken from
 * PoolManager rather than a new one. Only the first length bytes of data belong to the image,
 * since the pooled array may be longer.
 */
package com.valnevel.ezlink.rcc.comm;

import android.util.Log;

import com.esotericsoftware.kryo.CustomSerialization;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.SerializationException;
import com.esotericsoftware.kryo.serialize.IntSerializer;
import com.esotericsoftware.kryonet.PoolManager;

import java.nio.ByteBuffer;

public class JpegImageMessage implements CustomSerialization
{
    private static final String TAG = "EZLinkRCC";
    private static final String TAG_2 = "JpegImageMessage ";
    public byte[] data = null;
    public int length;

    @Override
    public void readObjectData (Kryo kryo, ByteBuffer buffer)
    {
        length = IntSerializer.get(buffer, true);
        // Lengths that are negative or exceed the unread bytes are rejected here; the check below
        // also rejects images larger than the pooled array.
        if (length < 0 || length > buffer.remaining()) {
            throw new SerializationException("Invalid image length: " + length);
        }
        PoolManager pm = PoolManager.getInstance();
        data = pm.getImageByteArray();

        // When the pool has no array, the image bytes are skipped and the image is dropped.
        if (data != null) {
            if (length > data.length) {
                throw new SerializationException("Invalid image length: " + length);
            }
            Log.d("JpegImageMessage", "ImageByteArray is full~");
            buffer.get(data, 0, length);
        } else {
            buffer.position(buffer.position() + length);
        }
    }

    @Override
    public void writeObjectData (Kryo kryo, ByteBuffer buffer)
    {
        IntSerializer.put(buffer, length, true);

        // data must hold at least length bytes; only that prefix is written, so an array filled by
        // readObjectData can be sent again as it is.
        buffer.put(data, 0, length);
    }

}

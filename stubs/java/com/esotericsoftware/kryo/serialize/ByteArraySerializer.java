/* Stand-in for Kryo 1.x (stubs/): a byte array as its length and its bytes. */
package com.esotericsoftware.kryo.serialize;

import com.esotericsoftware.kryo.Serializer;

import java.nio.ByteBuffer;

public class ByteArraySerializer extends Serializer {
	@Override
	public void writeObjectData(ByteBuffer buffer, Object object) {
		byte[] bytes = (byte[]) object;
		IntSerializer.put(buffer, bytes.length, true);
		buffer.put(bytes);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T readObjectData(ByteBuffer buffer, Class<T> type) {
		byte[] bytes = new byte[IntSerializer.get(buffer, true)];
		buffer.get(bytes);
		return (T) bytes;
	}
}

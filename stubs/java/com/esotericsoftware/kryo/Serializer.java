/* Stand-in for Kryo 1.x (stubs/): the serializer of one registered class. */
package com.esotericsoftware.kryo;

import java.nio.ByteBuffer;

public abstract class Serializer {
	public abstract void writeObjectData(ByteBuffer buffer, Object object);

	public abstract <T> T readObjectData(ByteBuffer buffer, Class<T> type);
}

/* Stand-in for Kryo 1.x (stubs/): an object that writes and reads its own fields. */
package com.esotericsoftware.kryo;

import java.nio.ByteBuffer;

public interface CustomSerialization {
	void writeObjectData(Kryo kryo, ByteBuffer buffer);

	void readObjectData(Kryo kryo, ByteBuffer buffer);
}

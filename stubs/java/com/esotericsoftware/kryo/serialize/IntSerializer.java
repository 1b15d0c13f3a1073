/* Stand-in for Kryo 1.x (stubs/): ints as fixed 4-byte big-endian values, whatever the flag. */
package com.esotericsoftware.kryo.serialize;

import java.nio.ByteBuffer;

public class IntSerializer {
	/**
	 * Kryo writes 1 to 5 varint bytes here; this stub always writes 4.
	 */
	public static int put(ByteBuffer buffer, int value, boolean optimizePositive) {
		buffer.putInt(value);
		return 4;
	}

	public static int get(ByteBuffer buffer, boolean optimizePositive) {
		return buffer.getInt();
	}

	public static void set(byte[] bytes, int offset, int value, boolean optimizePositive) {
		ByteBuffer.wrap(bytes, offset, 4).putInt(value);
	}
}

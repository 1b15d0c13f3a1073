package com.esotericsoftware.kryo.serialize;

import com.esotericsoftware.kryo.Serializer;

import java.nio.ByteBuffer;

/** Convenience class to make serializing a single object easier.
 * @param <T> The type of the object to serialize. */
abstract public class SimpleSerializer<T> extends Serializer {
	/**
	 * The type argument is ignored and the result of read is cast unchecked, so a mismatch only
	 * fails later where the caller uses the value.
	 */
	public <E> E readObjectData (ByteBuffer buffer, Class<E> type) {
		return (E)read(buffer);
	}

	/**
	 * The cast to T is unchecked, so an object of the wrong type fails inside write rather than
	 * here.
	 */
	public void writeObjectData (ByteBuffer buffer, Object object) {
		write(buffer, (T)object);
	}

	abstract public void write (ByteBuffer buffer, T object);

	/**
	 * Must consume exactly the bytes that write produced for the same object.
	 */
	abstract public T read (ByteBuffer buffer);
}

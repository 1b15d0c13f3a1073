/* Stand-in for Kryo 1.x (stubs/): thrown when bytes cannot be read back as an object. */
package com.esotericsoftware.kryo;

public class SerializationException extends RuntimeException {
	public SerializationException(String message) {
		super(message);
	}
}

/*
 * Stand-in for Kryo 1.x (stubs/): only the members this project calls. No served Kryo 1.x has
 * IntSerializer.set or ByteArraySerializer, so class ids and ints are written as fixed 4-byte
 * big-endian values, as IntSerializer.set implies.
 */
package com.esotericsoftware.kryo;

import com.esotericsoftware.kryo.serialize.IntSerializer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Kryo {
	private final Map<Class<?>, RegisteredClass> byType = new HashMap<Class<?>, RegisteredClass>();
	private final List<RegisteredClass> byId = new ArrayList<RegisteredClass>();

	public RegisteredClass register(Class<?> type, Serializer serializer) {
		RegisteredClass registered = new RegisteredClass(type, byId.size(), serializer);
		byType.put(type, registered);
		byId.add(registered);
		return registered;
	}

	public RegisteredClass register(Class<?> type) {
		// This registers no serializer, so only CustomSerialization objects can be written or
		// read; Kryo instead picks a default serializer such as FieldSerializer.
		return register(type, null);
	}

	public RegisteredClass getRegisteredClass(Class<?> type) {
		RegisteredClass registered = byType.get(type);
		if (registered == null) throw new IllegalArgumentException("Class is not registered: " + type.getName());
		return registered;
	}

	public void writeClassAndObject(ByteBuffer buffer, Object object) {
		// A null object throws NullPointerException here; Kryo accepts null and writes a null
		// marker.
		RegisteredClass registered = getRegisteredClass(object.getClass());
		IntSerializer.put(buffer, registered.id, true);
		if (registered.serializer != null) {
			registered.serializer.writeObjectData(buffer, object);
		} else {
			((CustomSerialization) object).writeObjectData(this, buffer);
		}
	}

	public Object readClassAndObject(ByteBuffer buffer) {
		int id = IntSerializer.get(buffer, true);
		if (id < 0 || id >= byId.size()) throw new SerializationException("Unregistered class id: " + id);
		RegisteredClass registered = byId.get(id);
		if (registered.serializer != null) return registered.serializer.readObjectData(buffer, registered.type);
		try {
			CustomSerialization object = (CustomSerialization) registered.type.getDeclaredConstructor().newInstance();
			object.readObjectData(this, buffer);
			return object;
		} catch (ReflectiveOperationException e) {
			throw new SerializationException("Cannot create " + registered.type.getName());
		}
	}

	public static class RegisteredClass {
		final Class<?> type;
		final int id;
		final Serializer serializer;

		RegisteredClass(Class<?> type, int id, Serializer serializer) {
			this.type = type;
			this.id = id;
			this.serializer = serializer;
		}

		public int getID() {
			return id;
		}
	}
}

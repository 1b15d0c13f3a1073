/* Stand-in for the KryoNet fork (stubs/): what the client and the server share. */
package com.esotericsoftware.kryonet;

import com.esotericsoftware.kryo.Kryo;

public interface EndPoint {
	Kryo getKryo();

	void addListener(Listener listener);

	void start();

	void stop();
}

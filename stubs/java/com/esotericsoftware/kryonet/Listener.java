/* Stand-in for the KryoNet fork (stubs/): connection events; the defaults do nothing. */
package com.esotericsoftware.kryonet;

public class Listener {
	public void connected(Connection connection) {
	}

	public void received(Connection connection, Object object) {
	}

	public void disconnected(Connection connection) {
	}
}

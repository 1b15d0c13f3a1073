/* Stand-in for the KryoNet fork's Server (stubs/): accepts TCP connections on one port. */
package com.esotericsoftware.kryonet;

import com.esotericsoftware.kryo.Kryo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Server implements EndPoint {
	private final Kryo kryo = new Kryo();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final int writeBufferSize;
	private ServerSocket serverSocket;

	/**
	 * Unlike KryoNet's Server, this stub ignores objectBufferSize, so it puts no limit on the size
	 * of one serialized object.
	 */
	public Server(int writeBufferSize, int objectBufferSize) {
		this.writeBufferSize = writeBufferSize;
	}

	public Kryo getKryo() {
		return kryo;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void bind(int tcpPort) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress(tcpPort));
	}

	public void start() {
		Thread acceptor = new Thread("kryonet-server") {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						Socket socket = serverSocket.accept();
						Connection connection = new Connection(writeBufferSize);
						connections.add(connection);
						connection.open(socket, kryo, listeners);
					} catch (IOException e) {
						break;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public Connection[] getConnections() {
		return connections.toArray(new Connection[0]);
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Connection connection : connections) connection.close();
	}
}

/*
 * Stand-in for a car head unit on the mirror link (stubs/), over the KryoNet stand-in: it accepts
 * the app on TCP 8988, announces itself with a UDP beacon to 8990, sends its screen size when the
 * app connects, keeps the link alive, and keeps what the app sends (JPEG frames as their bytes).
 */
package com.valnevel.ezlink.rcc.comm;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.PoolManager;
import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class HeadUnitPeer {
	public static final int TCP_PORT = 8988;
	public static final int BEACON_PORT = 8990;

	private final Server server = new Server(2 * 1024 * 1024, 256 * 1024);
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	private volatile Connection connection = null;

	public HeadUnitPeer(final int width, final int height) throws IOException {
		Network.register(server);
		server.addListener(new Listener() {
			public void connected(Connection c) {
				connection = c;
				c.setKeepAliveTCP(3000); // a head unit that is there keeps the link alive
				ImageSizeMessage size = new ImageSizeMessage();
				size.width = width;
				size.height = height;
				c.sendTCP(size);
			}

			public void received(Connection c, Object object) {
				if (object instanceof JpegImageMessage) {
					JpegImageMessage image = (JpegImageMessage) object;
					received.add(Arrays.copyOf(image.data, image.length));
					PoolManager.getInstance().releaseImageByteArray(image.data);
				} else {
					received.add(object);
				}
			}

			public void disconnected(Connection c) {
				if (c == connection) connection = null;
			}
		});
		server.bind(TCP_PORT);
		server.start();
	}

	/** Announces this head unit to an app on this machine. */
	public void beacon() throws IOException {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(new byte[0], 0, InetAddress.getLoopbackAddress(), BEACON_PORT));
		}
	}

	public boolean isConnected() {
		return connection != null;
	}

	public void send(Object message) {
		connection.sendTCP(message);
	}

	/** The next thing received of the given type (JPEG frames are byte[]), or null after the wait. */
	public <T> T next(Class<T> type, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		for (long left = timeoutMillis; left > 0; left = end - System.currentTimeMillis()) {
			Object object = received.poll(left, TimeUnit.MILLISECONDS);
			if (type.isInstance(object)) return type.cast(object);
		}
		return null;
	}

	/** The head unit goes away. */
	public void close() {
		server.stop();
	}
}

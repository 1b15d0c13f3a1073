/*
 * Stand-in for the KryoNet fork's Client (stubs/): a TCP connection to one server, plus a UDP port
 * whose datagrams (beacons) reach the listeners as the sender's InetSocketAddress.
 */
package com.esotericsoftware.kryonet;

import com.esotericsoftware.kryo.Kryo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Client extends Connection implements EndPoint {
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private DatagramSocket udp;
	private Thread udpThread;

	/**
	 * This stub ignores objectBufferSize, which KryoNet uses to size its object buffer.
	 */
	public Client(int writeBufferSize, int objectBufferSize) {
		super(writeBufferSize);
	}

	public Kryo getKryo() {
		return kryo;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void bind(int udpPort) throws IOException {
		udp = new DatagramSocket(udpPort);
	}

	public void start() {
		if (udp == null || udpThread != null) return;
		udpThread = new Thread("kryonet-udp") {
			public void run() {
				DatagramPacket packet = new DatagramPacket(new byte[512], 512);
				while (!udp.isClosed()) {
					try {
						udp.receive(packet);
					} catch (IOException e) {
						break;
					}
					InetSocketAddress sender = (InetSocketAddress) packet.getSocketAddress();
					for (Listener listener : listeners) listener.received(Client.this, sender);
				}
			}
		};
		udpThread.setDaemon(true);
		udpThread.start();
	}

	/** Returns once the UDP thread has ended: until its receive returns, the port stays taken. */
	public void stop() {
		if (udp != null) udp.close();
		close();
		if (udpThread != null && udpThread != Thread.currentThread()) {
			try {
				udpThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void connect(int timeout, String host, int tcpPort) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(host, tcpPort), timeout);
		open(socket, kryo, listeners);
	}

	/** Asks the UDP port of every host on the local network and returns the first that answers. */
	public InetAddress discoverHost(int udpPort, int timeoutMillis) {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(true);
			socket.setSoTimeout(timeoutMillis);
			socket.send(new DatagramPacket(new byte[0], 0, InetAddress.getByName("255.255.255.255"), udpPort));
			DatagramPacket answer = new DatagramPacket(new byte[512], 512);
			socket.receive(answer);
			return answer.getAddress();
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}

/*
 * Stand-in for the KryoNet fork (stubs/): one TCP connection. Each frame is a 4-byte length and
 * then that many bytes, a Kryo class id and the object; a zero length is a keep-alive. Frames are
 * read on the connection's own thread and handed to the listeners there.
 */
package com.esotericsoftware.kryonet;

import com.esotericsoftware.kryo.Kryo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class Connection {
	private static final AtomicInteger nextID = new AtomicInteger(1);

	Kryo kryo = new Kryo();
	private final int writeBufferSize;
	private int id = -1;
	private Socket socket;
	private DataOutputStream output;
	private Timer keepAlive;

	Connection(int writeBufferSize) {
		this.writeBufferSize = writeBufferSize;
	}

	/** Starts reading; a server hands each connection its own registrations and listeners. */
	void open(Socket socket, final Kryo kryo, final List<Listener> listeners) throws IOException {
		this.socket = socket;
		this.kryo = kryo;
		this.id = nextID.getAndIncrement();
		output = new DataOutputStream(socket.getOutputStream());
		final DataInputStream input = new DataInputStream(socket.getInputStream());
		for (Listener listener : listeners) listener.connected(this);
		Thread reader = new Thread("kryonet-" + id) {
			public void run() {
				try {
					for (;;) {
						int length = input.readInt();
						if (length == 0) continue;
						byte[] frame = new byte[length];
						input.readFully(frame);
						Object object = kryo.readClassAndObject(ByteBuffer.wrap(frame));
						for (Listener listener : listeners) listener.received(Connection.this, object);
					}
				} catch (Exception e) {
					// closed by either side, a timeout or a frame that cannot be read
				}
				close();
				for (Listener listener : listeners) listener.disconnected(Connection.this);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public int getID() {
		return id;
	}

	public boolean isConnected() {
		Socket current = socket;
		return current != null && !current.isClosed();
	}

	public void setKeepAliveTCP(int keepAliveMillis) {
		if (keepAlive != null) keepAlive.cancel();
		keepAlive = new Timer("kryonet-keepalive", true);
		keepAlive.schedule(new TimerTask() {
			public void run() {
				write(new byte[4], 4);
			}
		}, keepAliveMillis, keepAliveMillis);
	}

	public void setTimeout(int timeoutMillis) {
		try {
			socket.setSoTimeout(timeoutMillis);
		} catch (IOException e) {
			close();
		}
	}

	public int sendTCP(Object object) {
		ByteBuffer buffer = ByteBuffer.allocate(writeBufferSize);
		buffer.position(4);
		kryo.writeClassAndObject(buffer, object);
		buffer.putInt(0, buffer.position() - 4);
		return write(buffer.array(), buffer.position());
	}

	public int sendTCP(ByteBuffer frame) {
		byte[] bytes = new byte[frame.remaining()];
		frame.get(bytes);
		return write(bytes, bytes.length);
	}

	private synchronized int write(byte[] bytes, int length) {
		if (!isConnected()) return 0;
		try {
			output.write(bytes, 0, length);
			output.flush();
			return length;
		} catch (IOException e) {
			close();
			return 0;
		}
	}

	public void close() {
		if (keepAlive != null) keepAlive.cancel();
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
	}
}

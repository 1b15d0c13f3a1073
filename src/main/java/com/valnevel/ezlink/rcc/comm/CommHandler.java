/*
 * Base class for a connection that subclasses implement through doConnect, doDisconnect, doWrite
 * and the optional doDiscover. connect and discover run that work on their own threads.
 * connectionStatus is the shared state: it moves from DISCONNECTED to CONNECTING in connect, and
 * back to DISCONNECTED on failure or disconnect. Progress is reported through the optional
 * Handler.
 */
package com.valnevel.ezlink.rcc.comm;

import android.os.Handler;
import android.util.Log;

import com.valnevel.ezlink.rcc.video.EncodeHandler;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * CommHandler is the super class to control communication between the host and client.
 * It encapsulates and controls the connecting up and disconnecting of peripheral way through 
 * non-UI-thread.
 *
 */


public abstract class CommHandler {

	private final static String TAG = "EZLinkRCC";
	private final static String TAG_2 = "CommHandler ";
	
	protected Handler handler = null;
	protected EncodeHandler encodeHandler = null;
	/**
	 * This class never sets CONNECTED itself. The status reaches CONNECTED only through code
	 * outside these methods.
	 */
	protected ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
	
	private ConnectThread connectThread = null;
	private DiscoverThread discoverThread = null;

	public enum ConnectionStatus {
		DISCONNECTED, CONNECTING, CONNECTED
	};

	protected CommHandler() {
	}

	protected CommHandler(Handler handler) {
		this.handler = handler;
	}
	
	public abstract void setFrameSize(int width, int height);

	public abstract void start();

	public abstract void stop();

	public abstract void doWrite(ByteBuffer buffer);

	public abstract void doWrite(Object object);

	public ConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	public boolean isConnected() {
		return (connectionStatus == ConnectionStatus.CONNECTED);
	}

	protected abstract void doConnect(Object object) throws IOException;

	/**
	 * Repeated calls are ignored while a connection is pending or established. Otherwise the
	 * status becomes CONNECTING before the thread starts, so an immediate second call returns
	 * early.
	 */
	public void connect(Object object) {			
		synchronized (connectionStatus) {
			if (connectionStatus == ConnectionStatus.CONNECTING) {
				return;
			}

			if (connectionStatus == ConnectionStatus.CONNECTED) {
				return;
			}

			if (connectionStatus == ConnectionStatus.DISCONNECTED) {
				connectionStatus = ConnectionStatus.CONNECTING;
			}

			connectThread = new ConnectThread(object);
			connectThread.start();
		}
	}
	
	/**
	 * Each call starts a new thread. With the default doDiscover it ends at once.
	 */
	public void discover(int udpPort, int timeoutMillis) {
		discoverThread = new DiscoverThread(udpPort, timeoutMillis);
		discoverThread.start();
	}

	protected void doDiscover(int udpPort, int timeoutMillis) {
		// do nothing by default
	}

	protected abstract void doDisconnect();

	/**
	 * Disconnecting while CONNECTING first interrupts the pending connect thread and then calls
	 * doDisconnect. Both active states end at DISCONNECTED, and an already disconnected handler is
	 * left untouched.
	 */
	public void disconnect() {
		if (connectionStatus == ConnectionStatus.DISCONNECTED) {
			return;
		}

		if (connectionStatus == ConnectionStatus.CONNECTING) {
			connectThread.interrupt();

			doDisconnect();
			connectionStatus = ConnectionStatus.DISCONNECTED;
		} else if (connectionStatus == ConnectionStatus.CONNECTED) {
			doDisconnect();
			connectionStatus = ConnectionStatus.DISCONNECTED;
		}
	}

	public void setMsgHandler(Handler handler) {
		this.handler = handler;
	}

	public void setEncodeHandler(EncodeHandler encodeHandler) {
		this.encodeHandler = encodeHandler;
	}

	private class ConnectThread extends Thread {
		Object address = null;

		public ConnectThread(Object address) {
			this.address = address;
		}

		public void run() {
			try {
				// The message is posted only when a Handler was given.
				if(null != handler)
					handler.obtainMessage(HandlerMessage.MESSAGE_CONNECTING).sendToTarget();

				doConnect(address);
			} catch (IOException ioe) {
				// A failed connect returns the status to DISCONNECTED, so a later connect call can
				// try again.
				connectionStatus = ConnectionStatus.DISCONNECTED;
				Log.e(TAG, TAG_2 + "doConnect() failed", ioe);
			}
		}
	}
	
	private class DiscoverThread extends Thread {
		int udpPort;
		int timeoutMillis;

		public DiscoverThread(int inUdpPort, int inTimeoutMillis) {
			this.udpPort = inUdpPort;
			this.timeoutMillis = inTimeoutMillis;
		}

		public void run() {
			doDiscover(udpPort, timeoutMillis);
		}
	}
}

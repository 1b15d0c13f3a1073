/*
 * Connects this device to a peer over a Kryonet client and turns the peer's messages into Android
 * Handler messages. init binds the client, registers the message classes through Network.register
 * and installs one listener, whose connected, received and disconnected callbacks track a single
 * active Connection and post HandlerMessage codes to the handler. doConnect, doDiscover and
 * doDisconnect implement the base class's protected steps, and outgoing objects go through
 * doWrite. The frame-size fields and the surfaceExist and isExpired flags are shared by caller
 * threads, the setFrameSize sending thread and the listener callbacks. Once setExpire(true) is
 * called, normal writes and touch forwarding stop and a generated notice image is sent instead.
 */
package com.valnevel.ezlink.rcc.comm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.esotericsoftware.kryo.serialize.IntSerializer;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.minlog.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class InetKryonetClientHandler extends CommHandler
{
    private static final String TAG = "EZLinkRCC";
    private static final String TAG_2 = "InetKryonetClientHandler ";
    /**
     * The connection from the last connected callback, or null; received and disconnected compare
     * connection ids with it, so events from any other connection are not treated as the active
     * one.
     */
    Connection connection = null;
    /**
     * Local frame size, sent to the peer on connect and by setFrameSize and also used as the size
     * of the expiry image; it stays 0 until setFrameSize is called.
     */
    private int width = 0;
    private int height = 0;
    /**
     * Last frame size received from the peer; an ImageSizeMessage only takes effect when it
     * differs from these values.
     */
    private int remoteWidth = 0;
    private int remoteHeight = 0;
    /**
     * Set through setSurfaceExist; it gates both the redraw request and the reconnect on a
     * received InetSocketAddress.
     */
    private boolean surfaceExist = false;
    /**
     * While true, doWrite drops everything and touch input from the peer is ignored.
     */
    private boolean isExpired = false;

    /**
     * Kryonet write and object buffer sizes in bytes: 2,097,152 and 262,144.
     */
    Client client = new Client(2*1024*1024, 256*1024);

    /**
     * With no handler, the callbacks that check for one post nothing.
     */
    public InetKryonetClientHandler() {
        init(null);
    }

    public InetKryonetClientHandler(final Handler inHandler)
    {
        init(inHandler);
    }

    @Override
    public void setFrameSize(int width, int height) {
        // The fields are updated before the thread starts, so a connect that happens first still
        // sends the new size from the connected callback.
        this.width = width;
        this.height = height;
        // The write runs on a new thread so the caller does not wait on the socket; the thread
        // reads the fields when it runs, not when it is started, and going through doWrite means
        // nothing is sent while expired.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageSizeMessage imageSizeMessage = new ImageSizeMessage();
                imageSizeMessage.width = InetKryonetClientHandler.this.width;
                imageSizeMessage.height = InetKryonetClientHandler.this.height;
                doWrite(imageSizeMessage);
            }
        }).start();
    }

    /**
     * Binds the client, registers the message classes and installs the connection listener.
     */
    private void init(final Handler inHandler)
    {
        handler = inHandler;
        // Turns off Kryonet's minlog output for the whole process, not just this client.
        Log.set(Log.LEVEL_NONE);
            try {
                // A bind failure on port 8990 is only printed, so registration and the listener
                // below are still installed.
                client.bind(8990);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Must run before any connection, because the class ids it records are also written
            // into sendExpiredPicture's header.
            Network.register(client);

            client.addListener(new Listener() {
                public void connected (Connection c) {
                    connection = c;
                    // Keep-alive packets every 3000 ms and a 15000 ms timeout, after which the
                    // connection is treated as lost.
                    connection.setKeepAliveTCP(3000);
                    connection.setTimeout(15000);

                    // send the local screen frame size to the peer
                    ImageSizeMessage imageSizeMessage = new ImageSizeMessage();
                    imageSizeMessage.width = width;
                    imageSizeMessage.height = height;
                    // Sent directly on the new connection rather than through doWrite, so the size
                    // goes out even when expired; before any setFrameSize call it is 0 x 0.
                    connection.sendTCP(imageSizeMessage);

                    android.util.Log.d(TAG, TAG_2 + "connection send imageSizeMessage"
                    + " width: " + width
                    + " height: " + height);

                    connectionStatus = ConnectionStatus.CONNECTED;
                    if (handler != null)
                    {
                        handler.obtainMessage(HandlerMessage.MESSAGE_CONNECTED).sendToTarget();
                    }
                }
                public void received (Connection c, Object object) {
                    // Only the message types in this block require the sender to be the active
                    // connection; the InetSocketAddress and ProtocolParameterMessage checks
                    // further down run for any connection.
                    if (connection != null &&
                            connection.getID() == c.getID())
                    {
                        if (object instanceof ImageSizeMessage) {
                            // received remote screen frame size
                            ImageSizeMessage imageSizeMessage = (ImageSizeMessage)object;
                            android.util.Log.d(TAG, TAG_2 + "received imageSizeMessage"
                                    + " width: " + imageSizeMessage.width
                                    + " height: " + imageSizeMessage.height);
                            // set remote screen frame size when differs
                            if (imageSizeMessage.width != remoteWidth
                                    || imageSizeMessage.height != remoteHeight)
                            {
                                remoteWidth = imageSizeMessage.width;
                                remoteHeight = imageSizeMessage.height;
                                encodeHandler.setRemoteFrameSize(imageSizeMessage.width, imageSizeMessage.height);

                                if (handler != null) {
                                    Message msg = handler.obtainMessage(HandlerMessage.MESSAGE_REMOTE_IMAGE_SIZE);
                                    msg.arg1 = imageSizeMessage.width;
                                    msg.arg2 = imageSizeMessage.height;
                                    msg.sendToTarget();
                                }

                                // request the remote image once a surface exists and the size is valid
                                if (surfaceExist
                                        && imageSizeMessage.width != 0
                                        && imageSizeMessage.height != 0
                                        && handler != null)
                                    handler.obtainMessage(HandlerMessage.MESSAGE_REDRAW).sendToTarget();
                            }

                            // Runs for every ImageSizeMessage, changed or not, so each size report
                            // from the peer triggers a fresh expiry image.
                            if (isExpired) {
                                sendExpiredPicture();
                            }
                        }
                        else if ((object instanceof OnTouchMessage)
                                || (object instanceof OnMultiTouchMessage)) {
                            // remote touch operation
                            android.util.Log.d(TAG, TAG_2 + "received, " + " OnTouchMessage or OnMultiTouchMessage");
                            if(isExpired) {
                                // don't act on touch event when limit of use is reached.
                                return;
                            }
                            if (handler != null) {
                                Message msg = handler.obtainMessage(HandlerMessage.MESSAGE_ON_TOUCH_MESSAGE);
                                msg.obj = object;
                                msg.sendToTarget();
                            }
                        } else if (object instanceof RefreshScreenMessage) {
                            // A refresh request from the peer only posts MESSAGE_REDRAW; unlike
                            // the size path it does not check surfaceExist.
                            handler.obtainMessage(HandlerMessage.MESSAGE_REDRAW).sendToTarget();
                        } else if (object instanceof ProtocolMessage) { //处理跟控件的协议消息
                            android.util.Log.d(TAG, TAG_2 + "received,  " + "ProtocolMessage");
                            // The whole ProtocolMessage is passed as the message obj; its payload
                            // is not read here.
                            handler.obtainMessage(HandlerMessage.MESSAGE_PROTOCOL, object).sendToTarget();
                        }
                    }
                    // A discovered address leads to a connect to its host on port 8988, built as
                    // the {host, port} pair doConnect parses, but only while a surface exists.
                    if (object instanceof InetSocketAddress && surfaceExist) {
                        android.util.Log.d(TAG, TAG_2 + "beacon InetSocketAddress : "
                                + ((InetSocketAddress) object).getAddress().getHostAddress());
                        InetSocketAddress address = (InetSocketAddress)object;
                        String ip = address.getAddress().getHostAddress();
                        String [] connectAddress = {ip, "8988"};

                        connect(connectAddress);
                    }

                    if (object instanceof ProtocolParameterMessage) {
                        ProtocolParameterMessage action = (ProtocolParameterMessage) object;

                        // Only AUDIO_PLAY_COMPLETION is handled; any other action value is
                        // ignored.
                        switch(action.action) {
                            case ProtocolParameterMessage.AUDIO_PLAY_COMPLETION:
                                android.util.Log.e(TAG, TAG_2 + "ProtocolParameterMessage : "
                                        + "MESSAGE_AUDIO_PLAY_COMPLETION");
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(HandlerMessage.MESSAGE_AUDIO_PLAY_COMPLETION);
                                    msg.sendToTarget();
                                }
                                break;
                            default:
                        }
                    }

                }
                public void disconnected (Connection c) {
                    if (connection != null && connection.getID() == c.getID())
                    {
                        // The remote frame size on encodeHandler is reset to 0 x 0, then the
                        // connection is cleared so later events carrying the old id are ignored.
                        encodeHandler.setRemoteFrameSize(0, 0);
                        connection.close();
                        connection = null;

                        connectionStatus = ConnectionStatus.DISCONNECTED;
                        if (handler != null) {
                            handler.obtainMessage(HandlerMessage.MESSAGE_DISCONNECTED).sendToTarget();
                        }
                    }
                }
            });
    }

    @Override
    protected void doConnect(Object addr) throws IOException {
        // addr must be a String[] with the host first and the port as decimal text second; a
        // non-numeric port throws NumberFormatException, which the catch below does not handle.
        String[] inetAddrAndPort = (String[])addr;
        String inetAddrStr = inetAddrAndPort[0];
        String inetPortStr = inetAddrAndPort[1];

        try {
            // Connect waits at most 5000 ms; on failure the client is closed and the handler gets
            // MESSAGE_DISCONNECTED_TIMEOUT.
            client.connect(5000, inetAddrStr, Integer.parseInt(inetPortStr));
        } catch (IOException ex) {
            ex.printStackTrace();
            connectionStatus = ConnectionStatus.DISCONNECTED;
            if (handler != null)
                handler.obtainMessage(HandlerMessage.MESSAGE_DISCONNECTED_TIMEOUT).sendToTarget();
            client.close();
        }
    }

    @Override
    protected void doDiscover(int inUdpPort, int inTimeoutMillis) {
        // Nothing happens without a handler, since a found host could not be reported.
        if(handler != null) {
            int count = 0;
            do{
                // Discovery targets inUdpPort + 1. The loop makes at most 7 attempts (count 0
                // through 6), each waiting up to inTimeoutMillis, and stops at the first reply; if
                // none answers, nothing is posted.
                InetAddress address = client.discoverHost(inUdpPort + 1, inTimeoutMillis);

                if(address != null) {
                    Message msg = handler.obtainMessage(HandlerMessage.MESSAGE_HOST_DISCOVERED);
                    msg.obj = address;
                    msg.sendToTarget();
                    break;
                }
            }while(++count <= 6);
        }
    }

    @Override
    protected void doDisconnect() {
            client.close();
    }

    @Override
    public void doWrite(Object data) {
        // Sends are dropped silently while expired; sendExpiredPicture calls client.sendTCP itself
        // to get past this check.
        if(!isExpired) {
            client.sendTCP(data);
        }
    }

    @Override
    public void doWrite(ByteBuffer inBuffer) {
        if(!isExpired) {
            client.sendTCP(inBuffer);
        }
    }

    @Override
    public void start() {
        client.start();
    }

    @Override
    public void stop() {
        client.stop();
    }


    public void setSurfaceExist(boolean isExist) {
        surfaceExist = isExist;
    }

    /**
     * Setting true sends the expiry image at once; setting false only re-enables writes and touch
     * handling.
     */
    public void setExpire(boolean isExpired) {
        this.isExpired = isExpired;
        if (isExpired) {
            sendExpiredPicture();
        }
    }

    /**
     * Builds the notice image at the local width and height, which must both be positive because
     * Bitmap.createBitmap rejects zero sizes.
     */
    private void sendExpiredPicture(){

        // when usage expired, send expired picture to client.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
        canvas.drawText("Client-side evaluation timeout.", 30,30,paint);

        // Use byte array to represent JPEG, preceded by a 12-byte header
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        // Reserves 12 zero bytes that the three IntSerializer.set calls below overwrite once the
        // JPEG length is known.
        for (int i = 0; i < 12; ++i) {
            outStream.write(0);
        }

        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
        byte[] jpegData = outStream.toByteArray();

        // For a 1000-byte JPEG the array is 1012 bytes: offset 0 gets 1008 (everything after the
        // first four bytes), offset 4 the JPEG class id from Network.register, and offset 8 gets
        // 1000.
        IntSerializer.set(jpegData, 0, jpegData.length - 4, true);
        IntSerializer.set(jpegData, 4, Network.CLASS_ID_JPEG_IMAGE_MESSAGE, true);
        IntSerializer.set(jpegData, 8, jpegData.length - 12, true);

        // Sent as a raw buffer with client.sendTCP, not doWrite, so it goes out while isExpired is
        // true.
        client.sendTCP(ByteBuffer.wrap(jpegData));

    }
}

/*
 * Registers each message class with an endpoint's Kryo instance and stores the id Kryo assigned to
 * it in static fields. Kryo hands out ids in registration order, so the order of the register
 * calls fixes the ids and both peers must register the same classes in the same order. The stored
 * ids serve code that writes message headers by hand, as InetKryonetClientHandler does for its
 * expiry JPEG.
 */
package com.valnevel.ezlink.rcc.comm;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serialize.ByteArraySerializer;
import com.esotericsoftware.kryonet.EndPoint;

/**
 * Allocates custom class ids
 */
public class Network {

    /**
     * Slot for custom classes
     */
    public static int CLASS_ID_JPEG_IMAGE_MESSAGE = 0;
    /**
     * Each id stays 0 until register runs; every call to register overwrites all of them with the
     * ids of the endpoint registered last.
     */
    public static int CLASS_ID_IMAGE_SIZE_MESSAGE = 0;
    public static int CLASS_ID_ON_TOUCH_MESSAGE = 0;
    public static int CLASS_ID_AUDIO_MESSAGE = 0;
    public static int CLASS_ID_WEBP_IMAGE_MESSAGE = 0;
    public static int CLASS_ID_AUDIO_STREAM_MESSAGE = 0;
    public static int CLASS_ID_PROTOCOL_PARAMETER_MESSAGE = 0;
    public static int CLASS_ID_ON_MULTI_TOUCH_MESSAGE = 0;
    public static int CLASS_ID_AUDIO_VOLUME_MESSAGE = 0;
    public static int CLASS_ID_REFRESH_SCREEN_MESSAGE = 0;
    public static int CLASS_ID_PROTOCOL_MESSAGE = 0;

    /**
     * Registers the message classes and records their class ids
     */
    static public void register(EndPoint endPoint) {
        Kryo kryo = endPoint.getKryo();
        // Network.class itself takes an id ahead of every message class, so removing or moving
        // this line shifts each id recorded below.
        kryo.register(Network.class, new ByteArraySerializer());
        kryo.register(JpegImageMessage.class);
        // The id is read back right after each register call rather than assumed, so these fields
        // follow any change to the order above.
        Network.CLASS_ID_JPEG_IMAGE_MESSAGE = kryo.getRegisteredClass(JpegImageMessage.class).getID();
        kryo.register(ImageSizeMessage.class);
        Network.CLASS_ID_IMAGE_SIZE_MESSAGE = kryo.getRegisteredClass(ImageSizeMessage.class).getID();
        kryo.register(OnTouchMessage.class);
        Network.CLASS_ID_ON_TOUCH_MESSAGE = kryo.getRegisteredClass(OnTouchMessage.class).getID();
        kryo.register(AudioMessage.class);
        Network.CLASS_ID_AUDIO_MESSAGE = kryo.getRegisteredClass(AudioMessage.class).getID();
        kryo.register(WebpImageMessage.class);
        Network.CLASS_ID_WEBP_IMAGE_MESSAGE = kryo.getRegisteredClass(WebpImageMessage.class).getID();
        kryo.register(AudioStreamMessage.class);
        Network.CLASS_ID_AUDIO_STREAM_MESSAGE = kryo.getRegisteredClass(AudioStreamMessage.class).getID();
        kryo.register(ProtocolParameterMessage.class);
        Network.CLASS_ID_PROTOCOL_PARAMETER_MESSAGE = kryo.getRegisteredClass(ProtocolParameterMessage.class).getID();
        kryo.register(OnMultiTouchMessage.class);
        Network.CLASS_ID_ON_MULTI_TOUCH_MESSAGE = kryo.getRegisteredClass(OnMultiTouchMessage.class).getID();
        kryo.register(AudioVolumeMessage.class);
        Network.CLASS_ID_AUDIO_VOLUME_MESSAGE = kryo.getRegisteredClass(AudioVolumeMessage.class).getID();
        kryo.register(RefreshScreenMessage.class);
        Network.CLASS_ID_REFRESH_SCREEN_MESSAGE = kryo.getRegisteredClass(RefreshScreenMessage.class).getID();
        kryo.register(ProtocolMessage.class);
        Network.CLASS_ID_PROTOCOL_MESSAGE = kryo.getRegisteredClass(ProtocolMessage.class).getID();
    }
}

/*
 * Distinct int codes from 1 to 14, used as the "what" value of Handler messages. Connection,
 * encoding, discovery, audio and image-size events are reported through them.
 */
package com.valnevel.ezlink.rcc.comm;

public class HandlerMessage {
	public static final int MESSAGE_CONNECTED = 1;	
	public static final int MESSAGE_DISCONNECTED = 2;
	public static final int MESSAGE_ENCODE_FINISHED = 3;
	public static final int MESSAGE_ENCODE_ERROR = 4;
	public static final int MESSAGE_SHOW_COULD_NOT_CONECT_MSG = 5;
	/**
	 * CommHandler's connect thread posts this code before it calls doConnect.
	 */
	public static final int MESSAGE_CONNECTING = 6;
	public static final int MESSAGE_ON_TOUCH_MESSAGE = 7;
	public static final int MESSAGE_HOST_DISCOVERED = 8;
	public static final int MESSAGE_CLIENT_DISCONNECTED = 9;
	public static final int MESSAGE_DISCONNECTED_TIMEOUT = 10;
	public static final int MESSAGE_REDRAW = 11;
	public static final int MESSAGE_AUDIO_PLAY_COMPLETION = 12;
	public static final int MESSAGE_REMOTE_IMAGE_SIZE = 13;
	public static final int MESSAGE_PROTOCOL = 14;	
}

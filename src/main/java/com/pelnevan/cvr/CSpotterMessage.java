package com.pelnevan.cvr;

/**
 * Message codes delivered to ActivityHandler; the values must match those the recognizer sends.
 */
public class CSpotterMessage 
{	
	/* CSpotter Message */
	public static final int MSG_RECOGNITION_OK			= 1; 
	public static final int MSG_RECOGNITION_ABORT		= 2; 
	public static final int MSG_RECOGNITION_TIMEOUT		= 3; 
	public static final int MSG_RECOGNITION_OPEN_WAVE_FAIL	= 4;	       	// Can not open wave. 
	public static final int MSG_RECOGNITION_FAIL 	    = 5;         	// Recognition Error
	
	public static final int MSG_RECORD_FAIL	            = 6;	            // recorder fail
	public static final int MSG_RECOGNITION_START	    = 33;	         	// recognition start message
	public static final int MSG_RECOGNITION_END			= 34;				// recognition end message
	public static final int MSG_RECORD_FINISH           = 35; 				// recorder finish message	
	
	/* Thread Message */
	public static final int MSG_RECORDER_INITIALIZE_FAIL = 80; 				// Initializing recorder fails 	
}

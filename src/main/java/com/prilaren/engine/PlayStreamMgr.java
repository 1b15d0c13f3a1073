package com.prilaren.engine;

public class PlayStreamMgr {
    /**
     * This may be null; runCallbackMethod then returns 0 instead of failing.
     */
    private AudioCallback mCallback = null;
    
    // Audio Stream Type
    public static final int STREAM_AUDIO_TYPE_ERROR = -1;
    /**
     * There is no stream type 2; the types jump from TTS (1) to FILE (3).
     */
    public static final int STREAM_AUDIO_TYPE_TTS = 1;
    public static final int STREAM_AUDIO_TYPE_FILE = 3;
    public static final int STREAM_AUDIO_TYPE_BUFFER = 4;
    public static final int STREAM_AUDIO_TYPE_SIL = 5;
    
    // TTS type
    public static final int TTS_TYPE_NORMAL = 0;
    public static final int TTS_TYPE_NAME = 1;
    public static final int TTS_TYPE_TIME = 2;
    public static final int TTS_TYPE_DATE = 3;
    public static final int TTS_TYPE_WEEKDAY = 4;
    public static final int TTS_TYPE_ORDINAL = 5;
    public static final int TTS_TYPE_WORD = 6;
    public static final int TTS_TYPE_PROMPT = 7;
    public static final int TTS_TYPE_NUMBER = 8;
    public static final int TTS_TYPE_DIGIT = 9;
    public static final int TTS_TYPE_DIGIT2 = 10;
    
    static {
        // This loads the same library as CBSDKTool; the JVM loads a library only once, so the
        // second request has no effect.
        System.loadLibrary("CBSDKToolPro");
    }
    
    public PlayStreamMgr(AudioCallback callback) {
        mCallback = callback;
    }

    /**
     * Callback method for audio stream data, invoked from native code.
     * Forwards to the registered callback, or returns 0 if none is set.
     */
    private int runCallbackMethod (int type, byte[] data, int size) {
    	// Native code calls this by name, so renaming it or changing its signature breaks the
    	// callback without any compile error.
    	if(mCallback != null) {
    		return mCallback.audioCallbackMethod(type, data, size);
    	}
    	return 0;
    }

    // This is the interface of audio callback
    public interface AudioCallback {
        /**
         * The return value goes back to native code unchanged.
         */
        public int audioCallbackMethod(int type, byte[] data, int size);
    }
    
    /**
     * init the memory this object needs
     */
    public native boolean init();
    /**
     * release the memory this object owns
     */
    public native void release();
    
    /**
     * Processes the given audio stream items.
     * @return true:success or false:error occurred
     */
    public native boolean process(Object audioData[]);
    
    /**
     * Stop play stream
     */
    public native void stop();
    
    /**
     * Check it's under processing or not
     */
    public native boolean isProcessing();

}

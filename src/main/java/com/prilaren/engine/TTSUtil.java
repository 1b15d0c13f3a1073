/*
 * Binds the native TTSUtil language getter and setter to three 16-bit language IDs.
 */
package com.prilaren.engine;

/**
 * Native helpers for selecting the TTS language.
 */
public class TTSUtil 
{

	static {
		System.loadLibrary("TTSUtil");
	}

	/**
	 * 0x0409 is (0x01 << 10) | 0x09, which is CBSDKTool's SUBLANG_ENGLISH_US combined with
	 * LANG_ENGLISH.
	 */
	public static final short LANG_ENGLISH_US             = 0x0409;
	public static final short LANG_CHINESE_TRADITIONAL    = 0x0404;
	public static final short LANG_CHINESE_SIMPLIFIED     = 0x0804;

	public static native short getSpecifiedLanguage ();
	public static native short specifyLanguage (short LangId);
}

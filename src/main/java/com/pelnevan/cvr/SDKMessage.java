/*
 * Integer codes passed to the GUI through Handler messages, grouped by feature: recognition,
 * playback, TTS, speaker adaptation and training.
 */
package com.pelnevan.cvr;

// 提供系統訊息的代碼
public class SDKMessage 
{
	/**
	 * Used as the message what value; END carries one of the recognition result codes below in
	 * arg1.
	 */
	public static final int MSG_RECOGNITION_START 			= 33;
	public static final int MSG_RECOGNITION_END   			= 34;
	public static final int MSG_RECORDER_INITIALIZE_FAIL   	= 35;

	/**
	 * 辨識結束時的執行代碼
	 */
	public static final int MSG_RECOGNITION_OK     			= 1;
	public static final int MSG_RECOGNITION_ABORT  			= 2;
	public static final int MSG_RECOGNITION_TIMEOUT			= 3;
	public static final int MSG_RECOGNITION_OPEN_WAVE_FAIL	= 4;
	public static final int MSG_RECOGNITION_FAIL   			= 5;

	/**
	 * 音訊播放結束時的執行代碼
	 */
	public static final int MSG_PLAY_START         			= 17;
	public static final int MSG_PLAY_END           			= 18;
	public static final int MSG_PLAY_OK            			= 1;
	public static final int MSG_PLAY_ABORT         			= 2;
	
	/**
	 * TTS 文字合成結束時的執行代碼
	 */
	public static final int MSG_TTS_START							= 1;
	/**
	 * Values 1 and 2 also appear as result codes in other groups, so a number is only meaningful
	 * together with the message's what value.
	 */
	public static final int MSG_TTS_END								= 2;
	
	/**
	 * 語者調適辨識結束時的執行代碼
	 */
	public static final int MSG_ADAPT_START         				= 1;
	public static final int MSG_ADAPT_END           				= 2;
	public static final int MSG_ADAPT_OK            				= 1;
	public static final int MSG_ADAPT_ABORT         				= 2;
	public static final int MSG_ADAPT_TIMEOUT       				= 3;
	public static final int MSG_ADAPT_OPEN_WAVE_FAIL				= 4;
	public static final int MSG_ADAPT_FAIL          				= 5;

	/**
	 * 新增語音標籤結束時的執行代碼
	 */
	public static final int MSG_TRAIN_START         				= 49;
	/**
	 * Training result codes reuse the same 1 to 5 pattern as recognition and adaptation.
	 */
	public static final int MSG_TRAIN_END           				= 50;
	public static final int MSG_TRAIN_OK            				= 1;
	public static final int MSG_TRAIN_ABORT         				= 2;
	public static final int MSG_TRAIN_TIMEOUT       				= 3;
	public static final int MSG_TRAIN_OPEN_WAVE_FAIL				= 4;
	public static final int MSG_TRAIN_FAIL          				= 5;
}

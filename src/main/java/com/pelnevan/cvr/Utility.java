package com.pelnevan.cvr;

import com.prilaren.debug.Debug;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Utility 
{
	private static final String LOG_TAG = "Utility";
	
	/**
	 * 將 short 整數陣列的某個區段 長度轉成 byte 陣列
	 * @param src 原本的陣列
	 * @param srcOffset 起啟位置
	 * @param length 長度
	 * @return byte 陣列
	 */
    public static byte[] convShortArray2ByteArray(short[] src, int srcOffset, int length) 
    {
		// Little-endian output: each short becomes low byte then high byte, e.g. 0x1234 becomes
		// 0x34, 0x12.
		byte[] ret = new byte[length * 2];
		
		for (int i = 0; i < length; i++) 
		{
			ret[i * 2 + 1] = (byte) ((src[srcOffset + i] & 0xff00) >>> 8);
			ret[i * 2] = (byte) (src[srcOffset + i] & 0xff);
		}
		
		return ret;
	}
	
    /**
     * 將特定長度byteLength 的音訊讀入函數中轉換成 short array
     * @param dis 音訊資料stream
     * @param byteLength 隨取的 byte長度
     * @return 轉換後的 short array 整數陣列
     */
	public static short[] getSampleInStream(DataInputStream dis,
			int byteLength) 
	{
		short[] sample = null;
		try 
		{
			// Returns null when fewer than byteLength bytes are available, and on an IO error; an
			// odd byteLength loses its last byte.
			if (dis.available() >= byteLength)
			{
				sample = new short[byteLength / 2];
				byte[] tmpBuf = new byte[byteLength];
				dis.read(tmpBuf, 0, byteLength);
				for (int i = 0; i < byteLength / 2; i++)
					sample[i] = (short) (((tmpBuf[i * 2 + 1] & 0x00FF) << 8) | (tmpBuf[i * 2] & 0x00FF));
			}
		} 
		catch (IOException e) 
		{
			sample = null;
		} 
		return sample;
	}
	

	/**
	 * 開啟 Wave File 格式檔案並跳過檔頭
	 * @param wavFileName wav 檔案名稱
	 * @return 指向音訊資料的 DataInputStream，失敗時為 null
	 */
	public static DataInputStream getStreamByWavFile(String wavFileName)
	{
		DataInputStream dis = null;

		try 
		{
			// 基本檔組取，跳過前面四十四個byte 的 Header
			dis = new DataInputStream(new FileInputStream(wavFileName));
			// Assumes a canonical 44-byte header; files with extra chunks will start reading
			// inside the header.
			dis.skip(44);
		}
		catch (NullPointerException e) 
		{
			Debug.e(LOG_TAG, String.format("Wave File Not Found !! (%s)",wavFileName));
			dis = null;
		}
		catch (IOException e) 
		{
			Debug.e(LOG_TAG, e.toString());
			dis = null;
		}
		return dis;
	}
}

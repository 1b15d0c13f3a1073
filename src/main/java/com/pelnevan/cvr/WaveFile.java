/*
 * Creating a WaveFile truncates the file and reserves the header with zeros, and writeData appends
 * raw bytes. close seeks back and writes the RIFF header from the file's length and the format,
 * which defaults to 16-bit mono 8000 Hz, so setFormat must come before close.
 */
package com.pelnevan.cvr;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A PCM WAV file in the app's files folder. Samples go straight to the file as they are written,
 * after a 44-byte header whose sizes are filled in on close.
 */
public class WaveFile {
	private static final int HEADER_SIZE = 44;

	private RandomAccessFile mFile;
	private int mBitsPerSample = 16;
	private int mChannels = 1;
	private int mSampleRate = 8000;

	public WaveFile(Context context, String name) throws IOException {
		mFile = new RandomAccessFile(context.getFileStreamPath(name), "rw");
		mFile.setLength(0);
		mFile.write(new byte[HEADER_SIZE]);
	}

	public void setFormat(int bitsPerSample, int channels, int sampleRate) {
		mBitsPerSample = bitsPerSample;
		mChannels = channels;
		mSampleRate = sampleRate;
	}

	public void writeData(byte[] data) throws IOException {
		mFile.write(data);
	}

	public void writeData(short[] samples) throws IOException {
		writeData(Utility.convShortArray2ByteArray(samples, 0, samples.length));
	}

	public void close() throws IOException {
		// Everything after the header counts as sample data.
		int dataSize = (int) mFile.length() - HEADER_SIZE;
		// Bytes per sample frame: 16-bit stereo gives 4, so at 44100 Hz the byte rate below is
		// 176400.
		int blockAlign = mChannels * mBitsPerSample / 8;
		mFile.seek(0);
		mFile.writeBytes("RIFF");
		// reverseBytes turns RandomAccessFile's big-endian writes into WAV's little-endian; 36
		// plus the data size is the file length less its first 8 bytes.
		mFile.writeInt(Integer.reverseBytes(36 + dataSize));
		mFile.writeBytes("WAVEfmt ");
		mFile.writeInt(Integer.reverseBytes(16));
		mFile.writeShort(Short.reverseBytes((short) 1)); // PCM
		mFile.writeShort(Short.reverseBytes((short) mChannels));
		mFile.writeInt(Integer.reverseBytes(mSampleRate));
		mFile.writeInt(Integer.reverseBytes(mSampleRate * blockAlign));
		mFile.writeShort(Short.reverseBytes((short) blockAlign));
		mFile.writeShort(Short.reverseBytes((short) mBitsPerSample));
		mFile.writeBytes("data");
		mFile.writeInt(Integer.reverseBytes(dataSize));
		mFile.close();
	}
}

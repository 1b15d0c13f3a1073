package com.pelnevan.cvr;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Microphone input as 16-bit mono samples.
 */
public class WaveRecord {
	private AudioRecord mRecord = null;

	/**
	 * Buffers frameCount frames of frameBytes each, or the platform minimum if that is larger.
	 */
	public void initialize(int audioSource, int bitsPerSample, int sampleRate, int frameBytes, int frameCount) {
		release();
		int encoding = (bitsPerSample == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		// The buffer is the larger of the platform minimum and the caller's frames. For example,
		// 320 bytes * 10 frames = 3200 bytes.
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
		try {
			mRecord = new AudioRecord(audioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding,
					Math.max(minSize, frameBytes * frameCount));
		} catch (IllegalArgumentException e) {
			mRecord = null;
		}
	}

	public boolean isInitOK() {
		return mRecord != null && mRecord.getState() == AudioRecord.STATE_INITIALIZED;
	}

	/**
	 * Requires isInitOK(); mRecord is null after a failed initialize.
	 */
	public void start() {
		mRecord.startRecording();
	}

	/**
	 * Blocks until the buffer is full; returns the samples read, fewer only when reading fails.
	 */
	public int readShortWave(short[] buffer) {
		int total = 0;
		while (total < buffer.length) {
			int read = mRecord.read(buffer, total, buffer.length - total);
			// Zero or a negative error code stops the loop, and the partial count is returned.
			if (read <= 0) {
				break;
			}
			total += read;
		}
		return total;
	}

	public void stop() {
		// Stops only a record that is initialized and recording.
		if (isInitOK() && mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			mRecord.stop();
		}
	}

	public void release() {
		if (mRecord != null) {
			mRecord.release();
			mRecord = null;
		}
	}
}

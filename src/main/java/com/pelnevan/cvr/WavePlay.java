package com.pelnevan.cvr;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 * Streams PCM buffers to an AudioTrack. A set stop flag makes writes and the final wait return
 * at once; init and start clear it.
 */
public class WavePlay {
	private AudioTrack mTrack = null;
	private volatile boolean mStop = false;
	private int mSampleRate = 16000;
	private int mFrameBytes = 2;
	private long mFramesWritten = 0;
	private long mStartTime = 0;

	public boolean init(int streamType, int channels, int bitsPerSample, int sampleRate) {
		// Any track from an earlier init is released first, so one object holds at most one track.
		release();
		mStop = false;
		mSampleRate = sampleRate;
		// Bytes per frame: stereo 16-bit gives 2 * 16 / 8 = 4.
		mFrameBytes = channels * bitsPerSample / 8;
		int channelConfig = (channels == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = (bitsPerSample == 8) ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
		try {
			// The buffer holds at least half a second. For example, 16000 Hz mono 16-bit gives
			// 16000 * 2 / 2 = 16000 bytes.
			mTrack = new AudioTrack(streamType, sampleRate, channelConfig, encoding,
					Math.max(bufferSize, sampleRate * mFrameBytes / 2), AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			mTrack = null;
		}
		// Also false when the constructor returns a track that failed to initialize.
		return mTrack != null && mTrack.getState() == AudioTrack.STATE_INITIALIZED;
	}

	/**
	 * Starts playing, first writing len bytes of buf from off when buf is given.
	 */
	public void start(byte[] buf, int off, int len) {
		mStop = false;
		mFramesWritten = 0;
		mStartTime = System.currentTimeMillis();
		mTrack.play();
		if (buf != null) {
			write(buf, off, len);
		}
	}

	public void write(byte[] buf) {
		write(buf, 0, buf.length);
	}

	private void write(byte[] buf, int off, int len) {
		if (mStop || mTrack == null) {
			return;
		}
		int written = mTrack.write(buf, off, len);
		if (written > 0) {
			// Counts only the frames the track accepted.
			mFramesWritten += written / mFrameBytes;
		}
	}

	/**
	 * Waits until what was written has been played, or the stop flag is set.
	 */
	public void waitPlayFinish() {
		// The deadline is the length of the written audio after start: 32000 frames at 16000 Hz
		// end 2000 ms later.
		long endTime = mStartTime + mFramesWritten * 1000 / mSampleRate;
		while (!mStop && mTrack != null && mTrack.getPlaybackHeadPosition() < mFramesWritten
				&& System.currentTimeMillis() < endTime) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	public void setStopFlag(boolean stop) {
		mStop = stop;
	}

	public void stop() {
		if (mTrack != null && mTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			mTrack.stop();
		}
	}

	public void release() {
		if (mTrack != null) {
			mTrack.release();
			mTrack = null;
		}
	}
}

/*
 * Stand-in for the speech SDK's native PlayStreamMgr (stubs/). It turns each queued item into
 * 16 kHz 16-bit PCM, a tone of 50 ms a character for text, and hands it to the callback in
 * chunks until the items end or stop() is called.
 */
package stubs;

import com.pelnevan.cvr.Utility;
import com.prilaren.engine.PlayStreamMgr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(PlayStreamMgr.class)
public class ShadowPlayStreamMgr {
	private static final int SAMPLE_RATE = 16000;
	private static final int SAMPLES_PER_CHAR = SAMPLE_RATE / 20;
	private static final int CHUNK_BYTES = 3200;

	/** The texts spoken, in order. */
	public static final List<String> spoken = new CopyOnWriteArrayList<String>();

	@RealObject
	private PlayStreamMgr realObject;
	private volatile boolean stopped = false;
	private volatile boolean processing = false;

	@Implementation
	protected boolean init() {
		return true;
	}

	@Implementation
	protected void release() {
		stopped = true;
	}

	@Implementation
	protected boolean process(Object[] audioData) {
		processing = true;
		stopped = false;
		for (int i = 0; i + 1 < audioData.length && !stopped; i += 2) {
			int type = ((int[]) audioData[i])[0];
			byte[] pcm = pcm(type, audioData[i + 1]);
			for (int offset = 0; offset < pcm.length && !stopped; offset += CHUNK_BYTES) {
				byte[] chunk = Arrays.copyOfRange(pcm, offset, Math.min(pcm.length, offset + CHUNK_BYTES));
				ReflectionHelpers.callInstanceMethod(realObject, "runCallbackMethod",
						ClassParameter.from(int.class, type), ClassParameter.from(byte[].class, chunk),
						ClassParameter.from(int.class, chunk.length));
			}
		}
		processing = false;
		return !stopped;
	}

	private static byte[] pcm(int type, Object item) {
		short[] samples;
		if (type == PlayStreamMgr.STREAM_AUDIO_TYPE_TTS) {
			String text = ((String) item).substring(2); // after the two type letters
			spoken.add(text);
			samples = new short[text.length() * SAMPLES_PER_CHAR];
			for (int i = 0; i < samples.length; i++) {
				samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
			}
		} else if (type == PlayStreamMgr.STREAM_AUDIO_TYPE_BUFFER) {
			samples = (short[]) item;
		} else if (type == PlayStreamMgr.STREAM_AUDIO_TYPE_SIL) {
			samples = new short[((int[]) item)[0] * SAMPLE_RATE / 1000];
		} else {
			samples = new short[0];
		}
		return Utility.convShortArray2ByteArray(samples, 0, samples.length);
	}

	@Resetter
	public static void reset() {
		spoken.clear();
	}

	@Implementation
	protected void stop() {
		stopped = true;
	}

	@Implementation
	protected boolean isProcessing() {
		return processing;
	}
}

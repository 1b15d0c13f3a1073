/*
 * Stand-in for the speech SDK's Vsr recognizer (stubs/). What the microphone hears is only what a
 * test or run passes to hear(); it is recognized when it reads as [pre] central [post] of the
 * commands the recognizer was given, or as one single command. Voice tags are trained by
 * endpointing the samples on their loudness; the model kept is the loudness of each 10 ms.
 */
package com.prilaren.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class Vsr {
	public static final int ERR_ILLEGAL_HANDLE = -1001;
	public static final int NO_RESULT = -1051;
	/** AddSample and AddSyncTrainSample: more samples are needed. */
	public static final int NEED_MORE = 1;
	/** AddSample: timed out; AddSyncTrainSample: the sound is too long. */
	public static final int TIMEOUT_OR_TOO_LONG = -2;

	private static final int SPEECH_LEVEL = 500; // mean absolute amplitude of speech
	private static final int END_SILENCE_MS = 300;
	private static final int MAX_TRAIN_SPEECH_MS = 2000;
	private static final int MODEL_FRAME_MS = 10;

	private static final AtomicReference<String> heard = new AtomicReference<String>();
	private static boolean use16kModel = false;
	private static int nextHandle = 1;
	private static final Map<Integer, Recognizer> recognizers = new HashMap<Integer, Recognizer>();

	private static class Command {
		final String text;
		final int id;

		Command(String text, int id) {
			this.text = text;
			this.id = id;
		}
	}

	private static class Recognizer {
		final List<Command> single = new ArrayList<Command>();
		final List<Command> pre = new ArrayList<Command>();
		final List<Command> post = new ArrayList<Command>();
		final List<Command> central = new ArrayList<Command>();
		final Map<Integer, int[]> models = new HashMap<Integer, int[]>();
		int timeoutMs = 6000;
		long samplesHeard;
		Command[] result; // pre, central, post
		// voice tag training
		int trainID;
		List<Short> trainSamples;
		int speechStart;
		int speechEnd;
	}

	/** The device stand-in: the next thing the microphone hears. */
	public static void hear(String utterance) {
		heard.set(utterance);
	}

	private static Recognizer get(int handle) {
		synchronized (recognizers) {
			return recognizers.get(handle);
		}
	}

	private static int sampleRate() {
		return use16kModel ? 16000 : 8000;
	}

	private static void addAll(List<Command> list, CVCGrammarCmd[] commands, int count) {
		for (int i = 0; commands != null && i < count; i++) {
			list.add(new Command(commands[i].szCmdName, commands[i].lCmdID));
		}
	}

	public static int CreateRecognizer(int lexMgr, CVCGrammarCmd[] single, int singleCount, CVCGrammarCmd[] pre,
			int preCount, CVCGrammarCmd[] post, int postCount, int reserved) {
		if (lexMgr == 0) {
			return 0;
		}
		Recognizer recognizer = new Recognizer();
		addAll(recognizer.single, single, singleCount);
		addAll(recognizer.pre, pre, preCount);
		addAll(recognizer.post, post, postCount);
		synchronized (recognizers) {
			recognizers.put(nextHandle, recognizer);
			return nextHandle++;
		}
	}

	public static int DestroyRecognizer(int handle) {
		synchronized (recognizers) {
			return recognizers.remove(handle) == null ? ERR_ILLEGAL_HANDLE : 0;
		}
	}

	public static int AddCommandEx(int handle, String command, boolean bEnable, int id, int engine) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		r.central.add(new Command(command, id));
		return 0;
	}

	public static int AddSDCommand(int handle, String command, int[] model, int size, int id, int engine) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		int[] copy = new int[size];
		System.arraycopy(model, 0, copy, 0, size);
		r.models.put(id, copy);
		r.central.add(new Command(command, id));
		return 0;
	}

	public static int RemoveAllCommandEx(int handle, int engine) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		r.central.clear();
		return 0;
	}

	public static int DelCommandByIDEx(int handle, int id, int engine) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		for (int i = r.central.size() - 1; i >= 0; i--) {
			if (r.central.get(i).id == id) r.central.remove(i);
		}
		return 0;
	}

	public static void SetVsrUse16kModel(boolean use16k) {
		use16kModel = use16k;
	}

	public static int SetTimeout(int handle, short timeoutMs) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		r.timeoutMs = timeoutMs;
		return 0;
	}

	public static int StartRecognition(int handle) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		r.samplesHeard = 0;
		r.result = null;
		return 0;
	}

	/** Returns 0 once the utterance heard is recognized, NEED_MORE while listening. */
	public static int AddSample(int handle, short[] samples, int count) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		r.samplesHeard += count;
		// The samples are only counted toward the timeout: recognition rests on the text last
		// passed to hear(), which any recognizer's AddSample may take, where a real recognizer
		// works from the audio it is given.
		String utterance = heard.getAndSet(null);
		if (utterance != null) {
			r.result = match(r, utterance.trim());
			if (r.result != null) return 0;
		}
		return r.samplesHeard * 1000 / sampleRate() >= r.timeoutMs ? TIMEOUT_OR_TOO_LONG : NEED_MORE;
	}

	private static Command find(List<Command> list, String text) {
		for (Command command : list) {
			if (command.text.equals(text)) return command;
		}
		return null;
	}

	private static Command[] match(Recognizer r, String utterance) {
		Command single = find(r.single, utterance);
		if (single != null) return new Command[] { null, single, null };
		List<Command> pres = new ArrayList<Command>(r.pre);
		pres.add(null);
		List<Command> posts = new ArrayList<Command>(r.post);
		posts.add(null);
		for (Command pre : pres) {
			for (Command post : posts) {
				String middle = utterance;
				if (pre != null) {
					if (!middle.startsWith(pre.text)) continue;
					middle = middle.substring(pre.text.length());
				}
				if (post != null) {
					if (!middle.endsWith(post.text)) continue;
					middle = middle.substring(0, middle.length() - post.text.length());
				}
				Command central = find(r.central, middle.trim());
				if (central != null) return new Command[] { pre, central, post };
			}
		}
		return null;
	}

	/** lengths: the buffer sizes in, each text's length with its terminating NUL out. */
	public static int GetResultEx(int handle, char[] preCmd, char[] centralCmd, char[] postCmd, int[] lengths, int[] ids) {
		Recognizer r = get(handle);
		if (r == null || r.result == null) return NO_RESULT;
		char[][] buffers = { preCmd, centralCmd, postCmd };
		for (int i = 0; i < 3; i++) {
			Command part = r.result[i];
			if (part == null) {
				ids[i] = Integer.MAX_VALUE;
				lengths[i] = 0;
			} else {
				int length = Math.min(part.text.length(), lengths[i] - 1);
				part.text.getChars(0, length, buffers[i], 0);
				buffers[i][length] = '\0';
				ids[i] = part.id;
				lengths[i] = length + 1;
			}
		}
		return 0;
	}

	/**
	 * Every command that reads as the recognized central one: their texts each ended by NUL, then
	 * one more NUL, with their ids.
	 */
	public static int GetResultHomonym(int handle, char[] preCmd, int[] preLength, char[] postCmd, int[] postLength,
			char[] szHomonym, int[] pHomonymLen, int[] pCmdIdList, int[] pHomonym, int[] preID, int[] postID,
			short[] score, int[] reserved) {
		Recognizer r = get(handle);
		if (r == null || r.result == null) return NO_RESULT;
		List<Command> homonyms = new ArrayList<Command>();
		for (Command command : r.central) {
			if (command.text.equals(r.result[1].text)) homonyms.add(command);
		}
		if (homonyms.isEmpty()) homonyms.add(r.result[1]);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < homonyms.size(); i++) {
			texts.append(homonyms.get(i).text).append('\0');
			if (pCmdIdList != null) pCmdIdList[i] = homonyms.get(i).id;
		}
		texts.append('\0');
		pHomonym[0] = homonyms.size();
		pHomonymLen[0] = texts.length();
		if (szHomonym != null) texts.getChars(0, Math.min(szHomonym.length, texts.length()), szHomonym, 0);
		return 0;
	}

	/** Only one path is ever found: the result itself. */
	public static int GetNBestPath(int handle, int index, short[] score, char[] preCmd, char[] centralCmd,
			char[] postCmd, int[] lengths, int[] ids) {
		Recognizer r = get(handle);
		if (r == null || r.result == null || index != 0) return NO_RESULT;
		char[][] buffers = { preCmd, centralCmd, postCmd };
		for (int i = 0; i < 3; i++) {
			Command part = r.result[i];
			lengths[i] = part == null ? 0 : part.text.length();
			ids[i] = part == null ? Integer.MAX_VALUE : part.id;
			if (part != null && buffers[i] != null) part.text.getChars(0, lengths[i], buffers[i], 0);
		}
		// The score is a fixed 100 here, not one computed from the audio.
		score[0] = 100;
		return 0;
	}

	public static int InitSyncTrainerEx(int handle, String command, int id, int engine) {
		Recognizer r = get(handle);
		if (r == null) return ERR_ILLEGAL_HANDLE;
		r.trainID = id;
		r.trainSamples = new ArrayList<Short>();
		r.speechStart = -1;
		r.speechEnd = -1;
		return 0;
	}

	/**
	 * Returns 0 when the speech has been followed by enough silence, TIMEOUT_OR_TOO_LONG when the
	 * speech runs too long, NEED_MORE otherwise.
	 */
	public static int AddSyncTrainSample(int handle, short[] samples, int count, short reserved) {
		Recognizer r = get(handle);
		if (r == null || r.trainSamples == null) return ERR_ILLEGAL_HANDLE;
		int offset = r.trainSamples.size();
		long level = 0;
		for (int i = 0; i < count; i++) {
			r.trainSamples.add(samples[i]);
			level += Math.abs(samples[i]);
		}
		if (count > 0 && level / count >= SPEECH_LEVEL) {
			if (r.speechStart < 0) r.speechStart = offset;
			r.speechEnd = offset + count;
		}
		int rate = sampleRate();
		if (r.speechStart >= 0 && (long) (r.speechEnd - r.speechStart) * 1000 / rate > MAX_TRAIN_SPEECH_MS) {
			return TIMEOUT_OR_TOO_LONG;
		}
		if (r.speechStart >= 0 && (long) (r.trainSamples.size() - r.speechEnd) * 1000 / rate >= END_SILENCE_MS) {
			return 0;
		}
		return NEED_MORE;
	}

	/** Gives the speech's first sample and length, and keeps its model under the trained id. */
	public static int CloseSyncTrainer(int handle, int[] startEP, int[] length, int[] reserved1, int[] reserved2) {
		Recognizer r = get(handle);
		if (r == null || r.trainSamples == null || r.speechStart < 0) return NO_RESULT;
		startEP[0] = r.speechStart;
		length[0] = r.speechEnd - r.speechStart;
		int frame = sampleRate() * MODEL_FRAME_MS / 1000;
		int[] model = new int[(length[0] + frame - 1) / frame];
		for (int i = 0; i < length[0]; i++) {
			model[i / frame] += Math.abs(r.trainSamples.get(r.speechStart + i)) / frame;
		}
		r.models.put(r.trainID, model);
		r.trainSamples = null;
		return 0;
	}

	/** modelLength gets the model's size; model, when given, its values. */
	public static int GetSDCommandByID(int handle, int id, char[] command, int[] commandLength, int[] model,
			int[] modelLength, int engine) {
		Recognizer r = get(handle);
		int[] kept = (r == null) ? null : r.models.get(id);
		if (kept == null) return NO_RESULT;
		modelLength[0] = kept.length;
		if (model != null) System.arraycopy(kept, 0, model, 0, Math.min(model.length, kept.length));
		return 0;
	}
}

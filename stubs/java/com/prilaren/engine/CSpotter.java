/*
 * Stand-in for the speech SDK's CSpotter keyword spotter (stubs/). The engine file lists its model
 * files, one per line, relative to its own folder; init fails when any is missing. What the
 * microphone hears is only what a test or run passes to hear(); it is spotted when it is one of
 * the commands given.
 */
package com.prilaren.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CSpotter {
	public static final int ERR_OPEN_FILE = -1011;
	public static final int ERR_LOAD_MODEL = -1006;
	public static final int ERR_ILLEGAL_PARAM = -1002;

	private static final AtomicReference<String> heard = new AtomicReference<String>();
	private static int nextHandle = 1;

	private List<String> commands = null;
	private String result = null;

	/** The device stand-in: the next thing the microphone hears. */
	public static void hear(String utterance) {
		heard.set(utterance);
	}

	public int CSpotterInit(String einFile, int[] err) {
		File ein = new File(einFile);
		try (BufferedReader reader = new BufferedReader(new FileReader(ein))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().length() > 0 && !new File(ein.getParentFile(), line.trim()).isFile()) {
					err[0] = ERR_LOAD_MODEL;
					return 0;
				}
			}
		} catch (IOException e) {
			err[0] = ERR_OPEN_FILE;
			return 0;
		}
		err[0] = 0;
		synchronized (CSpotter.class) {
			return nextHandle++;
		}
	}

	public int CSpotterSetRecogCommand(int handle, String commandList, int count) {
		List<String> list = Arrays.asList(commandList.split("\0"));
		if (handle == 0 || list.size() != count) {
			return ERR_ILLEGAL_PARAM;
		}
		commands = list;
		return 0;
	}

	public int CSpotterRecogStart(int handle) {
		return (handle == 0 || commands == null) ? ERR_ILLEGAL_PARAM : 0;
	}

	/** Returns 0 when the samples held one of the commands, 1 while nothing was spotted. */
	public int CSpotterAddSample(int handle, short[] samples, int count) {
		String utterance = heard.getAndSet(null);
		if (utterance != null && commands != null && commands.contains(utterance)) {
			result = utterance;
			return 0;
		}
		return 1;
	}

	/** Copies the spotted command into buf when given; returns its length, 0 when there is none. */
	public int CSpotterGetResult(int handle, char[] buf) {
		if (result == null) {
			return 0;
		}
		if (buf != null) {
			result.getChars(0, Math.min(buf.length, result.length()), buf, 0);
		}
		return result.length();
	}

	public int CSpotterRelease(int handle) {
		commands = null;
		return 0;
	}
}

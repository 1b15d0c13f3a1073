/* Stand-in for the speech SDK's Lexicon (stubs/): hands out lexicon manager handles. */
package com.prilaren.engine;

public class Lexicon {
	private static int nextHandle = 1;

	public static synchronized int Create() {
		return nextHandle++;
	}

	public static void Destroy(int lexMgr) {
	}
}

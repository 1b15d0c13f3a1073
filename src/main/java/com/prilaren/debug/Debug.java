/*
 * Wraps android.util.Log so that each priority (debug, error, verbose, info, warn) can be muted
 * through its own private static flag. A muted call skips Log and returns 0. Otherwise Log's own
 * return value is passed back. getStackTraceString, isLoggable and println forward with no flag
 * check.
 */
package com.prilaren.debug;

import android.util.Log;

public class Debug 
{
	/**
	 * All five flags start true, so every level is logged until one is set to false.
	 */
	private static boolean		mbDebugDEBUG = true;
	private static boolean		mbDebugERROR = true;
	private static boolean		mbDebugVERBOSE = true;
	private static boolean		mbDebugINFO = true;
	private static boolean		mbDebugWARN = true;
	
	public static int d(String tag, String msg, Throwable tr){
		// Gated by the DEBUG flag; the overload without a Throwable below is gated the same way.
		if(mbDebugDEBUG)
			return Log.d(tag, msg, tr);
		else
			return 0;
	}
	
	public static int d(String tag, String msg){
		if(mbDebugDEBUG)
			return Log.d(tag, msg);
		else
			return 0;
	}
	
	public static int e(String tag, String msg){
		if(mbDebugERROR)
			return Log.e(tag, msg);
		else
			return 0;
	}
	
	public static int e(String tag, String msg, Throwable tr){
		if(mbDebugERROR)
			return Log.e(tag, msg, tr);
		else
			return 0;
	}
	
	public static String getStackTraceString(Throwable tr){
	    return Log.getStackTraceString(tr);
	}
	
	public static int i(String tag, String msg, Throwable tr){
		if(mbDebugINFO)
			return Log.i(tag, msg, tr);
		else
			return 0;
	}
	
	public static int i(String tag, String msg){
		if(mbDebugINFO)
			return Log.i(tag, msg);
		else
			return 0;
	}
	
	public static boolean isLoggable(String tag, int level){
		return Log.isLoggable(tag, level);
	}
	
	/**
	 * Not gated: a message at any priority is written even when that level's flag is false.
	 */
	public static int println(int priority, String tag, String msg){
	    return Log.println(priority, tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr){
		if(mbDebugVERBOSE)
			return Log.v(tag, msg, tr);
		else
			return 0;
	}
	
	public static int v(String tag, String msg){
		if(mbDebugVERBOSE)
			return Log.v(tag, msg);
		else
			return 0;
	}
	
	public static int w(String tag, String msg){
		if(mbDebugWARN)
			return Log.w(tag, msg);
		else
			return 0;
	}
	
	/**
	 * Logs only the Throwable under a tag and is still muted by the WARN flag.
	 */
	public static int w(String tag, Throwable tr){
		if(mbDebugWARN)
			return Log.w(tag, tr);
		else
			return 0;
	}
	
	public static int w(String tag, String msg, Throwable tr){
		if(mbDebugWARN)
			return Log.w(tag, msg, tr);
		else
			return 0;
	}
}

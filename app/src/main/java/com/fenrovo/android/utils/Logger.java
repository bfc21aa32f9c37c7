/*
 * Static wrapper over android.util.Log that writes every message under one tag, gated by a
 * process-wide level and optionally prefixed. A call is written only when the current level is at
 * least the call's own level, so a higher level lets more through.
 */
package com.fenrovo.android.utils;

import android.util.Log;

public class Logger {
	private final static String TAG = "ilako";
	/**
	 * Starts at VERBOSE, so everything is logged until setLevel lowers it; DISABLED (0) blocks
	 * even errors.
	 */
	private static int mLevel = 5;
	public static final int DISABLED = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOSE = 5;
	
	public static void setLevel(int level) {
		Logger.mLevel = level;
	}
	
	public static int getLevel() {
		return mLevel;
	}
	
	public static void v(String msg) {
		v(null, msg);
	}
	
	public static void d(String msg) {
		d(null, msg);
	}
	
	public static void i(String msg) {
		i(null, msg);
	}
	
	public static void w(String msg) {
		w(null, msg);
	}
	
	public static void e(String msg) {
		e(null, msg);
	}
	
	public static void v(String prefix, String msg) {
		if(mLevel >= VERBOSE)
			 Log.v(TAG, addPrefix(prefix, msg));
	}
	
	public static void d(String prefix, String msg) {
		if(mLevel >= DEBUG)
			 Log.d(TAG, addPrefix(prefix, msg));
	}
	
	public static void i(String prefix, String msg) {
		if(mLevel >= INFO)
			 Log.i(TAG, addPrefix(prefix, msg));
	}
	
	public static void w(String prefix, String msg) {
		if(mLevel >= WARNING)
			 Log.w(TAG, addPrefix(prefix, msg));
	}
	
	public static void e(String prefix, String msg) {
		if(mLevel >= ERROR)
			 Log.e(TAG, addPrefix(prefix, msg));
	}
	
	private static String addPrefix(String prefix, String msg) {
		// A null or empty prefix leaves msg as it is, while prefix "net" turns "hi" into "[net]
		// hi".
		if(prefix == null || prefix.length() <=0)
			return msg;
		return "[" + prefix + "] " + msg;
	}
	
	
}

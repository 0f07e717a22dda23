package com.obvizo.v2.utils;

import android.util.Log;

/**
 * The app's logger over android.util.Log. A null tag or message is logged as "null" instead of
 * making Log throw.
 */
public class GBLog {

	private static final String DEFAULT_TAG = "GB";

	/** android.util.Log drops longer messages, so bigString splits them. */
	private static final int CHUNK_SIZE = 4000;

	public static void v(String tag, String msg) {
		Log.v(tag(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag(tag), String.valueOf(msg), tr);
	}

	/** A message that must be seen (missing keys, configuration problems): logged as a warning. */
	public static void important(String tag, String msg) {
		Log.w(tag(tag), "!!! " + msg);
	}

	/** Logs a long text (e.g. a generated HTML page) at debug level in chunks. */
	public static void bigString(String tag, StringBuilder text) {
		if (text == null) {
			d(tag, null);
			return;
		}
		for (int start = 0; start < text.length(); start += CHUNK_SIZE) {
			d(tag, text.substring(start, Math.min(text.length(), start + CHUNK_SIZE)));
		}
	}

	private static String tag(String tag) {
		return tag != null ? tag : DEFAULT_TAG;
	}
}

/*
 * Stand-in for the speech SDK's logger, which can't be had here: it writes to Android's log.
 */
package com.qihoo.speechrecognition;

import android.util.Log;

class Logger {

	static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	static void info(String tag, String message) {
		Log.i(tag, message);
	}

	static void error(String tag, String message) {
		Log.e(tag, message);
	}

	static void verbose(String tag, String message) {
		Log.v(tag, message);
	}
}

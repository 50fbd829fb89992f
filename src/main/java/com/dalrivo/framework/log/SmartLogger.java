package com.dalrivo.framework.log;

import android.os.Environment;
import android.util.Log;

import com.dalrivo.framework.SmartKey;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes to logcat under the class's tag and, while the file log switch is on, appends the same
 * text to a daily file in {@link #getLogDirectory()}.
 */
public class SmartLogger {

	private final String tag;

	SmartLogger(String tag) {
		this.tag = tag;
	}

	/**
	 * The folder the file log is written to, &lt;external storage&gt;/.myLog/.kika.
	 */
	public static File getLogDirectory() {
		return new File(new File(Environment.getExternalStorageDirectory(), ".myLog"), ".kika");
	}

	public void logLine(String message) {
		write(Log.INFO, message + "\n");
	}

	public void logMessage(String message) {
		write(Log.INFO, message);
	}

	public void logFormat(String format, Object... args) {
		write(Log.INFO, String.format(format, args));
	}

	public void debug(String format, Object... args) {
		write(Log.DEBUG, String.format(format, args));
	}

	public void logThrowable(Throwable t) {
		write(Log.ERROR, stackTrace(t));
	}

	public void logThrowableLine(Throwable t) {
		write(Log.ERROR, stackTrace(t) + "\n");
	}

	private static String stackTrace(Throwable t) {
		StringWriter text = new StringWriter();
		t.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	private void write(int priority, String text) {
		Log.println(priority, tag, text);
		if (SmartKey.getInstance() == null || !SmartKey.isFileLogOn()) {
			return;
		}
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
		synchronized (SmartLogger.class) {
			try {
				FileWriter writer = new FileWriter(new File(getLogDirectory(), day + ".log"), true);
				try {
					writer.write(time + " " + tag + ": " + text);
				} finally {
					writer.close();
				}
			} catch (IOException e) {
				Log.w(tag, "File log not written: " + e);
			}
		}
	}
}

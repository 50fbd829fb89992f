/*
 * Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): events and page
 * visits are written to logcat only, and as no online-config server answers, no online
 * parameter is ever received.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.d(TAG, "event " + eventId + " " + attributes);
	}

	/** No online-config server can be reached, so nothing is fetched. */
	public static void updateOnlineConfig(Context context) {
	}

	/** The listener would be told of received parameters; none are ever received. */
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
	}

	/** Returns the online parameter, or "" as none has been received. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}

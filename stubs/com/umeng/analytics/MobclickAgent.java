/*
 * Stand-in for the Umeng analytics SDK (an analytics service, not rebuilt): events and page
 * visits are written to logcat only. The online parameters are fetched from the replacement web
 * server in stubs/ (host umeng.example) and kept until the next fetch.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final String CONFIG_URL = "http://umeng.example/online_config?package=";
	private static final String PREFS = "umeng_online_config";

	private static UmengOnlineConfigureListener onlineConfigureListener;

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

	/** Fetches the online parameters in the background, keeps them and tells the listener. */
	public static void updateOnlineConfig(Context context) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(CONFIG_URL + app.getPackageName()).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					InputStream in = connection.getInputStream();
					final JSONObject params = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					in.close();
					SharedPreferences.Editor editor = app.getSharedPreferences(PREFS, 0).edit().clear();
					for (Iterator<String> keys = params.keys(); keys.hasNext();) {
						String key = keys.next();
						editor.putString(key, params.get(key).toString());
					}
					editor.commit();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (onlineConfigureListener != null) {
								onlineConfigureListener.onDataReceived(params);
							}
						}
					});
				} catch (Exception e) {
					Log.d(TAG, "no online parameters: " + e);
				}
			}
		}).start();
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		onlineConfigureListener = listener;
	}

	/** Returns the online parameter kept from the last fetch, or "" when there is none. */
	public static String getConfigParams(Context context, String key) {
		return key == null ? "" : context.getSharedPreferences(PREFS, 0).getString(key, "");
	}
}

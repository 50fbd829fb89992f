/*
 * Stand-in for the Umeng update SDK (an update service, not rebuilt): no update server can be
 * reached, so a check reports "no Wi-Fi" when the device is not on Wi-Fi and "time out" otherwise.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		int code = wifi != null && wifi.isConnected() ? 3 : 2;
		if (updateListener != null) {
			updateListener.onUpdateReturned(code, null);
		}
	}

	/** Never reached: no update is ever found. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}

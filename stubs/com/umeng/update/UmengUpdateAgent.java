/*
 * Stand-in for the Umeng update SDK (an update service, not rebuilt): a check asks the
 * replacement web server in stubs/ (host umeng.example) for the newest version of the app and
 * compares it with the installed version code. It reports 0 (newer version), 1 (no update),
 * 2 (no Wi-Fi) or 3 (no answer, "time out") to the listener on the main thread.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalrivo.umeng.sdk.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class UmengUpdateAgent {

	private static final String UPDATE_URL = "http://umeng.example/update";

	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void forceUpdate(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi == null || !wifi.isConnected()) {
			report(2, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String packageName = context.getPackageName();
					int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
					HttpURLConnection connection = (HttpURLConnection) new URL(UPDATE_URL + "?package=" + packageName
							+ "&version_code=" + versionCode).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					InputStream in = connection.getInputStream();
					JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					in.close();
					if (answer.optBoolean("update")) {
						report(0, new UpdateResponse(answer.optString("version_name"), answer.optString("url")));
					} else {
						report(1, null);
					}
				} catch (Exception e) {
					report(3, null);
				}
			}
		}).start();
	}

	private static void report(final int code, final UpdateResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(code, response);
				}
			}
		});
	}

	/** Offers the newer version; its button opens the version's download address. */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.UMUpdateTitle)
				.setMessage(context.getString(R.string.UMUpdateContent, response.versionName))
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.UMUpdateNow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.url)));
					}
				}).show();
	}
}

package com.belmelia.plugin.fakecall;

import android.content.Context;
import android.content.Intent;

import com.belmelia.plugin.record.RecordUtil;
import com.dalrivo.framework.SystemServices;

/**
 * The lock screen's state, and the broadcasts and status-bar call that the fake call's screens
 * and service share.
 */
public class KeyguardHelper {

	public static boolean isScreenLocked(Context context) {
		return SystemServices.getKeyguardManager(context).isKeyguardLocked();
	}

	public static boolean isKeyguardSecured(Context context) {
		return SystemServices.getKeyguardManager(context).isKeyguardSecure();
	}

	public static void sendBroadcastAction(String action, Context context) {
		context.sendBroadcast(new Intent(action));
	}

	public static void collapseStatusBar(Context context) {
		RecordUtil.collapseStatusBar(context);
	}
}

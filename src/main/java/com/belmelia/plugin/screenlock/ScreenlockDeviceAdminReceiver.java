package com.belmelia.plugin.screenlock;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrivo.framework.plugin.PluginDeviceAdminReceiver;

/**
 * Hears, while the screen-lock screens ask for it, that the app's device administrator was
 * activated, and says so.
 */
public class ScreenlockDeviceAdminReceiver extends PluginDeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		Toast.makeText(context, R.string.action_screenlock_activated_success, Toast.LENGTH_SHORT).show();
	}
}

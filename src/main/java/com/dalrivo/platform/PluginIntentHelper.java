/*
 * Static helpers that build intents carrying a plugin id under the plugin_id extra. Three of them
 * send broadcasts (install, uninstall and install cancel) that setPackage limits to this app's own
 * package. One starts PluginInfoActivity explicitly, and one starts an implicit ALERT activity
 * that also names PluginDependencyFragment as the fragment to show.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

public class PluginIntentHelper {
	private PluginIntentHelper() {
		// does nothing
	}
	
	public static void sendInstallBroadcast(Activity activity, String pluginId) {
		Intent intent = new Intent("com.dalrivo.intent.action.INSTALL_PLUGIN");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("plugin_id", pluginId);
		
		activity.sendBroadcast(intent);
	}
	
	public static void openPluginInfo(Context context, String pluginId) {
		Intent intent = new Intent(context, PluginInfoActivity.class);
		intent.putExtra("plugin_id", pluginId);
		
		context.startActivity(intent);
	}
	
	public static void sendUninstallBroadcast(Activity activity, String pluginId) {
		Intent intent = new Intent("com.dalrivo.intent.action.UNINSTALL_PLUGIN");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("plugin_id", pluginId);
		
		activity.sendBroadcast(intent);
	}

	public static void showPluginDependencyAlert(Context context, String pluginId) {
		Intent intent = new Intent("com.dalrivo.intent.action.ALERT");
		intent.setPackage(context.getPackageName());
		// The fragment class goes in as a Serializable extra; PluginDependencyFragment later reads
		// plugin_id back from the hosting activity's intent.
		intent.putExtra("fragment", PluginDependencyFragment.class);
		intent.putExtra("plugin_id", pluginId);
		
		context.startActivity(intent);
	}

	public static void sendInstallCancelBroadcast(Activity activity, String pluginId) {
		// Unlike the other senders, this one logs and returns without sending anything when either
		// argument is null.
		if(activity == null || pluginId == null){
			Logger logger = LoggerFactory.getLogger(PluginIntentHelper.class);
			logger.error("activity or pluginId is null");
			return;
		}
		Intent intent = new Intent("com.dalrivo.intent.action.ACTION_PLUGIN_INSTALL_CANCEL");
		intent.setPackage(activity.getPackageName());
		intent.putExtra("plugin_id", pluginId);
		activity.sendBroadcast(intent);
	}
}

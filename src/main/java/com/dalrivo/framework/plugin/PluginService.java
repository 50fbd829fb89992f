package com.dalrivo.framework.plugin;

import android.app.Service;
import android.content.Intent;

import com.dalrivo.framework.app.PoolableActivity;

/**
 * A plugin's service: {@link PluginServiceManager} knows it while it runs, and the plugin screens
 * it starts open in a pool activity.
 */
public abstract class PluginService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		PluginServiceManager.register(this);
	}

	@Override
	public void onDestroy() {
		PluginServiceManager.unregister(this);
		super.onDestroy();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(PoolableActivity.redirect(this, intent));
	}
}

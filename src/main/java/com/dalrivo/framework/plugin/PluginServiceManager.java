package com.dalrivo.framework.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the running plugin services. Bound, it tells whether a plugin service runs;
 * started with the "original" Intent of a plugin service and "command" 32, it stops that service.
 */
public class PluginServiceManager extends Service {

	private static final int COMMAND_STOP = 32;

	private static final Map<ComponentName, PluginService> services = new HashMap<ComponentName, PluginService>();

	static void register(PluginService service) {
		synchronized (services) {
			services.put(new ComponentName(service, service.getClass()), service);
		}
	}

	static void unregister(PluginService service) {
		synchronized (services) {
			services.remove(new ComponentName(service, service.getClass()));
		}
	}

	/**
	 * The running plugin service with this name, or null.
	 */
	public PluginService getService(ComponentName name) {
		synchronized (services) {
			return services.get(name);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new PluginBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent original = intent == null ? null : (Intent) intent.getParcelableExtra("original");
		if (original != null && intent.getIntExtra("command", 0) == COMMAND_STOP) {
			stopService(original);
		}
		return START_NOT_STICKY;
	}
}

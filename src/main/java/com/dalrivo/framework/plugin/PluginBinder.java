package com.dalrivo.framework.plugin;

import android.app.Service;
import android.os.Binder;

/**
 * Gives the bound service to its clients in this process.
 */
public class PluginBinder extends Binder {

	private final Service service;

	public PluginBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}

package com.dalrivo.framework.plugin;

/**
 * A plugin action and its priority. Priorities from 0 to Integer.MAX_VALUE mark built-in plugins,
 * higher ones plugins that depend on another app and are installed on request.
 */
public class PluginInfo {

	private final String id;
	private final long priority;

	PluginInfo(String id, long priority) {
		this.id = id;
		this.priority = priority;
	}

	/**
	 * The action's class name.
	 */
	public String getId() {
		return id;
	}

	public long getPriority() {
		return priority;
	}
}

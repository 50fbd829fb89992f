package com.dalrivo.framework;

import com.dalrivo.framework.recognition.MediaButtonMonitor;

/**
 * The framework's long-running threads.
 */
public final class ThreadProvider {

	private ThreadProvider() {
	}

	/**
	 * The thread that keeps the media button routed to this app while the switch is on.
	 */
	public static Thread getMonitor() {
		return MediaButtonMonitor.getInstance();
	}
}

package com.dalrivo.framework.log;

/**
 * Hands out one {@link SmartLogger} per class, tagged with the class's simple name.
 */
public final class LoggerFactory2 {

	private LoggerFactory2() {
	}

	public static SmartLogger getLogger(Class<?> clazz) {
		return new SmartLogger(clazz.getSimpleName());
	}
}

package com.dalrivo.framework.recognition;

/**
 * The kind of result a gesture strategy collects: one gesture, or a chain of them.
 */
public enum GestureCategory {
	SINGLE, MULTIPLE
}

/*
 * Callbacks a session fires to its listeners from start and destroy.
 */
package com.dalrivo.framework.input;

public interface SessionListener {
	public void onStart(Session session);

	public void onDestroy(Session session);
}

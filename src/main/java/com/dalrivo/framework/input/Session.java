/*
 * Contract for a gesture action's session: flags, listeners, allowed packages and classes,
 * context, gesture, and the start and destroy lifecycle.
 */
package com.dalrivo.framework.input;

import android.content.Context;

import com.dalrivo.framework.recognition.Gesture;

public interface Session {
	public void addFlags(int flags);

	public boolean hasFlag(int flag);

	public void addListener(SessionListener listener);

	public void addPackages(String... packages);

	public String[] getActivityClasses();

	public String[] getPackageNames();

	public Context getContext();

	public Gesture getGesture();

	public void start();

	public void destroy();
}

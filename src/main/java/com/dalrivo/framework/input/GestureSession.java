/*
 * Per-gesture session state backed by the SmartKey context: it holds flags, listeners, and sets of
 * activity classes and package names that are later handed to the keyguard watcher as ignored
 * entries. The sets start from the AllowedActivities and AllowedPackages annotations on the
 * SmartKey class. They grow through addPackages and through startActivity, which records the
 * package of each explicit target. start and destroy each notify listeners at most once; destroy
 * also clears the listeners and both sets.
 */
package com.dalrivo.framework.input;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.annotation.AllowedActivities;
import com.dalrivo.framework.annotation.AllowedPackages;
import com.dalrivo.framework.recognition.Gesture;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

class GestureSession extends ContextWrapper implements Session {
	private final String sessionId;
	private final Gesture gesture;
	/**
	 * Listeners in registration order, notified by start and destroy.
	 */
	private final Vector<SessionListener> listeners = new Vector<SessionListener>();
	private final Set<String> activityClasses = new HashSet<String>();
	private final Set<String> packageNames = new HashSet<String>();
	private int flags;
	private volatile boolean started;
	private volatile boolean destroyed;
	/**
	 * Fixed at 5000 ms; SessionHandle uses it as the wake-lock timeout.
	 */
	private long timeout;
	private ComponentName lastComponent;

	@SuppressWarnings("unchecked")
	public GestureSession(String sessionId, Gesture gesture) {
		// Wraps SmartKey so that actions calling startActivity through getContext pass through the
		// override below.
		super(SmartKey.getInstance());
		this.sessionId = sessionId;
		this.gesture = gesture;
		this.timeout = 5000L;

		SmartKey context = SmartKey.getInstance();
		Class<?> type = context.getClass();

		// Annotations are read from the runtime class of the SmartKey instance.
		AllowedActivities allowedActivities = type.getAnnotation(AllowedActivities.class);
		if (allowedActivities != null) {
			synchronized (activityClasses) {
				for (Class<?> i : allowedActivities.activities()) {
					activityClasses.add(i.getName());
				}
			}
		}

		AllowedPackages allowedPackages = type.getAnnotation(AllowedPackages.class);
		if (allowedPackages != null) {
			synchronized (packageNames) {
				for (String i : allowedPackages.packages()) {
					packageNames.add(i);
				}
			}
		}
	}

	@Override
	public void destroy() {
		// Repeated calls return at once, so listeners are notified only on the first destroy.
		if (destroyed)
			return;

		destroyed = true;
		for (SessionListener i : listeners) {
			i.onDestroy(this);
		}
		listeners.clear();
		activityClasses.clear();
		packageNames.clear();
	}

	@Override
	public void addFlags(int flags) {
		// Flags accumulate by bitwise OR and are never removed; adding 1 and then 4 gives 5, for
		// which hasFlag(1) and hasFlag(4) are both true.
		this.flags |= flags;
	}

	@Override
	public void addListener(SessionListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void addPackages(String... packages) {
		synchronized (packageNames) {
			for (String i : packages) {
				this.packageNames.add(i);
			}
		}
	}

	@Override
	public boolean hasFlag(int flag) {
		return (this.flags & flag) != 0 ? true : false;
	}

	@Override
	public String[] getActivityClasses() {
		// Returns a new array, so later changes to the set do not show up in it.
		return activityClasses.toArray(new String[activityClasses.size()]);
	}

	@Override
	public String[] getPackageNames() {
		return packageNames.toArray(new String[packageNames.size()]);
	}

	@Override
	public Context getContext() {
		// Returns the session itself, a context wrapper over SmartKey.
		return this;
	}

	@Override
	public Gesture getGesture() {
		return gesture;
	}

	@Override
	public void start() {
		// A second call returns without notifying listeners again.
		if (isStarted())
			return;

		started = true;
		for (SessionListener i : listeners) {
			i.onStart(this);
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean isStarted() {
		return started;
	}

	@Override
	public void startActivity(Intent intent) {
		// Only intents with an explicit component add a package; implicit intents are started
		// without recording anything.
		ComponentName component = intent.getComponent();
		if (component != null) {
			if (lastComponent != null) {
				lastComponent = component;
			}
			synchronized (packageNames) {
				packageNames.add(component.getPackageName());
			}
		}

		super.startActivity(intent);
	}

}

/*
 * Temporarily disables the keyguard while a session with flag 1 is active, and re-enables it once
 * the user leaves the allowed screens. run polls every 100 ms on the given handler: it first
 * disables the keyguard if the device was locked when the watcher was built. With a secure
 * keyguard it keeps polling while the top activity is unchanged, or while it belongs to an ignored
 * package and is not an ignored class; otherwise it restores. With a non-secure keyguard it keeps
 * polling only while the screen is on. restoreKeyguard cancels polling, re-enables the keyguard
 * and destroys sessions with flag 1.
 */
package com.dalrivo.framework.input;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KeyguardWatcher implements Runnable {
	private final Handler handler;
	private final Context context;
	private final Set<String> ignoredClasses = new HashSet<String>();
	private final Set<String> ignoredPackages = new HashSet<String>();
	private final KeyguardLock keyguardLock;
	private final ActivityManager activityManager;
	private final PowerManager powerManager;
	private final SessionManager sessionManager;
	/**
	 * Captured once at construction, so a watcher made while the device was unlocked never
	 * disables the keyguard.
	 */
	private final boolean keyguardLocked;
	/**
	 * Read and written under keyguardLock's monitor together with the disable and re-enable calls,
	 * so those calls pair up.
	 */
	private boolean keyguardDisabled;
	/**
	 * Top activity recorded by disableKeyguard; run keeps polling while it stays on top.
	 */
	private ComponentName lastTopActivity;

	public KeyguardWatcher(SessionManager sessionManager, Handler handler) {
		this.sessionManager = sessionManager;
		this.handler = handler;
		context = SmartKey.getInstance();
		keyguardLock = createKeyguardLock(context);
		keyguardLocked = isLocked(context);
		powerManager = SystemServices.getPowerManager(context);
		activityManager = SystemServices.getActivityManager(context);
	}

	/**
	 * Calls isKeyguardLocked reflectively; any failure, such as the method being absent, reads as
	 * unlocked.
	 */
	public static boolean isLocked(Context context) {
		KeyguardManager manager = SystemServices.getKeyguardManager(context);
		try {
			Method method = manager.getClass().getDeclaredMethod("isKeyguardLocked");
			return (Boolean) method.invoke(manager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same reflective pattern for isKeyguardSecure; a failure reads as not secure, which sends run
	 * down the screen-on branch.
	 */
	public static boolean isSecure(Context context) {
		KeyguardManager manager = SystemServices.getKeyguardManager(context);
		try {
			Method method = manager.getClass().getDeclaredMethod("isKeyguardSecure");
			return (Boolean) method.invoke(manager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The lock tag is the current time in milliseconds, so watchers created in different
	 * milliseconds get different tags.
	 */
	private static KeyguardLock createKeyguardLock(Context context) {
		long timestamp = System.currentTimeMillis();
		return SystemServices.getKeyguardManager(context).newKeyguardLock(String.valueOf(timestamp));
	}

	public void disableKeyguard() {
		// getRunningTasks(1) returns at most the front task; an empty list leaves lastTopActivity
		// null.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		lastTopActivity = tasks.isEmpty() ? null : tasks.get(0).topActivity;

		synchronized (keyguardLock) {
			if (keyguardLocked && !keyguardDisabled) {
				keyguardLock.disableKeyguard();
				keyguardDisabled = true;
			}
		}
	}

	public void addIgnoredPackages(String... packages) {
		synchronized (ignoredPackages) {
			for (String i : packages) {
				ignoredPackages.add(i);
			}
		}
	}

	boolean isIgnoredClass(ComponentName componentName) {
		return ignoredClasses.contains(componentName.getClassName());
	}

	public void restoreKeyguard() {
		// Removing pending callbacks first keeps a queued run from disabling the keyguard again.
		handler.removeCallbacks(this);

		synchronized (keyguardLock) {
			if (keyguardDisabled) {
				keyguardLock.reenableKeyguard();
				keyguardDisabled = false;
			}
		}

		// SessionHandle.destroy removes these sessions later, on the manager thread.
		for (Session session : sessionManager.getSessions()) {
			if (session.hasFlag(1)) {
				session.destroy();
			}
		}
	}

	public void addIgnoredClasses(String... classes) {
		synchronized (ignoredClasses) {
			for (String i : classes) {
				ignoredClasses.add(i);
			}
		}
	}

	boolean isIgnoredPackage(ComponentName componentName) {
		return ignoredPackages.contains(componentName.getPackageName());
	}

	@Override
	public void run() {
		if (keyguardLocked && !keyguardDisabled) {
			for (Session session : sessionManager.getSessions()) {
				if (session.hasFlag(1)) {
					disableKeyguard();
					break;
				}
			}
		}

		if (isSecure(context)) {
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			ComponentName topActivity = tasks.isEmpty() ? null : tasks.get(0).topActivity;
			// With ignored package P and ignored class C, a new top activity P/X keeps polling,
			// while P/C, Q/Y or no top activity restores the keyguard.
			if (lastTopActivity != null && lastTopActivity.equals(topActivity)) {
				// user stay
				handler.postDelayed(this, 100L);
			} else if (topActivity == null || isIgnoredClass(topActivity) || !isIgnoredPackage(topActivity)) {
				// restore keyguard
				restoreKeyguard();
			} else {
				// continue keeping top page
				handler.postDelayed(this, 100L);
			}
		} else {
			// Without a secure keyguard, polling stops once the screen is off; screen-off
			// restoration comes through SessionManager's message 4.
			if (powerManager.isScreenOn()) {
				handler.postDelayed(this, 100L);
			}
		}
	}

}

/*
 * Singleton that creates numbered sessions, tracks the started ones, and runs keyguard and screen
 * handling on its own HandlerThread. Each session is a SessionHandle wrapping a GestureSession.
 * start registers the session and acts on its flags: 2 acquires a wake lock if the screen is off,
 * 1 queues message 3 to create or extend a KeyguardWatcher, and 4 collapses the status bar. On
 * screen off, sessions with flag 2 are destroyed and message 4 restores the keyguard and drops the
 * watcher; destroy removes a session and releases its wake lock on the manager thread.
 */
package com.dalrivo.framework.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.Gesture;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SessionManager implements Callback {
	private final SmartLogger logger = LoggerFactory2.getLogger(SessionManager.class);
	/**
	 * Process-wide counter; the first session id is "1", and each createSession increments it.
	 */
	private static final AtomicLong sessionCounter = new AtomicLong(0L);
	/**
	 * Built during class initialization, so the first use of the class starts the thread and
	 * registers the screen-off receiver on SmartKey.
	 */
	private static final SessionManager instance = new SessionManager();
	private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver();
	private final Handler handler;
	/**
	 * Read and written only in handleMessage, which runs on the manager thread, so it holds the
	 * one watcher for that thread.
	 */
	private final ThreadLocal<KeyguardWatcher> keyguardWatchers = new ThreadLocal<KeyguardWatcher>();
	/**
	 * Started sessions, guarded by their own monitor; getSessions copies them for iteration.
	 */
	private final List<Session> sessions = new ArrayList<Session>();
	private final HandlerThread thread;

	private SessionManager() {
		thread = new HandlerThread("SessionManager");
		thread.setDaemon(true);
		thread.start();
		// This handler delivers its messages to handleMessage below.
		handler = new Handler(thread.getLooper(), this);

		SmartKey context = SmartKey.getInstance();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenOffReceiver, filter);
	}

	public static SessionManager getInstance() {
		return instance;
	}

	static final class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SessionManager sessionManager = SessionManager.getInstance();
			// Iterates a copy, so the asynchronous removal done by destroy does not disturb the
			// loop.
			for (Session s : sessionManager.getSessions()) {
				if (s.hasFlag(2)) {
					s.destroy();
				}
			}
			// Queued after the destroy runnables on the same handler, so those sessions are
			// removed before message 4 restores the keyguard.
			sessionManager.handler.sendEmptyMessage(4);
		}

	}

	static class SessionHandle implements Session {
		private final GestureSession session;
		private final PowerManager powerManager;
		private final WakeLock wakeLock;

		public SessionHandle(SessionManager sessionManager, GestureSession session) {
			this.session = session;
			powerManager = SystemServices.getPowerManager(session);
			// Full wake lock that turns the screen on when acquired and keeps it on briefly after
			// release; tagged with the session id.
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getSessionId());
		}

		public void destroy() {
			final String id = getSessionId();
			final SessionManager manager = SessionManager.getInstance();
			// Runs on the manager thread, so removal, wake-lock release and the inner destroy stay
			// ordered with the watcher's work.
			manager.handler.post(new Runnable() {
				@Override
				public void run() {
					manager.logger.logFormat("Destroying session[%s]\n", id);
					synchronized (manager.sessions) {
						manager.sessions.remove(SessionHandle.this);
					}

					if (wakeLock.isHeld()) {
						wakeLock.release();
					}

					session.destroy();
					manager.logger.logFormat("Session queue : %d\n", manager.sessions.size());
				}
			});

		}

		@Override
		public void addFlags(int flags) {
			this.session.addFlags(flags);
		}

		@Override
		public void addListener(SessionListener listener) {
			this.session.addListener(listener);
		}

		@Override
		public void addPackages(String... packages) {
			this.session.addPackages(packages);
		}

		@Override
		public boolean hasFlag(int flag) {
			return this.session.hasFlag(flag);
		}

		@Override
		public String[] getActivityClasses() {
			return this.session.getActivityClasses();
		}

		@Override
		public String[] getPackageNames() {
			return session.getPackageNames();
		}

		@Override
		public Context getContext() {
			return session.getContext();
		}
		
		@Override
		public Gesture getGesture() {
			return session.getGesture();
		}

		@Override
		public void start() {
			// Adding to sessions before the flags are handled lets KeyguardWatcher and
			// ScreenOffReceiver find this session through getSessions.
			final String id = getSessionId();
			final SessionManager manager = SessionManager.getInstance();
			manager.logger.logFormat("Starting sessionn[%s]\n", id);

			synchronized (manager.sessions) {
				manager.sessions.add(this);
			}

			session.start();

			if (hasFlag(2)) {
				if (!powerManager.isScreenOn()) {
					// The wake lock releases itself after the session timeout of 5000 ms.
					wakeLock.acquire(getTimeout());
				}
			}

			if (hasFlag(1)) {
				// The watcher is created or updated on the manager thread with this session's
				// allowed classes and packages.
				Message msg = manager.handler.obtainMessage();
				msg.obj = this;
				msg.what = 3;
				manager.handler.sendMessage(msg);
			}

			if (hasFlag(4)) {
				SessionManager.collapseStatusBar(getContext());
			}

			manager.logger.logFormat("Session queue : %d\n", manager.sessions.size());
		}

		public String getSessionId() {
			return session.getSessionId();
		}

		public long getTimeout() {
			return session.getTimeout();
		}

	}

	/**
	 * Calls the status bar service's collapse on API 16 and below or collapsePanels on later
	 * versions, by reflection; any failure is ignored.
	 */
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarManager = SystemServices.getStatusBarManager(context);
			Class<?> type = statusBarManager.getClass();
			if (VERSION.SDK_INT <= VERSION_CODES.JELLY_BEAN) {
				Method method = type.getMethod("collapse");
				method.invoke(statusBarManager);
			} else {
				Method method = type.getMethod("collapsePanels");
				method.invoke(statusBarManager);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public Session createSession(Gesture gesture) {
		// The third call yields id "3"; the session is not tracked until its start is called.
		String sessionId = String.valueOf(SessionManager.sessionCounter.incrementAndGet());
		GestureSession gestureSession = new GestureSession(sessionId, gesture);
		logger.logFormat("New session [%s]\n", sessionId);
		return new SessionHandle(this, gestureSession);
	}

	public Session[] getSessions() {
		synchronized (sessions) {
			return sessions.toArray(new Session[sessions.size()]);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 4: {
			// Restoring and removing the watcher means the next flag-1 session builds a fresh one
			// that reads the lock state again.
			KeyguardWatcher watcher = keyguardWatchers.get();
			if (watcher != null) {
				watcher.restoreKeyguard();
				keyguardWatchers.remove();
			}
			return true;
		}
		case 1:
		// Messages 1 and 2 are accepted and do nothing.
		case 2: {
			return true;
		}
		case 3: {
			// Reusing the existing watcher lets ignored entries from several sessions accumulate
			// in its sets.
			KeyguardWatcher watcher = keyguardWatchers.get();
			if (watcher == null) {
				watcher = new KeyguardWatcher(this, handler);
				keyguardWatchers.set(watcher);
			}

			Session session = (Session) msg.obj;

			watcher.addIgnoredClasses(session.getActivityClasses());
			watcher.addIgnoredPackages(session.getPackageNames());

			// The first check runs after 100 ms, and run then reschedules itself.
			handler.postDelayed(watcher, 100L);
			return true;
		}
		default:
			return false;
		}
	}
}

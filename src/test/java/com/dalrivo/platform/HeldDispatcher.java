package com.dalrivo.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.input.GestureDispatcher;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.recognition.Gesture;

import java.lang.reflect.Method;

import org.robolectric.util.ReflectionHelpers;

/**
 * Holds the gesture dispatcher's thread, so that the message a job hands it can be read before the
 * licence check drops it, and runs that message's steps as the dispatcher does past the check.
 */
final class HeldDispatcher {

	private final Looper looper;

	HeldDispatcher() {
		Handler handler = ReflectionHelpers.getField(SmartKey.getInstance().getInputHandler(), "handler");
		looper = handler.getLooper();
		shadowOf(looper).pause();
	}

	void release() {
		shadowOf(looper).unPause();
	}

	/** The first message waiting, or null. */
	Message queued() {
		return ReflectionHelpers.getField(looper.getQueue(), "mMessages");
	}

	/** Runs message 4 (a gesture, an action class and its setting) as the dispatcher does. */
	static boolean runSetting(Message message) throws Exception {
		Object[] args = (Object[]) message.obj;
		Session session = SessionManager.getInstance().createSession((Gesture) args[0]);
		Object action = call("createAction", new Class<?>[] { Session.class, Class.class, Class.class, Object.class },
				session, args[1], args[2].getClass(), args[2]);
		return (Boolean) call("runAction", new Class<?>[] { Action.class, Session.class }, action, session);
	}

	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = GestureDispatcher.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(SmartKey.getInstance().getInputHandler(), args);
	}
}

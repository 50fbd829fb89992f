/*
 * Receives gesture callbacks, queues them as numbered messages on its own background
 * HandlerThread, and there turns each gesture into a running action. A detected gesture queues
 * vibration (3) and then a counter increment (2). A cleared gesture (1) looks up the signature's
 * GestureActionEntity, loads the action class by name, and finds its ActionSetting type from the
 * class's generic superclass. It then builds the action by reflection with a new session and the
 * stored setting, and runs it. dispatchSetting (4) skips the lookup and runs a caller-supplied
 * action type and setting; every message is dropped unless SmartKey reports recognition support.
 */
package com.dalrivo.framework.input;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.annotation.ActionInfo;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.analysis.BehaviorEvent;
import com.dalrivo.framework.analysis.BehaviorListener;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.Gesture;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Vector;

public abstract class GestureDispatcher implements Callback, SettingDispatcher {
	private static final SmartLogger logger = LoggerFactory2.getLogger(GestureDispatcher.class);

	/**
	 * Listeners told about each action in runAction before it is posted; they are added through
	 * addAnalysis.
	 */
	private final Vector<BehaviorListener> analysisListeners;

	/**
	 * Background handler on the dispatch thread with this class as its callback; handleMessage
	 * runs here, and actions with thread mode 1 are also posted here.
	 */
	private final Handler handler;
	/**
	 * Main-looper handler used for actions with thread mode 0 or any unrecognized mode.
	 */
	private final Handler mainHandler;

	private final HandlerThread thread = new HandlerThread("GestureDispatcher");

	/**
	 * Looks the gesture signature up again to get its action id, then loads the setting stored
	 * under signature and id joined by a colon, so signature S with action id A gives key "S:A".
	 */
	private ActionSetting resolveSetting(SmartKey context, Class<? extends ActionSetting> type, String gestureSignature) {
		GestureActionEntity mapping = context.getDao(GestureActionEntity.class).findById(gestureSignature);
		String actionId = mapping.getActionId();

		if (mapping == null || TextUtils.isEmpty(actionId)) {
			logger.logLine("Empty action id");
			return null;
		}
		return context.getDao(type).findById(gestureSignature + ":" + actionId);
	}

	/**
	 * Builds the action through its public constructor taking (Session, settingType); any
	 * reflection failure, including a missing constructor or one that throws, is logged and yields
	 * null, which runAction treats as nothing to run.
	 */
	private Action<?> createAction(Session session, Class<?> type, Class<?> settingType, Object setting) {
		try {
			Constructor<?> constructor = type.getConstructor(Session.class, settingType);
			return (Action<?>) constructor.newInstance(session, setting);
		} catch (Exception e) {
			logger.logThrowableLine(e);
			return null;
		}
	}

	/**
	 * Returns null when the id is empty, no ActionEntity matches, the named class cannot be
	 * loaded, or it does not implement Action; Throwable is caught so class-loading errors also
	 * end in null.
	 */
	private Class<?> resolveActionClass(SmartKey context, GestureActionEntity mapping) {
		String actionId = mapping.getActionId();

		if (TextUtils.isEmpty(actionId)) {
			logger.logLine("Empty action id");
			return null;
		}

		ActionEntity action = context.getDao(ActionEntity.class).findById(actionId);
		if (action == null) {
			logger.logLine("ActionEntity not found with id " + actionId);
			return null;
		}

		try {
			Class<?> actionClass = Class.forName(action.getName());
			if (Action.class.isAssignableFrom(actionClass))
				return actionClass;
			else {
				logger.logLine("Invalid action name " + mapping.getActionId());
				return null;
			}
		} catch (Throwable t) {
			logger.logThrowableLine(t);
			return null;
		}
	}

	/**
	 * Reads the first type argument of the action class's direct superclass, so a class extending
	 * SomeAction<MySetting> yields MySetting; only ActionSetting subtypes are returned, otherwise
	 * null.
	 */
	@SuppressWarnings("unchecked")
	private Class<? extends ActionSetting> getSettingType(Class<?> type) {
		Type genericSuperclass = type.getGenericSuperclass();
		if (genericSuperclass == null) {
			return null;
		}
		ParameterizedType paramType = (ParameterizedType) genericSuperclass;
		Class<?> settingType = (Class<?>) paramType.getActualTypeArguments()[0];
		if (ActionSetting.class.isAssignableFrom(settingType)) {
			return (Class<? extends ActionSetting>) settingType;
		} else {
			logger.logLine(settingType + " isn't assignable from " + ActionSetting.class.getName());
			return null;
		}
	}

	private void notifyAnalysis(BehaviorEvent event) {
		for (BehaviorListener l : analysisListeners) {
			l.onBehavior(event);
		}
	}

	// 参考ActionInfo.threadMode(), 0代表主线程，1代表分线程
	private boolean runAction(Action<?> action, Session session) {
		// A null action from createAction returns false before the session is touched.
		if (action == null)
			return false;

		// Registering before start lets the action receive the onStart callback that start fires.
		session.addListener(action);
		session.start();

		Class<?> actionClass = action.getClass();
		ActionInfo info = actionClass.getAnnotation(ActionInfo.class);
		ActionDescriptor<?, ?> descriptor;
		int thread;

		// The thread mode comes from the ActionInfo annotation first, then from the action's
		// descriptor, and otherwise defaults to 0.
		if (info != null) {
			thread = info.threadMode();
		} else if ((descriptor = AbstractAction.getDescriptor(actionClass)) != null) {
			thread = descriptor.getThreadMode();
		} else {
			thread = 0;
		}

		Handler targetHandler;

		// Mode 1 runs on the dispatcher's background thread; 0 and any other value run on the main
		// thread.
		switch (thread) {
		case 1:
			targetHandler = handler;
			break;
		case 0:
		default:
			targetHandler = mainHandler;
			break;
		}

		// Listeners are told on the dispatch thread before the action is posted, so they see it
		// even if it later throws.
		if (!analysisListeners.isEmpty()) {
			notifyAnalysis(new BehaviorEvent(session.getContext(), action, session.getGesture()));
		}

		// The result says only whether the post was queued; an exception from action.run is
		// logged, and the elapsed time is logged either way.
		return targetHandler.post(new Runnable() {
			@Override
			public void run() {
				long start = SystemClock.elapsedRealtime();
				try {
					action.run();
				} catch (Exception e) {
					logger.logThrowableLine(e);
				}

				long now = SystemClock.elapsedRealtime();
				logger.logFormat("Elapsed %d ms for %s\n", (now - start), action.getName());
			}
		});
	}

	/**
	 * The thread is started before getLooper is called, because getLooper waits for a started
	 * thread's looper.
	 */
	protected GestureDispatcher() {
		thread.setDaemon(true);
		thread.start();
		handler = new Handler(thread.getLooper(), this);
		mainHandler = new Handler(Looper.getMainLooper());
		analysisListeners = new Vector<BehaviorListener>();
	}

	/**
	 * Handles message 1: a missing mapping, action class or setting type returns false before any
	 * session exists; otherwise a new session is made and the stored setting, possibly null, goes
	 * to the constructor.
	 */
	private boolean handleGesture(Gesture gesture) {
		SmartKey context = SmartKey.getInstance();
		String signature = gesture.getSignature();
		GestureActionEntity mapping = context.getDao(GestureActionEntity.class).findById(signature);

		if (mapping == null) {
			logger.logLine("No action found with gesture " + signature);
			return false;
		}

		Class<?> type = resolveActionClass(context, mapping);
		if (type == null) {
			logger.logFormat("Action not found with id %s\n", mapping.getActionId());
			return false;
		}
		Class<? extends ActionSetting> settingType = getSettingType(type);
		if (settingType == null) {
			logger.logFormat("ActionSetting of action %s not found\n", type.getName());
			return false;
		}

		Session session = SessionManager.getInstance().createSession(gesture);
		ActionSetting setting = resolveSetting(context, settingType, signature);

		return runAction(createAction(session, type, settingType, setting), session);
	}

	public void addAnalysis(BehaviorListener analysis) {
		this.analysisListeners.add(analysis);
	}

	@Override
	public void onGestureDetected(Gesture gesture) {
		// Vibration (3) is queued before the counter increment (2); the handler runs messages in
		// the order they were sent.
		postMessage(3, gesture);
		postMessage(2, gesture);
	}

	/**
	 * All work goes through the background handler; this returns false if the message could not be
	 * queued.
	 */
	protected boolean postMessage(int messageId, Object object) {
		return handler.sendMessage(handler.obtainMessage(messageId, object));
	}

	@Override
	public boolean dispatchSetting(Gesture gesture, Class<?> actionType, ActionSetting setting) {
		// Packs gesture, action type and setting into an array that handleMessage case 4 unpacks
		// in the same order.
		return postMessage(4, new Object[] { gesture, actionType, setting });
	}

	@Override
	public void onGestureCleared(Gesture gesture) {
		postMessage(1, gesture);
	}

	protected boolean resetSmartKey(Gesture gesture) {
		SmartKey.incrementCounter();
		return true;
	}

	/**
	 * Vibrates for 50 ms only when the vibrator switch is on, and returns true in both cases.
	 */
	protected boolean vibrateFeedback(Gesture gesture) {
		SmartKey context = SmartKey.getInstance();
		if (SmartKey.isVibratorSwitchOn()) {
			Vibrator vibrator = SystemServices.getVibrator(context);
			vibrator.vibrate(50L);
		}
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// When recognition is unsupported, every message, including vibration and counter
		// increments, is dropped and false is returned.
		boolean support = SmartKey.getInstance().supportsRecognition();

		if (!support) {
			return false;
		}

		switch (msg.what) {
		case 1:
			return handleGesture((Gesture) msg.obj);
		case 2:
			return resetSmartKey((Gesture) msg.obj);
		case 3:
			return vibrateFeedback((Gesture) msg.obj);
		case 4: {
			Object[] array = (Object[]) msg.obj;
			Gesture gesture = (Gesture) array[0];
			Class<?> actionType = (Class<?>) array[1];
			ActionSetting setting = (ActionSetting) array[2];
			Session session = SessionManager.getInstance().createSession(gesture);
			// The constructor parameter type is the setting's runtime class, so the action needs a
			// constructor declared with exactly that class.
			return runAction(createAction(session, actionType, setting.getClass(), setting), session);
		}
		default:
			return false;
		}
	}

}

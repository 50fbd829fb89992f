package com.dalrivo.framework.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.belmelia.plugin.home.HomeAction;
import com.belmelia.plugin.home.HomeSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureRecorder;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.MediaButtonReceiver;
import com.dalrivo.framework.recognition.SentinelGesture;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.framework.recognition.input.InputDispatcher;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A headset gesture runs the action bound to it. The licence check stays closed, so the run
 * begins behind it: with the steps the dispatcher takes once a message has passed the check.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureToActionTest {

	private final SmartKey app = SmartKey.getInstance();
	private final GestureRecorder recorder = new GestureRecorder();
	private final GestureDispatcher dispatcher = (GestureDispatcher) app.getInputHandler();

	@Before
	public void listen() {
		GestureRecognizer.getInstance().pushListener(recorder);
	}

	@After
	public void stopListening() {
		GestureRecognizer.getInstance().removeListener(recorder);
		// ends a chain still being collected
		GestureRecognizer.getInstance().enqueue(new SentinelGesture());
	}

	private HomeSetting bindHome(String signature) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("name", HomeAction.class.getName());
		String actionId = app.getRepository(ActionEntity.class).queryByFields(fields).get(0).getId();
		HomeSetting setting = new HomeSetting(signature + ":" + actionId, signature);
		app.getRepository(HomeSetting.class).createOrUpdate(setting);
		app.getRepository(GestureActionEntity.class).createOrUpdate(new GestureActionEntity(signature, actionId));
		return setting;
	}

	static Intent button(int action, long downTime, long eventTime) {
		KeyEvent event = new KeyEvent(downTime, eventTime, action, KeyEvent.KEYCODE_HEADSETHOOK, 0);
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
	}

	private void click(long downTime) {
		InputDispatcher.getInstance().dispatch(app, button(KeyEvent.ACTION_DOWN, downTime, downTime));
		assertTrue(InputDispatcher.getInstance().dispatch(app, button(KeyEvent.ACTION_UP, downTime, downTime + 80)));
	}

	private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		Method method = GestureDispatcher.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(target, args);
	}

	private void assertHomeStarted() {
		ShadowLooper.idleMainLooper();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void twoClicksRunTheBoundHomeAction() throws Exception {
		bindHome("**");
		long now = SystemClock.uptimeMillis();
		click(now);
		click(now + 200);

		Gesture gesture = recorder.cleared.poll(5, TimeUnit.SECONDS);
		assertEquals("**", gesture.getSignature());
		// the dispatcher's message 1, past its licence check
		assertEquals(Boolean.TRUE, call(dispatcher, "handleGesture", new Class<?>[] { Gesture.class }, gesture));
		assertHomeStarted();
	}

	@Test
	public void anExplicitSettingRunsItsAction() throws Exception {
		HomeSetting setting = bindHome("S:shortcut");
		Gesture gesture = new VirtualGesture("S:shortcut", SystemClock.uptimeMillis(), SystemClock.uptimeMillis());
		// the dispatcher's message 4, past its licence check
		Session session = SessionManager.getInstance().createSession(gesture);
		Object action = call(dispatcher, "createAction", new Class<?>[] { Session.class, Class.class, Class.class, Object.class },
				session, HomeAction.class, setting.getClass(), setting);
		assertEquals(Boolean.TRUE, call(dispatcher, "runAction", new Class<?>[] { Action.class, Session.class }, action, session));
		assertTrue(session.hasFlag(2) && session.hasFlag(4));
		assertHomeStarted();
	}

	@Test
	public void withoutALicenceKeyTheButtonRunsNothing() throws Exception {
		bindHome("*");
		SmartKey.setSwitch(true);
		long now = SystemClock.uptimeMillis();
		new MediaButtonReceiver().onReceive(app, button(KeyEvent.ACTION_UP, now, now + 80));
		assertNull(recorder.detected.poll(600, TimeUnit.MILLISECONDS));

		Message message = Message.obtain(null, 1, new VirtualGesture("*", now, now));
		assertFalse(dispatcher.handleMessage(message));
		assertTrue(dispatcher.dispatchSetting(new VirtualGesture("*", now, now), HomeAction.class,
				app.getRepository(HomeSetting.class).queryAll().get(0)));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

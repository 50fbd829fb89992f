package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmelia.plugin.home.HomeAction;
import com.belmelia.plugin.home.HomeSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.input.GestureDispatcher;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.recognition.Gesture;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A home-screen shortcut hands its stored setting to the dispatcher. The licence check drops the
 * dispatcher's message, so the run of the action begins behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutActionTest {

	private final SmartKey app = SmartKey.getInstance();
	private final GestureDispatcher dispatcher = (GestureDispatcher) app.getInputHandler();
	private Looper dispatcherLooper;

	@Before
	public void holdTheDispatcher() throws Exception {
		Field handler = GestureDispatcher.class.getDeclaredField("handler");
		handler.setAccessible(true);
		dispatcherLooper = ((Handler) handler.get(dispatcher)).getLooper();
		shadowOf(dispatcherLooper).pause();
	}

	@After
	public void releaseTheDispatcher() {
		shadowOf(dispatcherLooper).unPause();
	}

	private Activity launch(String action) {
		Intent intent = new Intent("com.qihoo360.smartkey.receiver.ACTION").setPackage(app.getPackageName())
				.putExtra("action_entity", action).putExtra("gesture_signature", "S:shortcut")
				.putExtra("start_action", "short_cut_action");
		// the launcher starts whatever answers the shortcut's action
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(ShortCutActionActivity.class, intent).setup().get();
	}

	private Message queued() {
		return ReflectionHelpers.getField(dispatcherLooper.getQueue(), "mMessages");
	}

	private static Object call(String name, Class<?>[] types, Object... args) throws Exception {
		Method method = GestureDispatcher.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(SmartKey.getInstance().getInputHandler(), args);
	}

	@Test
	public void aShortcutDispatchesItsStoredSetting() throws Exception {
		String settingId = "S:shortcut:" + HomeScreenTest.actionId(HomeAction.class);
		HomeScreenTest.bind("S:shortcut", HomeAction.class, new HomeSetting(settingId, "S:shortcut"));
		assertTrue(launch(HomeAction.class.getName()).isFinishing());

		Message message = queued();
		assertEquals(4, message.what);
		Object[] args = (Object[]) message.obj;
		Gesture gesture = (Gesture) args[0];
		assertEquals("S:shortcut", gesture.getSignature());
		assertSame(HomeAction.class, args[1]);
		HomeSetting setting = (HomeSetting) args[2];
		assertEquals(settingId, setting.getId());

		// the dispatcher's message 4, past its licence check
		Session session = SessionManager.getInstance().createSession(gesture);
		Object action = call("createAction", new Class<?>[] { Session.class, Class.class, Class.class, Object.class },
				session, HomeAction.class, HomeSetting.class, setting);
		assertEquals(Boolean.TRUE, call("runAction", new Class<?>[] { Action.class, Session.class }, action, session));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aShortcutWithoutItsSettingOrActionDoesNothing() {
		assertTrue(launch(HomeAction.class.getName()).isFinishing());
		assertTrue(launch("com.belmelia.plugin.gone.GoneAction").isFinishing());
		assertNull(queued());
	}
}

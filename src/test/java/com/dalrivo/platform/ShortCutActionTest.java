package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.belmelia.plugin.home.HomeAction;
import com.belmelia.plugin.home.HomeSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.Gesture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A home-screen shortcut hands its stored setting to the dispatcher. The licence check drops the
 * dispatcher's message, so the run of the action begins behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutActionTest {

	private final SmartKey app = SmartKey.getInstance();
	private final HeldDispatcher dispatcher = new HeldDispatcher();

	@After
	public void releaseTheDispatcher() {
		dispatcher.release();
	}

	static Activity launch(Intent intent) {
		return Robolectric.buildActivity(ShortCutActionActivity.class, intent).setup().get();
	}

	private Activity launch(String action) {
		Intent intent = new Intent("com.qihoo360.smartkey.receiver.ACTION").setPackage(app.getPackageName())
				.putExtra("action_entity", action).putExtra("gesture_signature", "S:shortcut")
				.putExtra("start_action", "short_cut_action");
		// the launcher starts whatever answers the shortcut's action
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return launch(intent);
	}

	@Test
	public void aShortcutDispatchesItsStoredSetting() throws Exception {
		String settingId = "S:shortcut:" + HomeScreenTest.actionId(HomeAction.class);
		HomeScreenTest.bind("S:shortcut", HomeAction.class, new HomeSetting(settingId, "S:shortcut"));
		assertTrue(launch(HomeAction.class.getName()).isFinishing());

		Message message = dispatcher.queued();
		assertEquals(4, message.what);
		Object[] args = (Object[]) message.obj;
		assertEquals("S:shortcut", ((Gesture) args[0]).getSignature());
		assertSame(HomeAction.class, args[1]);
		assertEquals(settingId, ((HomeSetting) args[2]).getId());

		// the dispatcher's message 4, past its licence check
		assertTrue(HeldDispatcher.runSetting(message));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void aShortcutWithoutItsSettingOrActionDoesNothing() {
		assertTrue(launch(HomeAction.class.getName()).isFinishing());
		assertTrue(launch("com.belmelia.plugin.gone.GoneAction").isFinishing());
		assertNull(dispatcher.queued());
	}
}

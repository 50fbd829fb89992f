package com.belmelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import com.belmelia.plugin.screenlock.R;
import com.belmelia.plugin.screenlock.ScreenLockAction;
import com.belmelia.plugin.screenlock.ScreenLockActiveDialog;
import com.belmelia.plugin.screenlock.ScreenLockDeactiveDialog;
import com.belmelia.plugin.screenlock.ScreenLockManager;
import com.belmelia.plugin.screenlock.ScreenLockSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.plugin.PluginDeviceAdminReceiver;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.platform.ActionSettingActivity;
import com.dalrivo.platform.AlertDialog;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Locking the screen by gesture, and the device administrator it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockTest {

	private final SmartKey app = SmartKey.getInstance();
	private final ComponentName admin = new ComponentName(app, PluginDeviceAdminReceiver.class);
	private final DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);

	@Before
	public void theScreenIsOn() {
		// the manager keeps the context of the application it was first made for
		ReflectionHelpers.setStaticField(ScreenLockManager.class, "instance", null);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
	}

	private boolean locked() {
		return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	private static void gesture() {
		long now = SystemClock.uptimeMillis();
		Session session = SessionManager.getInstance().createSession(new VirtualGesture("*", now, now));
		new ScreenLockAction(session, new ScreenLockSetting("*:lock", "*")).run();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void withTheAdministratorActiveAGestureLocksTheScreen() {
		shadowOf(policies).setActiveAdmin(admin);
		gesture();
		assertTrue(locked());
	}

	@Test
	public void withoutItTheDialogAsksForItAndItsNoticeCanBeSilenced() {
		gesture();
		assertFalse(locked());
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenLockActiveDialog.class, alert.getSerializableExtra("fragment"));
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		dialog.findViewById(R.id.action_screenlock_disable_dialog_button_ok).performClick();
		Intent request = shadowOf(dialog).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

		// the user activates it; a notice tells how to uninstall the app later
		shadowOf(policies).setActiveAdmin(admin);
		shadowOf(dialog).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(dialog.isFinishing());
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenLockDeactiveDialog.class, notice.getSerializableExtra("fragment"));
		AlertDialog shown = Robolectric.buildActivity(AlertDialog.class, notice).setup().get();
		shown.findViewById(R.id.action_screen_lock_deaction_dialog_label_unshow).performClick();
		shown.findViewById(R.id.action_screen_lock_deactive_dialog_button_ok).performClick();
		assertTrue(shown.isFinishing());
		assertFalse(ScreenLockManager.getInstance(app).isNotShown());
	}

	@Test
	public void theSettingsAskForTheAdministratorAndSaveOnceItIsGiven() {
		ActionEntity lock = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", ScreenLockAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", lock).putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, "com.dalrivo.platform.ActionChooserActivity"));
		ActionSettingActivity page = controller.setup().get();
		Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

		shadowOf(policies).setActiveAdmin(admin);
		shadowOf(page).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals("**", app.getRepository(ScreenLockSetting.class).getById("**:" + lock.getId()).getGesture());
		assertEquals(ScreenLockDeactiveDialog.class, shadowOf(app).getNextStartedActivity().getSerializableExtra("fragment"));
	}
}

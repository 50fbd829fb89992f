package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmelia.plugin.acceleration.AccelerationAction;
import com.belmelia.plugin.acceleration.AccelerationSetting;
import com.belmelia.plugin.launcher.LauncherAction;
import com.belmelia.plugin.launcher.LauncherSetting;
import com.belmelia.plugin.phone.PhoneAction;
import com.belmelia.plugin.phone.PhoneSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.recognition.VirtualGesture;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The launch-app, phone and acceleration actions, run as the dispatcher runs a setting past its
 * licence check, and the choice of the app to launch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhoneActivityManager.class)
public class PluginActionsTest {

	private final SmartKey app = SmartKey.getInstance();

	@Before
	public void twoAppsAreInstalled() {
		install("com.example.music", "com.example.music.Player", "音乐");
		install("com.example.maps", "com.example.maps.Map", "地图");
	}

	/** Installs an app with one launcher activity. */
	static void install(String packageName, String activity, String label) {
		ApplicationInfo application = new ApplicationInfo();
		application.packageName = packageName;
		application.nonLocalizedLabel = label;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = application;
		shadowOf(SmartKey.getInstance().getPackageManager()).installPackage(info);
		ComponentName component = new ComponentName(packageName, activity);
		ActivityInfo launcher = shadowOf(SmartKey.getInstance().getPackageManager()).addActivityIfNotPresent(component);
		launcher.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(SmartKey.getInstance().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/** Runs the action with the setting as the dispatcher's message 4 does. */
	static void dispatch(Class<?> action, ActionSetting setting) throws Exception {
		long now = SystemClock.uptimeMillis();
		Message message = Message.obtain(null, 4, new Object[] { new VirtualGesture(setting.getGesture(), now, now), action, setting });
		assertTrue(HeldDispatcher.runSetting(message));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theLaunchActionStartsTheChosenActivityOrTheAppsFirst() throws Exception {
		dispatch(LauncherAction.class, new LauncherSetting("*:launch", "*", "com.example.music", "com.example.music.Player"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.music", "com.example.music.Player"), started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		dispatch(LauncherAction.class, new LauncherSetting("*:launch", "*", "com.example.maps"));
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Map"), started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
	}

	@Test
	public void theChosenAppIsSavedAndNamedInTheGestureList() throws Exception {
		ActionEntity launcher = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", LauncherAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", launcher).putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, ActionChooserActivity.class));
		ActionSettingActivity page = controller.setup().get();
		ListView apps = page.findViewById(com.belmelia.plugin.launcher.R.id.action_launcher_setting_fragment_app_list);
		assertTrue(PluginScreens.await(5, () -> apps.getCount() == 2));
		// by pinyin: ditu before yinyue
		assertEquals(Arrays.asList("地图", "音乐"), Arrays.asList(label(apps, 0), label(apps, 1)));

		page.findViewById(R.id.activity_action_setting_btn_positive).performClick();
		assertEquals("请选择一个应用", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_content)).getText().toString());
		assertFalse(page.isFinishing());

		shadowOf(apps).performItemClick(1);
		page.findViewById(R.id.activity_action_setting_btn_positive).performClick();
		assertTrue(page.isFinishing());
		LauncherSetting saved = app.getRepository(LauncherSetting.class).getById("**:" + launcher.getId());
		assertEquals("com.example.music.Player", saved.getClassName());
		assertEquals("音乐", LauncherAction.DESCRIPTOR.getDisplayName(saved));
		assertNotNull(LauncherAction.DESCRIPTOR.getIcon(saved));
	}

	private static String label(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(com.belmelia.plugin.launcher.R.id.action_launcher_chooser_app_item_label)).getText().toString();
	}

	@Test
	public void thePhoneActionCallsTheStoredNumberOrOpensTheDialer() throws Exception {
		dispatch(PhoneAction.class, new PhoneSetting("*:phone", "*", "10086"));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		dispatch(PhoneAction.class, new PhoneSetting("*:phone", "*", ""));
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void accelerationStopsTheBackgroundAppsAndTellsWhatItFreed() throws Exception {
		ShadowPhoneActivityManager.memory.clear();
		ShadowPhoneActivityManager.stopped.clear();
		ActivityManager.RunningAppProcessInfo music = new ActivityManager.RunningAppProcessInfo("com.example.music", 101, new String[] { "com.example.music" });
		ActivityManager.RunningAppProcessInfo maps = new ActivityManager.RunningAppProcessInfo("com.example.maps", 102, new String[] { "com.example.maps" });
		music.importance = maps.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(music, maps));
		ShadowPhoneActivityManager.memory.put(101, 30 * 1024);
		ShadowPhoneActivityManager.memory.put(102, 20 * 1024);

		dispatch(AccelerationAction.class, new AccelerationSetting("*:speed", "*"));
		// the action runs on the dispatcher's thread and shows its messages on the main thread
		assertTrue(PluginScreens.await(5, () -> ShadowToast.shownToastCount() == 3));
		List<Toast> shown = shadowOf(app).getShownToasts();
		assertEquals("正在加速…", text(shown.get(0)));
		assertEquals("结束了2个后台进程，释放了50MB内存", text(shown.get(1)));
		assertEquals("加速完成", text(shown.get(2)));
		assertTrue(ShadowPhoneActivityManager.stopped.containsAll(Arrays.asList("com.example.music", "com.example.maps")));
	}

	private static String text(Toast toast) {
		return ((TextView) toast.getView().findViewById(com.belmelia.plugin.acceleration.R.id.action_acceleration_notification_tv)).getText().toString();
	}
}

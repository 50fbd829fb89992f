package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.belmelia.plugin.home.HomeAction;
import com.belmelia.plugin.home.HomeSetting;
import com.belmelia.plugin.notification.NotificationAction;
import com.belmelia.plugin.notification.NotificationSetting;
import com.belmelia.plugin.phone.PhoneAction;
import com.belmelia.plugin.phone.PhoneSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.platform.actiontab.NotificationTabFragment;
import com.qihoo360.smartkey.service.MrTService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The notification bar: its tab on the home screen, the panel the gesture service shows, the
 * notification's entry into the app and the broadcast that runs a stored action.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationBarTest {

	private final SmartKey app = SmartKey.getInstance();
	private final HeldDispatcher dispatcher = new HeldDispatcher();
	private final String parentId = "N:" + HomeScreenTest.actionId(NotificationAction.class);

	@After
	public void releaseTheDispatcher() {
		dispatcher.release();
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private HomeActivity notificationTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewPager) home.findViewById(R.id.activity_home_pager)).setCurrentItem(1);
		idle(100);
		return home;
	}

	/** Puts an action in the panel as the tab does, with its setting under gesture "N:<slot>". */
	private void slot(String slot, Class<?> action) {
		String gesture = "N:" + slot;
		String settingId = gesture + ":" + HomeScreenTest.actionId(action);
		HomeScreenTest.bind(gesture, action, action == HomeAction.class ? new HomeSetting(settingId, gesture)
				: new PhoneSetting(settingId, gesture, "10086"));
		app.getRepository(NotificationSetting.class).createOrUpdate(
				new NotificationSetting(slot, gesture, parentId, null, null, action.getName()));
	}

	private List<NotificationSetting> slots() {
		return app.getRepository(NotificationSetting.class).queryAll();
	}

	private static void tapGrid(HomeActivity home, String label) {
		GridView grid = home.findViewById(R.id.activity_notification_setting_action_gridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (label.equals(HomeScreenTest.text(grid.getChildAt(i), R.id.activity_notification_setting_item_label))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no grid item " + label);
	}

	@Test
	public void theSwitchTurnsThePanelOnAndOff() {
		HomeActivity home = notificationTab();
		View normal = home.findViewById(R.id.activity_notification_normal);
		assertEquals(View.GONE, normal.getVisibility());
		home.findViewById(R.id.activity_notification_setting_item_checked).performClick();
		assertFalse(SmartKey.isNotificationSwitchOn());
		assertEquals(View.VISIBLE, normal.getVisibility());
		home.findViewById(R.id.activity_notification_setting_item_checked).performClick();
		assertTrue(SmartKey.isNotificationSwitchOn());
	}

	@Test
	public void anActionTakesAFreeSlotAndATapOnTheSlotRemovesIt() {
		HomeActivity home = notificationTab();
		tapGrid(home, "返回桌面");
		IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertTrue(request.intent.getStringExtra("gesture_signature").startsWith("N:"));
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, request.intent);
		shadowOf(controller.get()).setCallingActivity(home.getComponentName());
		ActionSettingActivity settings = controller.setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		NotificationSetting slot = slots().get(0);
		assertEquals(parentId, slot.getParentId());
		assertEquals(HomeAction.class.getName(), slot.getAction());
		assertEquals("返回桌面", HomeScreenTest.text(home.findViewById(R.id.activity_notification_setting_action_gridview).getRootView(),
				R.id.activity_notification_layout_action_text_one));
		// the gesture service is restarted to rebuild its notification
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MrTService.class.getName(), service.getComponent().getClassName());
		assertEquals(NotificationTabFragment.class.getName(), service.getStringExtra("original"));

		home.findViewById(R.id.activity_notification_layout_click_one).performClick();
		idle(600);
		assertTrue(slots().isEmpty());
		assertEquals(View.GONE, home.findViewById(R.id.activity_notification_layout_action_text_one).getVisibility());
	}

	@Test
	public void aFifthActionFindsThePanelFull() {
		for (String slot : new String[] { "1", "2", "3", "4" }) {
			slot(slot, HomeAction.class);
		}
		HomeActivity home = notificationTab();
		tapGrid(home, "快速拨号");
		assertEquals("通知栏最多放四个功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(4, slots().size());
	}

	@Test
	public void thePanelShowsTheSlotsAndASlotRunsItsAction() throws Exception {
		SmartKey.setSwitch(true);
		app.getSharedPreferences(HomeActivity.PREFS_NAME, 0).edit().putBoolean("show_notification", true).commit();
		slot("1", HomeAction.class);
		slot("2", PhoneAction.class);
		MrTService service = Robolectric.buildService(MrTService.class).create().startCommand(0, 1).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		View panel = notification.contentView.apply(app, new FrameLayout(app));
		int[] titles = { com.belmelia.plugin.notification.R.id.action_notification_layout_plugin_text_one,
				com.belmelia.plugin.notification.R.id.action_notification_layout_plugin_text_two,
				com.belmelia.plugin.notification.R.id.action_notification_layout_plugin_text_three };
		assertEquals("返回桌面", HomeScreenTest.text(panel, titles[0]));
		assertEquals("快速拨号", HomeScreenTest.text(panel, titles[1]));
		assertEquals("未设置", HomeScreenTest.text(panel, titles[2]));

		// an empty slot opens the notification tab
		panel.findViewById(com.belmelia.plugin.notification.R.id.action_notification_layout_click_three).performClick();
		Intent entry = shadowOf(app).getNextStartedActivity();
		assertEquals("com.dalrivo.intent.action.NOTIFICATION", entry.getAction());
		assertTrue(entry.getBooleanExtra("start_anim", false));

		panel.findViewById(com.belmelia.plugin.notification.R.id.action_notification_layout_click_one).performClick();
		Intent shortcut = shadowOf(app).getNextStartedActivity();
		assertTrue(ShortCutActionTest.launch(shortcut).isFinishing());
		Message message = dispatcher.queued();
		assertEquals(4, message.what);
		// the dispatcher's message 4, past its licence check
		assertTrue(HeldDispatcher.runSetting(message));
		idle(0);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withoutTheTutorialsMarkThereIsNoPanel() {
		SmartKey.setSwitch(true);
		MrTService service = Robolectric.buildService(MrTService.class).create().startCommand(0, 1).get();
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void theNotificationOpensTheHomeScreensNotificationTab() {
		Intent tap = new Intent("com.dalrivo.intent.action.NOTIFICATION").setPackage(app.getPackageName()).putExtra("start_anim", true);
		tap.setClassName(app, app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
		// before the tutorial was finished, the app starts from its launcher activity
		assertTrue(Robolectric.buildActivity(NotificationActivity.class, tap).setup().get().isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		AppStartTest.launchedBefore(app);
		Robolectric.buildActivity(NotificationActivity.class, tap).setup();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(app.getSharedPreferences(HomeActivity.PREFS_NAME, 0).getBoolean("start_anim", false));
		HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.activity_home_pager)).getCurrentItem());
	}

	@Test
	public void aBroadcastRunsTheStoredActionOfAKnownActionOnly() throws Exception {
		slot("1", HomeAction.class);
		Intent broadcast = new Intent("android.action.notification.broadcast.action")
				.putExtra("notification_gesture_signature", "N:1").putExtra("notification_action", "com.belmelia.plugin.gone.GoneAction");
		app.sendBroadcast(broadcast);
		idle(0);
		assertNull(dispatcher.queued());

		app.sendBroadcast(broadcast.putExtra("notification_action", HomeAction.class.getName()));
		idle(0);
		Message message = dispatcher.queued();
		assertEquals(4, message.what);
		assertEquals("N:1:" + HomeScreenTest.actionId(HomeAction.class), ((HomeSetting) ((Object[]) message.obj)[2]).getId());
	}

	@Test
	public void theNotificationPluginsOwnPageSaves() {
		ActionEntity entity = app.getRepository(ActionEntity.class).getById(HomeScreenTest.actionId(NotificationAction.class));
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", entity).putExtra("gesture_signature", "*");
		ActionSettingActivity page = Robolectric.buildActivity(ActionSettingActivity.class, intent).setup().get();
		assertFalse(page.isFinishing());
		page.findViewById(R.id.activity_action_setting_btn_positive).performClick();
		assertTrue(page.isFinishing());
		assertEquals(entity.getId(), app.getRepository(GestureActionEntity.class).getById("*").getActionId());
		assertEquals("*", app.getRepository(NotificationSetting.class).getById("*:" + entity.getId()).getGesture());
	}
}

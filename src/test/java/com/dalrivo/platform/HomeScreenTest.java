package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmelia.plugin.home.HomeAction;
import com.belmelia.plugin.home.HomeSetting;
import com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity;
import com.belmelia.plugin.phone.PhoneAction;
import com.belmelia.plugin.phone.PhoneSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	private final SmartKey app = SmartKey.getInstance();

	private HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	static String actionId(Class<?> action) {
		return SmartKey.getInstance().getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", action.getName())).get(0).getId();
	}

	@SuppressWarnings("unchecked")
	static void bind(String signature, Class<?> action, ActionSetting setting) {
		SmartKey app = SmartKey.getInstance();
		app.getRepository((Class<ActionSetting>) setting.getClass()).createOrUpdate(setting);
		app.getRepository(GestureActionEntity.class).createOrUpdate(new GestureActionEntity(signature, actionId(action)));
	}

	/** Binds "*" to the home action and "**" to dialling 10086. */
	static void bindHomeAndPhone() {
		bind("*", HomeAction.class, new HomeSetting("*:" + actionId(HomeAction.class), "*"));
		bind("**", PhoneAction.class, new PhoneSetting("**:" + actionId(PhoneAction.class), "**", "10086"));
	}

	static ListView gestureList(HomeActivity home) {
		return home.findViewById(R.id.activity_gesture_list_items);
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void theHomeScreenShowsItsTwoTabs() {
		HomeActivity home = home();
		ViewGroup tabs = home.findViewById(R.id.activity_home_action_bar);
		assertEquals(2, tabs.getChildCount());
		assertEquals("手势", text(tabs.getChildAt(0), R.id.action_bar_tab_title));
		assertEquals("通知栏", text(tabs.getChildAt(1), R.id.action_bar_tab_title));
		ViewPager pager = home.findViewById(R.id.activity_home_pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(0).isSelected());

		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
	}

	@Test
	public void theMenuOpensEachScreen() {
		HomeActivity home = home();
		home.getOverflowButton().performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView menu = (ListView) popup.getContentView();
		assertEquals(6, menu.getAdapter().getCount());
		String[] labels = { "文件管理", "活动", "检查更新", "意见反馈", "关于", "设置" };
		Class<?>[] screens = { MyFileExplorerActivity.class, EventActivity.class, null, FeedbackUserInfoActivity.class,
				AboutActivity.class, GlobalSettingActivity.class };
		for (int i = 0; i < labels.length; i++) {
			home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(labels[i], text(row, R.id.menu_item_label));
			menu.performItemClick(row, i, i);
			assertTrue(!popup.isShowing());
			Intent started = shadowOf(home).getNextStartedActivity();
			if (screens[i] == null) {
				// the check's answer: the phone is not on Wi-Fi
				ShadowLooper.idleMainLooper();
				assertEquals("请连接 Wi-Fi 后再检查更新", ShadowToast.getTextOfLatestToast());
			} else {
				// the file explorer is a plugin screen, hosted by a pool activity
				Object screen = started.hasExtra("fragment_class") ? ((Class<?>) started.getSerializableExtra("fragment_class")).getName()
						: started.getComponent().getClassName();
				assertEquals(screens[i].getName(), screen);
			}
		}
	}

	@Test
	public void theGestureListShowsEachGestureWithItsAction() {
		bindHomeAndPhone();
		HomeActivity home = home();
		ListView list = gestureList(home);
		assertEquals(4, list.getChildCount());
		String[] gestures = { "单击", "双击", "三击", "四击" };
		for (int i = 0; i < 4; i++) {
			assertEquals(gestures[i], text(list.getChildAt(i), R.id.activity_gesture_list_item_action_label_alt));
		}
		// the label of each bound action, whichever getters its descriptor used to fill
		assertEquals("返回桌面", text(list.getChildAt(0), R.id.activity_gesture_list_item_action_label));
		assertEquals("快速拨号", text(list.getChildAt(1), R.id.activity_gesture_list_item_action_label));
		assertEquals("10086", text(list.getChildAt(1), R.id.activity_gesture_list_item_action_sub_label));
		assertEquals("点击添加功能", text(list.getChildAt(2), R.id.activity_gesture_list_item_action_label));
		// no banner config without an online-config server
		assertEquals(View.GONE, home.findViewById(R.id.activity_gesture_list_banner).getVisibility());
	}

	@Test
	public void deletingABindingLeavesTheGestureUnbound() {
		bindHomeAndPhone();
		HomeActivity home = home();
		ListView list = gestureList(home);
		View row = list.getChildAt(1);
		assertTrue(row.performLongClick());
		idle(300);
		View mask = row.findViewById(R.id.activity_gesture_list_item_mask);
		assertEquals(View.VISIBLE, mask.getVisibility());
		row.findViewById(R.id.activity_gesture_list_item_delete_button).performClick();
		idle(500);

		assertEquals(null, app.getRepository(GestureActionEntity.class).getById("**"));
		assertEquals("点击添加功能", text(list.getChildAt(1), R.id.activity_gesture_list_item_action_label));
		assertEquals("返回桌面", text(list.getChildAt(0), R.id.activity_gesture_list_item_action_label));
	}

	@Test
	public void backClosesAnOpenDeleteButtonFirst() {
		bindHomeAndPhone();
		HomeActivity home = home();
		View row = gestureList(home).getChildAt(0);
		row.performLongClick();
		idle(300);
		// the key reaches the current tab, which consumes it to close the delete button
		assertTrue(home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		idle(500);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.activity_gesture_list_item_mask).getVisibility());
		assertNotNull(app.getRepository(GestureActionEntity.class).getById("*"));
	}

	@Test
	public void fastModeCoversTheMultiClickGestures() {
		SmartKey.setFastModeSwitch(true);
		HomeActivity home = home();
		ListView list = gestureList(home);
		assertEquals(View.VISIBLE, home.findViewById(R.id.activity_gesture_list_reminder).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.activity_gesture_list_item_overlay).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.activity_gesture_list_item_overlay).getVisibility());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(ActionChooserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSavedTabIndexSelectsItsTabOnce() {
		app.getSharedPreferences(HomeActivity.PREFS_NAME, 0).edit().putInt("tab_index", 1).commit();
		HomeActivity home = home();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.activity_home_pager)).getCurrentItem());
		assertTrue(!app.getSharedPreferences(HomeActivity.PREFS_NAME, 0).contains("tab_index"));
	}

	@Test
	public void theConflictDialogShowsItsFrameAndTitle() {
		// as a disabled combined-gesture row opens it
		Intent intent = new Intent(app, LongPressConflictDialog.class).putExtra("state", 3);
		LongPressConflictDialog dialog = Robolectric.buildActivity(LongPressConflictDialog.class, intent).setup().get();
		assertEquals("长按与其他应用冲突", dialog.getTitle().toString());
		assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.activity_dialog_content)).getChildCount());
	}
}

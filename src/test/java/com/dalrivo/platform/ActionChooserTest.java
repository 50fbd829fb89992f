package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.plugin.evernote.EvernoteAction;
import com.belmelia.plugin.home.HomeAction;
import com.belmelia.plugin.home.HomeSetting;
import com.belmelia.plugin.more.MoreAction;
import com.belmelia.plugin.phone.PhoneSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Binding an action to a gesture: the gesture list opens the chooser, the chooser the action's
 * settings, and the list then shows the new binding.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionChooserTest {

	private final SmartKey app = SmartKey.getInstance();

	static void idle() {
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** Taps the gesture's row on the home screen and opens the chooser it asks for. */
	static ActionChooserActivity chooserFor(HomeActivity home, int row) {
		ListView list = HomeScreenTest.gestureList(home);
		list.performItemClick(list.getChildAt(row), row, row);
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActionChooserActivity chooser = Robolectric.buildActivity(ActionChooserActivity.class, intent).setup().get();
		idle();
		return chooser;
	}

	/** The cell on the pages the pager holds: the one shown and the one a swipe shows. */
	static View cell(ActionChooserActivity chooser, String label) {
		ViewGroup pager = chooser.findViewById(R.id.activity_action_chooser_pager);
		for (int page = 0; page < pager.getChildCount(); page++) {
			GridView grid = grid(pager.getChildAt(page));
			for (int i = 0; i < grid.getChildCount(); i++) {
				View cell = grid.getChildAt(i);
				if (label.equals(HomeScreenTest.text(cell, R.id.activity_action_chooser_grid_item_label))) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell " + label);
	}

	/** The grid of a page. */
	private static GridView grid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		return grid(((ViewGroup) view).getChildAt(0));
	}

	static void tap(View cell) {
		GridView grid = (GridView) cell.getParent();
		int position = grid.indexOfChild(cell);
		grid.performItemClick(cell, position, position);
	}

	/** Starts the settings screen the chooser asked for, as the chooser's own result request. */
	private ActivityController<ActionSettingActivity> settingsFrom(Activity chooser) {
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(chooser, chooser.getClass()));
		return controller.setup();
	}

	@Test
	public void everyActionsSettingsScreenOpensUnderItsTitle() {
		List<ActionEntity> actions = new ArrayList<>(app.getRepository(ActionEntity.class).queryAll());
		// the More cell's entity, as the chooser makes it
		ActionEntity more = new ActionEntity();
		more.setId("more");
		more.setName(MoreAction.class.getName());
		actions.add(more);
		for (ActionEntity action : actions) {
			Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", action).putExtra("gesture_signature", "**");
			ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
			shadowOf(controller.get()).setCallingActivity(new ComponentName(app, ActionChooserActivity.class));
			ActionSettingActivity settings = controller.setup().get();
			ActionFragment<?> fragment = (ActionFragment<?>) settings.getSupportFragmentManager().findFragmentById(R.id.action_fragment_container);
			assertEquals(action.getName(), app.getString(fragment.getTitleRes()), settings.getTitle().toString());
			controller.destroy();
		}
	}

	@Test
	public void anActionWithoutSettingsIsBoundAtOnce() {
		ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeController.get();
		idle();
		ActionChooserActivity chooser = chooserFor(home, 2);
		tap(cell(chooser, "返回桌面"));
		ActionSettingActivity settings = settingsFrom(chooser).get();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		shadowOf(chooser).receiveResult(shadowOf(settings).getResultIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

		homeController.pause().resume();
		idle();
		assertEquals("返回桌面", HomeScreenTest.text(HomeScreenTest.gestureList(home).getChildAt(2), R.id.activity_gesture_list_item_action_label));
	}

	@Test
	public void anActionWithSettingsIsBoundWhenTheyAreSaved() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		ActionChooserActivity chooser = chooserFor(home, 1);
		tap(cell(chooser, "快速拨号"));
		ActivityController<ActionSettingActivity> controller = settingsFrom(chooser);
		ActionSettingActivity settings = controller.get();
		idle();
		assertFalse(settings.isFinishing());
		((EditText) settings.findViewById(com.belmelia.plugin.phone.R.id.fragment_action_phone_number_et)).setText("10086");
		// the number typed stays when the contact picker is left without a pick
		settings.findViewById(com.belmelia.plugin.phone.R.id.fragment_action_select_phone_number).performClick();
		controller.pause().resume();
		settings.findViewById(R.id.activity_action_setting_btn_positive).performClick();

		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		GestureActionEntity binding = app.getRepository(GestureActionEntity.class).getById("**");
		assertEquals(HomeScreenTest.actionId(com.belmelia.plugin.phone.PhoneAction.class), binding.getActionId());
		assertEquals("10086", app.getRepository(PhoneSetting.class).getById("**:" + binding.getActionId()).getPhoneNumber());
	}

	@Test
	public void anInvalidSettingIsRefusedAndCancelLeavesTheGestureUnbound() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		ActionChooserActivity chooser = chooserFor(home, 1);
		tap(cell(chooser, "快速拨号"));
		ActionSettingActivity settings = settingsFrom(chooser).get();
		idle();
		settings.findViewById(R.id.activity_action_setting_btn_positive).performClick();

		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("请输入电话号码", ((TextView) alert.findViewById(R.id.dialog_alert_content)).getText().toString());
		assertFalse(settings.isFinishing());

		settings.findViewById(R.id.activity_action_setting_btn_negative).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		assertNull(app.getRepository(GestureActionEntity.class).getById("**"));
	}

	/** Long-presses the cell and picks the context menu's item. */
	private static void menu(View cell, String item) {
		assertTrue(cell.performLongClick());
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
				items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	private static String bubble() {
		View bubble = shadowOf(SmartKey.getInstance()).getLatestPopupWindow().getContentView();
		return HomeScreenTest.text(bubble, R.id.activity_action_chooser_help_bubble_desc);
	}

	@Test
	public void helpShowsWhatEachActionDoes() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		ActionChooserActivity chooser = chooserFor(home, 0);
		View help = chooser.findViewById(R.id.activity_action_choose_help_navigation_imagebutton);
		help.performClick();
		idle();
		View homeCell = cell(chooser, "返回桌面");
		assertEquals(View.VISIBLE, homeCell.findViewById(R.id.activity_action_chooser_grid_item_marker).getVisibility());
		// in help mode a tap explains the action instead of choosing it
		tap(homeCell);
		assertNull(shadowOf(chooser).getNextStartedActivity());
		assertEquals("回到手机桌面", bubble());

		chooser.findViewById(R.id.activity_action_choose_help_navigation_button).performClick();
		assertEquals(View.VISIBLE, help.getVisibility());
		menu(cell(chooser, "快速拨号"), "查看说明");
		assertEquals("拨打设定的电话号码", bubble());
	}

	@Test
	public void aHomeScreenShortcutIsAskedOfTheLauncher() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		ActionChooserActivity chooser = chooserFor(home, 0);
		menu(cell(chooser, "返回桌面"), "添加桌面快捷方式");
		ActionSettingActivity settings = settingsFrom(chooser).get();
		String gesture = settings.getIntent().getStringExtra("gesture_signature");
		assertTrue(gesture.startsWith("S:"));
		shadowOf(chooser).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals(" 返回桌面", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ShortCutActionActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(HomeAction.class.getName(), shortcut.getStringExtra("action_entity"));
		assertEquals(gesture, shortcut.getStringExtra("gesture_signature"));
		// the shortcut's setting is stored under its own gesture
		assertNotNull(app.getRepository(HomeSetting.class).getById(gesture + ":" + HomeScreenTest.actionId(HomeAction.class)));
	}

	@Test
	public void onlyAnInstallablePluginCanBeDisabled() {
		Repository<ActionEntity> actions = app.getRepository(ActionEntity.class);
		ActionEntity evernote = actions.getById(HomeScreenTest.actionId(EvernoteAction.class));
		evernote.setState(2);
		actions.createOrUpdate(evernote);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle();
		ActionChooserActivity chooser = chooserFor(home, 0);
		View homeCell = cell(chooser, "返回桌面");
		assertTrue(homeCell.performLongClick());
		assertEquals(2, ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		ShadowDialog.getLatestDialog().dismiss();

		menu(cell(chooser, "印象笔记"), "停用");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent uninstall = sent.get(sent.size() - 2);
		assertEquals("com.dalrivo.intent.action.UNINSTALL_PLUGIN", uninstall.getAction());
		assertEquals(EvernoteAction.class.getName(), uninstall.getStringExtra("plugin_id"));
		assertEquals("com.dalrivo.platform_action_choose_update_fragment_pager", sent.get(sent.size() - 1).getAction());
		// the grid reloads its pages
		PagerAdapter before = ((ViewPager) chooser.findViewById(R.id.activity_action_chooser_pager)).getAdapter();
		idle();
		ViewPager pager = chooser.findViewById(R.id.activity_action_chooser_pager);
		assertNotSame(before, pager.getAdapter());
		// with one More cell still
		int more = 0;
		for (int page = 0; page < pager.getChildCount(); page++) {
			GridView grid = grid(pager.getChildAt(page));
			for (int i = 0; i < grid.getChildCount(); i++) {
				more += "更多".equals(HomeScreenTest.text(grid.getChildAt(i), R.id.activity_action_chooser_grid_item_label)) ? 1 : 0;
			}
		}
		assertEquals(1, more);
	}
}

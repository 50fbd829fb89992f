package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmelia.plugin.acceleration.AccelerationAction;
import com.belmelia.plugin.launcher.LauncherAction;
import com.belmelia.plugin.launcher.LauncherSetting;
import com.belmelia.plugin.toolbox.R;
import com.belmelia.plugin.toolbox.ToolboxAction;
import com.belmelia.plugin.toolbox.ToolboxSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.entity.ActionEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The toolbox panel a gesture opens, its settings, and the chooser its tiles are picked from.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {

	private final SmartKey app = SmartKey.getInstance();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@After
	public void theScreensAreGone() {
		// a pool activity is free again once destroyed, as a finished one is on a phone
		for (ActivityController<? extends Activity> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	private static String entityId(Class<?> action) {
		return SmartKey.getInstance().getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", action.getName())).get(0).getId();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent, Class<?> caller) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		if (caller != null) {
			shadowOf(controller.get()).setCallingActivity(new ComponentName(app, caller));
		}
		screens.add(controller.setup());
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	private static String label(View container, int slot) {
		int[] labels = { R.id.quick_access_item_1, R.id.quick_access_item_2, R.id.quick_access_item_3, R.id.quick_access_item_4 };
		return ((TextView) container.findViewById(labels[slot])).getText().toString();
	}

	@Test
	public void aGestureOpensThePanelWhoseTileRunsItsActionAndASecondGestureClosesIt() throws Exception {
		PluginActionsTest.install("com.example.music", "com.example.music.Player", "音乐");
		ToolboxSetting toolbox = new ToolboxSetting("*:" + entityId(ToolboxAction.class), "", "*");
		app.getRepository(ToolboxSetting.class).createOrUpdate(new ToolboxSetting("tile", toolbox.getId(), "T:1",
				"com.example.music", "com.example.music.Player", LauncherAction.class.getName()));
		app.getRepository(LauncherSetting.class).createOrUpdate(new LauncherSetting("T:1:" + entityId(LauncherAction.class), "T:1",
				"com.example.music", "com.example.music.Player"));

		PluginActionsTest.dispatch(ToolboxAction.class, toolbox);
		Intent started = shadowOf(app).getNextStartedActivity();
		PoolableActivity panel = open(Class.forName(started.getComponent().getClassName()).asSubclass(PoolableActivity.class), started, null);
		View tiles = panel.findViewById(R.id.tool_box_layout);
		assertEquals("音乐", label(tiles, 0));
		assertEquals(View.INVISIBLE, tiles.findViewById(R.id.quick_access_item_wrapper_2).getVisibility());

		// the tile hands its setting to the dispatcher, which runs it past the licence check
		HeldDispatcher dispatcher = new HeldDispatcher();
		try {
			tiles.findViewById(R.id.quick_access_item_wrapper_1).performClick();
			Message message = dispatcher.queued();
			assertEquals(4, message.what);
			assertEquals(LauncherAction.class, ((Object[]) message.obj)[1]);
			assertTrue(HeldDispatcher.runSetting(message));
		} finally {
			dispatcher.release();
		}
		ShadowLooper.idleMainLooper();
		assertEquals(new ComponentName("com.example.music", "com.example.music.Player"), shadowOf(app).getNextStartedActivity().getComponent());

		PluginActionsTest.dispatch(ToolboxAction.class, toolbox);
		assertTrue(panel.isFinishing());
	}

	@Test
	public void theSettingsSeedTwoToolsRefuseAnEmptyToolboxAndAddAToolFromTheChooser() throws Exception {
		ActionEntity entity = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", ToolboxAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", entity).putExtra("gesture_signature", "**");
		ActionSettingActivity page = open(ActionSettingActivity.class, intent, ActionChooserActivity.class);
		View tiles = page.findViewById(R.id.quick_access_panel_setting_content);
		assertEquals("手电筒", label(tiles, 0));
		assertEquals("一键加速", label(tiles, 1));
		assertEquals("添加", label(tiles, 2));
		// the two seeded tools ask for their settings
		ShadowActivity shadow = shadowOf(page);
		List<String> asked = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			asked.add(((ActionEntity) shadow.getNextStartedActivityForResult().intent.getSerializableExtra("action_entity")).getName());
		}
		assertTrue(asked.containsAll(Arrays.asList("com.belmelia.plugin.flash.FlashAction", AccelerationAction.class.getName())));

		// a long press offers to delete a tile
		for (int left = 2; left > 0; left--) {
			tiles.findViewById(R.id.quick_access_item_wrapper_1).performLongClick();
			android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(menu).clickOnItem(0);
		}
		assertEquals("添加", label(tiles, 0));
		page.findViewById(com.dalrivo.platform.R.id.activity_action_setting_btn_positive).performClick();
		assertEquals("请至少添加一个功能", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dalrivo.platform.R.id.dialog_alert_content)).getText().toString());
		assertFalse(page.isFinishing());

		// the add tile opens the chooser of actions; acceleration needs no settings of its own
		tiles.findViewById(R.id.quick_access_item_wrapper_1).performClick();
		ShadowActivity.IntentForResult choose = shadow.getNextStartedActivityForResult();
		assertEquals(1, choose.intent.getIntExtra("selected_id", 0));
		AppChooserActivity chooser = open(AppChooserActivity.class, choose.intent, ActionSettingActivity.class);
		ListView actions = chooser.findViewById(com.dalrivo.platform.R.id.activity_app_chooser_lv_other_app);
		assertTrue(PluginScreens.await(5, () -> actions.getCount() > 0));
		int row = 0;
		while (!"一键加速".equals(((TextView) actions.getAdapter().getView(row, null, actions)
				.findViewById(com.dalrivo.platform.R.id.activity_chooser_app_item_label)).getText().toString())) {
			row++;
		}
		shadowOf(actions).performItemClick(row);
		ShadowActivity.IntentForResult set = shadowOf(chooser).getNextStartedActivityForResult();
		ActionSettingActivity settings = open(ActionSettingActivity.class, set.intent, AppChooserActivity.class);
		shadowOf(chooser).receiveResult(set.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(chooser.isFinishing());
		shadow.receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("一键加速", label(tiles, 0));

		page.findViewById(com.dalrivo.platform.R.id.activity_action_setting_btn_positive).performClick();
		assertTrue(page.isFinishing());
		assertEquals("**", app.getRepository(ToolboxSetting.class).getById("**:" + entity.getId()).getGesture());
	}

	@Test
	public void theAppChooserListsAppsBlankLabelsIncludedAndSearchesByPinyin() throws Exception {
		PluginActionsTest.install("com.example.music", "com.example.music.Player", "音乐");
		PluginActionsTest.install("com.example.maps", "com.example.maps.Map", "地图");
		PluginActionsTest.install("com.example.blank", "com.example.blank.Main", " ");
		AppChooserActivity chooser = open(AppChooserActivity.class, new Intent(app, AppChooserActivity.class), null);
		ListView apps = chooser.findViewById(com.dalrivo.platform.R.id.activity_app_chooser_lv_other_app);
		assertTrue(PluginScreens.await(5, () -> apps.getCount() == 3));

		chooser.findViewById(com.dalrivo.platform.R.id.activity_app_chooser_iv_search).performClick();
		((EditText) chooser.findViewById(com.dalrivo.platform.R.id.activity_app_chooser_search_app_name)).setText("yin");
		assertTrue(PluginScreens.await(5, () -> apps.getCount() == 1));
		assertEquals("音乐", ((TextView) apps.getAdapter().getView(0, null, apps)
				.findViewById(com.dalrivo.platform.R.id.activity_chooser_app_item_label)).getText().toString());
	}
}

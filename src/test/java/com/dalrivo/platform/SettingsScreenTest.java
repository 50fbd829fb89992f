package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.qihoo360.smartkey.service.MrTService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	private static ListView rows(AbstractActivity screen, int list) {
		ShadowLooper.idleMainLooper();
		return screen.findViewById(list);
	}

	private static View row(ListView rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (title.equals(HomeScreenTest.text(rows.getChildAt(i), R.id.activity_global_setting_list_item_label))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static void flip(ListView rows, String title) {
		row(rows, title).findViewById(R.id.activity_home_setting_item_checked).performClick();
	}

	@Test
	public void theSwitchesWriteTheirSettings() {
		ListView rows = rows(Robolectric.buildActivity(GlobalSettingActivity.class).setup().get(), R.id.activity_setting_settinglist);
		assertEquals(5, rows.getChildCount());
		// a row without a description hides it
		assertEquals(View.GONE, row(rows, "耳机按键").findViewById(R.id.activity_global_setting_list_item_desc).getVisibility());
		assertEquals("识别到手势时震动一下", HomeScreenTest.text(row(rows, "震动反馈"), R.id.activity_global_setting_list_item_desc));

		flip(rows, "耳机按键");
		flip(rows, "震动反馈");
		flip(rows, "熄屏后保持可用");
		assertTrue(SmartKey.isSwitchOn());
		assertFalse(SmartKey.isVibratorSwitchOn());
		assertTrue(SmartKey.isKeepAwakeSwitchOn());
		flip(rows, "通知栏");
		assertFalse(SmartKey.isNotificationSwitchOn());
	}

	@Test
	public void theTouchScreenSetsTheRecognitionTimeoutTheRecognizerUses() {
		Robolectric.buildService(MrTService.class).create().startCommand(0, 1);
		GlobalSettingActivity settings = Robolectric.buildActivity(GlobalSettingActivity.class).setup().get();
		ListView rows = rows(settings, R.id.activity_setting_settinglist);
		View touch = row(rows, "按键手势");
		assertEquals(View.GONE, touch.findViewById(R.id.activity_home_setting_item_checked).getVisibility());
		assertEquals(View.VISIBLE, touch.findViewById(R.id.activity_global_setting_item_start_click).getVisibility());
		rows.performItemClick(touch, 4, 4);
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(TouchSettingActivity.class.getName(), opened.getComponent().getClassName());

		ListView touchRows = rows(Robolectric.buildActivity(TouchSettingActivity.class, opened).setup().get(), R.id.activity_setting_touch_list);
		assertEquals("只识别单击，按下即执行", HomeScreenTest.text(row(touchRows, "快速模式"), R.id.activity_global_setting_list_item_desc));
		flip(touchRows, "快速识别");
		assertEquals(800L, SmartKey.getRecognitionTimeout());
		assertEquals(800L, GestureRecognizer.getInstance().getTimeout());
		flip(touchRows, "快速模式");
		assertTrue(SmartKey.isFastModeOn());
		GestureRecognizer.getInstance().setTimeout(500L);
	}
}

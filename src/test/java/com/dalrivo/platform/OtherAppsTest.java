package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.belmelia.plugin.budejie.BudejieAction;
import com.belmelia.plugin.budejie.BudejieSetting;
import com.belmelia.plugin.evernote.EvernoteAction;
import com.belmelia.plugin.evernote.EvernoteSetting;
import com.belmelia.plugin.mymoney.MyMoneyAction;
import com.belmelia.plugin.mymoney.MyMoneySetting;
import com.belmelia.plugin.ticket.TicketAction;
import com.belmelia.plugin.ticket.TicketSetting;
import com.belmelia.plugin.yoloho.dayima.AlertFragment;
import com.belmelia.plugin.yoloho.dayima.DayimaAction;
import com.belmelia.plugin.yoloho.dayima.DayimaSetting;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionEntity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The plugins that open another app's screen, and what each does when that app is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

	private final SmartKey app = SmartKey.getInstance();

	@Before
	public void onlyInstalledScreensStartAndABrowserIsThere() {
		// a phone refuses to start a screen that no installed app has
		shadowOf(app).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		handles(new ComponentName("com.example.browser", "com.example.browser.Browser"), web);
	}

	private void handles(ComponentName screen, IntentFilter filter) {
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
	}

	private void handles(ComponentName screen, String action) {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		handles(screen, filter);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void evernoteOpensTheChosenNoteElseItsDownloadPage() throws Exception {
		PluginActionsTest.dispatch(EvernoteAction.class, new EvernoteSetting("*:evernote", "*", 1));
		assertEquals("https://www.yinxiang.com/download/get.php?file=AndroidYinxiangCom", started().getDataString());

		handles(new ComponentName("com.evernote", "com.evernote.VoiceNote"), "com.evernote.action.NEW_VOICE_NOTE");
		PluginActionsTest.dispatch(EvernoteAction.class, new EvernoteSetting("*:evernote", "*", 1));
		assertEquals("com.evernote.action.NEW_VOICE_NOTE", started().getAction());
	}

	@Test
	public void evernotesSettingsKeepTheChosenNoteWhenSavedAgain() {
		ActionEntity evernote = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", EvernoteAction.class.getName())).get(0);
		for (int time = 0; time < 2; time++) {
			Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", evernote).putExtra("gesture_signature", "**");
			ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
			shadowOf(controller.get()).setCallingActivity(new ComponentName(app, ActionChooserActivity.class));
			ActionSettingActivity page = controller.setup().get();
			if (time == 0) {
				page.findViewById(com.belmelia.plugin.evernote.R.id.action_evernote_record).performClick();
			}
			page.findViewById(R.id.activity_action_setting_btn_positive).performClick();
			assertTrue(page.isFinishing());
			assertEquals(1, app.getRepository(EvernoteSetting.class).getById("**:" + evernote.getId()).getResource());
		}
	}

	@Test
	public void budejieOpensItsAppElseItsPageInTheAppsBrowser() throws Exception {
		PluginActionsTest.dispatch(BudejieAction.class, new BudejieSetting("*:budejie", "*"));
		Intent page = started();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://web.example/budejie.html", page.getStringExtra("url"));

		ComponentName budejie = new ComponentName("com.budejie.www", "com.budejie.www.activity.LaucherActivity");
		handles(budejie, Intent.ACTION_MAIN);
		PluginActionsTest.dispatch(BudejieAction.class, new BudejieSetting("*:budejie", "*"));
		assertEquals(budejie, started().getComponent());
	}

	@Test
	public void myMoneyOpensANewEntryElseSaysSoAndOpensItsDownloadPage() throws Exception {
		PluginActionsTest.dispatch(MyMoneyAction.class, new MyMoneySetting("*:mymoney", "*"));
		assertEquals("没有安装随手记，请先下载", ShadowToast.getTextOfLatestToast());
		assertEquals("http://www.feidee.com/money/download/android.do?width=0&height=0&channel=360Zj", started().getDataString());

		handles(new ComponentName("com.mymoney", "com.mymoney.NewList"), "com.mymoney.action.NEW_LIST");
		PluginActionsTest.dispatch(MyMoneyAction.class, new MyMoneySetting("*:mymoney", "*"));
		assertEquals("com.mymoney.action.NEW_LIST", started().getAction());
	}

	@Test
	public void ticketOpensItsMonitorElseSaysSoAndOpensItsDownload() throws Exception {
		PluginActionsTest.dispatch(TicketAction.class, new TicketSetting("*:ticket", "*"));
		assertEquals("没有安装火车票应用，请先下载", ShadowToast.getTextOfLatestToast());
		assertEquals("http://cdn.example/ticket-app.apk", started().getDataString());

		IntentFilter monitor = new IntentFilter(Intent.ACTION_VIEW);
		monitor.addCategory(Intent.CATEGORY_DEFAULT);
		monitor.addDataScheme("sy");
		handles(new ComponentName("com.yipiao", "com.yipiao.Monitor"), monitor);
		PluginActionsTest.dispatch(TicketAction.class, new TicketSetting("*:ticket", "*"));
		assertEquals("sy://suanya.cn/monitor/add", started().getDataString());
	}

	@Test
	public void dayimaOpensItsAppElseSaysSoAndOpensItsDownload() throws Exception {
		PluginActionsTest.dispatch(DayimaAction.class, new DayimaSetting("*:dayima", "*", 0));
		assertEquals("没有安装大姨妈，请先下载", ShadowToast.getTextOfLatestToast());
		assertEquals("http://download.vendor.example/plugin-apk-dayima.apk", started().getDataString());

		ComponentName dayima = new ComponentName("com.yoloho.dayima", "com.yoloho.dayima.activity.core.Launcher");
		handles(dayima, Intent.ACTION_MAIN);
		PluginActionsTest.dispatch(DayimaAction.class, new DayimaSetting("*:dayima", "*", 0));
		assertEquals(dayima, started().getComponent());
	}

	@Test
	public void dayimasCalendarWithoutTheAppOffersItsDownload() {
		ActionEntity dayima = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", DayimaAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", dayima).putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, ActionChooserActivity.class));
		ActionSettingActivity page = controller.setup().get();
		page.findViewById(com.belmelia.plugin.yoloho.dayima.R.id.action_yoloho_dayima_calendar).performClick();
		Intent alert = shadowOf(page).getNextStartedActivity();
		assertEquals(AlertFragment.class, alert.getSerializableExtra("fragment"));

		AlertDialog prompt = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		prompt.findViewById(com.belmelia.plugin.yoloho.dayima.R.id.fragment_download_dayima_prompt_ok).performClick();
		assertTrue(prompt.isFinishing());
		Intent install = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.dalrivo.intent.action.INSTALL_PLUGIN", install.getAction());
		assertEquals(DayimaAction.class.getName(), install.getStringExtra("plugin_id"));
	}
}

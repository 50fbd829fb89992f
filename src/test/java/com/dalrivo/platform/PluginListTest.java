package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.belmelia.plugin.evernote.EvernoteAction;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.platform.actiontab.PluginListActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The plugins that depend on another app: their list, their install with or without that app,
 * cancel and uninstall, their info page, and the More cell that opens the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginListTest {

	private static final String EVERNOTE = "印象笔记";
	private final SmartKey app = SmartKey.getInstance();

	@After
	public void forgetTheDownloads() {
		// the receiver's record of running downloads lives as long as the process, which outlives this test's database
		ReflectionHelpers.<Map<?, ?>>getStaticField(PluginInstallationReceiver.class, "downloadTaskMap").clear();
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private PluginListActivity open() {
		PluginListActivity list = Robolectric.buildActivity(PluginListActivity.class).setup().get();
		idle(100);
		return list;
	}

	private static ListView rows(PluginListActivity list) {
		idle(0);
		return list.findViewById(R.id.activity_plugin_listview);
	}

	private static View row(PluginListActivity list, String label) {
		ListView rows = rows(list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (label.equals(HomeScreenTest.text(rows.getChildAt(i), R.id.activity_plugin_list_item_label))) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static String button(PluginListActivity list, String label) {
		return HomeScreenTest.text(row(list, label), R.id.activity_plugin_list_item_button_install);
	}

	private static void press(PluginListActivity list, String label) {
		row(list, label).findViewById(R.id.activity_plugin_list_item_button_install).performClick();
		idle(0);
	}

	private ActionEntity evernote() {
		return app.getRepository(ActionEntity.class).getById(HomeScreenTest.actionId(EvernoteAction.class));
	}

	private void network(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void installEvernoteApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.evernote";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "com.evernote";
		info.applicationInfo.nonLocalizedLabel = "Evernote";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * The system's broadcast that an app was installed. Robolectric keeps only the actions of the
	 * manifest's filters, so one with a package uri is handed to the receiver that declares it.
	 */
	private void packageAdded(String packageName) {
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof PluginInstallationReceiver) {
				wrapper.getBroadcastReceiver().onReceive(app, added);
			}
		}
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void theListShowsTheInstallablePluginsByPriorityWithTheirState() {
		ActionEntity evernote = evernote();
		evernote.setState(2);
		app.getRepository(ActionEntity.class).createOrUpdate(evernote);
		PluginListActivity list = open();
		ListView rows = rows(list);
		String[] labels = { EVERNOTE, "随手记", "语音助手", "火车票", "大姨妈" };
		assertEquals(labels.length, rows.getChildCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], HomeScreenTest.text(rows.getChildAt(i), R.id.activity_plugin_list_item_label));
		}
		assertEquals("停用", button(list, EVERNOTE));
		assertEquals("启用", button(list, "随手记"));

		// a plugin broadcast refreshes the rows from the stored states
		evernote.setState(1);
		app.getRepository(ActionEntity.class).createOrUpdate(evernote);
		app.sendBroadcast(new Intent("com.dalrivo.intent.action.INSTALLING_PLUGIN"));
		idle(0);
		View row = row(list, EVERNOTE);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.activity_plugin_list_item_button_install).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.activity_plugin_list_item_progressbar_right_loading).getVisibility());
	}

	@Test
	public void aPluginWhoseAppIsPresentIsInstalledAndOffered() {
		installEvernoteApp();
		PluginListActivity list = open();
		press(list, EVERNOTE);
		assertEquals(1, evernote().getState());
		idle(1600);
		assertEquals(2, evernote().getState());
		assertEquals("com.dalrivo.intent.action.INSTALL_PLUGIN_COMPLETED", lastBroadcast().getAction());
		assertEquals("停用", button(list, EVERNOTE));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle(0);
		View cell = ActionChooserTest.cell(ActionChooserTest.chooserFor(home, 0), EVERNOTE);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.activity_action_chooser_grid_item_marker).getVisibility());
	}

	@Test
	public void aPluginWhoseAppIsMissingDownloadsItOnWifiAndIsCompletedWhenItIsInstalled() throws Exception {
		StubServer.start();
		try {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			network(ConnectivityManager.TYPE_WIFI);
			PluginListActivity list = open();
			press(list, EVERNOTE);
			assertEquals(4, evernote().getState());
			assertEquals("取消", button(list, EVERNOTE));
			DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
			assertEquals(1, shadowOf(downloads).getRequestCount());
			assertTrue(PluginInstallationReceiver.isDownloading(evernote().getId()));
			assertTrue(new File(app.getCacheDir(), "com.evernote.install").exists());

			// the download's completion opens the package installer
			long id = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
					new File(app.getCacheDir(), "com.evernote.install").toPath()))).getLong("download_id");
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			idle(0);
			assertEquals(5, evernote().getState());
			Intent installer = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());

			installEvernoteApp();
			packageAdded("com.evernote");
			idle(1600);
			assertEquals(2, evernote().getState());
			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification posted = shadowOf(notifications).getAllNotifications().get(0);
			assertTrue(posted.tickerText.toString().startsWith(EVERNOTE));

			// the statistics record reaches the replacement server
			List<Map<String, String>> records = StubServer.received("/toolkit/popularevent/recDownload");
			for (int wait = 0; records.isEmpty() && wait < 50; wait++) {
				Thread.sleep(100);
				records = StubServer.received("/toolkit/popularevent/recDownload");
			}
			assertEquals("com.evernote", records.get(0).get("packageName"));
			assertEquals("PluginList", records.get(0).get("eventId"));
			assertEquals("smartkey", records.get(0).get("umengChannel"));
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void onMobileDataTheUserIsAskedFirstAndWithoutANetworkToldSo() {
		network(ConnectivityManager.TYPE_MOBILE);
		PluginListActivity list = open();
		press(list, EVERNOTE);
		Intent alert = shadowOf(list).getNextStartedActivity();
		assertEquals("com.dalrivo.intent.action.ALERT", alert.getAction());
		alert.setClassName(app, app.getPackageManager().resolveActivity(alert, 0).activityInfo.name);
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		idle(0);
		assertTrue(HomeScreenTest.text(dialog.findViewById(R.id.activity_alert_dialog_content), R.id.dialog_plugin_dependency_installation_desc)
				.startsWith(EVERNOTE + " 需要先安装"));
		dialog.findViewById(R.id.dialog_plugin_dependency_installation_button_ok).performClick();
		assertTrue(dialog.isFinishing());
		idle(0);
		assertEquals(4, evernote().getState());

		network(-1);
		press(list, "随手记");
		assertEquals("网络未连接，请检查网络后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadIsCancelledAndAPluginUninstalled() {
		network(ConnectivityManager.TYPE_WIFI);
		PluginListActivity list = open();
		press(list, EVERNOTE);
		long id = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
		assertEquals(1, id);
		press(list, EVERNOTE);
		assertEquals(0, evernote().getState());
		assertFalse(PluginInstallationReceiver.isDownloading(evernote().getId()));
		assertFalse(new File(app.getCacheDir(), "com.evernote.install").exists());
		assertEquals("启用", button(list, EVERNOTE));

		installEvernoteApp();
		press(list, EVERNOTE);
		idle(1600);
		assertTrue(app.getSharedPreferences(app.getPackageName(), 0).contains("plugin:" + EvernoteAction.class.getName()));
		press(list, EVERNOTE);
		assertEquals(3, evernote().getState());
		idle(1600);
		assertEquals(0, evernote().getState());
		assertFalse(app.getSharedPreferences(app.getPackageName(), 0).contains("plugin:" + EvernoteAction.class.getName()));
		assertEquals("启用", button(list, EVERNOTE));
	}

	@Test
	public void theInfoPageShowsThePluginAndItsApp() {
		PluginListActivity list = open();
		ListView rows = rows(list);
		rows.performItemClick(row(list, EVERNOTE), 0, 0);
		Intent info = shadowOf(list).getNextStartedActivity();
		PluginInfoActivity page = Robolectric.buildActivity(PluginInfoActivity.class, info).setup().get();
		assertEquals(EVERNOTE, HomeScreenTest.text(page.getWindow().getDecorView(), R.id.activity_plugin_info_name));
		assertEquals("新建文字、语音或拍照笔记", HomeScreenTest.text(page.getWindow().getDecorView(), R.id.activity_plugin_info_desc));
		assertEquals(EVERNOTE, HomeScreenTest.text(page.getWindow().getDecorView(), R.id.activity_plugin_info_dependent_name));
		assertEquals("启用", HomeScreenTest.text(page.getWindow().getDecorView(), R.id.activity_plugin_info_button_install));

		installEvernoteApp();
		page = Robolectric.buildActivity(PluginInfoActivity.class, info).setup().get();
		assertEquals("Evernote", HomeScreenTest.text(page.getWindow().getDecorView(), R.id.activity_plugin_info_dependent_name));
		page.findViewById(R.id.activity_plugin_info_button_install).performClick();
		assertTrue(page.isFinishing());
		assertEquals("com.dalrivo.intent.action.INSTALL_PLUGIN", lastBroadcast().getAction());
	}

	@Test
	public void theMoreCellOpensThePluginList() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idle(0);
		ActionChooserActivity chooser = ActionChooserTest.chooserFor(home, 0);
		ActionChooserTest.tap(ActionChooserTest.cell(chooser, "更多"));
		assertEquals(PluginListActivity.class.getName(), shadowOf(chooser).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}

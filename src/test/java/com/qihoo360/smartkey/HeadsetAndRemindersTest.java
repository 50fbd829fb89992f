package com.qihoo360.smartkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.entity.ConfigurationEntity;
import com.dalrivo.platform.AlertDialog;
import com.dalrivo.platform.HeadsetErrorDialog;
import com.dalrivo.platform.HeadsetNotAdaptedFragment;
import com.dalrivo.platform.HomeActivity;
import com.dalrivo.platform.MainActivity;
import com.dalrivo.platform.WebActivity;
import com.qihoo360.smartkey.broadcast.DownloadBroadcast;
import com.qihoo360.smartkey.gui.HeadsetResolveActivity;
import com.qihoo360.smartkey.gui.TutorialActivity;
import com.qihoo360.smartkey.service.CompatService;
import com.qihoo360.smartkey.service.MrTService;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The headset dialogs, the compatibility lists, and the reminders and installs that the app's
 * receivers handle.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetAndRemindersTest {

	private final SmartKey app = SmartKey.getInstance();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopTheServer() {
		StubServer.stop();
	}

	/** The dialog the headset receiver opens for a plugged headset. */
	private HeadsetResolveActivity plugged(int microphone) {
		Intent intent = new Intent("com.dalrivo.intent.action.HEADSET_RESOLVE").addCategory(Intent.CATEGORY_DEFAULT)
				.putExtra("name", "h2w").putExtra("state", 1).putExtra("microphone", microphone);
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(HeadsetResolveActivity.class, intent).setup().get();
	}

	private static Activity alert(Activity from, Class<?> fragment) {
		Intent alert = shadowOf(from).getNextStartedActivity();
		assertEquals("com.dalrivo.intent.action.ALERT", alert.getAction());
		assertEquals(fragment, alert.getSerializableExtra("fragment"));
		alert.setClassName(from, AlertDialog.class.getName());
		Activity dialog = Robolectric.buildActivity(AlertDialog.class, alert).setup().get();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	@Test
	public void theHeadsetDialogHandsTheHeadsetBackOrKeepsIt() {
		HeadsetResolveActivity dialog = plugged(1);
		assertTrue(SmartKey.isSwitchOn());
		dialog.findViewById(R.id.activity_headset_resolve_earphone).performClick();
		assertTrue(dialog.isFinishing());
		assertFalse(SmartKey.isSwitchOn());

		dialog = plugged(1);
		dialog.findViewById(R.id.activity_headset_resolve_smartkey).performClick();
		assertTrue(dialog.isFinishing());
		assertTrue(SmartKey.isSwitchOn());
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void aHeadsetWithoutMicrophoneGetsTheErrorDialogWhoseFeedbackReachesTheServer() throws Exception {
		StubServer.start();
		HeadsetResolveActivity dialog = plugged(0);
		dialog.findViewById(R.id.activity_headset_resolve_smartkey).performClick();
		Activity error = alert(dialog, HeadsetErrorDialog.class);
		assertFalse(SmartKey.isSwitchOn());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		error.findViewById(com.dalrivo.platform.R.id.activity_headset_error_feekback).performClick();
		assertTrue(error.isFinishing());
		assertTrue(PluginScreens.await(5, () -> "谢谢，你的机型已反馈".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(Build.MODEL, StubServer.received("/headset/model").get(0).get("phoneModel"));
	}

	@Test
	public void aPhoneOnTheIncompatibleListIsToldSo() {
		String phone = "[{\"brand\":\"" + Build.BRAND + "\",\"model\":\"" + Build.MODEL + "\",\"manufacturer\":\"" + Build.MANUFACTURER + "\"}]";
		app.getRepository(ConfigurationEntity.class).createOrUpdate(new ConfigurationEntity("incompat_hardware", phone));
		HeadsetResolveActivity dialog = plugged(1);
		assertTrue(dialog.isFinishing());
		Activity notAdapted = alert(dialog, HeadsetNotAdaptedFragment.class);
		notAdapted.findViewById(com.dalrivo.platform.R.id.activity_headset_not_adapation_close).performClick();
		assertTrue(notAdapted.isFinishing());
	}

	@Test
	public void theGestureServiceStartsTheCompatibilityListsWhichMarkAListedPhone() throws Exception {
		Path site = folder.newFolder("site").toPath();
		Files.createDirectories(site.resolve("compat"));
		Files.write(site.resolve("compat").resolve("hardware.json"), ("[{\"brand\":\"" + Build.BRAND + "\",\"model\":\"" + Build.MODEL
				+ "\",\"manufacturer\":\"" + Build.MANUFACTURER + "\"}]").getBytes(StandardCharsets.UTF_8));
		StubServer.start(site);
		Robolectric.buildService(MrTService.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CompatService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(CompatService.class, started).create();
		assertTrue(PluginScreens.await(5, () -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("smartkey.compatibility.hardware", true)));
		String stored = app.getRepository(ConfigurationEntity.class).queryByFields(
				java.util.Collections.<String, Object>singletonMap("key", "incompat_hardware")).get(0).value;
		assertTrue(stored.contains(Build.MODEL));
		assertTrue(SmartKey.isCameraCompatible());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void newPluginsAreRemindedOfUntilTheChooserIsOpened() {
		app.sendBroadcast(new Intent("com.dalrivo.intent.action.NEW_PLUGINS_ADDED"));
		ShadowLooper.idleMainLooper();
		Notification reminder = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.activity_tutorial_notification_new_added_plugins), reminder.tickerText.toString());
		assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals(18, due.get(Calendar.HOUR_OF_DAY));

		// the chooser's first visit cancels the reminder, and later ones are not shown
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		android.widget.ListView list = home.findViewById(com.dalrivo.platform.R.id.activity_gesture_list_items);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Robolectric.buildActivity(com.dalrivo.platform.ActionChooserActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper();
		assertNull(alarms().getNextScheduledAlarm());
		app.sendBroadcast(new Intent("com.dalrivo.intent.action.NEW_PLUGINS_ADDED"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
	}

	/**
	 * Runs the tutorial on Wi-Fi with the two recommended apps of the online parameters, up to its
	 * "try" button.
	 */
	private void finishTheTutorialWithTheRecommendedApps() throws Exception {
		Path site = folder.newFolder("site").toPath();
		String apps = "[{\"app_url\":\"http://web.example/one.apk\",\"app_package_name\":\"com.example.one\",\"app_des\":\"一号应用\"},"
				+ "{\"app_url\":\"http://web.example/two.apk\",\"app_package_name\":\"com.example.two\",\"app_des\":\"二号应用\"}]";
		Files.write(site.resolve("online_config.json"), ("{\"app_download_url\":" + org.json.JSONObject.quote(apps) + "}")
				.getBytes(StandardCharsets.UTF_8));
		StubServer.start(site);
		// a Wi-Fi network, named as a phone names it
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);

		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(PluginScreens.await(5, () -> !MobclickAgent.getConfigParams(app, "app_download_url").isEmpty()));
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		((ViewPager) tutorial.findViewById(R.id.activity_tutorial_pager)).setCurrentItem(3);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_page_install_one).getVisibility());
		tutorial.findViewById(R.id.tutorial_button_try).performClick();
	}

	@Test
	public void aPhoneWithoutSmartKeyIsShownTheNoSmartKeyPageOnce() throws Exception {
		finishTheTutorialWithTheRecommendedApps();
		// an hour later the tutorial's alarm goes off
		alarms().getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		Notification reminder = shadowOf(notifications()).getAllNotifications().get(0);
		Intent page = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(app.getString(R.string.activity_about_no_smartkey_url), page.getStringExtra("url"));

		app.sendBroadcast(new Intent("com.dalrivo.intent.action.NO_SMARTKEY"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
	}

	@Test
	public void theRecommendedAppsAreInstalledWhenDownloaded() throws Exception {
		finishTheTutorialWithTheRecommendedApps();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(2, shadowOf(downloads).getRequestCount());

		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		ShadowLooper.idleMainLooper();
		Intent installer = shadowOf(app).getNextStartedActivity();
		while (installer != null && !Intent.ACTION_VIEW.equals(installer.getAction())) {
			installer = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(installer);
		assertEquals("application/vnd.android.package-archive", installer.getType());

		// the system's broadcast that the app was installed; Robolectric keeps only the actions of
		// the manifest's filters, so one with a package uri is handed to the receiver that declares it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.one"));
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver() instanceof DownloadBroadcast) {
				wrapper.getBroadcastReceiver().onReceive(app, added);
			}
		}
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MobclickAgent");
		assertEquals("event com_example_one_Installed", events.get(events.size() - 1).msg);
		assertFalse(app.getSharedPreferences(TutorialActivity.class.getName(), 0).contains("com.example.one"));
	}
}

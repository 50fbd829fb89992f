package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalrivo.framework.SmartKey;
import com.umeng.analytics.MobclickAgent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Feedback, the update check and the online parameters, which the app gets through the Umeng
 * stand-ins in stubs/ and, for the last two, the replacement web server.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengServicesTest {

	private final SmartKey app = SmartKey.getInstance();

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopTheServer() {
		StubServer.stop();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** Waits for what a background request posts back, up to five seconds. */
	private static boolean awaitTrue(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int wait = 0; !done.getAsBoolean() && wait < 100; wait++) {
			Thread.sleep(50);
			idle();
		}
		return done.getAsBoolean();
	}

	/** Picks the home menu's item, as the overflow button shows it. */
	private static Intent menu(HomeActivity home, int item) {
		home.getOverflowButton().performClick();
		PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView();
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		return shadowOf(home).getNextStartedActivity();
	}

	private static String text(android.app.Activity screen, int id) {
		return HomeScreenTest.text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void feedbackIsKeptInTheConversationAndTheMenuThenGoesStraightThere() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent userInfo = menu(home, 3);
		FeedbackUserInfoActivity form = Robolectric.buildActivity(FeedbackUserInfoActivity.class, userInfo).setup().get();
		form.findViewById(R.id.activity_feedback_user_info_define).performClick();
		idle();
		assertEquals("请先写下反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) form.findViewById(R.id.activity_feedback_user_info_contact)).setText("qq 10000");
		((EditText) form.findViewById(R.id.activity_feedback_user_info_feed_msg)).setText("按键没反应");
		form.findViewById(R.id.activity_feedback_user_info_define).performClick();
		idle();
		assertTrue(form.isFinishing());
		Intent conversation = shadowOf(form).getNextStartedActivity();
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, conversation).setup().get();
		ListView history = screen.findViewById(R.id.activity_feedback_conversation_history);
		idle();
		int before = history.getChildCount();
		assertEquals("按键没反应", HomeScreenTest.text(history.getChildAt(before - 1), R.id.activity_feedback_conversation_content_local));

		((EditText) screen.findViewById(R.id.activity_feedback_reply)).setText("还是不行");
		screen.findViewById(R.id.activity_feedback_button_send).performClick();
		idle();
		assertEquals(before + 2, history.getChildCount());
		assertEquals("还是不行", HomeScreenTest.text(history.getChildAt(before), R.id.activity_feedback_conversation_content_local));
		assertEquals("谢谢你的反馈，我们会尽快回复。", HomeScreenTest.text(history.getChildAt(before + 1), R.id.activity_feedback_conversation_content_remote));

		assertEquals(FeedbackActivity.class.getName(), menu(home, 3).getComponent().getClassName());
	}

	private void wifi(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	private String checkForUpdate(HomeActivity home) throws InterruptedException {
		ShadowToast.reset();
		menu(home, 2);
		awaitTrue(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theUpdateCheckComparesTheServersNewestVersionWithTheApps() throws Exception {
		Path site = folder.newFolder("site").toPath();
		Files.createDirectories(site.resolve("update"));
		Path release = site.resolve("update").resolve(app.getPackageName() + ".json");
		Files.write(release, "{\"version_code\":2400,\"version_name\":\"2.40\",\"url\":\"http://web.example/smartkey-2.40.apk\"}"
				.getBytes(StandardCharsets.UTF_8));
		StubServer.start(site);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		wifi(false);
		assertEquals("请连接 Wi-Fi 后再检查更新", checkForUpdate(home));

		wifi(true);
		checkForUpdate(home);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.40"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("http://web.example/smartkey-2.40.apk", shadowOf(home).getNextStartedActivity().getDataString());

		Files.write(release, "{\"version_code\":2305,\"version_name\":\"2.31\"}".getBytes(StandardCharsets.UTF_8));
		ShadowDialog.reset();
		assertEquals("已是最新版本", checkForUpdate(home));

		StubServer.stop();
		assertEquals("检查更新超时", checkForUpdate(home));
	}

	private void launch() {
		AppStartTest.launchedBefore(app);
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void onlineParametersShowTheEventsButtonAndTheBanner() throws Exception {
		Path site = folder.newFolder("site").toPath();
		Files.createDirectories(site.resolve("web"));
		Files.copy(java.nio.file.Paths.get("src/main/res/drawable/ic_logo.png"), site.resolve("web").resolve("banner.png"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		long now = System.currentTimeMillis();
		String event = "{\"eventName\":\"new\",\"time\":\"" + format.format(new Date(now - 3600000)) + "\",\"endTime\":\""
				+ format.format(new Date(now + 3600000)) + "\",\"minVersion\":\"2.00\",\"url\":\"http://web.example/events.html\"}";
		String banner = "{\"imgUrl\":\"http://web.example/banner.png\",\"url\":\"http://web.example/buy.html\"}";
		Files.write(site.resolve("online_config.json"), ("{\"eventConfig\":" + org.json.JSONObject.quote(event)
				+ ",\"smartkey\":" + org.json.JSONObject.quote(banner) + "}").getBytes(StandardCharsets.UTF_8));
		StubServer.start(site);

		launch();
		assertTrue(awaitTrue(() -> !MobclickAgent.getConfigParams(app, "eventConfig").isEmpty()));
		// the fetch's news reaches the launcher screen, which drops what it kept for the home screen
		Thread.sleep(200);
		idle();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View events = home.findViewById(R.id.activity_event_btn_event);
		assertEquals(View.VISIBLE, events.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.activity_event_new_feature_marker).getVisibility());
		View bannerView = home.findViewById(R.id.activity_gesture_list_banner);
		assertTrue(awaitTrue(() -> bannerView.getVisibility() == View.VISIBLE));

		events.performClick();
		assertEquals("http://web.example/events.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.activity_event_new_feature_marker).getVisibility());
	}

	@Test
	public void withoutOnlineParametersTheEventsButtonAndBannerStayHidden() throws Exception {
		StubServer.start();
		launch();
		Thread.sleep(300);
		launch();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(View.GONE, ((View) home.findViewById(R.id.activity_event_btn_event).getParent()).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.activity_gesture_list_banner).getVisibility());
	}
}

package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.webbridge.SmartKeyBridge;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web pages and the "smartkey" object they are given. Robolectric's WebView runs no script,
 * so the page's calls are made on that object as the page would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private final SmartKey app = SmartKey.getInstance();

	private WebActivity page(String url) {
		Intent intent = new Intent(app, WebActivity.class).putExtra("title", "常见问题").putExtra("url", url);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static WebView browser(AbstractActivity page, int id) {
		return page.findViewById(id);
	}

	/** Calls a method of one of the bridge's objects by its name, as the page's script does. */
	private static Object call(Object bridge, String name, Object... args) throws Exception {
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void aPageLoadsItsAddressAndSendsOtherHostsToTheBrowser() {
		WebActivity page = page("http://web.example/faq.html");
		WebView browser = browser(page, R.id.activity_web_browser);
		assertEquals("http://web.example/faq.html", shadowOf(browser).getLastLoadedUrl());
		assertTrue(shadowOf(browser).getJavascriptInterface("smartkey") instanceof SmartKeyBridge);

		// the page's own hosts stay in the page; any other goes to the browser
		assertFalse(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://web.example/legal.html"));
		assertTrue(shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://elsewhere.example/"));
		Intent out = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://elsewhere.example/", out.getDataString());

		// a load error shows the app's error page
		shadowOf(browser).getWebViewClient().onReceivedError(browser, -2, "", "http://web.example/faq.html");
		assertEquals(app.getString(R.string.activity_web_alternative_error_url), shadowOf(browser).getLastLoadedUrl());
	}

	@Test
	public void aPageWithoutAnAddressClosesAtOnce() {
		Intent intent = new Intent(app, WebActivity.class).putExtra("url", "");
		// an activity that finishes in onCreate is not started or resumed
		assertTrue(Robolectric.buildActivity(WebActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void theEventsPageDownloadsAllItsApps() {
		EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
		WebView browser = browser(events, R.id.activity_event_browser);
		assertEquals("http://web.example/events.html", shadowOf(browser).getLastLoadedUrl());
		events.findViewById(R.id.activity_event_btn_download_all).performClick();
		assertEquals("javascript:downloadAllApk()", shadowOf(browser).getLastLoadedUrl());
	}

	@Test
	public void thePagesBridgeWorksOnTheApp() throws Exception {
		WebActivity page = page("http://web.example/events.html");
		SmartKeyBridge smartkey = (SmartKeyBridge) shadowOf(browser(page, R.id.activity_web_browser)).getJavascriptInterface("smartkey");

		smartkey.setSwitchOn(true);
		assertTrue(SmartKey.isSwitchOn() && smartkey.isSwitchOn());
		smartkey.setRecognitionTimeout(800L);
		assertEquals(800L, SmartKey.getRecognitionTimeout());
		assertEquals(800L, smartkey.getRecognitionTimeout());
		assertEquals("2.31", smartkey.getVersionName());

		smartkey.startActivity("{\"action\":\"android.intent.action.VIEW\",\"data\":\"http://web.example/buy.html\",\"from\":\"page\"}");
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(Uri.parse("http://web.example/buy.html"), started.getData());
		assertEquals("page", started.getStringExtra("from"));

		assertEquals("5d41402abc4b2a76b9719d911017c592", call(smartkey.getMessageDigest(), "md5", "hello"));

		assertEquals(false, call(smartkey.getPackageManager(), "hasInstalled", "com.evernote"));
		PackageInfo evernote = new PackageInfo();
		evernote.packageName = "com.evernote";
		shadowOf(app.getPackageManager()).installPackage(evernote);
		assertEquals(true, call(smartkey.getPackageManager(), "hasInstalled", "com.evernote"));

		long id = (Long) call(smartkey.getDownloadManager(), "enqueue", "http://web.example/app.apk");
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(Uri.parse("http://web.example/app.apk"), shadowOf(shadowOf(downloads).getRequest(id)).getUri());
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}
}

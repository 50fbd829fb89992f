package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelia.plugin.search.R;
import com.belmelia.plugin.search.SearchAction;
import com.belmelia.plugin.search.SearchSetting;
import com.belmelia.plugin.search.lookup.AppIndex;
import com.belmelia.plugin.search.lookup.ContactIndex;
import com.belmelia.plugin.search.service.SearchLocalService;
import com.belmelia.plugin.search.view.webview.IWebView;
import com.belmelia.plugin.search.web.TokenProvider;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.entity.ActionEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The search card a gesture opens: local apps and contacts, web suggestions, the web search and
 * opening an app from its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCardTest {

	private final SmartKey app = SmartKey.getInstance();

	@Rule
	public final PluginScreens screens = new PluginScreens();
	private PhoneContacts contacts;

	@Before
	public void twoAppsAndTwoContacts() {
		// the indexes are kept for the whole run, as in the app's process
		AppIndex.setInstalledApps(null);
		ContactIndex.contacts.clear();
		PluginActionsTest.install("com.example.zhihu", "com.example.zhihu.Main", "知乎");
		PluginActionsTest.install("com.example.alipay", "com.example.alipay.Main", "支付宝");
		contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		contacts.add(1, "张三", "13800000001");
		contacts.add(2, "赵四", "13800000002");
	}

	@After
	public void theServerStops() {
		StubServer.stop();
	}

	private PoolableActivity openCard() throws Exception {
		PluginActionsTest.dispatch(SearchAction.class, new SearchSetting("*:search", "*"));
		return screens.open(shadowOf(app).getNextStartedActivity());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Types the query and waits for the results, six rows: the three titles and their lists. */
	private ViewGroup results(PoolableActivity card, String query) throws Exception {
		return results(card, query, 6);
	}

	private ViewGroup results(PoolableActivity card, String query, int count) throws Exception {
		((EditText) card.findViewById(R.id.search_view_edit)).setText(query);
		ViewGroup results = card.findViewById(R.id.msearch_main_container);
		assertTrue(PluginScreens.await(5, () -> results.getChildCount() == count));
		return results;
	}

	/** The rows of a list of results, without the dividers between them. */
	private static List<View> rows(ViewGroup list) {
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i += 2) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	@Test
	public void aGestureOpensTheCardWhoseServiceWarmsTheIndexesAndTheSameGestureClosesIt() throws Exception {
		PoolableActivity card = openCard();
		Intent service = shadowOf(app).getNextStartedService();
		while (!SearchLocalService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(SearchLocalService.class, service).create();
		assertTrue(PluginScreens.await(5, () -> ContactIndex.contacts.size() == 2 && AppIndex.getApps(app).size() == 2));
		contacts.add(3, "李五", "13800000003");
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		assertTrue(PluginScreens.await(5, () -> ContactIndex.contacts.size() == 3));

		PluginActionsTest.dispatch(SearchAction.class, new SearchSetting("*:search", "*"));
		assertTrue(card.isFinishing());
	}

	@Test
	public void aQueryListsAppsContactsAndSuggestionsInThatOrder() throws Exception {
		StubServer.start();
		ViewGroup results = results(openCard(), "zh");
		assertEquals(Arrays.asList("应用", "联系人", "网页搜索"), Arrays.asList(text(results.getChildAt(0)), text(results.getChildAt(2)), text(results.getChildAt(4))));
		List<String> found = new ArrayList<>();
		for (int list = 1; list < 6; list += 2) {
			for (View row : rows((ViewGroup) results.getChildAt(list))) {
				TextView title = row.findViewById(list == 5 ? R.id.sugesstion_list_title : R.id.sugesstion_local_list_title);
				found.add(text(title));
			}
		}
		Collections.sort(found.subList(0, 2));
		Collections.sort(found.subList(2, 4));
		assertEquals(Arrays.asList("支付宝", "知乎", "张三", "赵四", "zhihu", "zhongguo"), found);
	}

	@Test
	public void aContactIsFoundByTheStartOfItsNumber() throws Exception {
		contacts.add(3, "李五", "13655550123");
		ViewGroup results = results(openCard(), "1365", 2);
		List<View> found = rows((ViewGroup) results.getChildAt(1));
		assertEquals(1, found.size());
		assertEquals("李五", text(found.get(0).findViewById(R.id.sugesstion_local_list_title)));
	}

	@Test
	public void aResultOpensItsAppContactCallOrSearch() throws Exception {
		StubServer.start();
		PoolableActivity card = openCard();
		ViewGroup results = results(card, "zh");
		View app = rows((ViewGroup) results.getChildAt(1)).get(0);
		String label = text(app.findViewById(R.id.sugesstion_local_list_title));
		app.performClick();
		assertEquals("支付宝".equals(label) ? "com.example.alipay" : "com.example.zhihu", shadowOf(this.app).getNextStartedActivity().getComponent().getPackageName());

		View contact = rows((ViewGroup) results.getChildAt(3)).get(0);
		contact.findViewById(R.id.sugesstion_local_icon).performClick();
		assertEquals("tel:" + text(contact.findViewById(R.id.sugesstion_local_list_desc)), shadowOf(this.app).getNextStartedActivity().getDataString());
		contact.performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(this.app).getNextStartedActivity().getAction());
		// a contact deleted since it was listed
		contacts.rows.clear();
		contact.performClick();
		assertEquals("联系人不存在", ShadowToast.getTextOfLatestToast());

		rows((ViewGroup) results.getChildAt(5)).get(0).performClick();
		IWebView page = card.findViewById(R.id.result_webview);
		assertTrue(PluginScreens.await(5, () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("http://m.so.com/s?q=zhihu&src=360_launcher_sug")));
	}

	@Test
	public void theSearchButtonLoadsTheResultPageRefusesBlankTextAndShowsPageErrors() throws Exception {
		PoolableActivity card = openCard();
		EditText box = card.findViewById(R.id.search_view_edit);
		box.setText(" ");
		card.findViewById(R.id.search_view_btn).performClick();
		assertEquals("搜索内容不能为空", text(ShadowDialog.getLatestDialog().findViewById(R.id.textView_message)));

		box.setText("天气");
		card.findViewById(R.id.search_view_btn).performClick();
		IWebView page = card.findViewById(R.id.result_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://m.so.com/s?q=%E5%A4%A9%E6%B0%94&"));
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no host", shadowOf(page).getLastLoadedUrl());
		PluginScreens.await(5, () -> false);
		assertEquals(View.VISIBLE, card.findViewById(R.id.msearch_webview_error_layout).getVisibility());
	}

	@Test
	public void theResultPageOpensTheAppItNamesWithTheToken() throws Exception {
		PoolableActivity card = openCard();
		((EditText) card.findViewById(R.id.search_view_edit)).setText("zhihu");
		card.findViewById(R.id.search_view_btn).performClick();
		IWebView page = card.findViewById(R.id.result_webview);
		// as the WebView reports the result page's title, and then its script's console message
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "zhihu_360搜索");
		assertEquals("javascript:var mse_token='" + TokenProvider.getToken() + "';", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebChromeClient().onConsoleMessage("$web_app#scheme_url:" + TokenProvider.getToken() + "{\"pkg_name\":\"com.example.zhihu\"}", 1, "");
		assertEquals(new ComponentName("com.example.zhihu", "com.example.zhihu.Main"), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void theSearchSettingsAreSavedAsTheScreenOpens() {
		ActionEntity search = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", SearchAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", search).putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, ActionChooserActivity.class));
		assertTrue(controller.setup().get().isFinishing());
		assertEquals("**", app.getRepository(SearchSetting.class).getById("**:" + search.getId()).getGesture());
	}
}

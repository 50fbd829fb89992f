package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belmelia.plugin.meizitu.MeizituAction;
import com.belmelia.plugin.meizitu.MeizituSetting;
import com.belmelia.plugin.meizitu.R;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The picture albums, fetched page by page from the albums server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	private final SmartKey app = SmartKey.getInstance();

	@Rule
	public final PluginScreens screens = new PluginScreens();

	@After
	public void theServerStops() {
		StubServer.stop();
	}

	@Test
	public void theAlbumsAreListedTheNextPageLoadedAndACoverShown() throws Exception {
		StubServer.start();
		PluginActionsTest.dispatch(MeizituAction.class, new MeizituSetting("*:albums", "*"));
		ViewPager albums = screens.open(shadowOf(app).getNextStartedActivity()).findViewById(R.id.action_meizitu_gallery_albums);
		// three albums on the first page; showing the first asks for the next page, which has one
		assertTrue(PluginScreens.await(5, () -> albums.getAdapter().getCount() == 4));
		assertEquals("左右滑动查看更多", ShadowToast.getTextOfLatestToast());
		View first = albums.findViewWithTag("layout0");
		assertEquals("album1", ((TextView) first.findViewById(R.id.action_meizitu_album_cover_title)).getText().toString());
		View cover = first.findViewById(R.id.action_meizitu_album_cover_image);
		assertTrue(PluginScreens.await(5, () -> cover.getVisibility() == View.VISIBLE
				&& first.findViewById(R.id.action_meizitu_album_cover_loading).getVisibility() == View.GONE));
	}

	@Test
	public void withoutANetworkItSaysSo() throws Exception {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PluginActionsTest.dispatch(MeizituAction.class, new MeizituSetting("*:albums", "*"));
		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belmelia.plugin.meizitu.MeizituAction;
import com.belmelia.plugin.meizitu.MeizituSetting;
import com.belmelia.plugin.meizitu.R;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PoolableActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The picture albums, fetched page by page from the albums server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	private final SmartKey app = SmartKey.getInstance();
	private ActivityController<? extends PoolableActivity> screen;

	@After
	public void theScreenAndTheServerStop() {
		if (screen != null) {
			// a pool activity is free again once destroyed, as a finished one is on a phone
			screen.pause().stop().destroy();
		}
		StubServer.stop();
	}

	@Test
	public void theAlbumsAreListedTheNextPageLoadedAndACoverShown() throws Exception {
		StubServer.start();
		PluginActionsTest.dispatch(MeizituAction.class, new MeizituSetting("*:albums", "*"));
		Intent started = shadowOf(app).getNextStartedActivity();
		screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(PoolableActivity.class), started).setup();
		ViewPager albums = screen.get().findViewById(R.id.action_meizitu_gallery_albums);
		// three albums on the first page; showing the first asks for the next page, which has one
		assertTrue(PluginActionsTest.await(() -> albums.getAdapter().getCount() == 4));
		assertEquals("左右滑动查看更多", ShadowToast.getTextOfLatestToast());
		View first = albums.findViewWithTag("layout0");
		assertEquals("album1", ((TextView) first.findViewById(R.id.action_meizitu_album_cover_title)).getText().toString());
		View cover = first.findViewById(R.id.action_meizitu_album_cover_image);
		assertTrue(PluginActionsTest.await(() -> cover.getVisibility() == View.VISIBLE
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

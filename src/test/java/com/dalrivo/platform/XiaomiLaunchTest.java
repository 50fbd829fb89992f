package com.dalrivo.platform;

import static com.dalrivo.platform.AppStartTest.launchedBefore;
import static com.dalrivo.platform.AppStartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.qihoo360.smartkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * Manufacturer reads Build.MANUFACTURER once, when it loads: its own sandbox lets it load here
 * after the manufacturer is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dalrivo.framework.util")
public class XiaomiLaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void xiaomiShowsItsTutorialOnceThenGoesHome() {
		ShadowBuild.setManufacturer("Xiaomi");
		launchedBefore(app);
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent tutorial = nextStarted(app);
		assertEquals(XiaomiTutorialActivity.class.getName(), tutorial.getComponent().getClassName());

		ActivityController<XiaomiTutorialActivity> controller = Robolectric.buildActivity(XiaomiTutorialActivity.class, tutorial).setup();
		XiaomiTutorialActivity activity = controller.get();
		activity.findViewById(R.id.open_power_btn).performClick();
		Intent settings = nextStarted(app);
		assertEquals("miui.intent.action.APP_PERM_EDITOR", settings.getAction());
		assertEquals(app.getPackageName(), settings.getStringExtra("extra_pkgname"));

		controller.pause().resume();
		assertTrue(activity.isFinishing());
		Intent main = nextStarted(app);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals(HomeActivity.class.getName(), nextStarted(app).getComponent().getClassName());
	}
}

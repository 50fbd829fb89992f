package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qihoo360.smartkey.R;
import com.qihoo360.smartkey.gui.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	static Intent nextStarted(Application app) {
		return shadowOf(app).getNextStartedActivity();
	}

	static void launchedBefore(Application app) {
		app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("launch-once-v1.12", true).commit();
	}

	private Intent nextStarted() {
		return nextStarted(app);
	}

	private void launchedBefore() {
		launchedBefore(app);
	}

	@Test
	public void firstLaunchRunsTheTutorialAndGoesHome() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent tutorial = nextStarted();
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
		ViewPager pager = activity.findViewById(R.id.activity_tutorial_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		View tryButton = activity.findViewById(R.id.tutorial_button_try);
		assertEquals(View.VISIBLE, tryButton.getVisibility());
		assertTrue(tryButton.performClick());

		assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("launch-once-v1.12", false));
		assertTrue(activity.isFinishing());
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void laterLaunchGoesHome() {
		launchedBefore();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}

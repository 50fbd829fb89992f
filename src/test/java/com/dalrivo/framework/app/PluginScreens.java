package com.dalrivo.framework.app;

import android.content.Intent;

import com.dalrivo.framework.SmartKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The plugin screens a test opens, each in the pool activity it is redirected to, and destroyed
 * after the test: a pool activity is free again once destroyed, as a finished one is on a phone.
 */
public class PluginScreens extends ExternalResource {

	private final List<ActivityController<? extends PoolableActivity>> screens = new ArrayList<>();

	/**
	 * Starts the screen the intent asks for. An intent for the plugin screen itself is redirected
	 * as the application redirects it: a phone hands a receiver the application it registered
	 * on, Robolectric hands it the application's base context.
	 */
	public PoolableActivity open(Intent started) throws ClassNotFoundException {
		started = PoolableActivity.redirect(SmartKey.getInstance(), started);
		ActivityController<? extends PoolableActivity> screen = Robolectric
				.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(PoolableActivity.class), started).setup();
		screens.add(screen);
		ShadowLooper.idleMainLooper();
		return screen.get();
	}

	@Override
	protected void after() {
		for (ActivityController<? extends PoolableActivity> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	/** Runs the main looper until done, for at most the seconds given; whether it is done. */
	public static boolean await(int seconds, BooleanSupplier done) throws InterruptedException {
		for (int wait = 0; !done.getAsBoolean() && wait < seconds * 50; wait++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		return done.getAsBoolean();
	}
}

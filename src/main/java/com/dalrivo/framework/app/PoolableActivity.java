/*
 * Runs a PluginFragment inside one of a pool of numbered activity classes, so a plugin fragment's
 * class can be started like an activity. redirect picks a pool class with no entry in the shared
 * busy map and rewrites the Intent toward it, and every start path here goes through redirect. A
 * pool activity is busy from onCreate to onDestroy. In between, it reads the fragment class and
 * window settings from its extras, builds a layout, adds the fragment, and forwards key events and
 * finish to it.
 */
package com.dalrivo.framework.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.KeyEvent.Callback;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: PoolableActivity
 * @Description: a activity pool
 * 
 */
public abstract class PoolableActivity extends FragmentActivity {

	private static final SmartLogger logger = LoggerFactory2
			.getLogger(PoolableActivity.class);

	/**
	 * Filled once by the static block; it is a HashSet, so its iteration order is not numeric
	 * order.
	 */
	private static final Set<Class<? extends PoolableActivity>> activityPool = new HashSet<Class<? extends PoolableActivity>>();
	/**
	 * Busy map from each pool class to its live instance, guarded by synchronizing on the map
	 * itself.
	 */
	private static final Map<Class<?>, Activity> activeActivities = new HashMap<Class<?>, Activity>();

	static {
		// Tries 256 names, each this class name plus a two-digit uppercase hex suffix, e.g. i = 10
		// gives a name ending in 0x0A; names with no class are logged and skipped.
		for (int i = 0x00; i <= 0xFF; i++) {
			String className = PoolableActivity.class.getName()
					+ String.format("0x%02X", i);
			try {
				Class<? extends PoolableActivity> activityClass = (Class<? extends PoolableActivity>) Class
						.forName(className);
				activityPool.add(activityClass);
			} catch (ClassNotFoundException e) {
				logger.logThrowableLine(e);
			}
		}
		activityPool.add(PoolableActivity0x00.class);
	}

	/**
	 * Returns the first free class in set order, or null when every pool class is busy.
	 */
	public static Class<?> findAvailableActivityClass() {
		synchronized (activeActivities) {
			for (Class<? extends PoolableActivity> clazz : activityPool) {
				if (!activeActivities.containsKey(clazz)) {
					return clazz;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the Intent that starts the given one: an explicit Intent for a PluginFragment class
	 * of this package goes, as a copy, to a free pool activity, with the fragment class in
	 * "fragment_class". Any other Intent is returned as is.
	 */
	public static Intent redirect(Context context, Intent intent) {
		ComponentName componentName = intent.getComponent();
		if (componentName == null || !componentName.getPackageName().equals(context.getPackageName())) {
			return intent;
		}
		try {
			// If the target is not a PluginFragment, or no pool class is free, the Intent goes out
			// unchanged.
			Class<?> clazz = Class.forName(componentName.getClassName());
			if (PluginFragment.class.isAssignableFrom(clazz)) {
				Class<?> activityClass = findAvailableActivityClass();
				if (activityClass != null) {
					intent = new Intent(intent);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Class objects are Serializable, which lets getFragmentClass read this back
					// with getSerializable.
					intent.putExtra("fragment_class", clazz);
					intent.setClass(context, activityClass);
				}
			}
		} catch (ClassNotFoundException e) {
			logger.logThrowableLine(e);
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	private Class<? extends PluginFragment> getFragmentClass() {
		Bundle extraData = getIntent().getExtras();
		// A missing class, or one that is not a PluginFragment, yields null, and onCreate then
		// finishes the activity.
		if (!extraData.containsKey("fragment_class")) {
			return null;
		}
		Class<?> clazz = (Class<?>) extraData.getSerializable("fragment_class");
		if (!PluginFragment.class.isAssignableFrom(clazz)) {
			return null;
		}
		return (Class<? extends PluginFragment>) clazz;
	}

	private PluginFragment fragment;
	private LinearLayout container;

	/**
	 * These extras default to 0, which onCreate takes as leave this setting alone.
	 */
	private int getWindowFlags() {
		return getIntent().getIntExtra("window_flags", 0);
	}

	private int getWindowFeature() {
		return getIntent().getIntExtra("window_feature", 0);
	}

	private int getContextTheme() {
		return getIntent().getIntExtra("context_theme", 0);
	}

	public PluginFragment getFragment() {
		return fragment;
	}

	@Override
	public void finish() {
		super.finish();
		// fire "on finished" event to fragment
		if (fragment != null) {
			// Runs after super.finish; fragment is null when onCreate found no fragment class, so
			// no event fires then.
			fragment.onActivityFinished();
		}
	}

	@Override
	public void onBackPressed() {
		// Back always finishes the activity instead of popping the fragment back stack.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (activeActivities) {
			// Marks the class busy from creation on, so redirect stops offering it.
			activeActivities.put(getClass(), this);
		}
		int windowFlags = getWindowFlags();
		if (windowFlags != 0) {
			getWindow().addFlags(windowFlags);
		}
		int windowFeature = getWindowFeature();
		if (windowFeature != 0) {
			// requestFeature must come before setContentView, which is why these settings are
			// applied before the layout is built.
			getWindow().requestFeature(windowFeature);
		}
		int theme = getContextTheme();
		if (theme != 0) {
			setTheme(theme);
		}
		Class<? extends PluginFragment> clazz = getFragmentClass();
		if (clazz == null) {
			logger.logLine("No plugin activity found");
			finish();
			return;
		}
		try {
			// Needs a public no-argument constructor; any failure in this block is rethrown as a
			// RuntimeException.
			fragment = clazz.newInstance();
			FrameLayout layout = new FrameLayout(this);
			// Hash-code ids let the transaction address the views without id resources.
			layout.setId(layout.hashCode());
			View actionBar = fragment.getActionBar();
			container = new LinearLayout(this);
			container.setId(container.hashCode());
			container.setOrientation(LinearLayout.VERTICAL);
			if (actionBar != null) {
				// need to create a docked LinearLayout
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Weight 0 keeps the action bar at its wrapped height, while the frame's weight 1
				// takes the rest.
				params.weight = 0;
				container.addView(actionBar, params);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1;
			container.addView(layout, params);
			setContentView(container, new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(layout.getId(), fragment);
			ft.addToBackStack(null);
			ft.commit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (activeActivities) {
			// Frees the class for redirect; this is the only place an entry is removed.
			activeActivities.remove(getClass());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fragment implementing KeyEvent.Callback takes over: its result is returned and the
		// activity's own handling is skipped, and the same holds for long press and key up.
		if (fragment instanceof Callback) {
			return ((Callback) fragment).onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyLongPress(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		if (fragment instanceof Callback) {
			return ((Callback) fragment).onKeyLongPress(keyCode, event);
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (fragment instanceof Callback) {
			return ((Callback) fragment).onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (activeActivities) {
			// Start, resume, pause and stop all put the same entry again, keeping the class busy
			// until onDestroy.
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		synchronized (activeActivities) {
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		synchronized (activeActivities) {
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		synchronized (activeActivities) {
			activeActivities.put(getClass(), this);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(redirect(this, intent));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#startActivityForResult(android
	 * .content.Intent, int)
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(redirect(this, intent), requestCode);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#startActivityFromFragment
	 * (android.support.v4.app.Fragment, android.content.Intent, int)
	 */
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode) {
		if (requestCode == -1) {
			// A code of -1 asks for no result and goes through startActivityForResult, which
			// redirects on its own.
			startActivityForResult(intent, -1);
			return;
		}
		// Only the lower 16 bits may be set, e.g. 0xFFFF passes and 0x10000 throws.
		if ((requestCode & 0xffff0000) != 0) {
			throw new IllegalArgumentException(
					"Can only use lower 16 bits for requestCode");
		}
		super.startActivityFromFragment(fragment, redirect(this, intent), requestCode);
	}

}

package com.dalrivo.framework.plugin;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A plugin screen. It is started with an explicit Intent naming its class and is hosted by a free
 * {@link com.dalrivo.framework.app.PoolableActivity pool activity}.
 */
public class PluginFragment extends Fragment {

	/**
	 * The view docked above the fragment, or null for none.
	 */
	public View getActionBar() {
		return null;
	}

	/**
	 * Called when the hosting activity finishes.
	 */
	public void onActivityFinished() {
	}
}

/*
 * Menu entry that opens the global settings screen and tracks, through EventFlags, whether the
 * user has seen it.
 */
package com.dalrivo.platform.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.platform.GlobalSettingActivity;
import com.dalrivo.platform.R;
import com.dalrivo.platform.cache.EventFlags;

public class SettingMenuItem extends MenuItem2 {

	public static final String	featureKey	= SettingMenuItem.class.getName() + ":fast-mode";

	private static final SmartLogger	log	= LoggerFactory2.getLogger(SettingMenuItem.class);

	public SettingMenuItem(Context context) {
		// The flag is computed once from EventFlags.isFirstTime when the item is built. Marking
		// the feature seen on click does not change this instance's flag; only items built later
		// see the new value.
		super(context, R.drawable.ic_menu_item_setting, R.string.activity_global_setting_activity_title,
			EventFlags.isFirstTime(context, featureKey));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		EventFlags.markFeatureSeen(getContext(), featureKey);
		// The context must be an Activity for this cast. A missing settings activity is only
		// logged.
		Activity activity = (Activity) getContext();

		Intent intent = new Intent(activity, GlobalSettingActivity.class);
		try {
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			log.logThrowableLine(e);
		}
	}
}

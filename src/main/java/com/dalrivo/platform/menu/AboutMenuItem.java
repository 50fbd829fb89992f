/*
 * Menu entry that opens the about screen when its row is clicked, using the about icon and label.
 * The stored context is cast to Activity, so the item must be built with an activity. If the about
 * activity cannot be found, the exception is only logged.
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
import com.dalrivo.platform.AboutActivity;
import com.dalrivo.platform.R;

public class AboutMenuItem extends MenuItem2 {

	private final SmartLogger	log	= LoggerFactory2.getLogger(AboutMenuItem.class);

	public AboutMenuItem(Context context) {
		super(context, R.drawable.ic_menu_item_about, R.string.menu_item_label_about);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Activity activity = (Activity) getContext();

		Intent intent = new Intent(activity, AboutActivity.class);
		try {
			activity.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			log.logThrowableLine(e);
		}
	}
}

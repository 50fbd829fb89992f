/*
 * Menu entry that opens the events screen on click. It starts the activity from the stored context
 * without casting it, and it only logs when no matching activity is found. Its logger is static
 * and shared by all instances.
 */
package com.dalrivo.platform.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.platform.EventActivity;
import com.dalrivo.platform.R;

public class EventsMenuItem extends MenuItem2 {

	private final static SmartLogger	log	= LoggerFactory2.getLogger(EventsMenuItem.class);

	public EventsMenuItem(Context context) {
		super(context, R.drawable.ic_menu_item_features, R.string.menu_item_label_events);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Context context = getContext();

		try {
			Intent intent = new Intent(context, EventActivity.class);
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			log.logThrowableLine(e);
		}
	}

}

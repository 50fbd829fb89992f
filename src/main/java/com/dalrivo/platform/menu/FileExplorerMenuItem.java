/*
 * Menu entry that marks the file explorer feature as seen, records a usage event and launches the
 * explorer activity in a fresh task.
 */
package com.dalrivo.platform.menu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity;
import com.dalrivo.platform.R;
import com.dalrivo.platform.cache.EventFlags;
import com.umeng.analytics.MobclickAgent;

public class FileExplorerMenuItem extends MenuItem2 {

	public static final String	featureKey	= FileExplorerMenuItem.class.getName()
												+ ":file-explorer";

	public FileExplorerMenuItem(Context context) {
		super(context, R.drawable.ic_menu_item_file, R.string.menu_item_label_file, false);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		EventFlags.markFeatureSeen(getContext(), featureKey);
		// The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
		// from it. CLEAR_TASK empties any existing task for the explorer, and EXCLUDE_FROM_RECENTS
		// keeps it out of the recent apps list.
		Context context = getContext().getApplicationContext();
		Intent intent = new Intent(context, MyFileExplorerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		MobclickAgent.onEvent(context, "MyFileCount");
		context.startActivity(intent);
	}

}

/*
 * Menu entry for feedback that first makes sure user details have been given. On click it looks
 * for a user_info key in the user_info preferences file. If the key is present, it opens the Umeng
 * feedback screen directly; otherwise it opens the user info form.
 */
package com.dalrivo.platform.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.platform.FeedbackUserInfoActivity;
import com.dalrivo.platform.R;
import com.umeng.fb.FeedbackAgent;

public class FeedbackMenuItem extends MenuItem2 {

	private final SmartLogger	log	= LoggerFactory2.getLogger(FeedbackMenuItem.class);

	private SharedPreferences	userInfoPrefs;

	public FeedbackMenuItem(Context context) {
		super(context, R.drawable.ic_menu_item_feedback, R.string.menu_item_label_feedback);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		Context context = getContext();

		// The preferences are fetched again on each click, so a value saved by the form in the
		// meantime is seen on the next click.
		userInfoPrefs = context.getSharedPreferences("user_info",
			Context.MODE_PRIVATE);
		boolean isSet = userInfoPrefs.contains("user_info");
		if (isSet) {
			FeedbackAgent agent = new FeedbackAgent(context);
			agent.startFeedbackActivity();
		}
		else {
			try {
				Intent intent = new Intent(context, FeedbackUserInfoActivity.class);
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				log.logThrowableLine(e);
			}
		}
	}
}

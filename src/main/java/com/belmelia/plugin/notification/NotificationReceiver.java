/*
 * Forwards a broadcast's action class name and gesture extras to NotificationHelper.triggerAction,
 * which dispatches the matching stored setting.
 */
package com.belmelia.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this one action is handled. Calling equals on the constant also avoids an exception
		// when the intent has no action.
		if("android.action.notification.broadcast.action".equals(intent.getAction())){
			String gestureSignature = intent.getStringExtra("notification_gesture_signature");
			String actionClass = intent.getStringExtra("notification_action");
			NotificationHelper.triggerAction(actionClass, gestureSignature);
		}

	}

}

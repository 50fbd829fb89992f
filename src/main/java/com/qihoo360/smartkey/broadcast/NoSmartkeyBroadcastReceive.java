/*
 * On the NO_SMARTKEY action, posts a notification that opens a web page whose title and URL come
 * from string resources. This is skipped when the headset name equals the artificial-headset
 * value. onReceive shows it only while getHeadsetState() returns 0 and the "nosmartkey" key is
 * absent, and stores that key afterwards, so it appears once per preference store.
 * showNoSmartkeyNotification also records "nosmartkey-showed".
 */
package com.qihoo360.smartkey.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.qihoo360.smartkey.R;
import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.platform.WebActivity;

public class NoSmartkeyBroadcastReceive extends BroadcastReceiver {

	private void showNoSmartkeyNotification(){
		Context ctx = SmartKey.getInstance();
		SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		int notifyId;
		// The current time truncated to int gives each notification its own id.
		notifyId = (int) System.currentTimeMillis();
		Notification nsmartNotification = new Notification();
		nsmartNotification.icon = ResourceLookup.getDrawable("ic_notification");
		nsmartNotification.tickerText = ctx.getString(R.string.activity_about_no_smartkey);
		// Tapping the notification also dismisses it.
		nsmartNotification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationMgr = SystemServices.getNotificationManager(ctx);
		SmartKey smartKey = SmartKey.getInstance();

		Intent newintent = new Intent(smartKey, WebActivity.class);
        // WebActivity receives the page title and address as the "title" and "url" extras.
        newintent.putExtra("title", ctx.getString(R.string.activity_about_no_smartkey));
        newintent.putExtra("url", ctx.getString(R.string.activity_about_no_smartkey_url));
        newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pintent = PendingIntent.getActivity(smartKey, 0, newintent, 0);
        nsmartNotification.setLatestEventInfo(ctx, ctx.getString(R.string.app_name),
        		ctx.getString(R.string.activity_about_no_smartkey_notification_text), pintent);
        mNotificationMgr.notify(notifyId, nsmartNotification);
        // Written on every show, independent of the "nosmartkey" key that onReceive checks.
        prefs.edit().putBoolean("nosmartkey-showed", true).commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String smartkeyname = SmartKey.getHeadsetName();
		// The constant is on the left so a null headset name does not throw.
		if (!"headset-zhijian-artificial".equals(smartkeyname)) {
			String action = intent.getAction();
			if ("com.dalrivo.intent.action.NO_SMARTKEY".equals(action)) {
				Context ctx = context.getApplicationContext();
				SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
				// Only the key's presence is checked; its stored value is ignored.
				if (SmartKey.getHeadsetState() == 0
						&& !prefs.contains("nosmartkey")) {
					showNoSmartkeyNotification();
					prefs.edit().putBoolean("nosmartkey", true).commit();
				}
			}
		}
	}

}

/*
 * Runs a daily chain of reminders about newly added plugins. On the NEW_PLUGINS_ADDED action it
 * posts a notification unless the stored chooser flag is true, then arms a one-shot alarm that
 * fires the same action at 18:00 the next day, so each firing schedules the next. The
 * CANCEL_NOTIFI_ALARM action ends the chain by cancelling that alarm. The static pendingAlarm
 * keeps the last scheduled PendingIntent beyond the receiver instance that made it. When it is
 * null, cancellation looks up a matching existing one instead.
 */
package com.qihoo360.smartkey.broadcast;

import android.app.AlarmManager;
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
import com.dalrivo.platform.ActionChooserActivity;
import com.dalrivo.platform.MainActivity;

import java.util.Calendar;

public class NewPluginsBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static so the alarm's PendingIntent outlives the receiver instance that scheduled it and can
	 * be reached when a cancel arrives.
	 */
	private static PendingIntent pendingAlarm = null;

	private void showNewPluginsNotification() {

		Context context = SmartKey.getInstance().getApplicationContext();
		// The current time truncated to int serves as the notification id, so each call usually
		// gets a new id and earlier notifications are not replaced.
		int newPluginsNotifiId = (int) System.currentTimeMillis();
		Notification notification = new Notification();

		notification.icon = ResourceLookup.getDrawable("ic_notification");
		notification.tickerText = context.getString(R.string.activity_tutorial_notification_new_added_plugins);
		notification.when = System.currentTimeMillis();

		// Tapping the notification also dismisses it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		NotificationManager nm = SystemServices.getNotificationManager(context);

		SmartKey smartKey = SmartKey.getInstance();
		Intent intent = new Intent(smartKey, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with no flags returns any existing matching PendingIntent rather than a
		// new one.
		PendingIntent contentIntent = PendingIntent.getActivity(smartKey, 0,
				intent, 0);
		notification.setLatestEventInfo(context, context
				.getString(R.string.app_name), context
				.getString(R.string.activity_tutorial_notification_new_added_plugins),
				contentIntent);

		nm.notify(newPluginsNotifiId, notification);
	}

	private boolean isFirstTimeInActionChooser() {
		// The chooser writes its flag in the package's preferences.
		SmartKey smartKey = SmartKey.getInstance();
		SharedPreferences prefs = smartKey.getSharedPreferences(smartKey.getPackageName(), Context.MODE_PRIVATE);
		if (prefs != null) {
			// Missing key reads as false, so the notification is shown until the flag is stored as
			// true.
			return prefs.getBoolean("have_been_entered_action_chooser_board", false);
		}

		return false;
	}

	// Schedules the next reminder for tomorrow at 18:00.
	private void scheduleNewPluginsAlarm() {
		Context context = SmartKey.getInstance().getApplicationContext();
		Intent alarmIntent = new Intent("com.dalrivo.intent.action.NEW_PLUGINS_ADDED");
		Calendar curDate = Calendar.getInstance();
		curDate.setTimeInMillis(System.currentTimeMillis());
		Calendar scheduleDate = Calendar.getInstance();
		scheduleDate.setTime(curDate.getTime());
		// The day is advanced before the time is set, e.g. at 23:30 Monday the result is Tuesday
		// 18:00:00; milliseconds keep the current value.
		scheduleDate.add(Calendar.DATE, 1);
		scheduleDate.set(Calendar.HOUR_OF_DAY, 18);
		scheduleDate.set(Calendar.MINUTE, 0);
		scheduleDate.set(Calendar.SECOND, 0);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Same action and request code 0 as the lookup in cancelNewPluginsAlarm, so both resolve
		// to the same PendingIntent.
		pendingAlarm = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		// RTC does not wake the device; the alarm is delivered when the device next wakes.
		alarm.set(AlarmManager.RTC, scheduleDate.getTimeInMillis(), pendingAlarm);
	}

	private void cancelNewPluginsAlarm() {
		SmartKey smartKey = SmartKey.getInstance();
		Context context = smartKey.getApplicationContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (pendingAlarm == null) {
			// FLAG_NO_CREATE returns null when no matching PendingIntent exists, in which case
			// there is nothing to cancel.
			pendingAlarm = PendingIntent.getBroadcast(context, 0, new Intent("com.dalrivo.intent.action.NEW_PLUGINS_ADDED"), PendingIntent.FLAG_NO_CREATE);
		}
		if (pendingAlarm != null) {
			alarmManager.cancel(pendingAlarm);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.dalrivo.intent.action.NEW_PLUGINS_ADDED")) {
			if (!isFirstTimeInActionChooser()) {
				showNewPluginsNotification();
			}

			// Rescheduled whether or not the notification was shown, so the chain continues until
			// cancelled.
			scheduleNewPluginsAlarm();
		} else if (action.equals("com.dalrivo.intent.action.CANCEL_NOTIFI_ALARM")) {
			cancelNewPluginsAlarm();
		}
	}

}

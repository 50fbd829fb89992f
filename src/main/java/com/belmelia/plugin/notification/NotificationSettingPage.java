/*
 * Settings page for the notification action; it supplies the page's layout and title resources,
 * and NotificationAction's descriptor points to it.
 */
package com.belmelia.plugin.notification;

import com.dalrivo.framework.action.ActionFragment;

public class NotificationSettingPage extends ActionFragment<NotificationSetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_notification_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_notification_title;
	}

}

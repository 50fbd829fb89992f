package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;

/**
 * 说明：
 * 		通知栏开关项配置
 */
public class NotificationSetting extends SettingItem {

	public NotificationSetting(Context context) {
		super(context, R.drawable.ic_global_setting_notification,
				R.string.activity_global_setting_notification,
				R.string.activity_global_setting_notification_desc, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		SmartKey.setNotificationSwitch(isChecked);
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isNotificationSwitchOn();
	}
}

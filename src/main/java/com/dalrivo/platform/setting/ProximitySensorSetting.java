/*
 * Switch item for the proximity sensor that saves the state through SmartKey and logs an open or
 * close analytics event; the shown state is read back from SmartKey.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;
import com.umeng.analytics.MobclickAgent;

public class ProximitySensorSetting extends SettingItem {

	public ProximitySensorSetting(Context context) {
		// Reports a secondary toggle as well as a switch.
		super(context, R.drawable.ic_global_setting_sensor,
				R.string.activity_global_setting_sensor_proxi,
				R.string.activity_global_setting_sensor_proxi_desc, true, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		SmartKey.setProximitySensorSwitch(isChecked);
		if (isChecked) {
			// 如果距离传感器开启，记录友盟
			MobclickAgent.onEvent(getContext(), "OPEN_SENSOR");
		} else {
			MobclickAgent.onEvent(getContext(), "CLOSE_SENSOR");
		}
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isProximitySensorOn();
	}

}

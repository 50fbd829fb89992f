/*
 * Switch item for vibration that writes the state to SmartKey's vibrator switch and reads it back
 * from there, so the switch shows whatever SmartKey holds.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;

/**
 * 说明：
 * 		震动开关项配置
 */
public class VibrationSetting extends SettingItem {

	public VibrationSetting(Context context) {
		super(context, R.drawable.ic_global_setting_vibration,
				R.string.activity_global_setting_vibration,
				R.string.activity_global_setting_vibration_desc, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		SmartKey.setVibratorSwitch(isChecked);
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isVibratorSwitchOn();
	}
}

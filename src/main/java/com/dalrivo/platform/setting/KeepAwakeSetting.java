package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;

/**
 * 说明：
 * 		保持唤醒开关项配置，熄屏后手势仍可用
 */
public class KeepAwakeSetting extends SettingItem {

	public KeepAwakeSetting(Context context) {
		super(context, R.drawable.ic_global_setting_unavailable_on_screen_off,
				R.string.activity_global_setting_unavailable_on_screen_off,
				R.string.activity_global_setting_unavailable_on_screen_off_desc, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		SmartKey.setKeepAwakeSwitch(isChecked);
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isKeepAwakeSwitchOn();
	}
}

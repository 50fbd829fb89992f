package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;

/**
 * 说明：
 * 		耳机按键总开关项配置
 */
public class HeadsetSetting extends SettingItem {

	public HeadsetSetting(Context context) {
		super(context, R.drawable.activity_headset_resolve_earphone_active,
				R.string.activity_headset_resolve_smartkey, 0, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		SmartKey.setSwitch(isChecked);
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isSwitchOn();
	}
}

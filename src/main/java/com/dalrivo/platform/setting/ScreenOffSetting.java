/*
 * Switch item whose checked state is the inverse of SmartKey's pocket mode: checked means pocket
 * mode is off.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;

/**
 * 说明：
 *    手势离屏亮屏开关项
 */
public class ScreenOffSetting extends SettingItem {

	public ScreenOffSetting(Context context) {
		super(context, R.drawable.ic_global_setting_unavailable_on_screen_off,
				R.string.activity_global_setting_unavailable_on_screen_off,
				R.string.activity_global_setting_unavailable_on_screen_off_desc, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		// 不依赖传入的状态，直接翻转当前开关
		boolean isOpen = true;
		// When pocket mode is on, isOpen is false and pocket mode is switched off; when it is off,
		// it is switched on.
		if (!SmartKey.isPocketModeOn())
			isOpen = true;
		else 
			isOpen = false;
		SmartKey.setPocketModeSwitch(isOpen);
	}

	@Override
	public boolean isChecked() {
		if(!SmartKey.isPocketModeOn())
				return true;
		else return false;
	}

}

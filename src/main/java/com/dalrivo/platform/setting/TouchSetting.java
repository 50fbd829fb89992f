/*
 * Entry without a switch or description that reports a secondary toggle; its switch callback does
 * nothing and it never reads as checked.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.platform.R;

public class TouchSetting extends SettingItem {
	
	public TouchSetting(Context context) {
		super(context, R.drawable.ic_global_setting_sensor,
				R.string.activity_global_setting_touch, 0, false, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {

	}
	
	@Override
	public boolean isChecked() {
		return false;
	}
}

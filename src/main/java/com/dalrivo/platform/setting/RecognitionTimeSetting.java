/*
 * Two-value switch over the recognition timeout kept by SmartKey.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.platform.R;

/**
 * 说明：
 *    手势触发的时间间隔调整
 */
public class RecognitionTimeSetting extends SettingItem {

	public RecognitionTimeSetting(Context context) {
		super(context, R.drawable.ic_global_setting_recognition_time,
				R.string.activity_global_setting_recogntion,
				R.string.activity_global_setting_recogntion_desc, true);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		// On stores 500 and off stores 800; isChecked treats any value below 800 as on, so 500
		// reads as checked and 800 or more as unchecked.
		if (isChecked) 
			SmartKey.saveRecognitionTimeout(500L);
		else 
			SmartKey.saveRecognitionTimeout(800L);
	}

	@Override
	public boolean isChecked() {
		return (SmartKey.getRecognitionTimeout()<800L?true:false);
	}

}

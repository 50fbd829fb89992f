/*
 * Switch item for fast gesture mode. It writes the state to SmartKey, enqueues a SentinelGesture
 * on the shared GestureRecognizer, and logs an open or close analytics event; isChecked reads the
 * state back from SmartKey.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.SentinelGesture;
import com.dalrivo.platform.R;
import com.umeng.analytics.MobclickAgent;

public class GestureModeSetting extends SettingItem {

	/**
	 * Passes hasSecondaryToggle as false explicitly, the same as the five-argument constructor.
	 */
	public GestureModeSetting(Context context) {
		super(context, R.drawable.ic_global_setting_gesture_mode,
				R.string.activity_global_setting_gesture_mode,
				R.string.activity_global_setting_gesture_mode_desc, true, false);
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		SmartKey.setFastModeSwitch(isChecked);
		GestureRecognizer.getInstance().enqueue(new SentinelGesture());
		if (isChecked) {
			// 如果手势识别开启，记录友盟
			MobclickAgent.onEvent(getContext(), "OPEN_GESTURE_MODE");
		} else {
			MobclickAgent.onEvent(getContext(), "CLOSE_GESTURE_MODE");
		}
	}

	@Override
	public boolean isChecked() {
		return SmartKey.isFastModeOn();
	}

}

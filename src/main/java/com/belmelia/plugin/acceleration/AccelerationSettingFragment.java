package com.belmelia.plugin.acceleration;

import com.dalrivo.framework.action.ActionFragment;

/**
 * 加速
 *
 */
public class AccelerationSettingFragment extends ActionFragment<AccelerationSetting> {

	/**
	 * Points the settings screen at this plugin's own layout and title resources.
	 */
	@Override
	public int getLayoutRes() {
		return R.layout.action_acceleration_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_acceleration_title;
	}
	
}

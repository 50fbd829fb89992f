/*
 * Settings screen for the home action, which supplies only its layout and title resources to the
 * framework base class.
 */
package com.belmelia.plugin.home;

import com.dalrivo.framework.action.ActionFragment;

public class HomeSettingFragment extends ActionFragment<HomeSetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_home_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_home_title;
	}

}

package com.belmelia.plugin.more;

import com.dalrivo.framework.action.ActionFragment;

/**
 * Settings screen for MoreAction, supplying only its layout and title.
 */
public class MoreSettingFragment extends ActionFragment<MoreSetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_more_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_more_title;
	}

}

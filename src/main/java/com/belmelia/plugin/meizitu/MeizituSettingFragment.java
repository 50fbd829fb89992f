/*
 * The action's settings screen, which supplies only its layout and title resources to the
 * ActionFragment base class.
 */
package com.belmelia.plugin.meizitu;

import com.dalrivo.framework.action.ActionFragment;

public class MeizituSettingFragment extends ActionFragment<MeizituSetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_meizitu_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_meizitu_title;
	}

}

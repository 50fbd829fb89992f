/*
 * A settings fragment for the action that gives ActionFragment only its layout and title
 * resources.
 */
package com.belmelia.plugin.mymoney;

import com.dalrivo.framework.action.ActionFragment;

public class MyMoneySettingPanel extends ActionFragment<MyMoneySetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_mymoney_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_mymoney_title;
	}

}

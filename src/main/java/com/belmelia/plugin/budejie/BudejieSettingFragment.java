/*
 * Gives the framework the layout and title string resources for this action's settings screen.
 */
package com.belmelia.plugin.budejie;

import com.dalrivo.framework.action.ActionFragment;

public class BudejieSettingFragment extends ActionFragment<BudejieSetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_budejie_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_budejie_title;
	}
}

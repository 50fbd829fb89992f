/*
 * Supplies the layout and title resources that ActionFragment uses to show the SearchSetting
 * settings screen.
 */
package com.belmelia.plugin.search;

import com.dalrivo.framework.action.ActionFragment;

public class SearchSettingFragment extends ActionFragment<SearchSetting> {

    @Override
    public int getLayoutRes() {
        return R.layout.action_search_setting_fragment;
    }
    @Override
    public int getTitleRes() {
        return R.string.action_search_title;
    }
}

/*
 * Gives the settings framework the layout and title string it uses when editing a file-explorer
 * action's setting.
 */
package com.belmelia.plugin.myfileexplorer;

import com.dalrivo.framework.action.ActionFragment;

public class MyFileExplorerSettingFragment extends ActionFragment<MyFileExplorerSetting> {
    @Override
    public int getLayoutRes() {
        return R.layout.action_myfileexplorer_fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.action_myfileexplorer_title;
    }
}

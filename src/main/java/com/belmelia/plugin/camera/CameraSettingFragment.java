/*
 * Gives the framework the layout and title resources for the camera action's settings screen.
 */
package com.belmelia.plugin.camera;

import com.dalrivo.framework.action.ActionFragment;

public class CameraSettingFragment extends ActionFragment<CameraSetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_camera_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_camera_title;
	}

}

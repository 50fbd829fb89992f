/*
 * Settings screen for the voice-recognition action, which gives the framework base class only its
 * layout and title resources.
 */
package com.belmelia.plugin.ifly.audio;

import com.dalrivo.framework.action.ActionFragment;

public class AudioSettingFragment extends ActionFragment<AudioSetting> {

	@Override
	public int getLayoutRes() {
		return R.layout.action_ifly_audio_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_ifly_audio_title;
	}

}

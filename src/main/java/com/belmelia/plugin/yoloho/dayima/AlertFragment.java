package com.belmelia.plugin.yoloho.dayima;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.platform.PluginIntentHelper;

/**
 * Offers to download the Dayima app when the calendar of the setting screen is not available. OK
 * installs the plugin with its app, cancel closes the prompt.
 */
public class AlertFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_dayima_fragment_download_app_prompt, null);
		view.findViewById(R.id.fragment_download_dayima_prompt_ok).setOnClickListener(this);
		view.findViewById(R.id.fragment_dayima_boombeach_prompt_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		if (v.getId() == R.id.fragment_download_dayima_prompt_ok) {
			PluginIntentHelper.sendInstallBroadcast(activity, DayimaAction.class.getName());
		}
		activity.finish();
	}
}

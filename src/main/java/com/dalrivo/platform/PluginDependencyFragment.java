/*
 * Fragment asking the user to install a plugin's dependency. onResume reads the plugin id from the
 * host activity's plugin_id intent extra, looks up its descriptor, and fills the description with
 * the plugin's label and the label of its first dependency. onClick then either sends an install
 * broadcast for that id or just closes the host activity. Because the id is read in onResume, it
 * is always set before any button click uses it.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.ActionDependency;
import com.dalrivo.framework.action.Action.ActionDescriptor;

public class PluginDependencyFragment extends Fragment implements View.OnClickListener {
	private Button okButton;
	/**
	 * Set in onResume and read by the OK button; it is null until the first resume.
	 */
	private String pluginId;
	private Button cancelButton;
	private TextView descText;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		final Activity activity = getActivity();
		
		if (R.id.dialog_plugin_dependency_installation_button_cancel == id) {
			activity.finish();
		} else if (R.id.dialog_plugin_dependency_installation_button_ok == id) {
			PluginIntentHelper.sendInstallBroadcast(activity, this.pluginId);
			activity.finish();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_plugin_dependency_installation, null);
		
		this.descText = (TextView) view.findViewById(R.id.dialog_plugin_dependency_installation_desc);
		this.cancelButton = (Button) view.findViewById(R.id.dialog_plugin_dependency_installation_button_cancel);
		this.cancelButton.setOnClickListener(this);
		this.okButton = (Button) view.findViewById(R.id.dialog_plugin_dependency_installation_button_ok);
		this.okButton.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Activity activity = this.getActivity();
		
		// An empty or absent id, or an id with no descriptor, closes the host activity at once.
		this.pluginId = activity.getIntent().getStringExtra("plugin_id");
		if (TextUtils.isEmpty(this.pluginId)) {
			activity.finish();
			return;
		}
		
		ActionDescriptor descriptor = AbstractAction.getDescriptor(this.pluginId);
		if (descriptor == null) {
			activity.finish();
			return;
		}
		
		ActionDependency[] dependencies = descriptor.getDependencies();
		// With no dependencies the layout's default description text stays as it is; with several,
		// only the first one is named.
		if (dependencies == null || dependencies.length <= 0) {
			return;
		}
		
		String actionLabel = this.getString(descriptor.getLabelRes());
		String requiredActionLabel = this.getString(dependencies[0].getLabelRes());
		String desc = this.getString(R.string.dialog_plugin_dependency_installation_desc, actionLabel, requiredActionLabel);
		
		this.descText.setText(desc);
	}
}

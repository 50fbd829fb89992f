/*
 * Settings screen for the toolbox action. When its view is created it records the gesture
 * signature and action entity id, then builds an editable ToolBox inside the layout's panel, keyed
 * on signature:actionId. Activity results are forwarded to that ToolBox, whose launcher starts
 * activities through this fragment so the results come back here. Saving validates the ToolBox,
 * then stores the gesture-to-action link and a ToolboxSetting whose id equals the ToolBox key,
 * which is the setting id the runtime panel later receives.
 */
package com.belmelia.plugin.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;

public class ToolboxSettingFragment extends ActionFragment<ToolboxSetting> {
	private String gestureSignature;
	private String actionId;
	private ToolBox toolBox;

	@Override
	public int getLayoutRes() {
		return R.layout.action_toolbox_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_toolbox_title;
	}

	@Override
	public void saveAction() throws InvalidActionSettingException {
		// Runs first so that an invalid toolbox throws InvalidActionSettingException before
		// anything is written.
		toolBox.validate();

		GestureActionEntity gestureActivity = new GestureActionEntity(gestureSignature, actionId);
		getRepository(GestureActionEntity.class).save(gestureActivity);

		ToolboxSetting setting = new ToolboxSetting(gestureSignature + ":" + actionId, "", gestureSignature);
		getSettingRepository().save(setting);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		toolBox.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		gestureSignature = getGestureSignature();
		// saveAction relies on gestureSignature and actionId being set here, so it must not run
		// before the view is created.
		actionId = getActionEntity().getId();
		// Same string as the setting id that saveAction writes; e.g. signature "abc" and action
		// "7" give "abc:7".
		String parentId = gestureSignature + ":" + actionId;

		toolBox = new ToolBox(getActivity(), gestureSignature, parentId);
		toolBox.setContainer((ViewGroup) view.findViewById(R.id.quick_access_panel_setting_content));
		toolBox.setMode(ToolBox.Mode.EDIT);
		// Going through the fragment's startActivityForResult makes the result arrive in
		// onActivityResult above, which hands it back to the ToolBox.
		toolBox.setLauncher(new ToolBox.ActivityLauncher() {

			@Override
			public void launch(Intent intent, int requestCode) {
				startActivityForResult(intent, requestCode);
			}
		});

		// init runs last, once the container, mode and launcher are in place.
		toolBox.init();
		return view;
	}
}

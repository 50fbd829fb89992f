/*
 * Full-screen panel shown when the toolbox gesture fires. It reads the gesture signature and
 * setting id from the launching intent and builds a ToolBox in action mode inside its layout. It
 * closes itself on a click on the root view or when a matching close broadcast arrives. The
 * ToolBox follows the fragment lifecycle: resume collapses the status bar and resumes it, pause
 * dismisses its dialog, and destroy releases it before the receiver is unregistered.
 */
package com.belmelia.plugin.toolbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.framework.plugin.PluginFragment;

import java.lang.reflect.Method;

public class ToolboxShowFragment extends PluginFragment {

	public static final String TOOLBOX_RECEIVER = "toolbox_receiver";

	/**
	 * Finishes this panel only for broadcasts that carry the same gesture signature, so a close
	 * request for one gesture leaves panels of other gestures open.
	 */
	private final class CloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String signature = intent.getStringExtra(EXTRA_GESTURE_SIGNATURE);
			if (TOOLBOX_RECEIVER.equals(action) && signature.equals(gestureSignature)) {
				getActivity().finish();
			}
		}

	}

	public static final String EXTRA_GESTURE_SIGNATURE = "gesture_signature";

	public static final String EXTRA_ACTION_SETTING_ID = "action_setting_id";


	// Collapses the notification panel through the hidden status bar service API.
	private static void collapseStatusBar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			Method collapse;
			// API 16 and below expose collapse() and later levels expose collapsePanels(), so the
			// method is looked up by name at run time. Any reflection failure is caught and only
			// printed, and the panel still opens.
			if (Build.VERSION.SDK_INT <= 16) {
				collapse = statusBarService.getClass().getMethod("collapse");
			} else {
				collapse = statusBarService.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarService);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private CloseReceiver receiver;

	private ToolBox toolBox;

	private String gestureSignature;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		toolBox.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().getWindow().addFlags(0x280000);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.action_toolbox_access_panel, null);
		final Activity activity = getActivity();
		// Both extras come from ToolboxAction.run(); the setting id is the signature:actionId key
		// that the settings fragment also uses.
		gestureSignature = activity.getIntent().getStringExtra(EXTRA_GESTURE_SIGNATURE);
		final String actionId = activity.getIntent().getStringExtra(EXTRA_ACTION_SETTING_ID);
		receiver = new CloseReceiver();

		// Registered here and unregistered in onDestroy, so the panel listens for close requests
		// for its whole lifetime.
		getActivity().registerReceiver(receiver, new IntentFilter(TOOLBOX_RECEIVER));

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		toolBox = new ToolBox(activity, gestureSignature, actionId);
		toolBox.setContainer((ViewGroup) view.findViewById(R.id.tool_box_layout));
		toolBox.setMode(ToolBox.Mode.ACTION);

		toolBox.setLauncher(new ToolBox.ActivityLauncher() {

			@Override
			public void launch(Intent intent, int requestCode) {
				startActivityForResult(intent, requestCode);
			}
		});

		toolBox.init();

		return view;
	}

	@Override
	public void onDestroy() {
		// The ToolBox is torn down before the fragment, and the receiver is unregistered last.
		toolBox.onDestroy();

		super.onDestroy();

		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismisses any ToolBox dialog whenever the panel leaves the foreground.
		toolBox.dismissDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Collapses on every resume, so a notification panel pulled down over the toolbox is
		// closed when the panel returns.
		collapseStatusBar(getActivity());
		
		toolBox.onResume();
	}

}

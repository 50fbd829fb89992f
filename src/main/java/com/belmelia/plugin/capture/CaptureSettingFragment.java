/*
 * Settings screen for a capture action tied to a gesture: the user picks the front or back camera
 * and toggles a focus switch. onCreateView loads the stored choices into cameraFacing and
 * focusSwitchOn. Click and switch callbacks then change those fields and the icons, and saveAction
 * writes them into a CaptureSetting saved next to a GestureActionEntity. On a first launch,
 * onCreate schedules a message that records the launch in preferences and opens and releases the
 * default camera once.
 */
package com.belmelia.plugin.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrivo.platform.widget.SwitchView;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class CaptureSettingFragment extends ActionFragment<CaptureSetting> implements View.OnClickListener, SwitchView.OnClickSwitchListener {

	private FrameLayout frontFacingLayout;
	private FrameLayout backFacingLayout;
	private ImageView frontFacingIcon;
	private ImageView backFacingIcon;
	private SwitchView focusSwitch;
	
	/**
	 * Holds a Camera.CameraInfo facing constant, with back as 0, and is saved as the setting's
	 * camera id.
	 */
	private int cameraFacing = 0;
	/**
	 * 1 means the focus switch is on, 0 off, matching onCheckedChanged.
	 */
	private int focusSwitchOn = 1;
	private Activity activity = null;
	
	/**
	 * The class name serves both as the preferences file name and as the boolean key marking the
	 * first-run step as done.
	 */
	private String prefsKey = this.getClass().getName();
	
	private static final SmartLogger LOG = LoggerFactory2.getLogger(CaptureSettingFragment.class);

	@Override
	public int getLayoutRes() {
		return R.layout.action_capture_setting_fragment;
	}

	@Override
	public int getTitleRes() {
		return R.string.action_capture_title;
	}

	/**
	 * A tap acts only when it changes the facing, so tapping the selected side again leaves the
	 * icons alone. The ids compared are those of the two FrameLayouts registered in onCreateView.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.capture_facing_back_iv) {
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
				backFacingIcon.setImageResource(R.drawable.action_capture_back_facing_camera_on);
				frontFacingIcon.setImageResource(R.drawable.action_capture_front_facing_camera_off);
			}
		} else if (id == R.id.captrue_facing_front_iv) {
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				backFacingIcon.setImageResource(R.drawable.action_capture_back_facing_camera_off);
				frontFacingIcon.setImageResource(R.drawable.action_capture_front_facing_camera_on);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; message 1 arrives 1.5
	 * seconds after onCreate on a first launch.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Storing true before touching the camera means later onCreate calls find the flag
				// and skip scheduling, even if opening the camera fails.
				SharedPreferences settings = activity
						.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(prefsKey, true);
				// Commit the edits!
				
				editor.commit();

				// open and release the camera once
				try {
					// Camera.open with no argument opens the first back-facing camera and returns
					// null if there is none; the camera is released at once, and errors such as
					// the camera being busy are only logged.
					Camera cameraTmp = Camera.open();
					if (cameraTmp != null) {
						cameraTmp.release();
					}
				} catch (Exception e) {
					LOG.logLine(e.toString());
				}
				break;

			default:
				break;
				
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		activity = this.getActivity();
		// Restore preferences
		SharedPreferences settings = activity.getSharedPreferences(
				prefsKey, Context.MODE_PRIVATE);
		// Defaults to false, so every launch schedules the message until message 1 has stored
		// true.
		boolean hideTips = settings.getBoolean(prefsKey, false);
		
		if (!hideTips) {
			handler.sendEmptyMessageDelayed(1, 1500);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A stored setting replaces the field defaults (back camera, focus on); without one the
		// defaults remain.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		CaptureSetting setting = getSetting();
		if (setting != null) {
			cameraFacing = setting.getCameraId();
			focusSwitchOn = setting.getFocusSwitchOn();
		}
		frontFacingIcon = (ImageView) view.findViewById(R.id.capture_facing_front_id);
		frontFacingLayout = (FrameLayout) view.findViewById(R.id.captrue_facing_front_iv);
		frontFacingLayout.setOnClickListener(this);

		backFacingIcon = (ImageView) view.findViewById(R.id.capture_facing_back_id);
		backFacingLayout = (FrameLayout) view.findViewById(R.id.capture_facing_back_iv);
		backFacingLayout.setOnClickListener(this);
		// With a single camera the facing chooser is hidden, and cameraFacing keeps whatever was
		// loaded.
		if (Camera.getNumberOfCameras() == 1) {
			RelativeLayout chooseLayout = (RelativeLayout) view.findViewById(R.id.capture_choice_layout);
			chooseLayout.setVisibility(View.GONE);
		} else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			backFacingIcon.setImageResource(R.drawable.action_capture_back_facing_camera_on);
			frontFacingIcon.setImageResource(R.drawable.action_capture_front_facing_camera_off);
		} else {
			backFacingIcon.setImageResource(R.drawable.action_capture_back_facing_camera_off);
			frontFacingIcon.setImageResource(R.drawable.action_capture_front_facing_camera_on);
		}
		
		focusSwitch = (SwitchView)view.findViewById(R.id.capture_choose_focus);
		focusSwitch.setChecked(focusSwitchOn==1 ? true : false);
		focusSwitch.setOnClickSwitchListener(this);
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Updates the existing setting in place, or creates one whose key is the signature and the
	 * action id joined by a colon. It then saves the gesture-action link and the setting through
	 * their repositories.
	 */
	@Override
	public void saveAction() throws InvalidActionSettingException {
		String signamture = getGestureSignature();
		String actionId = getActionEntity().getId();
		GestureActionEntity gestureActionEntity = new GestureActionEntity(signamture,
				actionId);

		CaptureSetting setting = getSetting();
		if (setting != null) {
			setting.setCameraId(cameraFacing);
			setting.setFocusSwitchOn(focusSwitchOn);
		} else {
			setting = new CaptureSetting(signamture + ":" + actionId, signamture,
					cameraFacing , focusSwitchOn);

		}
		getRepository(GestureActionEntity.class).save(gestureActionEntity);
		getSettingRepository().save(setting);

	}


	/**
	 * Stores the switch state in the 1/0 form that the setting keeps.
	 */
	@Override
	public void onCheckedChanged(boolean isOpen) {
		focusSwitchOn = isOpen ? 1 : 0;
	}
}

/*
 * Settings screen for the video gesture action. onCreateView loads the stored camera id, duration
 * and mode, tapping one of two frames sets the mode to 0 or 1, and saveAction stores the gesture
 * binding plus a new VideoSetting. On creation, if a preference flag is still unset, the screen
 * posts a message for 1.5 seconds later. Handling that message sets the flag, then briefly opens
 * and releases the camera and runs the microphone probe. onDestroy removes a message that has not
 * run yet, and the flag is then left unset.
 */
package com.belmelia.plugin.video;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrivo.platform.widget.SwitchView;
import com.dalrivo.platform.widget.SwitchView.OnClickSwitchListener;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

public class VideoSettingFragment extends ActionFragment<VideoSetting> implements OnClickListener ,OnClickSwitchListener{

	private final static SmartLogger logger = LoggerFactory2.getLogger(VideoSettingFragment.class);
	
	private Activity activity = null;
	/**
	 * The class name serves both as the preferences file name and as the boolean key inside it.
	 */
	private String prefKey = getClass().getName();
	/**
	 * These defaults are saved when no stored setting exists. The screen never changes cameraId or
	 * duration except by loading them.
	 */
	private int cameraId = 0;
	private int duration = 10;
	/**
	 * 0 highlights the default frame and 1 highlights the normal frame.
	 */
	private int model = 0;
	private ImageView defaultFacingIcon;
	private ImageView normalFacingIcon;
	private FrameLayout defaultFacingFrame;
	private FrameLayout normalFacingFrame;
	private SwitchView focusSwitch;
	
	@Override
	public int getLayoutRes() {
		return R.layout.action_video_setting_fragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = getActivity();
        
        // The handler is a field initializer, so it already exists when this posts message 1.
        final SharedPreferences prefs = activity.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
        boolean introduced = prefs.getBoolean(prefKey, false);
        if( !introduced){
        	handler.sendEmptyMessageDelayed(1, 1500);
        }
	}

	@Override
	public int getTitleRes() {
		return R.string.action_video_title;
	}

	@Override
	public void saveAction() throws InvalidActionSettingException {
		String gesture = getGestureSignature();
		String actionId = getActionEntity().getId();
		GestureActionEntity gestureActionEntity = new GestureActionEntity(gesture, actionId);
		VideoSetting setting = getSetting();
		
		// The id joins gesture and action id with a colon. For example, gesture "g1" and action
		// "video" give "g1:video". The binding is saved before the setting.
		VideoSetting videoSetting = new VideoSetting(gesture + ":" + actionId, gesture, cameraId, duration, model);
		getRepository(GestureActionEntity.class).save(gestureActionEntity);
		getSettingRepository().save(videoSetting);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		
		// Stored values replace the field defaults only when a setting exists.
		VideoSetting setting = getSetting();
		if( setting != null){
			cameraId = setting.getCameraId();
			duration = setting.getTime();
			model = setting.getModel();
		}
		defaultFacingIcon = (ImageView) root.findViewById(R.id.action_video_facing_default_id);
		normalFacingIcon = (ImageView) root.findViewById(R.id.action_video_facing_normal_id);
		defaultFacingFrame = (FrameLayout) root.findViewById(R.id.action_video_facing_default_iv);
		defaultFacingFrame.setOnClickListener(this);
		normalFacingFrame = (FrameLayout) root.findViewById(R.id.action_video_facing_normal_iv);
		normalFacingFrame.setOnClickListener(this);
		// Any model other than 1 highlights the default frame, matching the onClick case that sets
		// 0.
		if(model == 1){
			normalFacingIcon.setImageResource(R.drawable.action_video_normal_pressed_icon);
			defaultFacingIcon.setImageResource(R.drawable.action_video_default_normal_icon);
		}else{
			normalFacingIcon.setImageResource(R.drawable.action_video_normal_normal_icon);
			defaultFacingIcon.setImageResource(R.drawable.action_video_default_pressed_icon);
		}
	 
		focusSwitch = (SwitchView) root.findViewById(R.id.capture_choose_focus);
		// The switch reflects model 1. onCheckedChanged is empty, so toggling the switch never
		// changes model.
		focusSwitch.setChecked(model ==1 ? true:false);
		focusSwitch.setOnClickSwitchListener(this);
		return root;
	}
	
	@Override
	public void onCheckedChanged(boolean lockOn) {
	}

	/**
	 * Only updates model and the icons in memory. Nothing is persisted until saveAction runs.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.action_video_facing_default_iv:
				model = 0;
				normalFacingIcon.setImageResource(R.drawable.action_video_normal_normal_icon);
				defaultFacingIcon.setImageResource(R.drawable.action_video_default_pressed_icon);
				break;
			case R.id.action_video_facing_normal_iv:
				model = 1;
				normalFacingIcon.setImageResource(R.drawable.action_video_normal_pressed_icon);
				defaultFacingIcon.setImageResource(R.drawable.action_video_default_normal_icon);
				break;
		}	
	}  
	
	@Override
	public void onDestroy() {
		// Prevents the delayed probe from running after the fragment is destroyed. In that case
		// the flag stays unset, so the probe is scheduled again on the next creation.
		handler.removeMessages(1);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// The flag is committed before probing, so the probe is not retried later even if
				// it fails.
				SharedPreferences.Editor prefsEditor = activity.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit();
				prefsEditor.putBoolean(prefKey, true);
				prefsEditor.commit();
				
				try{
					// Camera.open with no argument opens the first back-facing camera. It is
					// released at once, and any failure is only logged.
					Camera camera = Camera.open();
					if(camera != null){
						camera.release();
					}
				}catch(Exception e){
					logger.logLine(e.toString());
				}
				
				// The probe's true or false result is ignored here.
				VideoHelper.testMicAvailable(activity);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}

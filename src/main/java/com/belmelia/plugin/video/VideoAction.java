/*
 * Gesture action that starts or stops background video recording. run() first makes sure the
 * camera is free and asks a different camera user to release it. startVideoService() then refuses
 * if a camera app is in the foreground, and binds the plugin service manager only to ask whether
 * the recording service is running. It either broadcasts a stop request or, after storage and
 * microphone checks, starts the service with this action's setting. Camera errors share one static
 * toast.
 */
package com.belmelia.plugin.video;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.plugin.PluginBinder;
import com.dalrivo.framework.plugin.PluginServiceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoAction extends AbstractAction<VideoSetting> {
	public static final Action.ActionDescriptor<VideoAction, VideoSetting> DESCRIPTOR =
			new DefaultActionDescriptor<VideoAction, VideoSetting>() {
		@Override
		public int getActiveIconRes() {
			return R.drawable.action_video_icon;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_video_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_video_label;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_video_description;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return VideoSettingFragment.class;
		}

	};
	
	/**
	 * Shared across instances and reused, so repeated errors update one toast's text instead of
	 * queueing new toasts; it keeps the context it was first created with.
	 */
	private static Toast toast;
	private static final Pattern cameraPattern = Pattern.compile("camera", Pattern.CASE_INSENSITIVE);
	
	public VideoAction(Session host, VideoSetting setting) {
		super(host, setting);
		// Flag 2 is added to the session only for builds whose incremental version string contains
		// this marker.
		if(Build.VERSION.INCREMENTAL.contains("Flyme_2.4.1")){
			host.addFlags(2);
		}
	}

	private void showCameraError(Context context) {
		if( toast == null ){
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		toast.setText(context.getString(R.string.action_video_toast_open_camare_error));
		toast.show();
	}
	
	private void startVideoService(final Context context) {
		// Checked before binding, so no service connection is made while a camera app is on
		// screen.
		if(isCameraForeground(context)) {
			showCameraError(context);
			return;
		}
		Intent original = new Intent(context, VideoService.class);
		// The VideoService intent travels inside the manager's intent under "original"; the
		// binding is used only to query state.
		Intent serviceIntent = new Intent(context, PluginServiceManager.class);
		serviceIntent.putExtra("original", original);
		context.bindService(serviceIntent, new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
                ComponentName componentName = new ComponentName(context, VideoService.class);
				PluginServiceManager serviceManager = (PluginServiceManager) ((PluginBinder) service).getService();
                // A non-null service from the manager means a recording is already running.
                boolean running = null != serviceManager.getService(componentName);
                // Unbound at once because the binding is needed only for this one query.
                context.unbindService(this);
                // A trigger while recording sends the stop broadcast instead of starting again.
                if (running) {
					VideoHelper.sendBroadcast("com.belmelia.plugin.video.stop.key.service", context);
				}else{
					if(!VideoHelper.isSdCardMounted()) {
						Toast.makeText(context, R.string.action_video_no_sdcard, Toast.LENGTH_SHORT).show();
						return;
					}
					// Needs at least 20 MB free; e.g. 19 MB shows the out-of-space toast and
					// returns without starting.
					if( VideoHelper.getAvailableSpaceMb() < 20 ) {
						Toast.makeText(context, R.string.action_video_sdcard_no_memory, Toast.LENGTH_SHORT).show();
						return;
					}
					if( !VideoHelper.testMicAvailable(context) ){
						Toast.makeText(context, R.string.action_video_toast_open_record_error, Toast.LENGTH_SHORT).show();
						return;
					}
					// Reached only when the SD card, space and microphone checks all pass.
					context.startService(new Intent(context, VideoService.class).putExtra("setting", getSetting()));
				}
			}
		}, Context.BIND_AUTO_CREATE);				
	}
	
	/**
	 * Gathers the class names of every activity that handles the image-capture, still-camera or
	 * video-camera intents. It then checks the top activity of the most recent task against that
	 * set and, failing that, against the word camera.
	 */
	private static boolean isCameraForeground(Context context){
		PackageManager pm = context.getPackageManager();

		Set<String> accept = new HashSet<String>();

		ActivityManager am = SystemServices.getActivityManager(context);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if( list != null ){
			for( ResolveInfo resolveInfo : list ){
				accept.add(resolveInfo.activityInfo.name);
			}
		}
		
		intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		list = pm.queryIntentActivities(intent, 0);
		if( list != null ){
			for( ResolveInfo resolveInfo : list ){
				accept.add(resolveInfo.activityInfo.name);
			}
		}
		
		intent.setAction(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
		list = pm.queryIntentActivities(intent, 0);
		if( list != null ){
			for( ResolveInfo resolveInfo : list ){
				accept.add(resolveInfo.activityInfo.name);
			}
		}
		
		
		// Only the single most recent task is examined.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if( tasks != null ){
			for( RunningTaskInfo task : tasks ){
				String activityName = task.topActivity.getClassName();
				if( accept.contains(activityName) ) return true;
				
				// Removing the package name keeps a package path that contains camera from
				// matching. E.g. package org.sample.gallery with class
				// org.sample.gallery.CameraActivity leaves .CameraActivity, which matches
				// case-insensitively. Class org.camera.app.MainActivity in package org.camera.app
				// leaves .MainActivity, which does not match.
				activityName = activityName.replace(task.topActivity.getPackageName(), "");
				Matcher matcher = cameraPattern.matcher(activityName);
				if( matcher.find() ){
					return true;
				}
			}
		}
		
		
		return false;
	}
	
	
	@Override
	public void run() {
		final Context context = getContext();
		ManagedDevice device = CameraManager.getInstance().getDevice();
		if (null != device) {
			CameraManager.CameraOperation operation = device.getCallback();
			// With no current camera user, or with VideoService holding the camera, it goes
			// straight on; in the VideoService case startVideoService finds the service running
			// and sends the stop request.
			if (null == operation || operation instanceof VideoService) {
				startVideoService(context);
			}else{
				try {
					// Another user holds the camera, so it is asked to release it. It goes on only
					// if the callback reports 0; any other result, or a RuntimeException thrown by
					// release, shows the camera error.
					operation.release(new CameraManager.CameraOperation.ResultCallback() {
						
						@Override
						public void onResult(int result) {
							if (0 != result) {
								showCameraError(context);
								return;
							}
							startVideoService(context);
						}
					});
				} catch (RuntimeException e) {
					showCameraError(context);
				}
			}
		}else{
			startVideoService(context);
		}
	}
}

/*
 * Takes a photo with a chosen camera from a gesture, through the shared CameraManager and the
 * CaptureCamera singleton. run() checks storage first and then decides by who currently owns the
 * camera. A capture owner holding the same camera id starts capturing directly, and one holding
 * another id is released and the camera reopened through cameraCallback. Any other owner, or a
 * foreground camera app, gets an error toast, and a free device is opened for this action. Because
 * it is a CameraOperation, release lets other actions ask it to give the camera up.
 */
package com.belmelia.plugin.capture;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.widget.Toast;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.hardware.DeviceOperation;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.List;

public class CaptureAction extends AbstractAction<CaptureSetting> implements CameraManager.CameraOperation {

	private static final SmartLogger	logger	= LoggerFactory2.getLogger( CaptureAction.class );

	public static final Action.ActionDescriptor<CaptureAction, CaptureSetting> DESCRIPTOR = new DefaultActionDescriptor<CaptureAction, CaptureSetting>() {

		@Override
		public int getActiveIconRes() {
			return R.drawable.action_capture_icon;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_capture_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_capture_label;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_capture_description;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return CaptureSettingFragment.class;
		}
	};

	/**
	 * Created on the first run() and shared by all instances and by the callbacks below.
	 */
	private static Toast		toast;

	public CaptureAction(Session session, CaptureSetting setting) {
		super( session, setting );

		// On builds whose incremental version string contains this marker, the session gets one
		// extra flag.
		if (Build.VERSION.INCREMENTAL.contains( "Flyme_2.4.1" )) {
			session.addFlags( 2 );
		}
	}

	/**
	 * Runs after a capture owner has released the camera. On success it opens the camera id from
	 * this action's setting, with this action passed to open, and starts CaptureCamera once the
	 * open reports 0. Any other result shows the open-error toast.
	 */
	final ResultCallback	cameraCallback	= new ResultCallback() {

												@Override
												public void onResult( int result ) {
													if (result == 0) {
														CameraManager.getInstance().open( CaptureAction.this,
																new DeviceOperation.Callback<Camera>() {

																	@Override
																	public void onResult(
																			ManagedDevice<Camera> device,
																			int result ) {
																		if (result != 0) {
																			toast.setText( R.string.action_capture_toast_open_camare_error );
																			toast.show();
																			return;
																		}

																		CaptureCamera
																				.getInstance()
																				.start(
																						getSetting() );
																	}
																},
																getSetting()
																		.getCameraId() );
													} else {
														toast
																.setText( R.string.action_capture_toast_open_camare_error );
														toast.show();
													}
												}
											};

	private boolean isCameraActivity(String activityName) {
		// Only the lowercase and capitalized spellings match, so for example CAMERA is not
		// detected.
		if (activityName.contains( "camera" ) || activityName.contains( "Camera" )) {
			return true;
		}

		return false;
	}

	private boolean isCameraOnTop() {
		ActivityManager am = (ActivityManager) getContext().getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks( 1 );
		if (tasks.isEmpty()) {
			return false;
		}
		return isCameraActivity( tasks.get( 0 ).topActivity.toString() );
	}

	@Override
	public void release( ResultCallback callback ) throws RuntimeException {
		// Succeeds only when CaptureCamera agrees to tear down after its current capture.
		// Otherwise the exception tells callers such as CameraAction that the camera is busy.
		if (CaptureCamera.getInstance().tryDestroyAfterCapture( callback )) {
		} else {
			throw new RuntimeException( "CaptureAction is in use" );
		}
	}

	/**
	 * Open the camera chosen in the setting and capture an image.
	 */
	@Override
	public void run() {
		if (toast == null) {
			toast = Toast.makeText( getContext(), "", Toast.LENGTH_LONG );
		}
		if (!CameraUtils.isSdCardMounted()) {
			toast.setText( getContext().getText( R.string.action_capture_toast_no_storage ) );
			toast.show();
			return;
		}

		// 截图时判断可存储手机内部空间是否足够
		long lAvailable = CameraUtils.getAvailableStorage();
		// 3 * 1024 * 1024 is 3,145,728, and a result of -1 or anything below that stops the
		// capture before the camera is touched.
		if (lAvailable == -1 || lAvailable < ( 3 * 1024 * 1024 )) { // 未获取到可存储空间或小于3M，则不进行截图
			toast.setText( getContext().getText( R.string.action_capture_not_enough_space ) );
			toast.show();
			return;
		}

		CameraManager manager = CameraManager.getInstance();

		CameraManager.CameraOperation operation = manager.getDevice().getCallback();

		// This is -1 when CaptureCamera has no setting yet, which differs from the documented ids
		// 0 and 1.
		int camareId = CaptureCamera.getInstance().getSetting() == null ? -1 : CaptureCamera
				.getInstance().getSetting().getCameraId();
		int settingId = getSetting().getCameraId();
		if (operation != null) {
			// Only capture owners are reused or asked to release, and comparing the camera ids
			// decides whether the open camera can be used as it is.
			if (operation instanceof CaptureAction || operation instanceof CaptureCamera) {
				if (camareId == settingId) {
					CaptureCamera.getInstance().start( getSetting() );
					return;
				} else {
					// 释放手势占用的摄像头,并开启截屏所设置的摄像头
					try {
						operation.release( cameraCallback );
					} catch (RuntimeException e) {
						toast.setText( R.string.action_capture_toast_open_camare_error );
						toast.show();
					}
					return;
				}
			}

			// 其他占用情况,提示打开摄像头失败
			toast.setText( R.string.action_capture_toast_open_camare_error );
			toast.show();
			return;
		}

		// This check is reached only when the manager reports no owner, and a foreground activity
		// whose name contains camera then blocks the open.
		if (isCameraOnTop()) {
			toast.setText( R.string.action_capture_toast_open_camare_error );
			toast.show();
			return;
		}

		// Opens the camera id from the setting and starts CaptureCamera only when the open result
		// is 0.
		manager.open( this, new DeviceOperation.Callback<Camera>() {

			@Override
			public void onResult( ManagedDevice<Camera> device, int result ) {
				if (result != 0) {
					toast.setText( R.string.action_capture_toast_open_camare_error );
					toast.show();
					return;
				}

				CaptureCamera.getInstance().start( getSetting() );
			}
		}, getSetting().getCameraId() );
	}
}

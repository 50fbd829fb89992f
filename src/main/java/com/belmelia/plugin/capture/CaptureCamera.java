package com.belmelia.plugin.capture;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore.Images;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivo.ResourceLookup;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.compat.CompatibilityManager;
import com.dalrivo.framework.hardware.DeviceOperation;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation.ResultCallback;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CaptureCamera implements ErrorCallback, SurfaceHolder.Callback, CameraOperation {

	private enum State {
		UNINIT, INITING, INIT_OK, AFTER_TAKEN_KEEP_A_WHILE, DESTORYING
	}

	private final static String[] PREVIEW_FIRST_MODELS = new String[] { "motorola/MT887" };
	private final static String[] NO_FOCUS_MODELS = new String[]{"Meizu/M351"};
	
	private static CaptureCamera instance = null;
	private static Application app = null;
	
	private static final SmartLogger LOG = LoggerFactory2.getLogger(CaptureCamera.class);
	private OrientationListener orientationListener;
	private int orientation = -1;

	private Toast toast = null;

	private State state = State.UNINIT;

	private AudioManager audioManager;
	private int savedVolume;// 保存当前的音量
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera.Parameters cameraParameters;
	private boolean busy = false;
	private int cameraId = -1;
	private CaptureSetting setting;
	private boolean autoFocusEnabled = true;
	private boolean pendingCapture = false;
	private int pictureRotation;
	private static Vibrator vibrator = null;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INITING_TIME_OUT:
				destroyCamera(null);
				break;
			case MSG_INIT_OK_TIME_OUT:
				destroyCamera(null);
				break;
			case MSG_CAPTURE_AFTER_KEEP_A_WHILE_TIME_OUT:
				destroyCamera(null);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static CaptureCamera getInstance() {
		if (instance == null) {
			instance = new CaptureCamera();
			// First call only: the broadcast receiver and vibrator are set up once for the shared
			// instance.
			app = SmartKey.getInstance(); 
			IntentFilter filter = new IntentFilter(
					"com.belmelia.android.smartkey_screenshot");
			app.registerReceiver(instance.screenshotReceiver, filter);
			vibrator = SystemServices.getVibrator(app);
		}
		return instance;
	}

	public CaptureCamera() {

	}

	/**
	 * 创建镜头成功的时间超时
	 */
	private final static int MSG_INIT_OK_TIME_OUT = 0x7D;
	private final static int MSG_INITING_TIME_OUT = 0x7C;
	private final static int MSG_CAPTURE_AFTER_KEEP_A_WHILE_TIME_OUT = 0x7E;

	/**
	 * Sets the JPEG rotation from the current device orientation.
	 */
	private void applyRotation(int id, String caller) {
		// The JPEG rotation follows the orientation listener, not the display rotation;
		// orientation stays -1 until the listener reports a known value.
		pictureRotation = CameraUtils.getDisplayOrientation(id, orientation);
		cameraParameters.setRotation(pictureRotation);
		camera.setParameters(cameraParameters);
	}

	private void cancelStateTimeout(State oldState, State newState) {
		if (oldState == State.INITING)
			handler.removeMessages(MSG_INITING_TIME_OUT);
		if (oldState == State.INIT_OK)
			handler.removeMessages(MSG_INIT_OK_TIME_OUT);
		if (oldState == State.AFTER_TAKEN_KEEP_A_WHILE)
			handler.removeMessages(MSG_CAPTURE_AFTER_KEEP_A_WHILE_TIME_OUT);
	}

	/**
	 * Picks a 4:3 picture size: the largest one if no size exceeds 2523136
	 * pixels, otherwise the smallest one above that.
	 */
	private void choosePictureSize(List<Size> list, Camera.Parameters parameters) {
		// Sorted ascending by width only, so the last entry is treated as the largest. An empty
		// list throws on the get below.
		Collections.sort(list, new SizeComparator());
		int type = 0;
		// Example: 1600x1200 = 1920000 pixels is under the 2523136 limit, 2048x1536 = 3145728 is
		// over it. If no 4:3 size matches in either branch the picture size is left as the camera
		// reported it.
		if (list.get(list.size() - 1).width * list.get(list.size() - 1).height <= 2523136) {
			type = 1;
		}
		if (type == 1) {
			for (int i = list.size() - 1; i >= 0; i--) {
				// The ratio test is exact; 1200 / 1600 gives exactly 0.75 as a double, sizes that
				// are only near 4:3 never match.
				if ((double) list.get(i).height / (double) list.get(i).width == 0.75) {
					parameters.setPictureSize(list.get(i).width,
							list.get(i).height);
					break;
				}
			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).width * list.get(i).height <= 2523136)
					continue;
				if ((double) list.get(i).height / (double) list.get(i).width == 0.75) {
					parameters.setPictureSize(list.get(i).width,
							list.get(i).height);
					break;
				}
			}
		}
	}

	/**
	 * Rules of the state machine: re-entering the current state is refused; INITING only follows
	 * UNINIT; INIT_OK only follows INITING or AFTER_TAKEN_KEEP_A_WHILE; AFTER_TAKEN_KEEP_A_WHILE
	 * only follows INIT_OK; DESTORYING only follows one of those three; UNINIT is accepted from
	 * any other state. A refused move returns false and leaves timers untouched.
	 */
	private boolean transitionTo(State nextState) {
		if (state == nextState)
			return false;
		switch (nextState) {
		case UNINIT:
			break;
		case INITING:
			if (state != State.UNINIT)
				return false;
			break;
		case INIT_OK:// 从INITING,AFTER_TAKEN_KEEP_A_WHILE切换
			if (state == State.INITING || state == State.AFTER_TAKEN_KEEP_A_WHILE)
				;
			else {
				return false;
			}
			break;
		case AFTER_TAKEN_KEEP_A_WHILE:
			if (state != State.INIT_OK)
				return false;
			break;
		case DESTORYING:
			if (state == State.INITING || state == State.INIT_OK
					|| state == State.AFTER_TAKEN_KEEP_A_WHILE)
				;
			else {
				return false;
			}
		default:
			break;
		}
		// The timeout of the state being left is removed before the new state's timeout is queued,
		// so only one timeout message is pending at a time.
		cancelStateTimeout(state, nextState);
		State lastState = this.state;
		state = nextState;
		scheduleStateTimeout(lastState, this.state);
		return true;
	}

	/**
	 * Schedules the timeout for the state just entered.
	 */
	private void scheduleStateTimeout(State lastState, State nextState) {
		// Timeouts: 20000 ms to get from INITING to a configured preview, 5000 ms in INIT_OK to
		// take the picture, 6000 ms after a capture to keep the camera open for another start.
		// Every one of them ends in destroyCamera.
		if (nextState == State.INITING)
			handler.sendEmptyMessageDelayed(MSG_INITING_TIME_OUT, 20000);
		if (nextState == State.INIT_OK)
			handler.sendEmptyMessageDelayed(MSG_INIT_OK_TIME_OUT, 5000);
		if (nextState == State.AFTER_TAKEN_KEEP_A_WHILE)
			handler.sendEmptyMessageDelayed(
					MSG_CAPTURE_AFTER_KEEP_A_WHILE_TIME_OUT, 6000);
	}

	/**
	 * If DESTORYING cannot be entered (already UNINIT or already destroying), the callback gets -1
	 * and nothing is closed; otherwise the camera is closed through CameraManager and stop()
	 * returns the state to UNINIT.
	 */
	private void destroyCamera(final ResultCallback callback) {
		boolean transition = transitionTo(State.DESTORYING);
		if (!transition) {
			if (callback != null)
				callback.onResult(-1);
			return;
		}
		releaseCamera(callback);// 关闭相机
		stop();
	}

	private void releaseCamera(final ResultCallback callback) {
		synchronized (this) {
			try {
				CameraManager.getInstance().close(this,
						new DeviceOperation.Callback<Camera>() {
							@Override
							public void onResult(
									ManagedDevice<Camera> managedDevice,
									int result) {
								if (callback != null) {
									callback.onResult(result);
								}
							}
						});
			} catch (RuntimeException e) {
				toast.setText(R.string.action_capture_toast_open_camare_error);
				toast.show();
				LOG.logLine(e.toString());
			}
		}

	}

	private void showLaunchNotification() {
		Context context = SmartKey.getInstance();
		// Prepare intent which is triggered if the
		// notification is selected
		NotificationManager notificationManager = SystemServices.getNotificationManager(context);
		// Id -999 marks the launch notification; showResult cancels it when the capture
		// notification is shown.
		notificationManager.cancel(-999);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(SmartKey.getLauncherComponent());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// Build notification
		Notification noti = new Notification();
		noti.contentIntent = pIntent;
		noti.icon = R.drawable.action_capture_notification_logo;
		noti.tickerText = context
				.getString(R.string.action_capture_notification_msg);// 拍照
		noti.contentView = new RemoteViews(context.getPackageName(),
				R.layout.action_capture_notification_msg);
		noti.when = System.currentTimeMillis();
		noti.contentView.setTextViewText(
				R.id.action_capture_notification_tv,
				context.getString(R.string.action_capture_notification_msg));
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(-999, noti);
	}

	@SuppressLint("ShowToast")
	private void openCamera() {
		// A null device returns before any state change, so the state stays UNINIT.
		this.camera = (Camera) CameraManager.getInstance().getDevice()
				.getValue();
		if (camera == null) {
			return;
		}
		if (!transitionTo(State.INITING))
			return;
		if (toast == null) {
			toast = Toast.makeText(app, "", Toast.LENGTH_LONG);
		}
		if (orientationListener == null)
			orientationListener = new OrientationListener(app);
		orientationListener.enable();
		// On OPPO X909 the system stream is muted for the session; stop() restores savedVolume.
		if ("OPPO".equals(CameraUtils.getDeviceManufacturer())
				&& "X909".equals(CameraUtils.getDeviceModel())) {
			audioManager = SystemServices.getAudioManager(app);
			// 得到系统的总音量
			savedVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_SYSTEM);
			// 将系统音量弄成0
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
		}
		if (windowManager == null)
			windowManager = SystemServices.getWindowManager(app);// 拿到系统的管家
		if (layoutParams == null) {
			WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			// The values passed to the constructor are overridden here: the window becomes a 1x1
			// system alert that takes no focus, so the preview surface exists without being
			// visible or touchable.
			localLayoutParams.format = 1;
			localLayoutParams.height = 1;
			localLayoutParams.width = 1;
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			localLayoutParams.format = 1;
			localLayoutParams.flags =WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			localLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams = localLayoutParams;
		}
		try {
			surfaceView = new SurfaceView(app);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			surfaceView.setZOrderOnTop(true);
			// Adding the view creates the surface; surfaceChanged then configures and starts the
			// preview. Any failure here destroys the camera at once.
			windowManager.addView(surfaceView, layoutParams);
		} catch (Exception e) {
			LOG.logThrowableLine(e);
			destroyCamera(null);
			return;
		}
	}

	private void startPreview() {
		boolean transition = transitionTo(State.INIT_OK);
		if (!transition)
			return;
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(surfaceHolder);
			applyDisplayOrientation(cameraId);
			camera.startPreview();
			scheduleCapture();
		} catch (Exception e) {
			LOG.logThrowableLine(e);
			destroyCamera(null);
		}
	}

	private boolean shouldDelayFocus = true;

	/**
	 * 开始拍照
	 */
	@SuppressLint("DefaultLocale")
	private void scheduleCapture() {
		boolean needWaitFocus = SmartKey.isCameraCompatible();
		// Only the first capture after stop() waits 800 ms before focusing or shooting; stop()
		// sets shouldDelayFocus back to true.
		if (needWaitFocus && shouldDelayFocus) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					takePictureIfReady();
				}
			}, 800);
			shouldDelayFocus = false;
		} else {
			takePictureIfReady();
		}
	}

	private void takePictureIfReady() {
		try {
			// 获得拍照的参数
			CaptureSetting setting = getSetting();
			// 要聚焦的话
			if (setting.getFocusSwitchOn() == 0 || !autoFocusEnabled) {// 先不考虑聚焦的情况
				if (pendingCapture) {
					applyRotation(cameraId, "takePicture");
					camera.takePicture(null, null, jpegCallback);
					pendingCapture = false;
				}
			} else {
				camera.autoFocus(autoFocusCallback);
			}
		} catch (RuntimeException e) {
			LOG.logLine(e.toString());
		}
	}

	private void configureParameters() {
		cameraParameters.setPictureFormat(ImageFormat.JPEG);
		cameraParameters.set("jpeg-quality", 90);
		List<Size> list = cameraParameters.getSupportedPreviewSizes();
		// The preview list may be ascending or descending; comparing first and last width picks
		// the scan direction so the smallest 4:3 preview size is chosen either way.
		if (list.get(0).width < list.get(list.size() - 1).width) {// 升序排列的
			for (int i = 0; i < list.size(); i++) {
				if ((double) list.get(i).height / (double) list.get(i).width == 0.75) {// 预览的适合小一点
					cameraParameters.setPreviewSize(list.get(i).width,
							list.get(i).height);
					break;
				}
			}
		} else {// 逆序排列的
			for (int i = list.size() - 1; i >= 0; i--) {
				if ((double) list.get(i).height / (double) list.get(i).width == 0.75) {// 预览的适合小一点
					cameraParameters.setPreviewSize(list.get(i).width,
							list.get(i).height);
					break;
				}
			}
		}
		choosePictureSize(cameraParameters.getSupportedPictureSizes(),
				cameraParameters);
		// 设置闪光灯
		List<String> supportedFlashModes = cameraParameters
				.getSupportedFlashModes();
		// Set flash mode.
		if (supportedFlashModes != null) {
			supportedFlashModes
					.toArray(new String[supportedFlashModes.size()]);
			if (supportedFlashModes.contains("off")) {
				cameraParameters.setFlashMode("off");
			}
		}
		// 聚焦
		List<String> focusList = cameraParameters.getSupportedFocusModes();
		for (String value : focusList) {
			if (value.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);// 自动聚焦
				break;
			} else {
				// A single fixed-style focus mode (infinity, EDOF, fixed) disables autofocus; a
				// list containing continuous-picture selects it and stops the scan.
				if (focusList.size() == 1) {
					if (value.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_INFINITY)
							|| value.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_EDOF)
							|| value.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_FIXED)) {// 镜头确定的
						autoFocusEnabled = false;
					}
				}
			}
		}
		// Models in NO_FOCUS_MODELS skip autofocus, but only on camera id 0.
		if (isNoFocusDevice() && cameraId == 0) {//判断为无焦点手机
			autoFocusEnabled = false;
		}
		camera.setParameters(cameraParameters);
	}

	private static boolean isNoFocusDevice(){
		String MANUFACTURER = CameraUtils.getDeviceManufacturer();
		String MODEL = CameraUtils.getDeviceModel();
		// Key is "manufacturer/model" and must match a NO_FOCUS_MODELS entry exactly.
		String hwPair = String.format("%s/%s", MANUFACTURER, MODEL);
		List<String> hwNames = Arrays.asList(NO_FOCUS_MODELS);
		return hwNames.contains(hwPair);
	}
	
	private void vibrate() {
		if (SmartKey.isVibratorSwitchOn()) {
			// Pattern in ms: no delay, 50 on, 200 off, 50 on, 200 off; -1 plays it once.
			long[] pattern = { 0, 50, 200, 50, 200 }; // OFF/ON/OFF/ON...
			vibrator.vibrate(pattern, -1);
		}
	}

	private String getPhotoDirectory() {
		return CompatibilityManager.getGalleryPath();
	}

	// Devices that must start the preview before the parameters are configured
	private boolean isPreviewFirstDevice() {
		String MANUFACTURER = CameraUtils.getDeviceManufacturer();//手机生厂商
		String MODEL = CameraUtils.getDeviceModel();//手机型号
		String hwPair = String.format("%s/%s", MANUFACTURER, MODEL);
		List<String> hwNames = Arrays.asList(PREVIEW_FIRST_MODELS);
		return hwNames.contains(hwPair);
	}

	/**
	 * 将拍照保存的图片插入到系统媒体
	 */
	public Uri insertImage(ContentResolver cr, String title, String filePath,
			long dateTaken, int orientation, byte[] jpegData) {
		// Save the image
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			out.write(jpegData);
		} catch (Exception e) {
			// Returns null when the file cannot be written; a null stream in finally throws into
			// the empty catch.
			return null;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		// Seven columns are put below, matching the initial capacity.
		ContentValues values = new ContentValues(7);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, title + ".jpg");
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, orientation);
		values.put(Images.ImageColumns.DATA, filePath);
		values.put(Images.Media.SIZE, jpegData.length);
		try {
			// Any failure of the media insert yields null instead of an exception.
			return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Throwable th) {
			return null;
		}
	}

	private final PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			SaveImageTask saveImageTask = new SaveImageTask();
			// From API 11 the save runs on the thread pool executor, so it does not queue behind
			// other AsyncTasks on the serial executor.
			if (Build.VERSION.SDK_INT >= 11) {// API11才支持的方法
				saveImageTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
			} else {
				saveImageTask.execute(data);
			}
			// Starts the keep-alive window so a quick repeated start can reuse the open camera
			// instead of reopening it.
			boolean transited = transitionTo(State.AFTER_TAKEN_KEEP_A_WHILE);
		}
	};

	public void applyDisplayOrientation(int cameraId) {
		CameraInfo info = new CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		int rotation = windowManager.getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		// Facing value 1 is the front camera, whose preview is mirrored. Example: front sensor
		// 270, display rotation 0 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. Back
		// sensor 90, rotation 90 gives (90 - 90 + 360) % 360 = 0.
		if (info.facing == 1) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		
		try {
			camera.setDisplayOrientation(result);
		} catch (Exception e) {
		}
	}

	private final AutoFocusListener autoFocusCallback = new AutoFocusListener();

	private final class AutoFocusListener implements AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (pendingCapture) {
				applyRotation(cameraId, "onAutoFocus");
				camera.takePicture(null,// 得到快门
						rawCallback,// 得到原生数据
						postviewCallback,// 得到缩略图数据
						jpegCallback);// 得到JPEG数据
				pendingCapture = false;
			}
		}
	}

	private final PostviewCallback postviewCallback = new PostviewCallback();
	private final RawCallback rawCallback = new RawCallback();

	private final class RawCallback implements PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	}

	private final class PostviewCallback implements PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	}

	private static final class SizeComparator implements java.util.Comparator {
		public int compareSizes(Size size1, Size size2) {
			// Compares width only; sizes with equal width count as equal whatever their height.
			if (size1.width == size2.width)
				return 0;
			if (size1.width > size2.width)
				return 1;
			return -1;
		}

		public int compare(Object obj1, Object obj2) {
			return compareSizes((Size) obj1, (Size) obj2);
		}
	}

	private class SaveImageTask extends AsyncTask<byte[], Void, Boolean> {

		File file;
		Uri savedUri;
		boolean saved = false;

		private Bitmap decodeThumbnail(String filePath) {
			final int content_width = 90;
			final int content_height = 90;
			Bitmap result = null;
			try {
				ExifInterface exif = new ExifInterface(filePath);
				int orientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				int rotate = 0;
				switch (orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					rotate = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Two passes: the first reads only the bounds so inSampleSize can be computed for
				// a 90x90 target before the full decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				options.inSampleSize = CameraUtils.computeInSampleSize(options,
						content_height, content_width);
				options.inJustDecodeBounds = false;
				Bitmap bmpTemp = BitmapFactory.decodeFile(filePath, options);

				if (bmpTemp == null) {
					return null;
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				// Crops a 90x90 region from the top-left of the sampled bitmap, rotated per the
				// EXIF tag; a bitmap smaller than 90 on either side makes createBitmap throw, and
				// null is returned.
				result = Bitmap.createBitmap(bmpTemp, 0, 0, content_width,
						content_height, matrix, true);

				if (!bmpTemp.isRecycled()) {
					bmpTemp.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected Boolean saveInBackground(byte[]... data) {
			vibrate();
			FileOutputStream out = null;
			File sdCard = new File(getPhotoDirectory());
			if (!sdCard.exists() && !sdCard.mkdirs()) {
			}
			String imageName = new SimpleDateFormat("yyyymmddhhmmss",
					Locale.US).format(new Date());
			Random rand = new Random();
			String name = app
					.getString(ResourceLookup.getString("camera_capture_file_prefix"))
					+ imageName
					+ rand.nextInt(1000000) + ".jpg";
			file = new File(sdCard, name);
			try {
				out = new FileOutputStream(file);
				out.write(data[0]);
				out.flush();
				out.close();
				saved = true;
				// 将媒体插入系统媒体库
				savedUri = insertImage(
						app.getContentResolver(), // ContentResolver
						name,
						file.getAbsolutePath(), // 文件路径
						System.currentTimeMillis(), // 拍照的时间戳
						ExifOrientationReader.readExifOrientation(data[0]), // 角度
						data[0]);
				// 通知系统媒体库
				app.sendBroadcast(new Intent(
						"android.hardware.action.NEW_PICTURE", savedUri));
				app.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE",
						savedUri));
				app.sendBroadcast(new Intent(
						"android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
								.parse("file://" + file.getAbsolutePath())));
			} catch (Exception e) {
				saved = false;
			}
			// Drops the reference to the JPEG buffer once it has been written and inserted.
			data[0] = null;
			// Re-arms capture once the save ends, so a later start from AFTER_TAKEN_KEEP_A_WHILE
			// can shoot again.
			pendingCapture = true;
			return saved;
		}

		protected void showResult(Boolean success) {
			// Cleared here, on the main thread, whatever the save result, so
			// tryDestroyAfterCapture may proceed.
			busy = false;
			if (success) {
				try {
					Context context = SmartKey.getInstance();
					final RemoteViews contentView = new RemoteViews(
							context.getPackageName(),
							R.layout.action_capture_notification);// 远程应用UI
					String path = file.getCanonicalPath();
					// 分享的intent
					Intent shareIntent = new Intent(
							"com.belmelia.android.smartkey_screenshot");
					shareIntent.putExtra("EXTRA_CAPTURE_SHARE",
							true);
					shareIntent.putExtra("CANOCIAL_PATH", path);
					// A null savedUri (media insert failed) throws here; the exception is caught
					// and no capture notification is posted.
					shareIntent.putExtra("EXTRA_URI",
							savedUri.toString());
					// Both intents share an action and differ only in extras, which PendingIntent
					// matching ignores; distinct request codes from IdGenerator keep
					// FLAG_UPDATE_CURRENT from merging them.
					final PendingIntent pendingShareIntent = PendingIntent
							.getBroadcast(context, IdGenerator.nextId(),
									shareIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);// 延时的广播通知
					// 打开的intent
					Intent openIntent = new Intent(
							"com.belmelia.android.smartkey_screenshot");
					openIntent.putExtra("EXTRA_CAPTURE_SHARE",
							false);
					openIntent.putExtra("CANOCIAL_PATH", path);
					openIntent.putExtra("EXTRA_URI",
							savedUri.toString());
					final PendingIntent pendingOpenIntent = PendingIntent
							.getBroadcast(context, IdGenerator.nextId(),
									openIntent,
									PendingIntent.FLAG_UPDATE_CURRENT);// 延时的广播通知
					Bitmap bt = decodeThumbnail(file.getAbsolutePath());
					if (bt != null) {
						contentView.setImageViewBitmap(
								R.id.capture_notification_iv, bt);
					}
					// 设置通知的事件
					contentView.setOnClickPendingIntent(
							R.id.capture_notification_iv_share,
							pendingShareIntent);
					contentView.setOnClickPendingIntent(
							R.id.capture_notification_rly, pendingOpenIntent);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context);
					mBuilder.setContent(contentView).setSmallIcon(
							R.drawable.capture_notification_icon);
					mBuilder.setAutoCancel(true);
					mBuilder.setWhen(System.currentTimeMillis());
					mBuilder.setTicker(app
							.getText(R.string.action_capture_notification_ticker));
					NotificationManager notificationManager = SystemServices
							.getNotificationManager(context);
					// Removes the launch notification (-999) and any earlier capture notification
					// (999) before posting the new one.
					notificationManager
							.cancel(-999);
					notificationManager
							.cancel(999);
					notificationManager.notify(
							999, mBuilder.getNotification());

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(
						app.getApplicationContext(),
						R.string.action_capture_toast_save_photo_fail,
						Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(success);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(byte[]... params) {
			return saveInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}
	}
	
	private final ScreenshotNotifyReceiver screenshotReceiver = new ScreenshotNotifyReceiver();

	public void setSetting(CaptureSetting setting) {
		this.setting = setting;
	}

	public boolean tryDestroyAfterCapture(ResultCallback callback) {
		// Only destroys once the save has finished (busy is cleared in showResult) and the camera
		// is idle in the post-capture state; otherwise the caller gets false and the keep-alive
		// timeout still applies.
		if (!busy && state == State.AFTER_TAKEN_KEEP_A_WHILE) {
			handler.removeMessages(MSG_INIT_OK_TIME_OUT);
			handler.removeMessages(MSG_CAPTURE_AFTER_KEEP_A_WHILE_TIME_OUT);
			destroyCamera(callback);
			return true;
		}
		return false;
	}

	public CaptureSetting getSetting() {
		return setting;
	}

	public void start(final CaptureSetting setting) {
		busy = true;
		setSetting(setting);
		cameraId = getSetting().getCameraId();
		this.autoFocusEnabled = getSetting().getFocusSwitchOn() == 1;
		switch (state) {
		case DESTORYING:
			break;
		case INITING:
			break;
		case INIT_OK:
			break;
		case AFTER_TAKEN_KEEP_A_WHILE:
			// A start within the keep-alive window after a capture reuses the open camera:
			// startPreview moves back to INIT_OK and captures again. INITING, INIT_OK and
			// DESTORYING ignore the start, although the setting is still replaced.
			startPreview();
			break;
		case UNINIT:
			openCamera();
			showLaunchNotification();
			break;
		}
	}

	public void stop() {
		try {
			if (orientationListener != null)
				orientationListener.disable();
			if ("OPPO".equals(CameraUtils.getDeviceManufacturer())
					&& "X909".equals(CameraUtils.getDeviceModel())) {
				//恢复声音
				if (audioManager != null){
					audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume,
							0);
				}
			}
			if (surfaceHolder != null) {
				surfaceHolder.removeCallback(this);
			}
			surfaceHolder = null;
			if (surfaceView != null) {
				if (windowManager != null) {
					windowManager.removeView(surfaceView);
				}
				surfaceView = null;
			}
			camera = null;
			setSetting(null);
			// UNINIT is reachable from every state, so stop() always ends uninitialised, also when
			// cleanup throws.
			transitionTo(State.UNINIT);
		} catch (Exception e) {
			toast.setText(R.string.action_capture_toast_open_camare_error);
			toast.show();
			transitionTo(State.UNINIT);
		}
		shouldDelayFocus = true;
	}

	@Override
	public void onError(int error, Camera camera) {
		// Removes the INIT_OK timeout so it cannot fire a second destroy after this one.
		handler.removeMessages(MSG_INIT_OK_TIME_OUT);
		destroyCamera(null);
	}

	@Override
	public void release(ResultCallback callback) throws RuntimeException {
		// CameraManager may only take the camera back while this class is UNINIT; in any other
		// state release refuses by throwing.
		if (state != State.UNINIT) {
			throw new RuntimeException("CaptureAction is in use");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
			try {
				cameraParameters = camera.getParameters();
					this.surfaceHolder = holder;
					// Devices in PREVIEW_FIRST_MODELS start the preview before
					// configureParameters; all others configure first. The error callback is
					// registered in both orders.
					if (!isPreviewFirstDevice()) {
						configureParameters();
						camera.setErrorCallback(this);
						camera.setPreviewDisplay(holder);
						applyDisplayOrientation(cameraId);
						camera.startPreview();
					} else {
						applyDisplayOrientation(cameraId);
						camera.setPreviewDisplay(holder);
						camera.startPreview();
						configureParameters();
						camera.setErrorCallback(this);
					}

					// Armed before INIT_OK is entered; takePictureIfReady and onAutoFocus only
					// shoot while it is true and clear it, so one preview yields one picture.
					pendingCapture = true;
					boolean transitionSucceed = transitionTo(State.INIT_OK);
					if (!transitionSucceed) {
						return;
					}
					scheduleCapture();
			} catch (Exception e) {
					destroyCamera(null);
					toast.setText(R.string.action_capture_toast_open_camare_error);
					toast.show();
			} 
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroyCamera(null);
	}

	private class OrientationListener extends OrientationEventListener {

		public OrientationListener(Context ctx) {
			super(ctx);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			LOG.logFormat("Orientation changed : \n", orientation);
			// Unknown readings are ignored so the last known orientation stays in use; known
			// readings are rounded using the previous value.
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
				return;
			orientation = CameraUtils.roundOrientation(orientation,
					CaptureCamera.this.orientation);
			LOG.logFormat("Corrected orientation : \n", orientation);
			CaptureCamera.this.orientation = orientation;
		}
	}
}

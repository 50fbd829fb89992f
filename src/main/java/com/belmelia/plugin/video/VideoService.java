package com.belmelia.plugin.video;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.hardware.DeviceOperation;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginService;
import com.dalrivo.framework.plugin.PluginServiceManager;

import java.io.File;

/**
 * Records a video with the camera its setting names, through a hidden one-pixel preview, into
 * {@link VideoHelper#createVideoPath}. Model 0 stops by itself after the setting's time; model 1
 * records until the stop broadcast (the action's second gesture or the notification's button).
 * The video then goes into the media store and a notification leads to the video list.
 */
public class VideoService extends PluginService implements CameraManager.CameraOperation, SurfaceHolder.Callback {

	private static final SmartLogger LOG = LoggerFactory2.getLogger(VideoService.class);
	private static final String STOP = "com.belmelia.plugin.video.stop.key.service";
	private static final int RECORDING_ID = VideoService.class.getName().hashCode();
	private static final int FINISHED_ID = RECORDING_ID + 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoSetting setting;
	private Camera camera;
	private MediaRecorder recorder;
	private SurfaceView preview;
	private String path;
	private String title;
	private long startTime;
	private int seconds;
	private boolean recording;
	private NotificationManager notificationManager;
	private RemoteViews recordingViews;
	private Notification recordingNotification;

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stopRecording();
		}
	};

	/** Counts the seconds shown in the notification; model 0 stops when the setting's time is up. */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			seconds++;
			recordingViews.setTextViewText(R.id.action_video_not_time, VideoHelper.formatTime(seconds));
			notificationManager.notify(RECORDING_ID, recordingNotification);
			if (setting.getModel() == 0 && seconds >= setting.getTime()) {
				stopRecording();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = SystemServices.getNotificationManager(this);
		registerReceiver(stopReceiver, new IntentFilter(STOP));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (setting == null && intent != null) {
			setting = (VideoSetting) intent.getSerializableExtra("setting");
			CameraManager.getInstance().open(this, new DeviceOperation.Callback<Camera>() {
				@Override
				public void onResult(ManagedDevice<Camera> device, int code) {
					if (code != 0) {
						finishWith(false, null);
						return;
					}
					camera = device.getValue();
					showPreview();
				}
			}, setting.getCameraId());
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** A one-pixel window whose surface the camera previews into while recording. */
	private void showPreview() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		SystemServices.getWindowManager(this).addView(preview, params);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			path = VideoHelper.createVideoPath(this);
			title = new File(path).getName().replace(".mp4", "");
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(path);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LOG.logThrowableLine(e);
			finishWith(false, null);
			return;
		}
		recording = true;
		startTime = System.currentTimeMillis();
		showRecordingNotification();
		handler.postDelayed(tick, 1000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopRecording();
	}

	private void showRecordingNotification() {
		recordingViews = new RemoteViews(getPackageName(), R.layout.action_video_notification);
		recordingViews.setTextViewText(R.id.action_video_not_filename, title);
		recordingViews.setTextViewText(R.id.action_video_not_time, VideoHelper.formatTime(seconds));
		recordingViews.setOnClickPendingIntent(R.id.action_video_not_btn,
				PendingIntent.getBroadcast(this, RECORDING_ID, new Intent(STOP), PendingIntent.FLAG_UPDATE_CURRENT));
		recordingNotification = new Notification();
		recordingNotification.icon = R.drawable.action_video_icon;
		recordingNotification.tickerText = getString(R.string.action_video_notification_service_start);
		recordingNotification.when = startTime;
		recordingNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		recordingNotification.contentView = recordingViews;
		notificationManager.notify(RECORDING_ID, recordingNotification);
	}

	/** Ends the recording, keeps the video when it was written, and stops the service. */
	private void stopRecording() {
		if (!recording) {
			return;
		}
		recording = false;
		handler.removeCallbacks(tick);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			LOG.logThrowableLine(e);
		}
		recorder.release();
		File video = new File(path);
		Uri uri = video.exists() ? VideoHelper.insertVideo(title, path, startTime, seconds * 1000L) : null;
		finishWith(uri != null, uri);
	}

	private void finishWith(boolean saved, Uri uri) {
		removePreview();
		CameraManager.getInstance().close(this, null);
		notificationManager.cancel(RECORDING_ID);
		if (saved) {
			showFinishedNotification(uri);
		}
		Toast.makeText(this, saved ? R.string.action_video_service_noti_msg_success : R.string.action_video_service_noti_msg_fail,
				Toast.LENGTH_SHORT).show();
		// the manager stops this plugin service
		Intent command = new Intent(this, PluginServiceManager.class);
		command.putExtra("original", new Intent(this, VideoService.class));
		command.putExtra("command", 32);
		startService(command);
	}

	private void showFinishedNotification(Uri uri) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.action_video_notification_finish);
		views.setTextViewText(R.id.action_video_not_finish_filename, title);
		views.setTextViewText(R.id.action_video_not_finish_time, VideoHelper.formatTime(seconds));
		Intent list = new Intent("com.belmelia.plugin.video.start.videolist").putExtra("EXTRA_URI", uri);
		PendingIntent go = PendingIntent.getBroadcast(this, FINISHED_ID, list, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.action_video_not_go_btn, go);
		Notification finished = new Notification();
		finished.icon = R.drawable.action_video_icon;
		finished.tickerText = getString(R.string.action_video_notification_service_stop);
		finished.when = System.currentTimeMillis();
		finished.flags = Notification.FLAG_AUTO_CANCEL;
		finished.contentIntent = go;
		finished.contentView = views;
		notificationManager.notify(FINISHED_ID, finished);
	}

	private void removePreview() {
		if (preview != null) {
			preview.getHolder().removeCallback(this);
			SystemServices.getWindowManager(this).removeView(preview);
			preview = null;
		}
	}

	/** Another camera user may take over only while nothing is being recorded. */
	@Override
	public void release(ResultCallback callback) throws RuntimeException {
		if (recording) {
			throw new RuntimeException("VideoService is recording");
		}
		if (callback != null) {
			callback.onResult(0);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(stopReceiver);
		stopRecording();
		removePreview();
		super.onDestroy();
	}
}

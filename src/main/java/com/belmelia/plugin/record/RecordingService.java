package com.belmelia.plugin.record;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.app.PendingActivity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginService;
import com.dalrivo.framework.plugin.PluginServiceManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingService extends PluginService {
	private static final SmartLogger LOG = LoggerFactory2.getLogger(RecordingService.class);
	
	private AmrRecorder recorder;
	private int recordSeconds;
	private Notification notification;
	private String fileBaseName;
	private final String extraMediaType = "extra_media_type";
	private final Context hostContext = this;
	private volatile int recordState = 0;
	private int requestCodeCounter = 1;
	private StopActionReceiver stopReceiver = null;
	private NotificationManager notificationManager;
	private volatile int notificationId;
	private RemoteViews notificationViews = null;
	private Thread recordThread;
	private FileDeletionObserver fileObserver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		this.registerStopReceiver();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.fileObserver != null) {
			this.fileObserver.stopWatching();
		}
		this.unregisterStopReceiver();
		this.startStopThread();
		this.cancelNotification(hostContext);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		this.fileBaseName = hostContext.getString(R.string.action_record_label) + dateFormat.format(date);

		Bundle bundle = new Bundle();
		bundle.putBoolean("isRunning", true);
		bundle.putString("fileName", this.fileBaseName);
		RecordUtil.launchActivity(RecordContentActivity.class, bundle, hostContext);

		this.startRecordThread();
		this.showNotification(hostContext, false);
		this.cancelCompletedNotification(hostContext);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void sendRestartCommand(Context context) {
		Intent targetIntent = new Intent(context, RecordingService.class);
		Intent command = new Intent(context, PluginServiceManager.class);
		command.putExtra("original", targetIntent);
		command.putExtra("command", 32);
		context.startService(command);
	}
	
	private void showNotification(Context context, boolean isFromList){
		this.notificationId = (int) System.currentTimeMillis();
		
		Intent backIntent = null;
		if(isFromList){
			backIntent = new Intent("com.belmelia.plugin.record.activity.list.show");
		}else{
			backIntent = new Intent("com.belmelia.plugin.record.activity.show");
		}
		PendingIntent backPendingIntent = PendingIntent.getBroadcast(context, this.requestCodeCounter++, backIntent, 0);
		
		Intent deleteIntent = new Intent("com.belmelia.plugin.record.stop.notification.service");
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, this.requestCodeCounter++, deleteIntent, 0);
		
		notificationViews = new RemoteViews(context.getPackageName(), R.layout.action_record_notification);
		notificationViews.setTextViewText(R.id.action_record_not_filename, this.fileBaseName);
		notificationViews.setTextViewText(R.id.action_record_not_time, String.valueOf(RecordUtil.formatDurationSpaced(this.recordSeconds)));
		
		Intent stopIntent = new Intent().setAction("com.belmelia.plugin.record.stop.notification.service");
		PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, this.requestCodeCounter++, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationViews.setOnClickPendingIntent(R.id.action_record_not_btn, stopPendingIntent);
		
		this.notification = new Notification();
		this.notification.contentIntent = backPendingIntent;
		this.notification.deleteIntent = deletePendingIntent;
		this.notification.icon = R.drawable.action_record_notification_icon;
		this.notification.tickerText = context.getString(R.string.action_record_notification_back_content);
		this.notification.when = System.currentTimeMillis();
		this.notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		this.notification.contentView = notificationViews;
		
		if(this.notificationManager == null) {
			this.notificationManager = SystemServices.getNotificationManager(context);
		}		
		this.notificationManager.notify(this.notificationId, this.notification);
	}
	
	private void updateNotification(Context context){
		if(this.notificationViews == null) {
			this.notificationViews = new RemoteViews(context.getPackageName(), R.layout.action_record_notification);
		}		
		this.notificationViews.setTextViewText(R.id.action_record_not_time, String.valueOf(RecordUtil.formatDurationSpaced(recordSeconds)));
		if(this.notificationManager == null) {
			this.notificationManager = SystemServices.getNotificationManager(context);
		}		
		if(this.notification == null) return;
		this.notificationManager.notify(notificationId, this.notification);
	}
	
	private void registerStopReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belmelia.plugin.record.stop.key.service");
		filter.addAction("com.belmelia.plugin.record.stop.done.service");
		filter.addAction("com.belmelia.plugin.record.activity.show");
		filter.addAction("com.belmelia.plugin.record.start.contentactivity");
		filter.addAction("com.belmelia.plugin.record.stop.service.for.error");
		filter.addAction("com.belmelia.plugin.record.stop.notification.service");
		filter.addAction("com.belmelia.plugin.record.show.notification");
		filter.addAction("com.belmelia.plugin.record.delete.stop.service");
		filter.addAction("com.belmelia.plugin.record.show.notification.list.key.back");
		filter.addAction("com.belmelia.plugin.record.activity.list.show");
		this.stopReceiver = new StopActionReceiver();
		hostContext.registerReceiver(this.stopReceiver, filter);
	}
	
	private void cancelNotification(Context context){
		if(this.notificationManager == null) {
			this.notificationManager = SystemServices.getNotificationManager(context);
		}
		this.notificationManager.cancel(this.notificationId);
	}
	
	private void unregisterStopReceiver(){
		if(this.stopReceiver != null){
			hostContext.unregisterReceiver(this.stopReceiver);
			this.stopReceiver = null;
		}		
	}
	
	private class StopActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(action.equals("com.belmelia.plugin.record.stop.key.service") || 
					action.equals("com.belmelia.plugin.record.stop.done.service") ||
					action.equals("com.belmelia.plugin.record.stop.notification.service")){
				
				sendRestartCommand(context);
				RecordUtil.collapseStatusBar(context);
				
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileBaseName);
				bundle.putInt("recordTime", recordSeconds);
				bundle.putBoolean("isRunning", false);
				RecordUtil.sendBroadcastWithBundle("com.belmelia.plugin.record.stop.key.activity", context, bundle);

				showCompletedNotification(context);

				Toast.makeText(context, R.string.action_record_toast_record_complete, Toast.LENGTH_SHORT).show();
			}else if(action.equals("com.belmelia.plugin.record.activity.show")){
				
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileBaseName);
				bundle.putInt("recordTime", recordSeconds);
				bundle.putBoolean("isRunning", true);
				RecordUtil.launchActivity(RecordContentActivity.class, bundle, getApplicationContext());

			}else if(action.equals("com.belmelia.plugin.record.start.contentactivity")){
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileBaseName);
				bundle.putInt("recordTime", recordSeconds);
				bundle.putBoolean("isRunning", false);
				RecordUtil.launchActivity(RecordContentActivity.class, bundle, getApplicationContext());

			} else if(action.equals("com.belmelia.plugin.record.stop.service.for.error")){
				sendRestartCommand(context);

				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileBaseName);
				bundle.putInt("recordTime", recordSeconds);
				bundle.putBoolean("isRunning", false);
				bundle.putBoolean("isShow", false);
				RecordUtil.sendBroadcastWithBundle("com.belmelia.plugin.record.stop.key.activity", context, bundle);
				
				Toast.makeText(context, R.string.action_record_toast_record_fail_for_checking_permission, Toast.LENGTH_SHORT).show();
			}else if(action.equals("com.belmelia.plugin.record.show.notification")){
				cancelNotification(context);
				showNotification(context, false);
				Toast.makeText(context, R.string.action_record_toast_click_notification_and_goto_recording_board, Toast.LENGTH_SHORT).show();
			}else if(action.equals("com.belmelia.plugin.record.delete.stop.service")){
				sendRestartCommand(context);
				
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileBaseName);
				bundle.putInt("recordTime", recordSeconds);
				bundle.putBoolean("isRunning", false);
				RecordUtil.sendBroadcastWithBundle("com.belmelia.plugin.record.stop.key.activity", context, bundle);

			}else if(action.equals("com.belmelia.plugin.record.show.notification.list.key.back")){
				cancelNotification(context);
				showNotification(context, true);
				Toast.makeText(context, R.string.action_record_toast_click_notification_and_goto_recording_board, Toast.LENGTH_SHORT).show();
			}else if(action.equals("com.belmelia.plugin.record.activity.list.show")){
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileBaseName);
				bundle.putInt("recordTime", recordSeconds);
				bundle.putBoolean("isRunning", true);
				RecordUtil.launchActivity(RecordListActivity.class, bundle, getApplicationContext());
			}
		}

	};

	@SuppressLint("SimpleDateFormat")
	private Runnable recordRunnable = new Runnable() {

		@Override
		public void run() {
			recordState = 1;
			recordSeconds = 0;
			try {
				recorder = new AmrRecorder(fileBaseName);
				recorder.start();

				String filePath = AmrRecorder.recordsDir + fileBaseName + ".amr";
				File recordFile = new File(filePath);
				boolean fileexist = recordFile.exists();
				if (!fileexist) {
					RecordUtil.sendBroadcast("com.belmelia.plugin.record.stop.service.for.error", hostContext);
					return;
				}
				
				fileObserver = new FileDeletionObserver(filePath);
				fileObserver.startWatching();
			} catch (Exception e) {
				LOG.logThrowable(e);
				RecordUtil.sendBroadcast("com.belmelia.plugin.record.stop.service.for.error", hostContext);
				return;
			}

			while (recordState == 1) {
				// request a stop once the one-hour limit is reached
				if (recordSeconds >= 3600) {
					RecordUtil.sendBroadcast("com.belmelia.plugin.record.stop.key.service", hostContext);
				}
				try {
					++recordSeconds;
					Bundle bundle = new Bundle();
					bundle.putString("fileName", fileBaseName);
					bundle.putInt("recordTime", recordSeconds);
					bundle.putBoolean("isRunning", true);
					RecordUtil.sendBroadcastWithBundle("com.belmelia.plugin.record.setTime", hostContext, bundle);
					
					updateNotification(hostContext);
					Thread.sleep(1000);					
				} catch (InterruptedException e) {
					LOG.logThrowable(e);
				}
			}
		}

	};

	private Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {
			recordState = 0;
			try {
				// the service may be destroyed before its recorder was made
				if (recorder != null) recorder.stop();
			} catch (IOException e) {
				LOG.logThrowable(e);
			}
			
			if(recordThread!=null && !recordThread.isInterrupted()){
				recordThread.interrupt();
				recordThread = null;
			}
		}

	};

	private void startStopThread() {
		new Thread(stopRunnable).start();
	}

	private void startRecordThread() {
		recordThread = new Thread(recordRunnable, "RecordingService");
		recordThread.start();
	}

	private void showCompletedNotification(Context context) {
		if(this.notificationManager == null) {
			this.notificationManager = SystemServices.getNotificationManager(context);
		}	
		this.notificationManager.cancelAll();

		context.sendBroadcast(new Intent("myfileexplorer_receiver"));
		String filePath = AmrRecorder.recordsDir + this.fileBaseName + ".amr";

		Intent fileExplorerIntent;
		try {
			fileExplorerIntent = new Intent();
			fileExplorerIntent.setClass(context,
					Class.forName("com.belmelia.plugin.myfileexplorer.MyFileExplorerActivity"));
			fileExplorerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fileExplorerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			fileExplorerIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			fileExplorerIntent.putExtra("window_feature", 1);
			fileExplorerIntent.putExtra(this.extraMediaType, "record");
			fileExplorerIntent.putExtra("extra_notifi_id", -99);
			fileExplorerIntent.putExtra("EXTRA_URI", filePath);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			//fail to open MyFileExploer, then open RecordListAcitivity
			fileExplorerIntent = new Intent(context, RecordListActivity.class);
			fileExplorerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fileExplorerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			fileExplorerIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			fileExplorerIntent.putExtra("window_feature", 1);
			
			Bundle fileBundle = new Bundle();
			fileBundle.putString("fileName", fileBaseName);
			fileBundle.putInt("recordTime", recordSeconds);
			fileBundle.putBoolean("isRunning", false);
			fileBundle.putBoolean("isRemove", true);
			fileExplorerIntent.putExtra("bundle", fileBundle);
		}
        Intent proxyIntent = new Intent(context, PendingActivity.class);
		proxyIntent.putExtra("original", fileExplorerIntent);

		PendingIntent goPendingIntent = PendingIntent.getActivity(context,this.requestCodeCounter++, proxyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews viewGo = new RemoteViews(context.getPackageName(),R.layout.action_record_notification_go);
		viewGo.setTextViewText(R.id.action_record_not_go_filename, this.fileBaseName);
		viewGo.setTextViewText(R.id.action_record_not_go_time, String.valueOf(RecordUtil.formatDurationSpaced(this.recordSeconds)));
		viewGo.setOnClickPendingIntent(R.id.action_record_not_go_btn,goPendingIntent);

		Notification notiGo = new Notification();
		notiGo.contentIntent = goPendingIntent;
		notiGo.icon = R.drawable.action_record_notification_icon;
		notiGo.tickerText = context.getString(R.string.action_record_notification_list_content);
		notiGo.when = System.currentTimeMillis();
		notiGo.flags = Notification.FLAG_AUTO_CANCEL;
		notiGo.contentView = viewGo;
		
		if(this.notificationManager == null) {
			this.notificationManager = SystemServices.getNotificationManager(context);
		}		
		this.notificationManager.notify(-99, notiGo);
	}

	private void cancelCompletedNotification(Context context) {
		this.notificationManager.cancel(-99);
	}


	private final class FileDeletionObserver extends FileObserver{
		File file = null;
		public FileDeletionObserver(String path) {
			super(path);
			file = new File(path);
		}
		@Override
		public void onEvent(int event, String path) {
			if (!file.exists()) {
				RecordUtil.sendBroadcast("com.belmelia.plugin.record.delete.stop.service", hostContext);
			}
		}
	}

}

/*
 * Plays a simulated incoming call as a plugin service. The first start command launches the
 * ringing screen, starts a ringtone or vibration, posts an ongoing notification and arms a
 * 50-second timeout. A broadcast receiver registered on that first start then routes every user or
 * system event: answering, declining, tapping or dismissing the notification, a real phone-state
 * change, or a restart request. Most of these end the call by asking PluginServiceManager to act
 * on this service, and the answer and ringing screens close through broadcasts. onDestroy undoes
 * everything set up at start and either restarts with a new setting or releases audio focus.
 */
package com.belmelia.plugin.fakecall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.plugin.PluginService;
import com.dalrivo.framework.plugin.PluginServiceManager;

public class FackCallService extends PluginService{

	private static final SmartLogger logger2 = LoggerFactory2.getLogger(FackCallService.class);
	
	private Context context;

	private FakeCallSetting setting;

	/**
	 * Each notification takes two request codes, one per PendingIntent. The first call uses 0 and
	 * 1, the next uses 2 and 3.
	 */
	private int requestCodeCounter = 0;
	/**
	 * Static, so cancelNotification removes the most recently posted notification. The id is the
	 * current time truncated to int.
	 */
	private static volatile int lastNotificationId;
	private NotificationManager notificationManager;
	private MediaPlayer mediaPlayer = null;
	private Vibrator vibrator = null;

	private FakeCallReceiver receiver = null;
	
	/**
	 * Set only by the stop.service.key broadcast, which makes onDestroy start a fresh instance
	 * instead of releasing audio focus.
	 */
	private boolean restartOnDestroy = false;
	
	/**
	 * Guards onStartCommand so that repeat start commands do not register the receiver, start the
	 * alarm or post the notification a second time.
	 */
	private boolean started = false;

	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belmelia.plugin.fackcall.stop.service");
		filter.addAction("com.belmelia.plugin.fackcall.release.res");
		filter.addAction("com.belmelia.plugin.fackcall.left.handle");
		filter.addAction("com.belmelia.plugin.fackcall.right.handle");
		filter.addAction("com.belmelia.plugin.fackcall.show.activity");
		filter.addAction("com.belmelia.plugin.fackcall.delete.notiication");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("com.belmelia.plugin.fackcall.call.off");
		filter.addAction("com.belmelia.plugin.fackcall.stop.service.key");
		filter.addAction("com.belmelia.plugin.fackcall.show.notification");
		
		this.receiver = new FakeCallReceiver();
		
		// From API 33 the receiver must declare whether it is exported. Here it takes broadcasts
		// only from this app, which covers the notification's own PendingIntents.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.context.registerReceiver(this.receiver, filter);
		}
	}

	private void unregisterActionReceiver() {
		if(this.receiver != null){
			this.context.unregisterReceiver(this.receiver);
			this.receiver = null;
		}
	}
	/**
	 * Wraps an intent for this service in a request to PluginServiceManager, with command 32, and
	 * leaves it to the manager to act on the service.
	 */
	private void restartPluginService(Context context) {
		Intent intent = new Intent(context, FackCallService.class);
		
		Intent serviceIntent = new Intent(context, PluginServiceManager.class);
		serviceIntent.putExtra("original", intent);
		serviceIntent.putExtra("command", 32);
		
		context.startService(serviceIntent);
	}

	private void launchContentActivity(Context context) {

		Intent intent = new Intent(context, FakeCallContentFragment.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
		// The setting passes to the ringing screen as a Serializable extra. The answer screens get
		// it the same way.
		intent.putExtra("setting", this.setting);
		context.startActivity(intent);
	}

	private void showNotification(Context context) {

		lastNotificationId = (int) System.currentTimeMillis();
		Intent showintent = new Intent("com.belmelia.plugin.fackcall.show.activity");

		// Tapping the notification sends show.activity and swiping it away sends the delete
		// action, and both reach FakeCallReceiver.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context,
				this.requestCodeCounter++, showintent, 0);

		Intent closeintent = new Intent(
				"com.belmelia.plugin.fackcall.delete.notiication");
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context,
				this.requestCodeCounter++, closeintent, 0);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.action_fakecall_notification);
		
		@SuppressWarnings("deprecation")
		Notification notification = new Notification();
		notification.contentIntent = contentIntent;
		notification.deleteIntent = deleteIntent;
		notification.icon = R.drawable.action_fakecall_notification_icon;
		notification.tickerText = this.getString(R.string.action_fakecall_noti_back_content);
		notification.when = System.currentTimeMillis();
		// ONGOING_EVENT and NO_CLEAR keep the notification up until cancelNotification removes it,
		// which happens in onDestroy or on show.notification.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;

		notification.contentView = views;

		this.notificationManager = SystemServices.getNotificationManager(context);
		this.notificationManager.notify(lastNotificationId, notification);
	}

	private void cancelNotification(Context context) { 

		
		if (this.notificationManager != null) {
			this.notificationManager.cancel(lastNotificationId);
		}

	}

	private void startAlarm() {

		AudioManager audioManager = SystemServices.getAudioManager(this.context);

		// Music that is already playing is asked to pause, so the ringtone is not mixed with it.
		if(audioManager.isMusicActive()){
			Intent intentbc = new Intent();
			intentbc.setAction("com.android.music.musicservicecommand");
			intentbc.putExtra("command", "pause");
			context.sendBroadcast(intentbc); 
		}

		int ringMode = audioManager.getRingerMode();

		if (ringMode == AudioManager.RINGER_MODE_SILENT
				|| ringMode == AudioManager.RINGER_MODE_VIBRATE) {
			try {
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = { 800, 150, 400, 130 };
				// The pattern alternates off and on durations in milliseconds, and repeat index 2
				// loops from the third entry. So after an 800 ms wait and a 150 ms buzz, it cycles
				// 400 ms off and 130 ms on until cancelled.
				vibrator.vibrate(pattern, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (ringMode == AudioManager.RINGER_MODE_NORMAL) {
			try {
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				// The default ringtone loops on the ring stream until stopAlarm, so its volume
				// follows the ring volume.
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(context, uri);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				logger2.logMessage("setAudioStreamType e.printStackTrace()"
						+ e);
				// Fall back to vibration when the ringtone cannot be played.
				try {
					vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					long[] pattern = { 800, 150, 400, 130 };

					vibrator.vibrate(pattern, 2);
				} catch (Exception ee) {
					logger2.logMessage("vibrator e.printStackTrace()"
							+ ee);
				}

			}
		}

	}

	private void stopAlarm() {
		try {
			// The field is cleared before the player is released, so a second call, or a
			// show.activity check, sees no active alarm.
			MediaPlayer player = mediaPlayer;
			mediaPlayer = null;
			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				player.release();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Removing the pending timeout ensures that an answered or ended call is not torn down
		// again after the 50 seconds.
		this.handler.removeMessages(123);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Teardown reverses the first start command: receiver, notification, then sound and
		// vibration.
		this.unregisterActionReceiver();
		
		this.cancelNotification(this.getApplicationContext());
		
		this.stopAlarm();

		if(this.restartOnDestroy){
			this.restartOnDestroy = false;
			
			KeyguardHelper.collapseStatusBar(this.context);
			// The new instance starts with the setting taken from the stop.service.key broadcast
			// and runs the whole first-start sequence again.
			this.context.startService(new Intent(this.context, FackCallService.class).putExtra("setting", this.setting));
		} else {
			// The call is over, so the players that paused for it may resume.
			SystemServices.getAudioManager(this.getApplicationContext()).abandonAudioFocus(FakeCallAction.focusHolder);
		}
	}

	// Ends the fake call when it has not been handled in time.
	private final Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 123){

				restartPluginService(context);
				
				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.activity", context);
			}
		};
	};
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(!this.started){
			this.started = true;
			
			this.context = this.getApplicationContext();
			this.registerActionReceiver();
			
			if(this.setting == null){
				// A setting already held is kept, so only the first intent's extra is read.
				this.setting = (FakeCallSetting)intent.getSerializableExtra("setting");
			}
			
			this.launchContentActivity(this.context);
			this.startAlarm();
			this.showNotification(this.context);
			
			// The timeout fires 50,000 ms, or 50 seconds, after the call starts ringing.
			this.handler.sendEmptyMessageDelayed(123, 50000);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class FakeCallReceiver extends BroadcastReceiver{
		@Override
	    public void onReceive(Context context, Intent intent) {
	        String intentAction  = intent.getAction();
	        
	        // Each branch matches one action registered in registerActionReceiver, and any other
	        // action is ignored.
	        if(intentAction.equals("com.belmelia.plugin.fackcall.stop.service")){
	        	
	        	restartPluginService(context);
				
			} else if(intentAction.equals("com.belmelia.plugin.fackcall.release.res")){
				
				stopAlarm();
				
			} else if (intentAction.equals("com.belmelia.plugin.fackcall.left.handle")) {

				// Left handle answers: the ringing stops, its screen closes, and the answer screen
				// opens with the keyguard dismissed and the screen turned on.
				stopAlarm();

				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.activity", context);
				
				Intent answerintent = new Intent(context, FakeCallAnswerFragment.class);
				answerintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				answerintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				answerintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answerintent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
				answerintent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				answerintent.putExtra("setting", setting);
				
				context.startActivity(answerintent);
				
			} else if (intentAction.equals("com.belmelia.plugin.fackcall.right.handle")) {

				// Right handle declines, so the service is handed back and the ringing screen
				// closes.
				restartPluginService(context);
				
				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.activity", context);

			} else if (intentAction.equals("com.belmelia.plugin.fackcall.show.activity")) {

				KeyguardHelper.collapseStatusBar(context);

				// A live player or vibrator means the call is still ringing, so the tap reopens
				// the ringing screen. Once stopAlarm has cleared both, the tap goes to the answer
				// screen.
				if (mediaPlayer != null || vibrator != null) {
					Intent contentintent = new Intent(context, FakeCallContentFragment.class);
					contentintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					contentintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					contentintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					contentintent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					contentintent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
					contentintent.putExtra("setting", setting);
					context.startActivity(contentintent);
				} else {
					Intent answerintent = new Intent(context, FakeCallAnswerFragment.class);
					answerintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					answerintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					answerintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					answerintent.putExtra("window_feature", Window.FEATURE_NO_TITLE);
					answerintent.putExtra("window_flags", WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					answerintent.putExtra("setting", setting);
					context.startActivity(answerintent);
				}

			} else if (intentAction.equals("com.belmelia.plugin.fackcall.delete.notiication")) {

				restartPluginService(context);

			} else if(intentAction.equals("android.intent.action.PHONE_STATE")){

				// Any real phone-state change ends the fake call and closes both the ringing and
				// the answer screens.
				restartPluginService(context);

				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.activity", context);

				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.answer.activity", context);
				
			} else if(intentAction.equals("com.belmelia.plugin.fackcall.call.off")){
				
				restartPluginService(context);

				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.answer.activity", context);
			}else if(intentAction.equals("com.belmelia.plugin.fackcall.stop.service.key")){

				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.activity", context);
				
				KeyguardHelper.sendBroadcastAction("com.belmelia.plugin.fackcall.finish.answer.activity", context);
				
				restartPluginService(context);
				
				// The flag and the new setting are read only in onDestroy, which then starts a
				// fresh service with that setting.
				restartOnDestroy = true;
				setting = (FakeCallSetting)intent.getSerializableExtra("setting");
				
			}else if(intentAction.equals("com.belmelia.plugin.fackcall.show.notification")){
				
				// The old notification is cancelled before a new one is posted, because
				// showNotification overwrites lastNotificationId.
				cancelNotification(context);
				showNotification(context);
			}
	    }
	}
}

/*
 * Abstract service that hosts SmartKey recognition. onCreate builds the wake lock, preference
 * listener, receivers and settings observer, and starts the monitor. onStartCommand applies the
 * notification, keep-awake and proximity settings, and onSharedPreferenceChanged applies each
 * setting again when its key changes. onDestroy tears everything down and immediately starts the
 * service again. Subclasses supply the notification, and the proximity sensor decides whether this
 * service sits on the recognizer's listener stack.
 */
package com.dalrivo.framework.recognition;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.AutostartService;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.ThreadProvider;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.detection.HeadsetPlugReceiver;
import com.dalrivo.framework.recognition.detection.PhoneStateReceiver;

import java.lang.reflect.Field;

public abstract class SmartKeyService extends Service implements OnSharedPreferenceChangeListener, SensorEventListener,
		GestureListener {
	/**
	 * getClass() names the logger after the concrete subclass.
	 */
	private final SmartLogger log = LoggerFactory2.getLogger(getClass());
	/**
	 * Bound to the main looper, so the settings observer's onChange runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * These receivers are static and shared by every service instance. Each onCreate registers
	 * them and onDestroy unregisters them, so the two calls must stay paired.
	 */
	private static final BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
	private static final BroadcastReceiver headsetPlugReceiver = new HeadsetPlugReceiver();
	private static final BroadcastReceiver mediaButtonReceiver = new MediaButtonReceiver();

	/**
	 * Set in onCreate. The other callbacks assume onCreate has already run.
	 */
	private WakeLock wakeLock;
	private NotificationManager notificationManager;
	private SharedPreferences preferences;
	private MediaButtonReceiverObserver mediaButtonObserver;
	private SensorManager sensorManager;
	private Sensor proximitySensor;

	protected abstract Notification createNotification();

	/**
	 * Creates foreground service notification.
	 */
	private void showForegroundNotification() {
		// The id comes from the class-name hash, so show and hide reach the same notification
		// without storing the id.
		int id = getClass().getName().hashCode();
		Notification notification = createNotification();

		// A subclass that returns null skips foreground state entirely.
		if (notification == null)
			return;

		notification.flags |= Notification.FLAG_HIGH_PRIORITY;

		if (Build.VERSION.SDK_INT >= 16) {
			try {
				// Sets priority by reflection on API 16 and above. Any failure is ignored, leaving
				// only the high-priority flag.
				Field field = Notification.class.getField("priority");
				field.setAccessible(true);
				field.set(notification, Notification.PRIORITY_MAX);
			} catch (Throwable t) {
				// Empty
			}
		}

		// Posts the notification, then promotes the service to the foreground under the same id.
		notificationManager.notify(id, notification);
		startForeground(id, notification);
	}

	/**
	 * Dismisses notification and ends foreground state.
	 */
	private void hideForegroundNotification() {
		int id = getClass().getName().hashCode();

		notificationManager.cancel(id);
		// Passing true also removes the foreground notification.
		stopForeground(true);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Empty
	}

	@Override
	public void onGestureDetected(final Gesture gesture) {
		// Empty
	}

	@Override
	public void onGestureCleared(final Gesture gesture) {
		// Empty
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning a null binder means the service can only be started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		log.logFormat("Initializing service %s\n", getClass().getName());
		wakeLock = SystemServices.getPowerManager(this).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartKeyService");
		mediaButtonObserver = new MediaButtonReceiverObserver(this, handler);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.registerOnSharedPreferenceChangeListener(this);
		notificationManager = SystemServices.getNotificationManager(this);

		// These must mirror the unregisterReceiver calls in onDestroy. Unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		registerReceiver(phoneStateReceiver, PhoneStateReceiver.intentFilter);
		registerReceiver(headsetPlugReceiver, HeadsetPlugReceiver.intentFilter);
		registerReceiver(mediaButtonReceiver, MediaButtonReceiver.FILTER);

		mediaButtonObserver.register();

		// Here the notification needs both the main switch and the notification switch.
		// onStartCommand checks the notification switch alone.
		if (SmartKey.isSwitchOn() && SmartKey.isNotificationSwitchOn()) {
			showForegroundNotification();
		}

		// Any exception from starting the monitor is logged, so service creation still completes.
		try {
			ThreadProvider.getMonitor().start();
		} catch (Exception e) {
			log.logThrowableLine(e);
		}

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		AutostartService.startAll(this);
	}

	@Override
	public void onDestroy() {
		log.logFormat("Destroying service %s\n", getClass().getName());

		// Hidden only if the notification switch is on when the service is destroyed.
		if (SmartKey.isNotificationSwitchOn()) {
			hideForegroundNotification();
		}

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		mediaButtonObserver.unregister();

		preferences.unregisterOnSharedPreferenceChangeListener(this);
		
		unregisterReceiver(phoneStateReceiver);
		unregisterReceiver(headsetPlugReceiver);
		unregisterReceiver(mediaButtonReceiver);
		
		// Removes the proximity listener whether or not it was registered.
		sensorManager.unregisterListener(this);

		log.logFormat("Destroying service %s\n", getClass().getName());
		// Sends a start intent naming this class as "original", which onStartCommand then logs as
		// the starter.
		Intent intent = new Intent(this, getClass());
		intent.putExtra("original", getClass().getName());
		startService(intent);

		log.logFormat("Restarting service %s\n", getClass().getName());
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		switch (event.sensor.getType()) {
		case Sensor.TYPE_PROXIMITY:
			// A value near zero means a hand is over the sensor
			float[] values = event.values;
			
			log.logLine("Morvet Sensor its array:" + values + "sensor type :" + event.sensor.getType() + " proximity type:" + Sensor.TYPE_PROXIMITY);
			
			if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// A reading of 0.1 or less counts as covered and pushes this service onto the
				// recognizer's listener stack. Any larger reading removes it from the stack.
				if (values[0] <= 0.1) {
					
					log.logLine("Morvet sensor is hands up");
					
					GestureRecognizer.getInstance().pushListener(this);
				} else {
					
					log.logLine("Morvet sensor is hands moved");
					
					GestureRecognizer.getInstance().removeListener(this);
				}
			}
			break;
		}
	}

	@SuppressLint("Wakelock")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("smartkey.switch".equals(key)) {
			final boolean switchOn = SmartKey.isSwitchOn();

			// Tells the observer about the switch, then broadcasts SMARTKEY_STATE_CHANGED with a
			// boolean "state" extra.
			mediaButtonObserver.onSwitchChanged(this, switchOn);
 
			Intent intent = new Intent();
			intent.putExtra("state", switchOn);
			intent.setAction("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED");
			sendBroadcast(intent);
		} else if ("smartkey.switch.notification".equals(key)) {
			if (SmartKey.isNotificationSwitchOn()) {
				showForegroundNotification();
			} else {
				hideForegroundNotification();
			}
		} else if ("smartkey.switch.keepawake".equals(key)) {
			if (SmartKey.isKeepAwakeSwitchOn()) {
				if (!wakeLock.isHeld()) {
					// With reference counting off, a single release frees the lock however many
					// acquire calls were made.
					wakeLock.setReferenceCounted(false);
					wakeLock.acquire();
				}
			} else {
				if (wakeLock.isHeld())
					wakeLock.release();
			}
		} else if("smartkey.recognition.timeout".equals(key)) {
			long timeout = SmartKey.getRecognitionTimeout();
			// setTimeout throws IllegalArgumentException for a negative value, and that exception
			// would propagate out of this listener.
			GestureRecognizer.getInstance().setTimeout(timeout);
		} else if("smartkey.switch.sensor.proximity".equals(key)) {
			if(SmartKey.isProximitySensorOn()) {
				sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				sensorManager.unregisterListener(this);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent and a missing extra are both logged as "unknown".
		String originalName = intent != null ? intent.getStringExtra("original") : null;

		if (originalName == null) {
			originalName = "unknown";
		}

		String currentName = getClass().getName();

		log.logFormat("Starting service %s by %s\n", currentName, originalName);

		if (SmartKey.isNotificationSwitchOn()) {
			showForegroundNotification();
		}

		// The wake lock is taken only when the main switch and keep-awake are both on.
		if (SmartKey.isSwitchOn() && SmartKey.isKeepAwakeSwitchOn()) {
			if (!wakeLock.isHeld()) {
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();
			}
		}

		if (SmartKey.isProximitySensorOn()) {
			sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

}

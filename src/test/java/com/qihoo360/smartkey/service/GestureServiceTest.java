package com.qihoo360.smartkey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.BootCompleteReceiver;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.GestureRecorder;
import com.dalrivo.framework.recognition.GestureRecognizer;
import com.dalrivo.framework.recognition.MediaButtonReceiver;
import com.dalrivo.framework.recognition.SentinelGesture;
import com.dalrivo.framework.recognition.ShortClickGesture;
import com.dalrivo.framework.recognition.detection.HeadsetPlugReceiver;
import com.dalrivo.framework.recognition.detection.PhoneStateReceiver;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class GestureServiceTest {

	private final SmartKey app = SmartKey.getInstance();

	/** Starts the service the way the boot receiver does. */
	private MrTService startFromBoot() {
		new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MrTService.class.getName(), started.getComponent().getClassName());
		assertEquals(BootCompleteReceiver.class.getName(), started.getStringExtra("original"));
		ServiceController<MrTService> controller = Robolectric.buildService(MrTService.class, started);
		return controller.create().startCommand(0, 1).get();
	}

	@Test
	public void startsWithItsReceiversNotificationAndWakeLock() {
		SmartKey.setSwitch(true);
		SmartKey.setKeepAwakeSwitch(true);
		app.getSharedPreferences("com.dalrivo.platform.HomeActivity", 0).edit().putBoolean("show_notification", true).commit();
		MrTService service = startFromBoot();

		Set<Class<?>> receivers = new HashSet<Class<?>>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
			receivers.add(receiver.getClass());
		}
		assertTrue(receivers.contains(MediaButtonReceiver.class));
		assertTrue(receivers.contains(HeadsetPlugReceiver.class));
		assertTrue(receivers.contains(PhoneStateReceiver.class));
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		SmartKey.setKeepAwakeSwitch(false);
		assertFalse(lock.isHeld());
		SmartKey.setNotificationSwitch(false);
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void followsTheSwitchAndTheTimeout() {
		startFromBoot();
		SmartKey.setSwitch(true);
		Intent changed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED", changed.getAction());
		assertTrue(changed.getBooleanExtra("state", false));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		SmartKey.saveRecognitionTimeout(800L);
		assertEquals(800L, GestureRecognizer.getInstance().getTimeout());
		SmartKey.saveRecognitionTimeout(500L);
	}

	@Test
	public void swallowsGesturesWhileTheProximitySensorIsCovered() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(SensorManager.class);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		SmartKey.setProximitySensorSwitch(true);
		MrTService service = startFromBoot();
		assertTrue(shadowOf(sensors).hasListener(service));

		GestureRecorder below = new GestureRecorder();
		BlockingQueue<Gesture> seen = below.detected;
		GestureRecognizer recognizer = GestureRecognizer.getInstance();
		recognizer.pushListener(below);
		try {
			service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
			long now = SystemClock.uptimeMillis();
			recognizer.enqueue(new ShortClickGesture(now, now + 50));
			assertNull(seen.poll(100, TimeUnit.MILLISECONDS));

			service.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
			recognizer.enqueue(new ShortClickGesture(now + 100, now + 150));
			assertNotNull(seen.poll(100, TimeUnit.MILLISECONDS));
		} finally {
			recognizer.removeListener(below);
			recognizer.enqueue(new SentinelGesture());
			ShadowLooper.idleMainLooper();
		}
	}
}

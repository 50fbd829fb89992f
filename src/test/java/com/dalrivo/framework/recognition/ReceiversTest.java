package com.dalrivo.framework.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.recognition.detection.HeadsetPlugReceiver;
import com.dalrivo.framework.recognition.detection.PhoneStateReceiver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final SmartKey app = SmartKey.getInstance();
	private final GestureRecorder recorder = new GestureRecorder();
	private final BlockingQueue<Gesture> detected = recorder.detected;

	@Before
	public void listen() {
		GestureRecognizer.getInstance().pushListener(recorder);
	}

	@After
	public void stopListening() {
		GestureRecognizer.getInstance().removeListener(recorder);
		// ends a chain still being collected
		GestureRecognizer.getInstance().enqueue(new SentinelGesture());
	}

	private static Intent plug(String name, int state, int microphone) {
		return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("name", name).putExtra("state", state).putExtra("microphone", microphone);
	}

	private boolean reportedUnplugged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WiredDeviceHelper")) {
			if (item.msg.startsWith("setWiredDeviceConnectionState(" + SmartKey.getAnnotatedName() + ", 0")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void longPressGoesToAnotherVoiceAppOrBecomesAGesture() throws Exception {
		SmartKey.setSwitch(true);
		Robolectric.buildActivity(LongPressActivity.class, new Intent(RecognizerIntent.ACTION_WEB_SEARCH)).setup();
		assertEquals("-", detected.poll(1, TimeUnit.SECONDS).getSignature());

		ComponentName voice = new ComponentName("com.example.voice", "com.example.voice.Search");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(voice);
		IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_WEB_SEARCH);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.setPriority(1);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(voice, filter);
		shadowOf(app).clearNextStartedActivities();
		Robolectric.buildActivity(LongPressActivity.class, new Intent(RecognizerIntent.ACTION_WEB_SEARCH)).setup();
		assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
		assertNull(detected.poll(200, TimeUnit.MILLISECONDS));

		SmartKey.setSwitch(false);
		Robolectric.buildActivity(LongPressActivity.class, new Intent(RecognizerIntent.ACTION_WEB_SEARCH)).setup();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void headsetPlugsAreResolved() throws Exception {
		ReflectionHelpers.setStaticField(HeadsetPlugReceiver.class, "firstEvent", true);
		HeadsetPlugReceiver receiver = new HeadsetPlugReceiver();
		receiver.onReceive(app, plug(SmartKey.getAnnotatedName(), 0, 1));
		assertTrue(SmartKey.isSwitchOn());
		assertTrue(reportedUnplugged());
		receiver.onReceive(app, plug(SmartKey.getAnnotatedName(), 1, 1));
		assertEquals(1, SmartKey.getHeadsetState());
		assertEquals(SmartKey.getAnnotatedName(), SmartKey.getHeadsetName());

		receiver.onReceive(app, plug("h2w", 1, 1));
		Intent resolve = shadowOf(app).getNextStartedActivity();
		assertEquals("com.dalrivo.intent.action.HEADSET_RESOLVE", resolve.getAction());
		assertEquals("h2w", resolve.getStringExtra("name"));
		assertEquals(1, resolve.getIntExtra("state", 0));
		assertEquals(1, resolve.getIntExtra("microphone", 0));
		assertEquals(1, SmartKey.getHeadsetMicState());

		Session session = SessionManager.getInstance().createSession(new VirtualGesture("*", 1, 1));
		session.start();
		receiver.onReceive(app, plug("h2w", 0, 1));
		assertFalse(SmartKey.isSwitchOn());
		// sessions are destroyed on the session manager's own thread
		for (int i = 0; i < 100 && SessionManager.getInstance().getSessions().length > 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, SessionManager.getInstance().getSessions().length);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCallReportsTheHeadsetUnpluggedOnlyWhileTheSwitchIsOn() {
		PhoneStateReceiver receiver = new PhoneStateReceiver();
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		receiver.onReceive(app, ringing);
		assertFalse(reportedUnplugged());

		SmartKey.setSwitch(true);
		receiver.onReceive(app, ringing);
		assertTrue(reportedUnplugged());
	}

	@Test
	public void shutdownTurnsTheSwitchOff() {
		SmartKey.setSwitch(true);
		new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
		assertFalse(SmartKey.isSwitchOn());
	}
}

package com.belmelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.belmelia.plugin.fakecall.FackCallService;
import com.belmelia.plugin.fakecall.FakeCallAction;
import com.belmelia.plugin.fakecall.FakeCallSetting;
import com.belmelia.plugin.fakecall.FakeCallSlidingTab;
import com.belmelia.plugin.fakecall.R;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.app.PoolableActivity;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.dalrivo.platform.ActionSettingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The fake incoming call a gesture starts, and its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

	private final SmartKey app = SmartKey.getInstance();

	@Rule
	public final PluginScreens screens = new PluginScreens();
	private final List<ServiceController<FackCallService>> calls = new ArrayList<>();

	@Before
	public void thePluginServiceManagerAnswers() {
		PluginServiceManager manager = Robolectric.buildService(PluginServiceManager.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PluginServiceManager.class),
				manager.onBind(new Intent(app, PluginServiceManager.class)));
	}

	@After
	public void theCallsAreGone() {
		// a call's service leaves the plugin service manager once destroyed
		for (ServiceController<FackCallService> call : calls) {
			call.destroy();
		}
	}

	private Intent started(Predicate<Intent> wanted) {
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (wanted.test(started)) {
				return started;
			}
		}
		return null;
	}

	/** The call a gesture starts, with the service the system starts for it. */
	private FackCallService call(FakeCallSetting setting) {
		long now = SystemClock.uptimeMillis();
		Session session = SessionManager.getInstance().createSession(new VirtualGesture("*", now, now));
		new FakeCallAction(session, setting).run();
		ShadowLooper.idleMainLooper();
		Intent start = started(intent -> FackCallService.class.getName().equals(intent.getComponent().getClassName()));
		calls.add(Robolectric.buildService(FackCallService.class, start).create().startCommand(0, 1));
		return calls.get(calls.size() - 1).get();
	}

	/** Drags the slider's handle at one end to the other end. */
	private static void slide(FakeCallSlidingTab slider, boolean fromLeft) {
		float y = slider.getHeight() / 2f;
		float from = fromLeft ? 1 : slider.getWidth() - 1;
		float to = fromLeft ? slider.getWidth() - 1 : 1;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aGestureRingsAndTheAnsweredCallCountsUntilHungUp() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(30000, 0));
		FackCallService service = call(new FakeCallSetting("*:fake", "*", "老板", "10010"));
		PoolableActivity ringing = screens.open(shadowOf(app).getNextStartedActivity());
		assertEquals("老板", ((TextView) ringing.findViewById(R.id.fakecall_name)).getText().toString());
		assertEquals("10010", ((TextView) ringing.findViewById(R.id.fakecall_number)).getText().toString());
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).isPlaying());

		slide(ringing.findViewById(R.id.incomingSlidingTabCallWidget), true);
		assertTrue(ringing.isFinishing());
		assertNull(ReflectionHelpers.getField(service, "mediaPlayer"));
		PoolableActivity answered = screens.open(shadowOf(app).getNextStartedActivity());
		assertEquals("老板", ((TextView) answered.findViewById(R.id.fakecall_as_name)).getText().toString());
		assertTrue(ReflectionHelpers.<Boolean>getField((Chronometer) answered.findViewById(R.id.fakecall_as_timer), "mStarted"));

		answered.findViewById(R.id.fakecall_as_call_off).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(answered.isFinishing());
		Intent stop = started(intent -> intent.getIntExtra("command", 0) == 32);
		assertEquals(FackCallService.class.getName(), ((Intent) stop.getParcelableExtra("original")).getComponent().getClassName());
		// the stopped call gives back the audio focus its gesture took
		calls.remove(0).destroy();
		ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
		assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
	}

	@Test
	public void onSilentThePhoneVibratesUntilTheCallIsDeclined() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		call(new FakeCallSetting("*:fake", "*", "老板", "10010"));
		PoolableActivity ringing = screens.open(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		slide(ringing.findViewById(R.id.incomingSlidingTabCallWidget), false);
		assertTrue(ringing.isFinishing());
		assertEquals(FackCallService.class.getName(),
				((Intent) started(intent -> intent.getIntExtra("command", 0) == 32).getParcelableExtra("original")).getComponent().getClassName());
	}

	@Test
	public void theSettingsRefuseAnEmptyNameAndKeepTheCaller() {
		ActionEntity fake = app.getRepository(ActionEntity.class)
				.queryByFields(Collections.<String, Object>singletonMap("name", FakeCallAction.class.getName())).get(0);
		Intent intent = new Intent(app, ActionSettingActivity.class).putExtra("action_entity", fake).putExtra("gesture_signature", "**");
		ActivityController<ActionSettingActivity> controller = Robolectric.buildActivity(ActionSettingActivity.class, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(app, "com.dalrivo.platform.ActionChooserActivity"));
		ActionSettingActivity page = controller.setup().get();
		EditText name = page.findViewById(R.id.fragment_action_fakecall_msg_et);
		EditText number = page.findViewById(R.id.fragment_action_fakecall_number_et);
		assertEquals("妈妈", name.getText().toString());

		name.setText("");
		page.findViewById(com.dalrivo.platform.R.id.activity_action_setting_btn_positive).performClick();
		assertEquals("请输入来电名字", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dalrivo.platform.R.id.dialog_alert_content)).getText().toString());
		assertFalse(page.isFinishing());

		// a 21st character typed at the end is taken back
		name.setText("一二三四五六七八九十一二三四五六七八九十");
		name.setSelection(20);
		name.getText().insert(20, "一");
		assertEquals(20, name.length());
		assertEquals("名字不能超过20个字", ShadowToast.getTextOfLatestToast());
		number.setText("10010");
		page.findViewById(com.dalrivo.platform.R.id.activity_action_setting_btn_positive).performClick();
		assertTrue(page.isFinishing());
		FakeCallSetting saved = app.getRepository(FakeCallSetting.class).getById("**:" + fake.getId());
		assertEquals("一二三四五六七八九十一二三四五六七八九十", saved.getContactName());
		assertEquals("10010", saved.getPhoneNumber());
	}
}

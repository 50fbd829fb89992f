package com.dalrivo.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.WindowManager;

import com.belmelia.plugin.ifly.audio.AudioAction;
import com.belmelia.plugin.ifly.audio.AudioNoInstallDialog;
import com.belmelia.plugin.ifly.audio.AudioSetting;
import com.belmelia.plugin.ifly.audio.AudioVersionDialog;
import com.belmelia.plugin.ifly.audio.R;
import com.belmelia.plugin.record.RecordingService;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.plugin.PluginBinder;
import com.dalrivo.framework.plugin.PluginServiceManager;
import com.dalrivo.framework.recognition.VirtualGesture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PluginScreenTest {

	private final SmartKey app = SmartKey.getInstance();

	private ActivityController<? extends PoolableActivity> host(Intent started) throws Exception {
		Class<? extends PoolableActivity> pool = Class.forName(started.getComponent().getClassName()).asSubclass(PoolableActivity.class);
		return Robolectric.buildActivity(pool, started).setup();
	}

	@Test
	public void aPluginScreenOpensInAPoolActivity() throws Exception {
		// the audio action opens its prompt from its session, a wrapper of the application
		new AudioAction(SessionManager.getInstance().createSession(new VirtualGesture("*", 1, 1)), new AudioSetting()).run();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioNoInstallDialog.class, started.getSerializableExtra("fragment_class"));

		ActivityController<? extends PoolableActivity> first = host(started);
		PoolableActivity prompt = first.get();
		assertTrue(prompt.getFragment() instanceof AudioNoInstallDialog);
		assertTrue(AudioNoInstallDialog.isShown);
		int flags = prompt.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);

		prompt.startActivity(new Intent(prompt, AudioVersionDialog.class));
		Intent second = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioVersionDialog.class, second.getSerializableExtra("fragment_class"));
		assertNotEquals(prompt.getClass().getName(), second.getComponent().getClassName());

		prompt.findViewById(R.id.action_ifly_audio_dialog_cancle).performClick();
		assertTrue(prompt.isFinishing());
		first.pause();
		assertFalse(AudioNoInstallDialog.isShown);
	}

	@Test
	public void aNotificationOpensItsPluginScreenThroughThePendingActivity() {
		Intent original = new Intent(app, AudioNoInstallDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity pending = Robolectric.buildActivity(PendingActivity.class,
				new Intent(app, PendingActivity.class).putExtra("original", original)).setup().get();
		assertTrue(pending.isFinishing());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioNoInstallDialog.class, started.getSerializableExtra("fragment_class"));
		assertTrue(started.getComponent().getClassName().startsWith(PoolableActivity.class.getName() + "0x"));
	}

	@Test
	public void aPluginServiceIsFoundAndStoppedThroughTheManager() {
		ServiceController<RecordingService> controller = Robolectric.buildService(RecordingService.class).create();
		RecordingService recording = controller.get();
		PluginServiceManager manager = Robolectric.buildService(PluginServiceManager.class).create().get();
		Intent bind = new Intent(app, PluginServiceManager.class).putExtra("original", new Intent(app, RecordingService.class));
		PluginServiceManager bound = (PluginServiceManager) ((PluginBinder) manager.onBind(bind)).getService();
		ComponentName name = new ComponentName(app, RecordingService.class);
		assertSame(recording, bound.getService(name));
		assertNull(bound.getService(new ComponentName(app, PluginServiceManager.class)));

		manager.onStartCommand(new Intent(bind).putExtra("command", 32), 0, 1);
		assertEquals(name, shadowOf(app).getNextStoppedService().getComponent());
		controller.destroy();
		assertNull(bound.getService(name));
	}
}

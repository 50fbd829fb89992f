package com.dalrivo.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.belmelia.plugin.ifly.audio.AudioAction;
import com.belmelia.plugin.ifly.audio.AudioNoInstallDialog;
import com.belmelia.plugin.ifly.audio.AudioSetting;
import com.belmelia.plugin.ifly.audio.AudioVersionDialog;
import com.belmelia.plugin.ifly.audio.R;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.input.SessionManager;
import com.dalrivo.framework.recognition.VirtualGesture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}

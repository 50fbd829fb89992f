package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belmelia.plugin.ifly.audio.AudioAction;
import com.belmelia.plugin.ifly.audio.AudioSetting;
import com.belmelia.plugin.search.R;
import com.belmelia.plugin.search.SearchWidgetActivity;
import com.belmelia.plugin.search.SpeechActivity;
import com.belmelia.plugin.search.view.webview.IWebView;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.PluginScreens;
import com.dalrivo.framework.app.PoolableActivity;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import stubserver.StubServer;

/**
 * Searching by voice, and the iFly voice assistant's action.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest {

	private final SmartKey app = SmartKey.getInstance();

	@Rule
	public final PluginScreens screens = new PluginScreens();

	/** A microphone that hears the sound once, as fast as it is spoken, and then nothing. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final byte[] sound;
		private volatile int heard;

		Microphone(byte[] sound) {
			this.sound = sound;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			int read = Math.min(size, sound.length - heard);
			System.arraycopy(sound, heard, data, offset, read);
			heard += read;
			SystemClock.sleep(read / 32);
			return read;
		}

		boolean done() {
			return heard == sound.length;
		}
	}

	@Before
	public void theRecognitionServerRuns() throws Exception {
		StubServer.start();
	}

	@After
	public void theMicrophoneAndServerStop() {
		ShadowAudioRecord.clearSource();
		StubServer.stop();
	}

	/** Holds the speech area while the microphone hears the sound, then lets go. */
	private PoolableActivity speak(byte[] sound) throws Exception {
		Microphone microphone = new Microphone(sound);
		ShadowAudioRecord.setSource(microphone);
		// as the search card's voice button opens it
		PoolableActivity speech = screens.open(new Intent(app, SpeechActivity.class).putExtra("src", "360_launcher_speak"));
		View area = speech.findViewById(R.id.speech_layout);
		area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(PluginScreens.await(20, microphone::done));
		area.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
		return speech;
	}

	@Test
	public void theWordsHeardAreSearched() throws Exception {
		byte[] sound;
		try (InputStream in = getClass().getResourceAsStream("/hello_world.pcm")) {
			sound = in.readAllBytes();
		}
		PoolableActivity speech = speak(sound);
		assertTrue(PluginScreens.await(20, () -> shadowOf(speech).peekNextStartedActivity() != null));
		Intent search = shadowOf(speech).getNextStartedActivity();
		assertEquals("hello world", search.getStringExtra("query"));

		PoolableActivity card = screens.open(search.setComponent(new ComponentName(app, SearchWidgetActivity.class)));
		IWebView page = card.findViewById(R.id.result_webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://m.so.com/s?q=hello+world&"));
	}

	@Test
	public void silenceIsNotHeard() throws Exception {
		PoolableActivity speech = speak(new byte[32000]);
		TextView status = speech.findViewById(R.id.speech_status_textview);
		assertTrue(PluginScreens.await(20, () -> "没有听到声音，请再说一次".equals(status.getText().toString())));
	}

	@Test
	public void theVoiceAssistantIsAskedToListenWhenInstalled() throws Exception {
		PluginActionsTest.install("com.iflytek.cmcc", "com.iflytek.cmcc.Main", "语音助手");
		PluginActionsTest.dispatch(AudioAction.class, new AudioSetting("*:voice", "*"));
		Intent listen = shadowOf(app).getNextStartedActivity();
		assertEquals("com.iflytek.cmcc.ACTION_START_RECOGNIZE", listen.getAction());
		assertEquals(app.getPackageName(), listen.getStringExtra("START_FROM"));
	}
}

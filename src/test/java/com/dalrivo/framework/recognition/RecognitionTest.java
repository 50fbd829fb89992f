package com.dalrivo.framework.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.recognition.input.KeyEventInputHandler;
import com.dalrivo.framework.recognition.input.UnknownInputException;
import com.dalrivo.framework.recognition.strategy.SingleGestureStrategy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

	private final SmartKey app = SmartKey.getInstance();
	private final GestureRecognizer recognizer = GestureRecognizer.getInstance();
	private final GestureRecorder recorder = new GestureRecorder();
	private final BlockingQueue<Gesture> cleared = recorder.cleared;

	@Before
	public void listen() {
		recognizer.pushListener(recorder);
	}

	@After
	public void stopListening() {
		recognizer.removeListener(recorder);
		recognizer.setTimeout(SmartKey.getRecognitionTimeout());
		// ends a chain still being collected
		recognizer.enqueue(new SentinelGesture());
	}

	private String signature(int keyCode, int action, long heldFor, int repeat, int flags) throws UnknownInputException {
		long down = SystemClock.uptimeMillis();
		KeyEvent event = new KeyEvent(down, down + heldFor, action, keyCode, repeat, 0, 0, 0, flags);
		return new KeyEventInputHandler().handle(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)).getSignature();
	}

	private void assertIgnored(int keyCode, int action, int flags) {
		try {
			signature(keyCode, action, 0, 0, flags);
			fail();
		} catch (UnknownInputException expected) {
		}
	}

	@Test
	public void keyEventsBecomeClicksAndLongPresses() throws Exception {
		long threshold = recognizer.getLongPressThreshold();
		assertEquals("*", signature(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, threshold, 0, 0));
		assertEquals("-", signature(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP, threshold + 1, 0, 0));
		assertEquals("-", signature(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, 1, 0));
		assertEquals("-", signature(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		assertEquals("-", signature(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_UP, 0, 0, 0));
		assertEquals("-", signature(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, 0, 0, 0));
		assertIgnored(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN, 0);
		assertIgnored(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP, KeyEvent.FLAG_CANCELED);
		assertIgnored(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_DOWN, 0);
		assertIgnored(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_UP, 0);

		// one hold is one long press: its repeat gives it, its release adds none
		KeyEventInputHandler handler = new KeyEventInputHandler();
		long down = SystemClock.uptimeMillis();
		KeyEvent repeat = new KeyEvent(down, down + threshold, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1);
		assertEquals("-", handler.handle(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, repeat)).getSignature());
		try {
			KeyEvent release = new KeyEvent(down, down + 2 * threshold, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0);
			handler.handle(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, release));
			fail();
		} catch (UnknownInputException expected) {
		}
	}

	@Test
	public void clicksWithinTheTimeoutFormOneChain() throws Exception {
		recognizer.setTimeout(300);
		long now = SystemClock.uptimeMillis();
		recognizer.enqueue(new ShortClickGesture(now, now + 50));
		recognizer.enqueue(new ShortClickGesture(now + 100, now + 150));
		recognizer.enqueue(new LongPressGesture(now + 200, now + 900));
		assertEquals("**-", cleared.poll(3, TimeUnit.SECONDS).getSignature());

		recognizer.enqueue(new ShortClickGesture(now + 1000, now + 1050));
		assertEquals("*", cleared.poll(3, TimeUnit.SECONDS).getSignature());
		recognizer.enqueue(new ShortClickGesture(now + 2000, now + 2050));
		assertEquals("*", cleared.poll(3, TimeUnit.SECONDS).getSignature());
	}

	@Test
	public void fastModeReportsEachGestureAtOnce() throws Exception {
		SmartKey.setFastModeSwitch(true);
		recognizer.setTimeout(5000);
		long now = SystemClock.uptimeMillis();
		recognizer.enqueue(new ShortClickGesture(now, now + 50));
		assertEquals("*", cleared.poll(1, TimeUnit.SECONDS).getSignature());
		recognizer.enqueue(new LongPressGesture(now + 100, now + 900));
		assertEquals("-", cleared.poll(1, TimeUnit.SECONDS).getSignature());
	}

	@Test
	public void singleStrategyDropsARepeatAndTheSentinel() throws Exception {
		SingleGestureStrategy strategy = new SingleGestureStrategy();
		BlockingQueue<Gesture> queue = new LinkedBlockingQueue<Gesture>();
		Gesture click = new ShortClickGesture(100, 150);
		queue.add(click);
		assertEquals(click, strategy.collect(queue));
		queue.add(new ShortClickGesture(100, 150));
		queue.add(new SentinelGesture());
		for (int i = 0; i < 2; i++) {
			try {
				strategy.collect(queue);
				fail();
			} catch (RecognitionException expected) {
			}
		}
	}
}

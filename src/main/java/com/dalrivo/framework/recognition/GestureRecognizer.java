package com.dalrivo.framework.recognition;

import android.os.SystemClock;
import android.view.ViewConfiguration;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.recognition.strategy.GestureStrategy;
import com.dalrivo.framework.recognition.strategy.MultipleGestureStrategy;
import com.dalrivo.framework.recognition.strategy.SingleGestureStrategy;

import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class perform a role of an intermediary in the gesture recognition
 * process. 
 * <p>
 * A gesture recognizer receives a gesture event, adds it to a internal gesture queue and initiate
 * {@link GestureStrategy gesture strategy} specific recognition process by notifying consumer thread
 * that runs a {@link #run()} method. When the recognition is finished, it takes the top
 * {@link GestureListener gesture listener} of its internal listener stack and calls
 * {@link GestureListener#onGestureCleared(Gesture)} method on it.
 * </p>
 * <p>
 * <strong><code>Note:</code></strong> A gesture represented as a {@link SentinelGesture}
 * instance is not passed to {@link GestureListener#onGestureDetected(Gesture)}.
 * </p>
 * 
 */
public class GestureRecognizer extends Thread {

	private static final SmartLogger log = LoggerFactory2.getLogger(GestureRecognizer.class);
	/**
	 * Created at class load; the thread is not started here.
	 */
	private static final GestureRecognizer INSTANCE = new GestureRecognizer();
	
	private final BlockingQueue<Gesture> gestureQueue;
	private final Stack<GestureListener> listeners;
	private final Map<GestureCategory, GestureStrategy> strategies;
	/**
	 * Volatile, so the consumer thread sees a new timeout without taking a lock.
	 */
	private volatile long timeout;
	/**
	 * Uptime of the last gesture put in the queue.
	 */
	private volatile long lastEnqueueTime;
	
	private GestureRecognizer() {
		gestureQueue = new LinkedBlockingQueue<Gesture>();
		listeners = new Stack<GestureListener>();
		strategies = new HashMap<GestureCategory, GestureStrategy>();
		// Default recognition timeout: 500 ms.
		timeout = 500L;
		
		setName("GestureRecognizer");
		// Daemon, so this thread does not keep the process alive.
		setDaemon(true);
		setPriority(Thread.MAX_PRIORITY);
		
		// Strategies are keyed by category, so a later strategy of the same category replaces the
		// earlier one.
		registerStrategy(new SingleGestureStrategy());
		registerStrategy(new MultipleGestureStrategy());
	}

	public static GestureRecognizer getInstance() {
		return INSTANCE;
	}
	
	private void notifyListener(Gesture gesture) {
		log.logLine("Recognized gesture " + gesture);
		
		try {
			// With no listener pushed, the recognized gesture is only logged.
			GestureListener listener = listeners.peek();
			listener.onGestureCleared(gesture);
		} catch (EmptyStackException e) {
			// Empty
		}
	}
	
	/**
	 * Configures gesture recognition timeout.
	 * @throws IllegalArgumentException
	 */
	public void setTimeout(long millis) throws IllegalArgumentException {
		if (millis < 0)
			throw new IllegalArgumentException("timeout must not be negative");
		
		synchronized (this) {
			timeout = millis;
		}
	}
	
	/**
	 * Adds new gesture to the queue and delivers
	 * to a topmost gesture listener pushed in the internal listener stack.
	 */
	public void enqueue(Gesture gesture) {
		// notify needs the queue's monitor. It wakes the consumer waiting in run.
		synchronized (gestureQueue) {
			try {
				lastEnqueueTime = SystemClock.uptimeMillis();
				gestureQueue.put(gesture);
				gestureQueue.notify();
			} catch (InterruptedException e) {
				log.logThrowableLine(e);
				return;
			}
		}
		
		// Listeners are told after queuing, outside the queue lock. Sentinels are queued but never
		// reported here.
		if (!(gesture instanceof SentinelGesture)) {
			try {
				GestureListener listener = listeners.peek();
				listener.onGestureDetected(gesture);
			} catch (EmptyStackException e) {
				// Empty
			}
		}
	}
	
	/**
	 * Adds the specified gesture strategy to strategy set.
	 */
	public void registerStrategy(GestureStrategy strategy) {
		synchronized(strategies) {
			strategies.put(strategy.getCategory(), strategy);
		}
	}
	
	/**
	 * Adds the specified listener on the top of the listener stack.
	 */
	public void pushListener(GestureListener listener) {
		// The stack is a Vector, so each push, peek and remove is synchronized on its own.
		listeners.push(listener);
	}
	
	/**
	 * Returns the current recognition strategy depending on the fast mode switch state.
	 */
	public GestureStrategy currentStrategy() {
		// Fast mode picks the SINGLE strategy, otherwise MULTIPLE. The result is null if that
		// category was never registered.
		boolean fastMode = SmartKey.isFastModeOn();
		
		synchronized (strategies) {
			return strategies.get(fastMode ?
					GestureCategory.SINGLE : GestureCategory.MULTIPLE);
		}
	}
	
	/**
	 * Removes the specified listener from the internal listener stack.
	 */
	public void removeListener(GestureListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Returns how long, in milliseconds, the recognition timeout still runs after the last queued
	 * gesture; 0 once it has passed.
	 */
	public long getRemainingTime() {
		return Math.max(0L, lastEnqueueTime + timeout - SystemClock.uptimeMillis());
	}

	/**
	 * Returns how long, in milliseconds, a key must be held to be a long press.
	 */
	public long getLongPressThreshold() {
		return ViewConfiguration.getLongPressTimeout();
	}

	/**
	 * Returns value of the recognition timeout.
	 */
	public long getTimeout() {
		return timeout;
	}
	
	/**
	 * Consumer loop: waits for queued gestures and runs the current strategy on them.
	 */
	@Override
	public void run() {
		while (true) {
			try {
				synchronized (gestureQueue) {
					while (gestureQueue.isEmpty()) {
						// We check gestureQueue.isEmpty() because of spurious wakeups
						
						gestureQueue.wait();
					}
				}
				
				GestureStrategy strategy = currentStrategy();
				
				if (strategy == null) {
					log.logLine("Recognition policy not found");
					continue;
				}
				
				try {
					// The strategy receives the queue itself and decides which queued gestures
					// make up the result.
					Gesture gesture = strategy.collect(gestureQueue);
					
					notifyListener(gesture);
				} catch (RecognitionException e) {
					// Interrupted
				} catch (Throwable t) {
					log.logThrowableLine(t);
				}
				
			} catch (InterruptedException e) {
				// Ignore
			}
		}
	}

}

package com.dalrivo.framework.recognition;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A gesture listener for tests: keeps what it is told.
 */
public class GestureRecorder implements GestureListener {

	public final BlockingQueue<Gesture> detected = new LinkedBlockingQueue<Gesture>();
	public final BlockingQueue<Gesture> cleared = new LinkedBlockingQueue<Gesture>();

	@Override
	public void onGestureDetected(Gesture gesture) {
		detected.add(gesture);
	}

	@Override
	public void onGestureCleared(Gesture gesture) {
		cleared.add(gesture);
	}
}

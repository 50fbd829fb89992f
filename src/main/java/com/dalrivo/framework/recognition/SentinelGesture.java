/*
 * Marker gesture with an empty signature and zero times. All instances are equal and share one
 * hash code, and the recognizer never reports it through onGestureDetected.
 */
package com.dalrivo.framework.recognition;

public class SentinelGesture implements Gesture {

	private static final long serialVersionUID = -7592782066862895325L;

	@Override
	public boolean equals(Object o) {
		return (o instanceof SentinelGesture);
	}

	@Override
	public long getEventTime() {
		return 0;
	}

	@Override
	public String getSignature() {
		return "";
	}

	@Override
	public long getStartTime() {
		return 0;
	}
	
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}

/*
 * Base class for gestures that carry a signature string plus a start time and an event time. The
 * three-argument constructor replaces any non-positive time with the current
 * SystemClock.uptimeMillis(). equals, hashCode and toString read the getters rather than the
 * fields, so a subclass that overrides the getters changes all three consistently.
 */
package com.dalrivo.framework.recognition;

import android.os.SystemClock;

public abstract class AbstractGesture implements Gesture {

	private static final long serialVersionUID = 5681291004079373687L;
	private String signature;
	private long startTime;
	private long eventTime;
	
	/**
	 * The no-argument constructor leaves the signature null and both times zero.
	 */
	public AbstractGesture() {
		super();
	}

	public AbstractGesture(String signature, long startTime, long eventTime) {
		super();
		
		this.signature = signature;
		this.startTime = startTime;
		this.eventTime = eventTime;
		
		// A zero or negative time means "now": passing 0 as the start time yields the uptime at
		// construction.
		if (this.startTime <= 0)
			this.startTime = SystemClock.uptimeMillis();
		
		if (this.eventTime <= 0)
			this.eventTime = SystemClock.uptimeMillis();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AbstractGesture) {
			AbstractGesture gesture = (AbstractGesture)o;
			return getStartTime() == gesture.getStartTime()
				&& getEventTime() == gesture.getEventTime()
				&& getSignature().equals(gesture.getSignature());
		}
		return false;
	}

	@Override
	public long getEventTime() {
		return eventTime;
	}

	@Override
	public String getSignature() {
		return signature;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public int hashCode() {
		long startTime = getStartTime();
		long eventTime = getEventTime();
		// The signature hash is combined with each time, where each long is folded to an int by
		// XORing its high and low 32 bits. Equal gestures per equals therefore always hash
		// equally.
		int result = getSignature().hashCode();
		
		result = result * 31 + (int) (startTime ^ (startTime >>> 32));
		result = result * 31 + (int) (eventTime ^ (eventTime >>> 32));
		
		return result;
	}
	
	@Override
	public String toString() {
		return getSignature() + "{" + getStartTime() + "," + getEventTime() + "}";
	}
}

package com.dalrivo.framework.recognition;

/**
 * Short click, signature "*". A non-positive startTime is replaced by AbstractGesture with
 * SystemClock.uptimeMillis().
 */
public class ShortClickGesture extends AbstractGesture {

	public static final String SIGNATURE = "*";
	private static final long serialVersionUID = 5127673549838766950L;
	
	/**
	 * Creates a short click gesture with the specified start time.
	 * Event time is equals to System.currentTimeMillis() which can be differ from the actual event time.
	 */
	public ShortClickGesture(long startTime) {
		super(SIGNATURE, startTime, System.currentTimeMillis());
	}
	
	/**
	 * Creates a short click gesture with the specified start time and event time.
	 */
	public ShortClickGesture(long startTime, long eventTime) {
		super(SIGNATURE, startTime, eventTime);
	}
}

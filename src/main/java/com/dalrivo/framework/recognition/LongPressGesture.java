/*
 * Long-press gesture with signature "-". The one-argument constructor sets the event time to
 * System.currentTimeMillis() at construction.
 */
package com.dalrivo.framework.recognition;

public class LongPressGesture extends AbstractGesture {
	
	public static final String SIGNATURE = "-";
	private static final long serialVersionUID = 2643962055720345966L;

	public LongPressGesture(long startTime) {
		super(SIGNATURE, startTime, System.currentTimeMillis());
	}
	
	public LongPressGesture(long startTime, long eventTime) {
		super(SIGNATURE, startTime, eventTime);
	}
}

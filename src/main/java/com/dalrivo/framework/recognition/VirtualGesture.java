/*
 * Gesture whose signature and times come from the caller. The "~" SIGNATURE constant is declared
 * but neither constructor applies it.
 */
package com.dalrivo.framework.recognition;

public class VirtualGesture extends AbstractGesture {

	public static final String SIGNATURE = "~";
	private static final long serialVersionUID = -890196722417247519L;
	
	public VirtualGesture() {
		super();
	}

	public VirtualGesture(String signature, long startTime, long eventTime) {
		super(signature, startTime, eventTime);
	}
}

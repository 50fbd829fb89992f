/*
 * Checked exception for the gesture recognition flow. It offers the four usual Exception
 * constructors, passing message and cause through unchanged.
 */
package com.dalrivo.framework.recognition;

public class RecognitionException extends Exception {

	private static final long serialVersionUID = 6445555518004718126L;

	public RecognitionException() {
		super();
	}

	public RecognitionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RecognitionException(String detailMessage) {
		super(detailMessage);
	}

	public RecognitionException(Throwable throwable) {
		super(throwable);
	}

}

package com.dalrivo.framework.hardware.camera;

public interface CameraStates {

	public static final int STATE_CLOSED = 0;
	public static final int STATE_OPENED = 1;
	public static final int STATE_OPENING = 2;
	public static final int STATE_CLOSING = 3;
	/**
	 * Indexed by the state constants, so the order must match their values.
	 */
	public static final String[] stateNames = new String[] { "CLOSED", "OPENED", "OPENING",
			"CLOSING" };
}

package com.dalrivo.framework.hardware;

import java.util.EventObject;

/**
 * A managed device changed from one state to another.
 */
public class DeviceStateChangeEvent extends EventObject {

	private static final long serialVersionUID = -3302530437720785498L;

	private final int newState;

	public DeviceStateChangeEvent(ManagedDevice<?> source, int oldState, int newState) {
		super(source);
		this.newState = newState;
	}

	public int getNewState() {
		return newState;
	}
}

package com.dalrivo.framework.recognition;

import java.io.Serializable;

/**
 * A recognized input: its signature (e.g. "*" for a click, "**" for two) and when it started and
 * ended, in uptime milliseconds.
 */
public interface Gesture extends Serializable {

	public String getSignature();

	public long getStartTime();

	public long getEventTime();
}

/*
 * Receives state change events for a managed device; CameraManager delivers them on the main
 * thread.
 */
package com.dalrivo.framework.hardware;

public interface DeviceStateListener {

	public void onDeviceStateChanged(DeviceStateChangeEvent event);

}

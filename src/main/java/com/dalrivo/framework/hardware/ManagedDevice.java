/*
 * Read-only view of a managed hardware device: its underlying handle, numeric state and current
 * camera operation.
 */
package com.dalrivo.framework.hardware;

import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation;

public interface ManagedDevice<T> {

	public T getValue();

	public int getState();

	public CameraOperation getCallback();
}

package com.dalrivo.framework.hardware.flashlight;

import com.dalrivo.framework.hardware.DeviceOperation;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation;

/**
 * The torch of camera 0, as FlashlightManager's controller holds it.
 */
public class Flashlight {

	/**
	 * Turns the torch off; does nothing more when it is already off. Either argument may be null.
	 */
	public void turnOff(CameraOperation owner, DeviceOperation.Callback<Flashlight> callback) {
		FlashlightManager.getInstance().turnOff(owner, callback);
	}
}

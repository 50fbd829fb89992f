package com.belmelia.plugin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * A phone's camera with a flash that can stay lit and an autofocus lens; Robolectric's own camera
 * has neither.
 */
@Implements(Camera.class)
public class ShadowCameraWithTorch extends ShadowCamera {

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (!String.valueOf(parameters.get("flash-mode-values")).contains("torch")) {
			parameters.set("flash-mode-values", "off,torch");
			parameters.set("flash-mode", "off");
			parameters.set("focus-mode-values", "auto");
			parameters.set("focus-mode", "auto");
		}
		return parameters;
	}
}

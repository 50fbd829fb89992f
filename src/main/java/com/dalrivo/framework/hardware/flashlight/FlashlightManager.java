package com.dalrivo.framework.hardware.flashlight;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.dalrivo.framework.hardware.DeviceOperation;
import com.dalrivo.framework.hardware.DeviceStateChangeEvent;
import com.dalrivo.framework.hardware.DeviceStateListener;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation;

import java.util.Vector;

/**
 * Turns the torch of camera 0 on and off through CameraManager, which owns the camera. Its
 * controller's state is 0 while the torch is off and 1 while it is on; listeners hear of each
 * change on the main thread.
 */
public class FlashlightManager implements DeviceOperation<Flashlight> {

	private static final FlashlightManager INSTANCE = new FlashlightManager();

	private final Flashlight flashlight = new Flashlight();
	private final Vector<DeviceStateListener> listeners = new Vector<DeviceStateListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int state;

	private final ManagedDevice<Flashlight> controller = new ManagedDevice<Flashlight>() {
		@Override
		public Flashlight getValue() {
			return flashlight;
		}

		@Override
		public int getState() {
			return state;
		}

		/** The camera's owner, whom a new user of the camera must ask to release it. */
		@Override
		public CameraOperation getCallback() {
			return CameraManager.getInstance().getDevice().getCallback();
		}
	};

	public static FlashlightManager getInstance() {
		return INSTANCE;
	}

	public ManagedDevice<Flashlight> getController() {
		return controller;
	}

	public void addListener(DeviceStateListener listener) {
		listeners.add(listener);
	}

	private void setState(int newState) {
		final DeviceStateChangeEvent event = new DeviceStateChangeEvent(controller, state, newState);
		state = newState;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DeviceStateListener listener : listeners.toArray(new DeviceStateListener[0])) {
					listener.onDeviceStateChanged(event);
				}
			}
		});
	}

	private void report(Callback<Flashlight> callback, int code) {
		if (callback != null) {
			callback.onResult(controller, code);
		}
	}

	/**
	 * Opens camera 0 for the owner and puts its flash in torch mode; reports 0, or the camera's
	 * failure code.
	 */
	public void turnOn(final CameraOperation operation, final Callback<Flashlight> callback) {
		CameraManager.getInstance().open(operation, new DeviceOperation.Callback<Camera>() {
			@Override
			public void onResult(ManagedDevice<Camera> device, int code) {
				if (code == 0 && CameraManager.enableTorch(device.getValue())) {
					setState(1);
				} else if (code == 0) {
					CameraManager.getInstance().close(operation, new DeviceOperation.Callback<Camera>() {
						@Override
						public void onResult(ManagedDevice<Camera> closed, int closeCode) {
							report(callback, closeCode);
						}
					}, 0);
					return;
				}
				report(callback, code);
			}
		}, 0);
	}

	/**
	 * Puts the flash off and closes the camera; reports 0 at once when the torch is already off.
	 */
	public void turnOff(CameraOperation operation, final Callback<Flashlight> callback) {
		if (state == 0) {
			report(callback, 0);
			return;
		}
		Camera camera = CameraManager.getInstance().getDevice().getValue();
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
		CameraManager.getInstance().close(operation, new DeviceOperation.Callback<Camera>() {
			@Override
			public void onResult(ManagedDevice<Camera> device, int code) {
				setState(0);
				report(callback, code);
			}
		}, 0);
	}
}

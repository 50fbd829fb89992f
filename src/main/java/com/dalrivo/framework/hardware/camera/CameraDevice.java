/*
 * Holds the single camera handle, its id, lifecycle state and current operation on behalf of
 * CameraManager, which creates it and mutates it from its handler thread. Every real state change
 * goes through setState, which logs the transition and reports it back to the manager so listeners
 * are notified. getState also checks that the held camera is still usable and drops it to the
 * closed state if not.
 */
package com.dalrivo.framework.hardware.camera;

import android.content.ContentResolver;
import android.hardware.Camera;
import android.provider.Settings;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.hardware.DeviceStateChangeEvent;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.hardware.camera.CameraManager.CameraOperation;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;
import com.dalrivo.framework.util.Manufacturer;

class CameraDevice implements ManagedDevice<Camera> {

	private static final SmartLogger LOG = LoggerFactory2.getLogger(CameraDevice.class);
	private int cameraId;
	private int state;
	private Camera camera;
	private CameraOperation callback;
	/**
	 * Manager notified on every state transition; it must not be null, since setState calls it
	 * unconditionally.
	 */
	private final CameraManager listener;

	/**
	 * On Xiaomi devices the initial state is taken from the system "torch_state" setting.
	 * 
	 * @param listener
	 */
	public CameraDevice(CameraManager listener) {
		this.listener = listener;
		cameraId = -1;

		// The system torch_state setting seeds the state here: any nonzero value maps to
		// STATE_OPENED (1), otherwise STATE_CLOSED (0).
		if (Manufacturer.XIAOMI) {
			ContentResolver resolver = SmartKey.getInstance().getContentResolver();
			int option = Settings.System.getInt(resolver, "torch_state", 0);
			state = option != 0 ? 1 : 0;
		} else
			state = 0;
	}

	@Override
	public Camera getValue() {
		return getCamera();
	}

	public void setState(int newState) {
		int prevState = state;
		// Repeated states are dropped so listeners only hear about actual transitions; both values
		// must lie in 0..3 because they index stateNames.
		if (prevState == newState) {
			return;
		}
		LOG.logFormat("%s : %s => %s\n", String.valueOf(getCallback()), CameraStates.stateNames[prevState],
				CameraStates.stateNames[newState]);
		state = newState;
		listener.onDeviceStateChanged(new DeviceStateChangeEvent(this, prevState, newState));
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void setCallback(CameraOperation callback) {
		this.callback = callback;
	}

	@Override
	public int getState() {
		// lock() serves as a liveness probe: if it throws, the handle is released and forgotten,
		// and the move to STATE_CLOSED is reported to listeners before the state is returned.
		if (camera != null) {
			try {
				camera.lock();
			} catch (RuntimeException e) {
				camera.release();
				setCamera(null);
				setCameraId(-1);
				setState(CameraStates.STATE_CLOSED);
			}
		}
		return state;
	}

	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	@Override
	public CameraOperation getCallback() {
		return callback;
	}

	public Camera getCamera() {
		return camera;
	}
}

/*
 * Serializes opening and closing of a camera through a singleton with its own handler thread. open
 * and close package the caller's operation, callback and optional camera id into a Request and
 * post it, but are silently dropped while another open or close is still queued. handleMessage
 * runs each request on the worker thread and updates the shared CameraDevice, while results and
 * state-change events are posted back to the main looper. The static helpers probe and switch on
 * flash torch modes for an already opened camera.
 */
package com.dalrivo.framework.hardware.camera;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.hardware.DeviceOperation;
import com.dalrivo.framework.hardware.DeviceStateChangeEvent;
import com.dalrivo.framework.hardware.DeviceStateListener;
import com.dalrivo.framework.hardware.ManagedDevice;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.List;
import java.util.Vector;

public class CameraManager implements Handler.Callback, CameraStates, DeviceOperation<Camera> {

	/**
	 * Immutable bundle carried as Message.obj from open or close to handleMessage; args[0], if an
	 * Integer, selects the camera id.
	 */
	private static class Request {
		final CameraOperation operation;
		final Callback<Camera> callback;
		final Object[] args;

		public Request(CameraOperation operation, Callback<Camera> callback, Object[] args) {
			this.operation = operation;
			this.callback = callback;
			this.args = args;
		}
	}

	// handler message codes
	private static final int H_OPEN = 1;
	private static final int H_CLOSE = 2;

	/**
	 * Read once at class load; valid camera ids run from 0 to cameraCount - 1.
	 */
	public static final int cameraCount = Camera.getNumberOfCameras();
	/**
	 * Starts true and is only overwritten after camera 0 has been opened and its flash modes
	 * queried.
	 */
	private static boolean torchSupported;
	static {
		torchSupported = true;
	}

	public interface CameraOperation {
		public interface ResultCallback {
			public void onResult(final int code);
		}

		void release(ResultCallback callback) throws RuntimeException;
	}

	private static final CameraManager INSTANCE;

	private static final SmartLogger LOG = LoggerFactory2.getLogger(CameraManager.class);
	static {
		INSTANCE = new CameraManager();
	}

	public static CameraManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Asks the system service to switch the torch; a RemoteException is swallowed, so callers
	 * never see a failure.
	 */
	static void setTorch(boolean on) {
		try {
			SystemServices.getService().setTorchEnabled(on);
		} catch (RemoteException e) {
		}
	}

	private final Handler handler, mainHandler;
	private final HandlerThread thread;

	private final CameraDevice device;

	private final Vector<DeviceStateListener> listeners;

	/**
	 * The worker thread is started before the Handler is built on its looper, since getLooper
	 * needs a running thread; the device is created last because it reports back to this instance.
	 */
	private CameraManager() {
		thread = new HandlerThread("CameraManager");
		thread.start();
		handler = new Handler(thread.getLooper(), this);
		mainHandler = new Handler(Looper.getMainLooper());
		listeners = new Vector<DeviceStateListener>();
		device = new CameraDevice(this);
	}

	private boolean openCamera(final int camId, final Request request) {
		LOG.logFormat("Opening camera[%d]\n", camId);
		// A camera that is already held and still lockable is reused without reopening and the
		// request succeeds; a handle whose lock fails is released and then reopened.
		Camera camera = device.getCamera();
		if (camera != null) {
			try {
				camera.lock();
			} catch (RuntimeException e) {
				camera.release();
				camera = null;
			}
		}
		if (camera == null) {
			device.setCamera(null);
			device.setCameraId(camId);
			device.setCallback(request.operation);
			// OPENING is published before Camera.open, so listeners see the attempt even when it
			// fails.
			device.setState(STATE_OPENING);
			try {
				camera = Camera.open(camId);
			} catch (RuntimeException e) {
				LOG.logThrowableLine(e);
				device.setCamera(null);
				device.setCallback(null);
				device.setState(STATE_CLOSED);
				if (request.callback != null) {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							request.callback.onResult(CameraManager.this.device,
									-268435455);
						}
					});
				}
				return true;
			}
		}
		device.setCamera(camera);
		// A null handle is treated like a failed open and reports the same failure code.
		if (camera == null) {
			device.setCallback(null);
			device.setState(STATE_CLOSED);
			if (request.callback != null)
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						request.callback.onResult(CameraManager.this.device,
								-268435455);
					}
				});
			return true;
		}
		// Torch support is sampled only from camera 0, and a failed query leaves the previous
		// value in place.
		if (camId == 0) {
			try {
				torchSupported = supportsTorch(camera);
			} catch (RuntimeException e) {}
		}
		device.setState(STATE_OPENED);
		if (request.callback != null)
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					request.callback.onResult(CameraManager.this.device, 0);
				}
			});
		return true;
	}

	/**
	 * Picks a flash mode and starts the preview. Example: current mode off with supported list
	 * [off, on] picks on; a current mode of torch is kept as is. Returns false without touching
	 * parameters when parameters, modes, or both torch and on are missing. The system torch
	 * service is switched on first, for every device model but one.
	 */
	public static boolean enableTorch(Camera camera) {
		if (!android.os.Build.MODEL.equals("ALCATEL one touch 986"))
			setTorch(true);
		Parameters param = camera.getParameters();
		if (param == null) {
			return false;
		}
		List<String> modes = param.getSupportedFlashModes();
		if (modes == null || modes.isEmpty()) {
			return false;
		}

		String flashMode = param.getFlashMode();
		String best = null;
		if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH))
				best = Camera.Parameters.FLASH_MODE_TORCH;
			else if (modes.contains(Camera.Parameters.FLASH_MODE_ON))
				best = Camera.Parameters.FLASH_MODE_ON;
			else
				return false;
		} else
			best = flashMode;

		// Preview is started before the chosen flash mode is written back with setParameters.
		camera.startPreview();
		param.setFlashMode(best);
		camera.setParameters(param);
		return true;
	}

	public static boolean isTorchSupported() {
		return torchSupported;
	}

	/**
	 * Closing always ends in STATE_CLOSED with id, callback and handle cleared, whether or not a
	 * camera was held, and then reports code 0.
	 */
	private boolean closeCamera(final int camId, final Request request) {
		LOG.logFormat("Closing camera[%d]\n", camId);
		device.setState(STATE_CLOSING);
		device.setCameraId(camId);
		device.setCallback(request.operation);
		Camera camera = device.getCamera();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
		device.setState(STATE_CLOSED);
		device.setCameraId(-1);
		device.setCallback(null);
		device.setCamera(null);
		if (request.callback != null) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					request.callback.onResult(device, 0);
				}
			});
		}
		return true;
	}

	/**
	 * True when the camera offers either the torch or the on flash mode, the same two modes
	 * enableTorch can choose.
	 */
	public static boolean supportsTorch(Camera camera) {
		Parameters param = camera.getParameters();
		if (param != null) {
			List<String> modes = param.getSupportedFlashModes();
			if (modes != null && !modes.isEmpty()) {
				if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH))
					return true;
				if (modes.contains(Camera.Parameters.FLASH_MODE_ON))
					return true;
			}
		}
		return false;
	}

	/**
	 * The listener list is copied on the calling thread, so listeners added afterwards miss this
	 * event; delivery happens later on the main thread.
	 */
	void onDeviceStateChanged(final DeviceStateChangeEvent event) {
		final DeviceStateListener[] snapshot = new DeviceStateListener[listeners.size()];
		listeners.toArray(snapshot);
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				for (DeviceStateListener listener : snapshot) {
					if (listener != null) {
						listener.onDeviceStateChanged(event);
					}
				}
			}
		});
	}

	public void open(CameraOperation operation, Callback<Camera> callback, Object... args) {
		LOG.logLine("Trying to open camera");
		// The request is dropped, with no callback, while any open or close is still waiting in
		// the queue; one that is already running does not block a new one.
		if (handler.hasMessages(H_OPEN) || handler.hasMessages(H_CLOSE)) {
			return;
		}
		Request request = new Request(operation, callback, args);
		Message message = handler.obtainMessage(H_OPEN, request);
		handler.sendMessage(message);
	}

	public boolean setCallback(CameraOperation callback) {
		synchronized (device) {
			device.setCallback(callback);
		}
		return true;
	}

	public void close(CameraOperation operation, Callback<Camera> callback, Object... args) {
		LOG.logLine("Trying to close camera");
		if (handler.hasMessages(H_OPEN) || handler.hasMessages(H_CLOSE)) {
			return;
		}
		Request request = new Request(operation, callback, args);
		Message msg = handler.obtainMessage(H_CLOSE, request);
		handler.sendMessage(msg);
	}

	public ManagedDevice<Camera> getDevice() {
		return device;
	}

	public void addListener(DeviceStateListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Camera id example: args {5} with cameraCount 2 falls back to camera 0, as do an empty
		// args array and a non-Integer first argument.
		synchronized (this) {
			if (!(msg.obj instanceof Request))
				return false;
			Request request = (Request) msg.obj;
			int cameraId = 0;
			if (request.args.length != 0 && (request.args[0] instanceof Integer))
				if ((cameraId = (Integer) request.args[0]) < 0 || cameraId >= cameraCount)
					cameraId = 0;
			// The device records the request's operation before dispatch, so the state-change log
			// lines name it.
			device.setCallback(request.operation);
			switch (msg.what) {
			case H_OPEN:
				return openCamera(cameraId, request);
			case H_CLOSE:
				return closeCamera(cameraId, request);
			}
			// Unknown message codes return false and are left to the Handler's own handleMessage.
			return false;
		}
	}
}

/*
 * Keeps one process-wide holder of camera data: on creation it reads the info of every camera and
 * notes the first back-facing and first front-facing id. It also starts a background thread whose
 * handler finishes delayed releases. Message 1 on that handler calls releaseCamera only while
 * openCount is zero. releaseCamera re-posts message 1 until releaseTime has passed, then releases
 * the camera and drops its parameters. The instance lock guards camera, parameters and openCount
 * across the calling thread and the handler thread.
 */
package com.belmelia.plugin.capture;

import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class CameraHolder {

	private Camera.CameraInfo[] cameraInfos;
	private int cameraCount;
	private int backCameraId = -1;
	private int frontCameraId = -1;

	private static CameraHolder instance;

	private final android.os.Handler handler;
	private Camera camera;
	private Camera.Parameters parameters;
	private int openCount = 0;
	private long releaseTime = 0;

	/**
	 * Creation is locked on the class, so concurrent first calls build a single holder and query
	 * the cameras only once.
	 */
	public static CameraHolder getInstance() {
		synchronized (CameraHolder.class) {
			if (CameraHolder.instance == null)
				CameraHolder.instance = new CameraHolder();

			return CameraHolder.instance;
		}
	}

	private void releaseCamera() {
		synchronized (this) {
			// check the time to close camera
			long now = System.currentTimeMillis();
			// Example: with releaseTime 500 ms ahead, message 1 is re-sent with a 500 ms delay and
			// the camera stays open until then.
			if (now < releaseTime) {
				handler.sendEmptyMessageDelayed(1, releaseTime - now);
				return;
			}

			camera.release();
			camera = null;
			parameters = null;
		}
	}

	/**
	 * @return the info of every camera on the device, indexed by camera id
	 */
	public Camera.CameraInfo[] getCameraInfos() {
		return cameraInfos;
	}

	private CameraHolder() {
		HandlerThread thread = new HandlerThread("CameraHolder");
		thread.start();
		handler = new CameraHandler(thread.getLooper());

		cameraCount = Camera.getNumberOfCameras();
		cameraInfos = new Camera.CameraInfo[cameraCount];
		for (int i = 0; i < cameraCount; i++) {
			cameraInfos[i] = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfos[i]);
			if (backCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			}
			if (frontCameraId == -1 && cameraInfos[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraId = i;
			}

		}
	}

	private class CameraHandler extends android.os.Handler {

		CameraHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				synchronized (CameraHolder.this) {
					if (CameraHolder.this.openCount == 0) {
						releaseCamera();
					}
				}
				break;
			}
		}

	}

}

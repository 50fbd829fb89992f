/*
 * Persists a capture action's settings in the capturesetting table through ORMLite. It stores the
 * action id as the key, the bound gesture id, which camera to use, and whether autofocus is on.
 * The field initializers give defaults of camera 0 and focus 1, and constructors that leave those
 * values out keep the defaults.
 */
package com.belmelia.plugin.capture;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName="capturesetting")
public class CaptureSetting implements ActionSetting {
	private static final long serialVersionUID = 5958172694922029921L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * CaptureAction compares this against the id CaptureCamera is already using to decide whether
	 * an open camera can be reused or must be released.
	 */
	@DatabaseField
	private int cameraId = 0;

	@DatabaseField
	private int focusSwitchOn = 1;

	/**
	 * ORMLite uses this no-argument constructor, and the initializers still leave cameraId at 0
	 * and focusSwitchOn at 1.
	 */
	public CaptureSetting() {

	}

	public CaptureSetting(String actionId, String gestureSettingId) {
		id = actionId;
		gesture = gestureSettingId;
	}

	public CaptureSetting(String actionId, String gestureSettingId,
			int cameraId, int focusSwitchOn) {
		id = actionId;
		gesture = gestureSettingId;
		this.cameraId = cameraId;
		this.focusSwitchOn = focusSwitchOn;
	}

	/**
	 * Leaves focusSwitchOn at its default of 1, so autofocus stays enabled.
	 */
	public CaptureSetting(String actionId, String gestureSettingId, int cameraId) {
		id = actionId;
		gesture = gestureSettingId;
		this.cameraId = cameraId;
	}

	/***
	 * camera id
	 * 
	 * @return 默认0 后置的camera, 1前置的camera
	 */
	public int getCameraId() {
		return cameraId;
	}

	/***
	 * focus switch on
	 * 
	 * @return 默认1 表示开启自动聚焦功能, 0表示关闭
	 */
	public int getFocusSwitchOn() {
		return focusSwitchOn;
	}

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public String getId() {
		return id;
	}

	/***
	 * set camera id
	 * 
	 * @param cameraId
	 *            默认0 后置的camera, 1前置的camera
	 */
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	/***
	 * 设置是否开启自动聚焦功能
	 * 
	 * @param focusSwitchOn
	 *            , 默认1, 表示开启, 0表示关闭
	 */
	public void setFocusSwitchOn(int focusSwitchOn) {
		this.focusSwitchOn = focusSwitchOn;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}

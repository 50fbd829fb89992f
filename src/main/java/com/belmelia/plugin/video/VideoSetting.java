package com.belmelia.plugin.video;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * Setting of the video action: the camera, the length of a recording in seconds and the focus
 * model. Stored by ORMLite in table videosetting.
 */
@DatabaseTable(tableName = "videosetting")
public class VideoSetting implements ActionSetting {

	private static final long serialVersionUID = -4206409185340571932L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	@DatabaseField
	private int cameraId;

	@DatabaseField
	private int time;

	@DatabaseField
	private int model;

	public VideoSetting() {}

	public VideoSetting(String id, String gesture, int cameraId, int time, int model) {
		this.id = id;
		this.gesture = gesture;
		this.cameraId = cameraId;
		this.time = time;
		this.model = model;
	}

	public String getGesture() {
		return gesture;
	}

	public String getId() {
		return id;
	}

	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCameraId() {
		return cameraId;
	}

	public int getTime() {
		return time;
	}

	public int getModel() {
		return model;
	}
}

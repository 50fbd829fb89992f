/*
 * Persisted setting for the home action, kept as one row of the homesetting table through ORMLite,
 * keyed by id and holding a gesture string.
 */
package com.belmelia.plugin.home;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "homesetting")
public class HomeSetting implements ActionSetting {

	private static final long serialVersionUID = 8371490677729368301L;

	@DatabaseField (id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows.
	 */
	public HomeSetting() {}

	public HomeSetting(String id, String gesture) {
		this.id = id;
		this.gesture = gesture;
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

}

package com.belmelia.plugin.soslite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * Setting of the SOS action. Stored by ORMLite in table soslitesetting.
 */
@DatabaseTable(tableName = "soslitesetting")
public class SosLiteSetting implements ActionSetting {

	private static final long serialVersionUID = 8829615243187462079L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	public SosLiteSetting() {}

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

package com.belmelia.plugin.taxi;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * Setting of the taxi action, which the migrations register. Stored by ORMLite in table taxisetting.
 */
@DatabaseTable(tableName = "taxisetting")
public class TaxiSetting implements ActionSetting {

	private static final long serialVersionUID = 3924618125207786452L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	public TaxiSetting() {}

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

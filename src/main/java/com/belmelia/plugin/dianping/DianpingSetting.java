package com.belmelia.plugin.dianping;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * Setting of the dianping action, which the migrations register. Stored by ORMLite in table dianpingsetting.
 */
@DatabaseTable(tableName = "dianpingsetting")
public class DianpingSetting implements ActionSetting {

	private static final long serialVersionUID = 6127353084518763411L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	public DianpingSetting() {}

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

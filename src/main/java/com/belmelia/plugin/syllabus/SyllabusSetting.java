package com.belmelia.plugin.syllabus;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * Setting of the syllabus action, which the migrations register. Stored by ORMLite in table syllabussetting.
 */
@DatabaseTable(tableName = "syllabussetting")
public class SyllabusSetting implements ActionSetting {

	private static final long serialVersionUID = 2255043986410183629L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	public SyllabusSetting() {}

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

/*
 * An ORMLite-persisted setting for the action, stored in table mymoneysetting with id as the
 * primary key and gesture as a plain column. The ActionSetting getters and setters read and write
 * those two fields.
 */
package com.belmelia.plugin.mymoney;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "mymoneysetting")
public class MyMoneySetting implements ActionSetting {
	private static final long serialVersionUID = 2983674623396851168L;
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String gesture;

	/**
	 * ORMLite uses this no-argument constructor to create instances when it reads rows.
	 */
	public MyMoneySetting() {
	}

	public MyMoneySetting(String id, String gesture) {
		this.id = id;
		this.gesture = gesture;
	}

	@Override
	public String getGesture() {
		return this.gesture;
	}

	@Override
	public String getId() {
		return this.id;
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

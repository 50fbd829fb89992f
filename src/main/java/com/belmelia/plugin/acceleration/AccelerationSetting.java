package com.belmelia.plugin.acceleration;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName="accelerationsetting")
public class AccelerationSetting implements ActionSetting {
	private static final long serialVersionUID = 8371490677729368301L;
	
	/**
	 * The id is the primary key in the table, so no two stored settings can share an id.
	 */
	@DatabaseField(id=true)
	private String id;
	
	@DatabaseField
	private String gesture;

	/**
	 * ORMLite needs this no-argument constructor to build objects when reading rows.
	 */
	public AccelerationSetting(){} 
    public AccelerationSetting(String id, String gesture) {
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

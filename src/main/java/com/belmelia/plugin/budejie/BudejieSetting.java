/*
 * Persists one action's settings as a row in the budejiesetting table through ORMLite annotations,
 * keyed by the action id and holding the id of the gesture bound to the action.
 */
package com.belmelia.plugin.budejie;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName="budejiesetting")
public class BudejieSetting implements ActionSetting {
	private static final long serialVersionUID = 3291093618633880943L;
	
	@DatabaseField(id=true)
	private String id;
	
	@DatabaseField
	private String gesture;
	
	/**
	 * ORMLite uses this no-argument constructor to build an instance before it fills the fields
	 * from a row.
	 */
	public BudejieSetting(){
		
	}
	
	public BudejieSetting(String actionId, String gestureSettingId ){
		id = actionId;
		gesture = gestureSettingId;
	}

	@Override
	public String getGesture(){
		return gesture;
	}

	@Override
	public String getId(){
		return id;
	}

	@Override
	public void setGesture( String gesture ){
		this.gesture = gesture;
	}

	@Override
	public void setId( String id ){
		this.id = id;
	}
}

/*
 * Persists one camera action's settings as a row in the camerasetting table through ORMLite, keyed
 * by the action id and holding the id of the bound gesture.
 */
package com.belmelia.plugin.camera;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName="camerasetting")
public class CameraSetting implements ActionSetting {
	private static final long serialVersionUID = 1762490120493517714L;

	@DatabaseField(id=true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * ORMLite uses this no-argument constructor to create an instance before it fills the fields
	 * from a row.
	 */
	public CameraSetting(){

	}

	public CameraSetting(String actionId, String gestureSettingId ){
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

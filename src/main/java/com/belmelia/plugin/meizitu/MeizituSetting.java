/*
 * An ORMLite row in table meizitusetting, keyed by id, that stores the gesture bound to this
 * action. The getters and setters fulfil the ActionSetting contract that the framework uses to
 * read and assign them.
 */
package com.belmelia.plugin.meizitu;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * <pre>
 * +---------------------------------------------------+
 * | Database fields
 * | id               | String   Id of this setting
 * | gesture          | String   Gesture of this plugin
 * +---------------------------------------------------+
 * </pre>
 */
@DatabaseTable(tableName = "meizitusetting")
public class MeizituSetting implements ActionSetting {

	private static final long serialVersionUID = 1707966332375967874L;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * ORMLite needs a no-argument constructor to create rows it reads from the table.
	 */
	public MeizituSetting() {
	}

	public MeizituSetting(String id, String gesture) {
		super();
		this.id = id;
		this.gesture = gesture;
	}

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public String getId() {
		return id;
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

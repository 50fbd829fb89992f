/*
 * Persisted settings row for a toolbox entry, mapped by ORMLite to the table named toolboxsetting
 * with id as its primary key. The overloaded constructors fill more and more of the columns, and
 * any column a constructor does not take stays null. The no-argument constructor lets ORMLite
 * build instances when it reads rows back. Getters and setters expose every column, and gesture
 * and id also meet the ActionSetting contract.
 */
package com.belmelia.plugin.toolbox;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "toolboxsetting")
public class ToolboxSetting implements ActionSetting {

	private static final long serialVersionUID = -412389498387849082L;
	/**
	 * Primary key. The settings fragment builds it as signature:actionId, e.g. "abc:7", so the
	 * same gesture and action always give the same key.
	 */
	@DatabaseField(id=true)
	private String id;
	@DatabaseField
	private String parentId;
	@DatabaseField
	private String gesture;

	@DatabaseField
	private String action;
	
	@DatabaseField
	private String packageName;
	
	@DatabaseField
	private String className;
	
	
	public ToolboxSetting() {
	}

	/**
	 * Used by the settings fragment with an empty parentId; action, packageName and className stay
	 * null.
	 */
	public ToolboxSetting(String id, String parentId, String gesture) {
		this.id = id;
		this.parentId = parentId;
		this.gesture = gesture;
	}

	public ToolboxSetting(String id, String parentId, String gesture, String packageName) {
		this.id = id;
		this.parentId = parentId;
		this.gesture = gesture;
		this.packageName = packageName;
	}
	
	public ToolboxSetting(String id, String parentId, String gesture, String packageName,
			String className) {
		this.id = id;
		this.gesture = gesture;
		this.parentId = parentId;
		this.packageName = packageName;
		this.className = className;
	}

	/**
	 * The only constructor that sets action; each parameter goes to the field of the same name,
	 * whatever the order of the assignments.
	 */
	public ToolboxSetting(String id, String parentId, String gesture, String packageName,
			String className, String action) {
		this.id = id;
		this.gesture = gesture;
		this.action = action;
		this.parentId = parentId;
		this.className = className;
		this.packageName = packageName;
	}

	public String getAction() {
		return action;
	}
	
	public String getClassName() {
		return className;
	}
	
	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public String getId() {
		return id;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getParentId() {
		return parentId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}

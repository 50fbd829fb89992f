/*
 * Maps one notification slot to a row of the "notificationsetting" ORMLite table, with id as the
 * primary key. A row binds a gesture to an action class name, and for the launcher action also to
 * an app component's package and class name. Each constructor sets a longer leading run of fields
 * and leaves the rest null. ORMLite uses the no-argument constructor when it loads rows.
 */
package com.belmelia.plugin.notification;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "notificationsetting")
public class NotificationSetting implements ActionSetting {

	private static final long serialVersionUID = 4630561331228214470L;

	/**
	 * A null action marks the slot as unbound; NotificationItem then shows the placeholder icon
	 * and the default title.
	 */
	@DatabaseField
	private String action;

	@DatabaseField
	private String className;

	@DatabaseField
	private String gesture;

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String packageName;

	/**
	 * Rows shown in one notification share this value; NotificationHelper selects them by "N:"
	 * plus the action entity's id.
	 */
	@DatabaseField
	private String parentId;

	public NotificationSetting() {

	}

	public NotificationSetting(String id, String gesture) {
		this.id = id;
		this.gesture = gesture;
	}

	public NotificationSetting(String id, String gesture, String parentId) {
		this.id = id;
		this.gesture = gesture;
		this.parentId = parentId;
	}

	public NotificationSetting(String id, String gesture, String parentId,
			String packageName) {
		this.id = id;
		this.gesture = gesture;
		this.parentId = parentId;
		this.packageName = packageName;
	}

	public NotificationSetting(String id, String gesture, String parentId,
			String packageName, String className) {
		this.id = id;
		this.gesture = gesture;
		this.parentId = parentId;
		this.packageName = packageName;
		this.className = className;
	}

	public NotificationSetting(String id, String gesture, String parentId,
			String packageName, String className, String action) {
		this.id = id;
		this.gesture = gesture;
		this.parentId = parentId;
		this.packageName = packageName;
		this.className = className;
		this.action = action;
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

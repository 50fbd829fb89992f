/*
 * Holds the target of a launcher action for one gesture configuration and maps it through ORMLite
 * to the launchersetting table, with id as primary key and gesture, package name and class name as
 * columns. A non-empty class name makes the action start that activity; otherwise the package's
 * launcher activity starts.
 */
package com.belmelia.plugin.launcher;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 *
 * 此动作的设置信息对象
 */
@DatabaseTable(tableName = "launchersetting")
public class LauncherSetting implements ActionSetting {
	private static final long serialVersionUID = 5683541484274556368L;
	/** 和触控手势配置的唯一标识 */
	@DatabaseField(id = true)
	private String id;
	/** 触控手势名。 */
	@DatabaseField
	private String gesture;
	/** 选择的应用包名。 */
	@DatabaseField
	private String packageName;
	/** 选择的activity的类名，如果此值有效，则会启动此activity。 */
	@DatabaseField
	private String className;

	/**
	 * ORMLite needs a no-argument constructor to build objects from rows.
	 */
	public LauncherSetting() {
	}

	public LauncherSetting(final String pId, final String pGesture) {
		this(pId, pGesture, null, null);
	}

	public LauncherSetting(final String pId, final String pGesture, final String pPacakgeName) {
		this(pId, pGesture, pPacakgeName, null);
	}

	/**
	 * The shorter constructors delegate here, leaving package and class name null when not given.
	 */
	public LauncherSetting(final String pId, final String pGesture, final String pPacakgeName, final String pActivityName) {
		this.id = pId;
		this.gesture = pGesture;
		this.packageName = pPacakgeName;
		this.className = pActivityName;
	}

	public String getClassName() {
		return this.className;
	}

	public String getGesture() {
		return this.gesture;
	}

	public String getId() {
		return this.id;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setClassName(final String pClassName) {
		this.className = pClassName;
	}

	public void setGesture(final String pGesture) {
		this.gesture = pGesture;
	}

	public void setId(final String pId) {
		this.id = pId;
	}

	public void setPackageName(final String pPackageName) {
		this.packageName = pPackageName;
	}
}

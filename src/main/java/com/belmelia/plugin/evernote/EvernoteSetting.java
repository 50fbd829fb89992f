/*
 * Stores, in the ORMLite table evernotesetting, one row per gesture binding for the note action.
 * The row records which gesture triggers it and which of the three note kinds it opens.
 * EvernoteSettingFragment creates and updates these rows, and EvernoteAction reads resource when
 * it runs.
 */
package com.belmelia.plugin.evernote;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName="evernotesetting")
public class EvernoteSetting implements ActionSetting {
	private static final long serialVersionUID = -3755523005477143832L;

	/**
	 * Primary key. EvernoteSettingFragment builds it as gesture, a colon, then the action id.
	 */
	@DatabaseField(id=true)
	private String id;

	@DatabaseField
	private String gesture;

	/**
	 * Note kind 0, 1 or 2, matching EvernoteAction's ACTION_NAMES. It defaults to 0, and the
	 * two-argument constructor leaves it there.
	 */
	@DatabaseField
	private int resource = 0;

	public EvernoteSetting() {
		super();
	}

	public EvernoteSetting(String id, String gesture) {
		super();
		this.id = id;
		this.gesture = gesture;
	}

	
	public EvernoteSetting(String id, String gesture, int resource) {
		super();
		this.id = id;
		this.gesture = gesture;
		this.resource = resource;
	}

	@Override
	public String getGesture() {
		return gesture;
	}

	@Override
	public String getId() {
		return id;
	}

	public int getResource() {
		return this.resource;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}

}

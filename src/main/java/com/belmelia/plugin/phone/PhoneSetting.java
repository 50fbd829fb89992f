/*
 * Persists one phone action's configuration as a row of the ORMLite table phonesetting, keyed by
 * id and holding the gesture and the optional number that PhoneAction dials.
 */
package com.belmelia.plugin.phone;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName="phonesetting")
public class PhoneSetting implements ActionSetting {

	private static final long serialVersionUID = 5683541484274556368L;

	/**
	 * Primary key; the settings fragment builds it as gesture + ":" + action id.
	 */
	@DatabaseField(id=true)
	private String id;
	
	@DatabaseField
	private String gesture;
	
	@DatabaseField(canBeNull=true)
	private String phoneNumber;
	
	/**
	 * Empty constructor for ORMLite, which creates rows through it before filling in their fields.
	 */
	public PhoneSetting(){
		
	}
	
	public PhoneSetting(String id, String gesture){
		this.id = id;
		this.gesture = gesture;
	}
	
	public PhoneSetting(String id, String gesture, String phoneNumber){
		this.id = id;
		this.gesture = gesture;
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public String getGesture() {
		return this.gesture;
	}

	@Override
	public String getId() {
		return this.id;
	}
	
	public String getPhoneNumber(){
		return this.phoneNumber;
	}

	@Override
	public void setGesture(String gesture) {
		this.gesture = gesture;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	public void setPhoneNumber(String phoneNumber){
		this.phoneNumber = phoneNumber;
	}

}

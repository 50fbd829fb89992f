package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table "configurations": one text value per key.
 */
@DatabaseTable(tableName = "configurations")
public class ConfigurationEntity implements Serializable {

	private static final long serialVersionUID = 2880522380932640384L;

	@DatabaseField(id = true)
	private String key;
	@DatabaseField
	public String value;

	public ConfigurationEntity() {
	}

	public ConfigurationEntity(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

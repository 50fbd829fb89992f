/*
 * Holds a migration's target version and the helper it belongs to. Migrations sort by version
 * through compareTo, and migrate does nothing here, so a subclass supplies the schema changes.
 */
package com.dalrivo.framework.data.ormlite;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * @ClassName: BaseMigration
 * @Description: contract for migration 
 *               from a previous version of a database to a new version. 
 * 
 */
public class BaseMigration implements Migration {

	private final DatabaseHelper dbHelper;
	private final int version;

	public BaseMigration(DatabaseHelper helper, int version) {
		dbHelper = helper;
		this.version = version;
	}

	public int compareVersion(Migration anotherMigration) {
		// Subtraction gives the sign compareTo needs, e.g. 3 against 5 is -2, so version 3 sorts
		// first.
		return (this.getVersion() - anotherMigration
				.getVersion());
	}

	public DatabaseHelper getHelper() {
		return dbHelper;
	}

	/* (non-Javadoc)
	 * @see com.dalrivo.framework.data.ormlite.Migration#migrate(android.database.sqlite.SQLiteDatabase, com.j256.ormlite.support.ConnectionSource)
	 */
	@Override
	public void migrate(SQLiteDatabase db, ConnectionSource plugin) {
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public int compareTo(Migration another) {
		return this.compareVersion(another);
	}

	@Override
	public String toString() {
		// Reads as the class followed by :v and the version.
		return getClass() + ":" + "v" + version;
	}

}

package com.dalrivo.framework.data.ormlite;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

/**
 * @ClassName: Migration
 * @Description: an interface for for migration
 *               from a previous version of a database to a new version. 
 * 
 */
public interface Migration extends Comparable<Migration> {

	/**
	 * Version this migration upgrades to. onUpgrade runs migrations in ascending version order,
	 * and only those above the old version.
	 */
	public int getVersion();

	/**
	 * do the migration
	 * @param db the database instance that needs migration
	 * @param connectionSource a connection to this db
	 */
	public void migrate(SQLiteDatabase db, ConnectionSource connectionSource);

}

package com.qihoo360.smartkey.migrations;

import android.content.Context;

import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.data.ormlite.Migration;

/**
 * The app's database. Its version is that of the newest migration.
 */
public class SmartKeyDatabaseHelper extends DatabaseHelper {

	public static final String DATABASE_NAME = "smartkey.db";
	public static final int DATABASE_VERSION = 2041;

	public SmartKeyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Every older version has its migrations.
	 */
	@Override
	protected boolean canUpgrade(int oldVersion, int newVersion) {
		return true;
	}

	@Override
	protected Migration[] getMigrations() {
		return new Migration[] { new SyllabusDbUpgrade(this), new DianpingDbUpgrade(this), new EmptyDbUpgrade(this),
				new CameraToVideoDbUpgrade(this), new SearchMyMoneyDbUpgrade(this), new TaxiBudejieDbUpgrade(this),
				new DayimaTicketDbUpgrade(this) };
	}
}

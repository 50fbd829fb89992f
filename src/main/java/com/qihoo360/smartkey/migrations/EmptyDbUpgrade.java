/*
 * Declares a migration that passes 1021 to BaseMigration and whose migrate does nothing; it does
 * not call super.migrate either, so it changes no schema and no rows.
 */
package com.qihoo360.smartkey.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.dalrivo.framework.data.ormlite.BaseMigration;
import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

class EmptyDbUpgrade extends BaseMigration {

    final static SmartLogger logger = LoggerFactory2.getLogger(EmptyDbUpgrade.class);

    public EmptyDbUpgrade(DatabaseHelper helper) {
        super(helper, 1021);
    }

    @Override
    public void migrate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }
}

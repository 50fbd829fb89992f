/*
 * Registers two action rows in actions with random ids fixed at class load, and after each insert
 * creates the matching settings table if absent. One ContentValues is reused and cleared between
 * rows. Table creation failures are logged, so the second row is still added.
 */
package com.qihoo360.smartkey.migrations;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belmelia.plugin.budejie.BudejieSetting;
import com.belmelia.plugin.taxi.TaxiSetting;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.framework.data.ormlite.BaseMigration;
import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.sql.SQLException;
import java.util.UUID;

public class TaxiBudejieDbUpgrade extends BaseMigration {


    final static SmartLogger logger = LoggerFactory2.getLogger(TaxiBudejieDbUpgrade.class);
    final static String taxiActionId = UUID.randomUUID().toString();
    final static String budejieActionId = UUID.randomUUID().toString();

    public TaxiBudejieDbUpgrade(DatabaseHelper helper) {
        super(helper, 1786);
    }

    @Override
    public void migrate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.migrate(database, connectionSource);
        ContentValues cv = new ContentValues();

        cv.put("id", taxiActionId);
        cv.put("name", "com.belmelia.plugin.taxi.TaxiAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        // Long.MAX_VALUE (9223372036854775807), the installTime default SyllabusDbUpgrade gives
        // the column.
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 0);
        // A failed insert returns -1 instead of throwing, so the settings table step below runs
        // regardless.
        database.insert("actions", null, cv);

        try {
            // Skipped when the table already exists; a failure is logged rather than thrown.
            TableUtils.createTableIfNotExists(connectionSource, TaxiSetting.class);
        } catch (SQLException e) {
            logger.logThrowable(e);
        }

        // Clearing leaves only the budejie values for the next insert.
        cv.clear();
        cv.put("id", budejieActionId);
        cv.put("name", "com.belmelia.plugin.budejie.BudejieAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 0);
        database.insert("actions", null, cv);

        try {
            TableUtils.createTableIfNotExists(connectionSource, BudejieSetting.class);
        } catch (SQLException e) {
            logger.logThrowable(e);
        }
    }
}

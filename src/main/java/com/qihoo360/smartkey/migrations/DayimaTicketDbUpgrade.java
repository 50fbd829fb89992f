/*
 * Registers two action rows in the actions table, each with a random id fixed at class load, and
 * creates the settings table that goes with each through ORMLite. The rows are written with raw
 * inserts from one ContentValues that is cleared in between. Table creation failures are logged
 * and skipped.
 */
package com.qihoo360.smartkey.migrations;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belmelia.plugin.ticket.TicketSetting;
import com.belmelia.plugin.yoloho.dayima.DayimaSetting;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.framework.data.ormlite.BaseMigration;
import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.sql.SQLException;
import java.util.UUID;

public class DayimaTicketDbUpgrade extends BaseMigration {
    final static SmartLogger logger = LoggerFactory2.getLogger(DayimaTicketDbUpgrade.class);
    final static String dayimaActionId = UUID.randomUUID().toString();
    final static String ticketActionId = UUID.randomUUID().toString();

    public DayimaTicketDbUpgrade(DatabaseHelper helper) {
        super(helper, 2041);
    }

    @Override
    public void migrate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.migrate(database, connectionSource);
        ContentValues values = new ContentValues();

        values.put("id", dayimaActionId);
        values.put("name", "com.belmelia.plugin.yoloho.dayima.DayimaAction");
        values.put("type", 0);
        values.put("needRoot", false);
        // Long.MAX_VALUE, the same 9223372036854775807 that SyllabusDbUpgrade sets as the
        // installTime column default.
        values.put("installTime", Long.MAX_VALUE);
        values.put("state", 0);
        database.insert("actions", null, values);

        try {
            // Runs between the two inserts. An existing table is left untouched, and a failure is
            // only logged, so the ticket row is still added.
            TableUtils.createTableIfNotExists(connectionSource, DayimaSetting.class);
        } catch (SQLException e) {
            logger.logThrowable(e);
        }

        // Clearing resets the shared values so the ticket row starts from only the keys put below.
        values.clear();
        values.put("id", ticketActionId);
        values.put("name", "com.belmelia.plugin.ticket.TicketAction");
        values.put("type", 0);
        values.put("needRoot", false);
        values.put("installTime", Long.MAX_VALUE);
        values.put("state", 0);
        database.insert("actions", null, values);

        try {
            TableUtils.createTableIfNotExists(connectionSource, TicketSetting.class);
        } catch (SQLException e) {
            logger.logThrowable(e);
        }
    }
}

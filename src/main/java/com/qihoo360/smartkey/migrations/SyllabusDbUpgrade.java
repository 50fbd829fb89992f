/*
 * Adds an installTime column to actions, creates five settings tables if missing, and then creates
 * one action entity for the syllabus action class. Every schema step has its own try, so a failure
 * is logged and the next step still runs. The final entity creation has no such guard.
 */
package com.qihoo360.smartkey.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.belmelia.plugin.dianping.DianpingSetting;
import com.belmelia.plugin.evernote.EvernoteSetting;
import com.belmelia.plugin.phone.PhoneSetting;
import com.belmelia.plugin.soslite.SosLiteSetting;
import com.belmelia.plugin.syllabus.SyllabusSetting;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.framework.data.ormlite.BaseMigration;
import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.util.UUID;

class SyllabusDbUpgrade extends BaseMigration {

    final static SmartLogger logger = LoggerFactory2.getLogger(SyllabusDbUpgrade.class);
    /**
     * Fixed at class load; the entity below is created without checking for an existing row of
     * that name.
     */
    final static String actionId= UUID.randomUUID().toString();
    public SyllabusDbUpgrade(DatabaseHelper helper) {
        super(helper, 511);
    }

    @Override
    public void migrate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            // 9223372036854775807 is Long.MAX_VALUE, the installTime value the later migrations
            // insert. If the column already exists, SQLite rejects the ALTER and the exception is
            // only logged.
            database.execSQL("ALTER TABLE `actions` ADD COLUMN installTime BIGINT DEFAULT 9223372036854775807;");
        } catch (android.database.SQLException e) {
            logger.logThrowableLine(e);
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, SyllabusSetting.class);
        } catch (java.sql.SQLException e) {
            logger.logThrowableLine(e);
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, EvernoteSetting.class);
        } catch (java.sql.SQLException e) {
            logger.logThrowableLine(e);
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, SosLiteSetting.class);
        } catch (java.sql.SQLException e) {
            logger.logThrowableLine(e);
        }

        try {
            TableUtils.createTableIfNotExists(connectionSource, PhoneSetting.class);
        } catch (java.sql.SQLException e) {
            logger.logThrowableLine(e);
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, DianpingSetting.class);
        } catch (java.sql.SQLException e) {
            logger.logThrowableLine(e);
        }
        getHelper()
                .getRepository(ActionEntity.class)
                .create(new ActionEntity(actionId, "com.belmelia.plugin.syllabus.SyllabusAction"));
    }
}

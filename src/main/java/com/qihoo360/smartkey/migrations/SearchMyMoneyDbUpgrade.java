/*
 * Sends two broadcasts through the application context, then registers three action rows and
 * creates each one's settings table. Each row is inserted with raw SQL from one ContentValues that
 * is cleared between rows. Each insert is followed by creating the matching settings table if
 * absent, with failures logged so the remaining pairs still run.
 */
package com.qihoo360.smartkey.migrations;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.belmelia.plugin.myfileexplorer.MyFileExplorerSetting;
import com.belmelia.plugin.mymoney.MyMoneySetting;
import com.belmelia.plugin.search.SearchSetting;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.data.ormlite.BaseMigration;
import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.sql.SQLException;
import java.util.UUID;

public class SearchMyMoneyDbUpgrade extends BaseMigration {


    final static SmartLogger logger = LoggerFactory2.getLogger(SearchMyMoneyDbUpgrade.class);
    /**
     * Random ids fixed when the class loads; every migrate run within one process reuses them.
     */
    final static String searchActionId = UUID.randomUUID().toString();
    final static String myMoneyActionId = UUID.randomUUID().toString();
    final static String myFileExplorerActionId = UUID.randomUUID().toString();

    public SearchMyMoneyDbUpgrade(DatabaseHelper helper) {
        super(helper, 1531);
    }

    @Override
    public void migrate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.migrate(database, connectionSource);
        ContentValues cv = new ContentValues();
        Context context = SmartKey.getInstance().getApplicationContext();
        //插件更新
        Intent intent = new Intent("com.dalrivo.intent.action.NEW_PLUGINS_ADDED");
        // Both broadcasts are sent before any of the database changes below, using the application
        // context obtained from SmartKey.
        context.sendBroadcast(intent);
        intent = new Intent("com.dalrivo.intent.action.NO_SMARTKEY");
        context.sendBroadcast(intent);

        cv.put("id", searchActionId);
        cv.put("name", "com.belmelia.plugin.search.SearchAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        // installTime gets Long.MAX_VALUE (9223372036854775807) and state gets 0, matching the
        // rows the other migrations add.
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 0);
        // insert returns -1 rather than throwing on failure, so the search settings table is still
        // created even if this row is rejected.
        database.insert("actions", null, cv);

        try {
            TableUtils.createTableIfNotExists(connectionSource, SearchSetting.class);
        } catch (SQLException e) {
            logger.logThrowable(e);
        }

        // Cleared so the money row is built from only the keys put after this point.
        cv.clear();
        cv.put("id", myMoneyActionId);
        cv.put("name", "com.belmelia.plugin.mymoney.MyMoneyAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 0);
        database.insert("actions", null, cv);

        try {
            TableUtils.createTableIfNotExists(connectionSource, MyMoneySetting.class);
        } catch (SQLException e) {
            logger.logThrowable(e);
        }

        cv.clear();
        cv.put("id", myFileExplorerActionId);
        cv.put("name", "com.belmelia.plugin.myfileexplorer.MyFileExplorerAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 0);
        database.insert("actions", null, cv);

        try {
            TableUtils.createTableIfNotExists(connectionSource, MyFileExplorerSetting.class);
        } catch (SQLException e) {
            logger.logThrowable(e);
        }
    }
}

/*
 * Moves every stored gesture binding of the camera action class to the screen lock action, then
 * removes the camera data and registers three new action rows. Matching notification settings are
 * read through the ORM repositories. For each one, a screen-lock notification setting and a
 * ScreenLockSetting are written with the same gesture. Only after that are the camera rows deleted
 * with raw SQL and the camerasetting table dropped. Three rows then go into actions from one
 * reused ContentValues, and the settings tables for the new actions are created if absent.
 */
package com.qihoo360.smartkey.migrations;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belmelia.plugin.ifly.audio.AudioSetting;
import com.belmelia.plugin.meizitu.MeizituSetting;
import com.belmelia.plugin.notification.NotificationHelper;
import com.belmelia.plugin.notification.NotificationSetting;
import com.belmelia.plugin.screenlock.ScreenLockSetting;
import com.belmelia.plugin.video.VideoSetting;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.contract.RepositoryFactory;
import com.dalrivo.framework.data.ormlite.BaseMigration;
import com.dalrivo.framework.data.ormlite.DatabaseHelper;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.log.LoggerFactory2;
import com.dalrivo.framework.log.SmartLogger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CameraToVideoDbUpgrade extends BaseMigration {

    final static SmartLogger logger = LoggerFactory2.getLogger(CameraToVideoDbUpgrade.class);
    /**
     * Generated once per class load, so every run of migrate in the same process inserts the same
     * ids, while a fresh process gets new ones.
     */
    final static String videoActionId = UUID.randomUUID().toString();
    final static String meizituActionId = UUID.randomUUID().toString();
    final static String audioActionId = UUID.randomUUID().toString();
    /**
     * A random id generated once when the class loads.
     */
    final static String screenLockSettingId = UUID.randomUUID().toString();

    public CameraToVideoDbUpgrade(DatabaseHelper helper) {
        super(helper, 1276);
    }

    @Override
    public void migrate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.migrate(database, connectionSource);
        ContentValues cv = new ContentValues();
        RepositoryFactory sm = getHelper();
        Repository<NotificationSetting> notificationSettingRepo = sm.getRepository(NotificationSetting.class);
        Repository<ScreenLockSetting> screenLockSettingRepo = sm.getRepository(ScreenLockSetting.class);

        Map<String, Object> fields = new HashMap<>();
        fields.put("action", "com.belmelia.plugin.camera.CameraAction");

        // This lookup has to happen before the deletes below, which remove these same
        // notificationsetting rows by action.
        List<NotificationSetting> notificationSettingList = notificationSettingRepo.queryByFields(fields);
        if (notificationSettingList != null && !notificationSettingList.isEmpty()) {
            // Looked up once outside the loop because every replacement setting points at this
            // same screen lock action entity.
            ActionEntity screenLockActionEntity = NotificationHelper.findActionEntity(
                    SmartKey.getInstance().getApplicationContext(), "com.belmelia.plugin.screenlock.ScreenLockAction");
            for (NotificationSetting notificationSetting : notificationSettingList) {
                String gesture = notificationSetting.getGesture();
                String parentId = notificationSetting.getParentId();

                // The replacement copies gesture and parentId from the camera setting but gets a
                // new random id, so the old row is not overwritten here; the delete further down
                // removes it instead.
                NotificationSetting set = new NotificationSetting();
                set.setId(UUID.randomUUID().toString());
                set.setAction("com.belmelia.plugin.screenlock.ScreenLockAction");
                set.setClassName("com.belmelia.plugin.screenlock.ScreenLockAction");
                set.setPackageName(SmartKey.getInstance().getPackageName());
                set.setParentId(parentId);
                set.setGesture(gesture);
                notificationSettingRepo.createOrUpdate(set);
                // The id joins gesture and action id with a colon: gesture g and action id a give
                // "g:a", so the same gesture met twice yields the same id.
                screenLockSettingRepo.createOrUpdate(new ScreenLockSetting(gesture + ":" + screenLockActionEntity.getId(), gesture));
            }
        }

        database.delete("actions", "name=?", new String[]{"com.belmelia.plugin.camera.CameraAction"});
        database.delete("toolboxsetting", "action=?", new String[]{"com.belmelia.plugin.camera.CameraAction"});
        database.delete("notificationsetting", "action=?", new String[]{"com.belmelia.plugin.camera.CameraAction"});
        // There is no IF EXISTS clause, so a missing camerasetting table makes execSQL throw
        // android.database.SQLException, which is not caught here and leaves the rest of migrate
        // unrun.
        database.execSQL("drop table camerasetting");


        cv.put("id", videoActionId);
        cv.put("name", "com.belmelia.plugin.video.VideoAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        // Long.MAX_VALUE is 9223372036854775807, the same value SyllabusDbUpgrade gives
        // installTime as its column default.
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 2);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a rejected row does
        // not stop the steps after it.
        database.insert("actions", null, cv);

        cv.clear();
        cv.put("id", meizituActionId);
        cv.put("name", "com.belmelia.plugin.meizitu.MeizituAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 0);
        database.insert("actions", null, cv);

        cv.clear();
        cv.put("id", audioActionId);
        cv.put("name", "com.belmelia.plugin.ifly.audio.AudioAction");
        cv.put("type", 0);
        cv.put("needRoot", false);
        cv.put("installTime", Long.MAX_VALUE);
        cv.put("state", 0);
        database.insert("actions", null, cv);

        // Each table gets its own try, so a failure on one still lets the next be attempted; an
        // existing table is left as it is.
        try {
            TableUtils.createTableIfNotExists(connectionSource, VideoSetting.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, MeizituSetting.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            TableUtils.createTableIfNotExists(connectionSource, AudioSetting.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

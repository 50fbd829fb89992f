/*
 * Makes sure the dianping settings table exists, along with a single actions entry named for the
 * dianping action class. The table is created only if absent. The action entity is created through
 * the repository only when a query by that name finds nothing, so a repeated run adds no second
 * row.
 */
package com.qihoo360.smartkey.migrations;

import android.database.sqlite.SQLiteDatabase;

import com.belmelia.plugin.dianping.DianpingSetting;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalrivo.framework.contract.Repository;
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

class DianpingDbUpgrade extends BaseMigration {

    final static SmartLogger logger = LoggerFactory2.getLogger(DianpingDbUpgrade.class);
    final static String actionId = UUID.randomUUID().toString();

    public DianpingDbUpgrade(DatabaseHelper helper) {
        super(helper, 766);
    }

    @Override
    public void migrate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            TableUtils.createTableIfNotExists(connectionSource, DianpingSetting.class);
        } catch (SQLException e) {
            logger.logThrowableLine(e);
        }


        Repository<ActionEntity> actionEntityRepository = getHelper().getRepository(ActionEntity.class);
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "com.belmelia.plugin.dianping.DianpingAction");
        List<ActionEntity> actionEntities = actionEntityRepository.queryByFields(fields);
        // A null result is treated the same as an empty list; both lead to creating the entity
        // with the id fixed at class load.
        if (actionEntities == null || actionEntities.isEmpty()) {
            actionEntityRepository
                    .create(new ActionEntity(actionId, "com.belmelia.plugin.dianping.DianpingAction"));
        }


    }
}

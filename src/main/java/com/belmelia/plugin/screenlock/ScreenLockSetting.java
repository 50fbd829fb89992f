/*
 * ORMLite entity for the screenlocksetting table, storing one screen-lock binding: a string id,
 * the gesture it is bound to and an active flag.
 */
package com.belmelia.plugin.screenlock;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

/**
 * 锁屏setting的Entity文件
 * 
 */

@DatabaseTable(tableName = "screenlocksetting")
public class ScreenLockSetting implements ActionSetting {
    private static final long serialVersionUID = 2247844401583289580L;

    /**
     * Primary key. ScreenLockSettingFragment builds it as the gesture, then ":", then the action
     * entity id.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String gesture;
    /**
     * Left false by the two-argument constructor.
     */
    @DatabaseField
    private boolean active;

    /**
     * No-argument constructor that ORMLite uses to create instances before filling their fields.
     */
    public ScreenLockSetting() {

    }

    public ScreenLockSetting(String id, String gesture) {
        super();
        this.id = id;
        this.gesture = gesture;
    }

    public ScreenLockSetting(String id, String gesture, boolean active) {
        super();
        this.id = id;
        this.gesture = gesture;
        this.active = active;
    } 

    @Override
    public String getGesture() {
        return gesture;
    }

    @Override
    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setGesture(String gesture) {
        this.gesture = gesture;

    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Saves a file-explorer action's configuration as a row of the myfileexplorersetting table through
 * ORMLite, with an id primary key and the bound gesture as a string. The no-argument constructor
 * is what ORMLite uses to rebuild objects from rows.
 */
package com.belmelia.plugin.myfileexplorer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "myfileexplorersetting")
public class MyFileExplorerSetting implements ActionSetting {
    /** For serialization. */
    private static final long serialVersionUID = -5526999938242936404L;

    /**
     * Primary key, so each id maps to at most one row.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String gesture;

    /** Constructors */
    public MyFileExplorerSetting() {}

    public MyFileExplorerSetting(String id, String gesture) {
        this.id = id;
        this.gesture = gesture;
    }

    @Override
    public String getGesture() {
        return this.gesture;
    }

    @Override
    public String getId() {
        return this.id;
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

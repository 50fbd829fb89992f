/*
 * Saves one action's configuration as a row of the moresetting table through ORMLite annotations.
 * The row holds an id primary key, the bound gesture string and an extra free-form tag string.
 */
package com.belmelia.plugin.more;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "moresetting")
public class MoreSetting implements ActionSetting {
    /** For serialization. */
    private static final long serialVersionUID = -4029317653797077328L;

    /**
     * The table's id column, so each id names at most one row.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String gesture;
    /**
     * Not part of the ActionSetting overrides; it is set only through the three-argument
     * constructor or setTag.
     */
    @DatabaseField
    private String tag;

    /** Constructors */
    public MoreSetting() {}

    /**
     * Leaves tag null.
     */
    public MoreSetting(String id, String gesture) {
        this.id = id;
        this.gesture = gesture;
    }

    public MoreSetting(String id, String gesture, String tag) {
        this.id = id;
        this.gesture = gesture;
        this.tag = tag;
    }

    @Override
    public String getGesture() {
        return this.gesture;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getTag() {
        return this.tag;
    }

    @Override
    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}

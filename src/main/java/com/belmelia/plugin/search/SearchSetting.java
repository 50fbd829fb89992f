/*
 * Persists one search action setting as a row of the ORMLite table "searchsetting", keyed by id
 * with the gesture stored in a second column, through the ActionSetting accessors.
 */
package com.belmelia.plugin.search;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "searchsetting")
public class SearchSetting implements ActionSetting {
    private static final long serialVersionUID = 4551861063254056560L;

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String gesture;

    /**
     * ORMLite creates rows through this no-argument constructor and then fills the fields.
     */
    public SearchSetting() {

    }

    public SearchSetting(String id, String gesture) {
        this.id = id;
        this.gesture = gesture;
    }

    @Override
    public String getGesture() {
        return gesture;
    }

    @Override
    public String getId() {
        return id;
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

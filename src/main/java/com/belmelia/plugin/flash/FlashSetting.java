/*
 * ORMLite entity stored in table "flashsetting": only a string primary key and the gesture, with
 * no extra flash options.
 */
package com.belmelia.plugin.flash;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "flashsetting")
public class FlashSetting implements ActionSetting
{
    private static final long serialVersionUID = 8371490677729368301L;

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String gesture;

    /**
     * ORMLite needs a no-argument constructor to build rows when reading.
     */
    public FlashSetting()
    {

    }

    public FlashSetting(String id, String gesture)
    {
        this.id = id;
        this.gesture = gesture;
    }

    @Override
    public String getGesture()
    {
        return gesture;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public void setGesture(String gesture)
    {
        this.gesture = gesture;
    }

    @Override
    public void setId(String id)
    {
        this.id = id;
    }
}

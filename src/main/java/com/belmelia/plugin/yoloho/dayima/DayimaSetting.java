/*
 * ORMLite row in table "dayimasetting" holding a gesture, an id used as primary key, and a state.
 * DayimaAction reads state to pick the launcher (0) or the add-event screen (1). The no-argument
 * constructor lets ORMLite build instances when reading rows.
 */
package com.belmelia.plugin.yoloho.dayima;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "dayimasetting")
public class DayimaSetting implements ActionSetting {

    private static final long serialVersionUID = -3210922057377859702L;

    @DatabaseField
    private String gesture;
    
    /**
     * Primary key. DayimaSettingFragment builds it as gesture + ":" + actionId.
     */
    @DatabaseField(id = true)
    private String id;
    
    @DatabaseField
    private int state = 0; //0 为start dayima 1为start dayima 的 calendar
    
    public DayimaSetting() {
    }

    /**
     * state keeps its default of 0.
     */
    public DayimaSetting(String id, String gesture) {
        this.id = id;
        this.gesture = gesture;
    }

    public DayimaSetting(String id, String gesture, int state) {
        this.id = id;
        this.gesture = gesture;
        this.state = state;
    }

    @Override
    public String getGesture() {
        return this.gesture;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public int getState() {
        return state;
    }

    @Override
    public void setGesture(String gesture) {
        this.gesture = gesture;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

}

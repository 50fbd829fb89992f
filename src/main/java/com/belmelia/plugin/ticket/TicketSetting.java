/*
 * Persistent setting for the ticket action, stored by ORMLite in the ticketsetting table with the
 * id as primary key and a gesture string.
 */
package com.belmelia.plugin.ticket;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "ticketsetting")
public class TicketSetting implements ActionSetting {
    private static final long serialVersionUID = 1896920200054089195L;
    @DatabaseField
    private String gesture;
    @DatabaseField(id = true)
    private String id;

    /**
     * No-argument constructor that ORMLite needs to build objects from rows it reads.
     */
    public TicketSetting() {
    }

    public TicketSetting(String id, String gesture) {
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

/*
 * Maps one row of the "gestureactions" table, linking a gesture signature, used as primary key, to
 * an action id and a description. Signatures and action ids are stored as plain strings, with no
 * foreign-key mapping to the gestures or actions tables, so one gesture maps to at most one
 * action.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "gestureactions")
public class GestureActionEntity implements Serializable
{
    private static final long serialVersionUID = -8571151235474963257L;
    
    @DatabaseField(id = true)
    private String            gesture;
    @DatabaseField
    private String            actionId;
    @DatabaseField
    private String            actionDescription = "";
    
    public GestureActionEntity()
    {
    }
    
    public GestureActionEntity(String gestureSignature)
    {
        this(gestureSignature, null);
    }
    
    public GestureActionEntity(String gestureSignature, String actionId)
    {
        this(gestureSignature, actionId, null);
    }
    
    public GestureActionEntity(String gestureSignature, String actionId, String description)
    {
        this.gesture = gestureSignature;
        this.actionId = actionId;
        // The one- and two-argument constructors pass null here, replacing the "" default; only
        // the no-argument constructor keeps the empty string.
        this.actionDescription = description;
    }
    
    public String getActionDescription()
    {
        return actionDescription;
    }
    
    public String getActionId()
    {
        return actionId;
    }
    
    public String getGesture()
    {
        return gesture;
    }
    
    public void setActionDescription(String actionDescription)
    {
        this.actionDescription = actionDescription;
    }
    
    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }
    
    public void setGesture(String gestureSignature)
    {
        this.gesture = gestureSignature;
    }
}

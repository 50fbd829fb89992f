/*
 * Maps one row of the "gestures" table: a gesture signature as primary key plus an int ordinal,
 * which is 0 when only a signature is given.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "gestures")
public class GestureEntity implements Serializable
{
    private static final long serialVersionUID = -5424381916482824910L;
    
    @DatabaseField(id = true)
    private String            signature;
    @DatabaseField
    private int               ordinal;
    
    public GestureEntity()
    {
    }
    
    public GestureEntity(String signature)
    {
        this(signature, 0);
    }
    
    public GestureEntity(String signature, int ordinal)
    {
        this.signature = signature;
        this.ordinal = ordinal;
    }
    
    public int getOrdinal()
    {
        return ordinal;
    }
    
    public String getSignature()
    {
        return signature;
    }
    
    public void setOrdinal(int ordinal)
    {
        this.ordinal = ordinal;
    }
    
    public void setSignature(String signature)
    {
        this.signature = signature;
    }
}

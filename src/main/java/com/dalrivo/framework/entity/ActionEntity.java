/*
 * Maps one row of the ORMLite "actions" table: an action keyed by a string id, with a display
 * name, a built-in or third-party type, a root-required flag, a lifecycle state and an install
 * time. Each argument-taking constructor chains down to the five-argument one, filling in
 * TYPE_BUILTIN, no root and STATE_UNINSTALLED as defaults. ORMLite builds instances through the
 * no-argument constructor when reading rows.
 */
package com.dalrivo.framework.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "actions")
public class ActionEntity implements Serializable
{
    public static final int    TYPE_BUILTIN     = 0;
    public static final int    TYPE_3RDPARTY    = 1;
    
    /**
     * State values run from 0 to 5; setState accepts any int without checking it against them.
     */
    public static final int    STATE_UNINSTALLED = 0;
    public static final int    STATE_INSTALLING  = 1;
    public static final int    STATE_INSTALLED   = 2;
    public static final int    STATE_UNINSTALLING= 3;
    public static final int    STATE_DOWNLOADING = 4;
    public static final int    STATE_DOWNLOADED = 5;
    
    private static final long  serialVersionUID = -7792366601670146460L;
    
    /**
     * The id is the table's primary key, so each action needs a distinct id.
     */
    @DatabaseField(id = true)
    private String             id;
    @DatabaseField(canBeNull = false)
    private String             name;
    /**
     * This default holds for the no-argument constructor; the other constructors overwrite it.
     */
    @DatabaseField
    private int                type             = TYPE_BUILTIN;
    @DatabaseField
    private boolean            needRoot         = false;
    
    @DatabaseField
    private int state;
    
    @DatabaseField
    private long installTime;
    
    public ActionEntity()
    {
    }
    
    public ActionEntity(String id, String name, boolean needRoot)
    {
        this(id, name, TYPE_BUILTIN, needRoot);
    }
    
    public ActionEntity(String id, String name)
    {
        this(id, name, TYPE_BUILTIN);
    }
    
    public ActionEntity(String id, String name, int type)
    {
        this(id, name, type, false);
    }
    
    public ActionEntity(String id, String name, int type, boolean needRoot)
    {
        this(id, name, type, needRoot, STATE_UNINSTALLED);
    }
    
    public ActionEntity(String id, String name, int type, boolean needRoot, int state)
    {
        super();
        this.id = id;
        this.name = name;
        this.type = type;
        this.needRoot = needRoot;
        this.state = state;
        // Long.MAX_VALUE holds until setInstallTime is called; the no-argument constructor leaves
        // 0, which a row read from the table then replaces with the stored value.
        this.installTime = Long.MAX_VALUE;
    }
    
    public String getId()
    {
        return id;
    }
    
    public long getInstallTime()
    {
        return installTime;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getState()
    {
        return state;
    }
    
    public int getType()
    {
        return type;
    }
    
    public boolean isNeedRoot()
    {
        return needRoot;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setInstallTime(long installTime)
    {
        this.installTime = installTime;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setNeedRoot(boolean needRoot)
    {
        this.needRoot = needRoot;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }
}

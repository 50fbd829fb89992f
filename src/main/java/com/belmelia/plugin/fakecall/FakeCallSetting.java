/*
 * Holds one fake-call action's settings: the contact name and number shown on the call screens, a
 * gesture string and a string id. It is stored through ORMLite in table "fakecallsetting", keyed
 * by id, and is passed between components as the serializable "setting" intent extra. The
 * two-argument constructor fills name and number from string resources and uses "" when that
 * lookup throws.
 */
package com.belmelia.plugin.fakecall;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionSetting;

@DatabaseTable(tableName = "fakecallsetting")
public class FakeCallSetting implements ActionSetting
{

    /**
     * A fixed UID keeps serialized instances readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6239221196388935787L;

    /** Name of contact for fake calling. */
    @DatabaseField
    private String contactName;

    /** Phone number of contact for fake calling. */
    @DatabaseField
    private String phoneNumber;

    @DatabaseField
    private String gesture;

    /**
     * The primary key; ORMLite reads, updates and deletes a row by this value.
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * ORMLite builds instances through this no-argument constructor and then sets fields by
     * reflection.
     */
    public FakeCallSetting()
    {

    }

    public FakeCallSetting(String id, String gesture)
    {
        // Name and number come from the default string resources and become "" if SmartKey cannot
        // supply them.
        this(id, gesture, getDefaultContactName(), getDefaultContactPhone());
    }

    public FakeCallSetting(String id, String gesture, String contactName, String contactNumber)
    {
        this.id = id;
        this.gesture = gesture;
        this.contactName = contactName;
        this.phoneNumber = contactNumber;
    }

    static final String getDefaultContactName()
    {
        // Any exception, including one from getInstance, yields "" rather than propagating.
        try
        {
            SmartKey sk = SmartKey.getInstance();
            return sk.getString(R.string.action_fakecall_default_contact_name);
        } catch (Exception e)
        {
            return "";
        }
    }

    static final String getDefaultContactPhone()
    {
        // Same fallback as the name: any exception gives "".
        try
        {
            SmartKey sk = SmartKey.getInstance();
            return sk.getString(R.string.action_fakecall_default_contact_phone);
        } catch (Exception e)
        {
            return "";
        }
    }

    public String getContactName()
    {
        return contactName;
    }

    public String getGesture()
    {
        return gesture;
    }

    public String getId()
    {
        return id;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }

    public void setGesture(String gesture)
    {
        this.gesture = gesture;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

}

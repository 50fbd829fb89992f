/*
 * Settings screen for a gesture-triggered fake call, with two text fields: one whose text is
 * stored as the setting's contact name and one for the phone number. onCreateView fills both
 * fields from the stored FakeCallSetting, or from default strings, and attaches the length and
 * space limits. onActivityResult can replace the number with one read from a picked contact.
 * saveAction validates both fields, then writes a GestureActionEntity pairing the gesture with the
 * action id, and the setting itself. The fields are assigned only in onCreateView, so saveAction,
 * onActivityResult and onResume rely on it having run first.
 */
package com.belmelia.plugin.fakecall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.action.InvalidActionSettingException;
import com.dalrivo.framework.entity.GestureActionEntity;

@SuppressLint("ShowToast")
public class FakeCallFragment extends ActionFragment<FakeCallSetting>
{

    /**
     * Its text is saved through setContactName, not as message content, and the watcher below caps
     * it at 20 characters.
     */
    private EditText messageEdit;

    private EditText numberEdit;

    /**
     * Holds the number last put into numberEdit: the saved one, the default string, or the first
     * number of a picked contact.
     */
    private String phoneNumber;

    private String contactName;

    /**
     * Static, so every instance shares one toast; it is created once from the application context
     * so it does not hold a fragment's activity, and each error just replaces its text.
     */
    private static Toast toast;

    @Override
    public int getLayoutRes()
    {
        return R.layout.action_fakecall_setting_fragment;
    }

    /**
     * Combines a 16-character LengthFilter with a filter that drops every space from inserted
     * text, so a pasted "1 2 3" arrives as "123".
     */
    public void setNoSpaceFilter(EditText ed)
    {
        InputFilter filter = new InputFilter()
        {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // An empty source means characters are being deleted; returning null accepts that
                // change unchanged.
                if (source.length() < 1)
                {
                    return null;
                }

                char[] p = source.toString().toCharArray();

                char[] temp = new char[p.length];

                int ii = 0;

                for (int i = 0; i < p.length; i++)
                {
                    if ((p[i] != ' '))
                    {
                        temp[ii++] = p[i];
                    }
                }

                // temp keeps the original length, so each dropped space leaves a trailing '\0'
                // slot; trim() strips characters up to U+0020, which removes them, e.g. "1 2"
                // gives {'1','2','\0'} and then "12".
                return String.valueOf(temp).trim();
            }
        };
        // Filters run in array order, so the length cap is applied before spaces are stripped.
        ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16), filter });
    }

    @Override
    public int getTitleRes()
    {
        return R.string.action_fakecall_title;
    }

    @Override
    public void saveAction() throws InvalidActionSettingException
    {
        String content = messageEdit.getText().toString();

        String number = numberEdit.getText().toString();

        String gesture = getGestureSignature();

        String id = getActionEntity().getId();

        GestureActionEntity gae = new GestureActionEntity(gesture, id);

        // The combined message is chosen first when both fields are empty; otherwise the content
        // check runs before the number check.
        if (content.length() <= 0 && number.length() <= 0)
        {
            throw new InvalidActionSettingException(getString(R.string.action_fakecall_err_msg_phone));
        }

        if (content.length() <= 0)
        {
            throw new InvalidActionSettingException(getString(R.string.action_fakecall_err_msg_content));
        }
        if (number.length() <= 0)
        {
            throw new InvalidActionSettingException(getString(R.string.action_fakecall_err_phone_number));
        }

        // An existing setting is updated in place; otherwise a new one gets the key gesture + ":"
        // + id, e.g. gesture "G1" and id "7" give "G1:7". Nothing is saved until all three checks
        // pass.
        FakeCallSetting setting = getSetting();

        if (setting != null)
        {
            setting.setContactName(content);
            setting.setPhoneNumber(number);
        }
        else
        {
            setting = new FakeCallSetting(gesture + ":" + id, gesture, content, number);
        }
        getRepository(GestureActionEntity.class).save(gae);
        getSettingRepository().save(setting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode)
        {
            Cursor cur = null;
            Activity activity = getActivity();
            try
            {
                // The picked contact's URI ends in its contact id, which is used to look up that
                // contact's phone rows; only the first row is used, and with no rows the field
                // keeps its old text. requestCode is not checked, so any successful result takes
                // this path.
                String contactId = data.getData().getLastPathSegment();
                cur =
                      activity.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
                if (cur.moveToFirst())
                {
                    phoneNumber = cur.getString(0);
                    numberEdit.setText(phoneNumber);
                }

            }
            finally
            {
                // Runs even if the query or read throws, so the cursor is closed on every path
                // once opened.
                if (cur != null && !cur.isClosed())
                {
                    cur.close();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        messageEdit = (EditText) view.findViewById(R.id.fragment_action_fakecall_msg_et);

        numberEdit = (EditText) view.findViewById(R.id.fragment_action_fakecall_number_et);

        FakeCallSetting setting = getSetting();

        // A missing setting or an empty stored value falls back to the default resource string;
        // the contact name below follows the same rule.
        if (setting != null && !TextUtils.isEmpty(setting.getPhoneNumber()))
        {
            phoneNumber = setting.getPhoneNumber();
        }
        else
        {
            phoneNumber = getString(R.string.action_fakecall_default_contact_phone);
        }

        if (setting != null && !TextUtils.isEmpty(setting.getContactName()))
        {
            contactName = setting.getContactName();
        }
        else
        {
            contactName = getString(R.string.action_fakecall_default_contact_name);
        }

        numberEdit.setText(phoneNumber);
        messageEdit.setText(contactName);

        // Puts the cursor after the prefilled name so typing appends to it.
        if (contactName != null && !TextUtils.isEmpty(contactName))
        {
            messageEdit.setSelection(contactName.length());
        }

        // The filter is attached after setText, so only later edits to the prefilled number pass
        // through it.
        setNoSpaceFilter(numberEdit);

        if (toast == null)
        {
            toast = Toast.makeText(getActivity().getApplicationContext(), "", Toast.LENGTH_SHORT);
        }

        messageEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

                // With a collapsed cursor start equals end, so the delete below removes just the
                // character before the cursor, e.g. typing a 21st character at the end gives
                // delete(20, 21).
                int editStart = messageEdit.getSelectionStart();
                int editEnd = messageEdit.getSelectionEnd();

                // 判断文本长度是否超过限制
                boolean overMaxLen = s.toString().length() > 20;
                if (overMaxLen)
                {
                    toast.setText(R.string.action_fakecall_err_msg_maxlen);
                    toast.show();
                    s.delete(editStart - 1, editEnd);
                    messageEdit.setTextKeepState(s);
                }
            }
        });

        numberEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

                int editStart = numberEdit.getSelectionStart();
                int editEnd = numberEdit.getSelectionEnd();

                // 判断文本长度是否超过限制
                boolean overMaxLen = s.toString().trim().length() > 15;
                // The LengthFilter already caps the field at 16 characters, so in practice this
                // fires when a 16th non-blank character arrives and removes the character just
                // before the cursor.
                if (overMaxLen)
                {
                    toast.setText(R.string.action_fakecall_err_num_maxlen);
                    toast.show();
                    s.delete(editStart - 1, editEnd);
                    numberEdit.setTextKeepState(s);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The text read here is messageEdit's; the cursor is moved to its end each time the screen
        // resumes.
        String numberText = messageEdit.getText().toString();
        if (numberText.length() > 0)
        {
            messageEdit.setSelection(numberText.length());
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

}

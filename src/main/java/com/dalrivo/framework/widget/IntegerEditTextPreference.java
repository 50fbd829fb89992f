/*
 * Stores an EditTextPreference value as an int instead of a string. Reads turn the stored int into
 * text, or "0" when none is stored. Writes parse the text first and store nothing if it is not a
 * valid integer.
 */
package com.dalrivo.framework.widget;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntegerEditTextPreference extends EditTextPreference {

	public IntegerEditTextPreference(Context context) {
		super(context);
	}

	public IntegerEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntegerEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// defaultReturnValue is ignored, so a missing value reads as "0".
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			return persistInt(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			// A false return means nothing was stored, for example for "12a", "" or 2147483648.
			return false;
		}
	}

}

/*
 * Stores an EditTextPreference value as a long instead of a string. Reads turn the stored long
 * into text, or "0" when none is stored. Writes parse the text first and store nothing if it is
 * not a valid long.
 */
package com.dalrivo.framework.widget;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class LongEditTextPreference extends EditTextPreference {

	public LongEditTextPreference(Context context) {
		super(context);
	}

	public LongEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// defaultReturnValue is ignored, so a missing value reads as "0".
		return String.valueOf(getPersistedLong(0));
	}

	@Override
	protected boolean persistString(String value) {
		try {
			return persistLong(Long.valueOf(value));
		} catch (NumberFormatException e) {
			// A false return means nothing was stored, for example for "1.5", "" or
			// 9223372036854775808.
			return false;
		}
	}

}

/*
 * Adds a tap-to-clear icon to an EditText by putting a drawable in the right compound-drawable
 * slot while there is text and taking it out otherwise. The constructor registers the view as its
 * own focus and text listener. Focus changes, edits and visibility changes all pass through
 * setClearIconVisible. Releasing a touch over the right drawable's band empties the text, and
 * onTextChanged then hides the icon.
 */
package com.dalrivo.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import com.dalrivo.framework.R;

public class ClearableEditText extends EditText
		implements TextWatcher, OnFocusChangeListener {

	public ClearableEditText(Context context) {
		this(context, null);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Because the view is its own listener, a later call to setOnFocusChangeListener replaces
		// this one and the icon stops following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// Only text length is checked here, not focus, so showing an unfocused field with text
		// also shows the icon.
		setClearIconVisible(getText().length() > 0);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, focused or not; clearing through setText("") arrives here with
		// length 0 and removes the icon.
		setClearIconVisible(s.length() > 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right slot of the left, top, right, bottom array; with no icon there, no
		// clear tap is detected.
		Drawable d = getCompoundDrawables()[2];
		
		if (d != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Only x is tested, against the icon's intrinsic width to the left of the right
				// padding. Example: width 400, padding 16, icon 48 gives a hit for x strictly
				// between 336 and 384.
				boolean tappedX = (event.getX() > (getWidth() - getPaddingRight() - d.getIntrinsicWidth())) 
						&& (event.getX() < (getWidth() - getPaddingRight()));
				
				if (tappedX) {
					setText("");
				}
			}
		}

		// Normal EditText touch handling still runs after the text is cleared.
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();

		if (visible) {
			drawables[2] = getResources().getDrawable(R.drawable.clearable_edittext_close);
			drawables[2].setBounds(0, 0, drawables[2].getIntrinsicWidth(), drawables[2].getIntrinsicHeight());
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
		} else {
			// The other three slots are kept, so only the clear icon goes away.
			setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
		}
	}
}

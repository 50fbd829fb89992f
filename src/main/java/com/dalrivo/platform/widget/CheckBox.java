/*
 * A checkbox whose left text padding equals the width of the checkbox_selector drawable.
 */
package com.dalrivo.platform.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.dalrivo.platform.R;

public class CheckBox extends android.widget.CheckBox {
	
	public CheckBox(final Context context) {
		super(context);
	}
	
	public CheckBox(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckBox(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public int getCompoundPaddingLeft() {
		int width = super.getCompoundPaddingLeft();
		Drawable drawable = getResources().getDrawable(R.drawable.checkbox_selector);
		if (drawable != null) {
			// The inherited padding is replaced, not added to. For example, a drawable 32 pixels
			// wide gives a left padding of 32, so the text starts right after the box.
			width = drawable.getIntrinsicWidth();
		}
		return width;
	}
	
}

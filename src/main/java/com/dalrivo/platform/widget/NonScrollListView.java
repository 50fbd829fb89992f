/*
 * A ListView that grows to show every row instead of scrolling.
 */
package com.dalrivo.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.ListView;

public class NonScrollListView extends ListView {
	
	public NonScrollListView(final Context context) {
		super(context);
	}
	
	public NonScrollListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NonScrollListView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list report its full content height. The shift by two
		// keeps that size clear of the two mode bits that MeasureSpec uses.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}
}

/*
 * A popup base that sizes itself to its content, takes focus and dismisses when touched outside.
 * setContentView makes the content focusable, routes the content's key events to onKey, and
 * measures the content at once so getContentWidth and getContentHeight can report sizes.
 * Subclasses override onKey; here it passes every key on.
 */
package com.dalrivo.platform.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow implements OnKeyListener {
	public BasePopupWindow(final Context context) {
		super(context);
		
		update();
		
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		
		// dismiss when touched outside the popup
		setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}
	
	public int getContentWidth() {
		return getContentView().getMeasuredWidth();
	}
	
	public int getContentHeight() {
		return getContentView().getMeasuredHeight();
	}
	
	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		return false;
	}
	
	@Override
	public void setContentView(final View contentView) {
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// Keys reach onKey only through this listener, so a subclass override such as the menu
		// popup's takes effect only after setContentView.
		contentView.setOnKeyListener(this);
		contentView
				.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		super.setContentView(contentView);
		
		// This must run after super.setContentView. Without this measure call, the content size
		// getters return zero until the content is laid out.
		contentView.measure(getWidth(), getHeight());
	}
}

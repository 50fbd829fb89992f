package com.belmelia.plugin.fakecall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The incoming call's slider: a handle at each end of a bar. Grabbing a handle shows its bar and
 * its target at the other end; dragging it two thirds of the way there triggers it. Handle 1 is
 * the left one, 2 the right one, 0 none.
 */
public class FakeCallSlidingTab extends FrameLayout {

	public interface OnTriggerListener {
		void onTrigger(View v, int whichHandle);

		void onGrabbedStateChange(View v, int grabbedState);
	}

	private final ImageView leftTab;
	private final ImageView rightTab;
	private final ImageView leftTarget;
	private final ImageView rightTarget;
	private int leftBar;
	private int rightBar;
	private OnTriggerListener listener;
	private int grabbed = 0;
	private float downX;

	public FakeCallSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftTarget = addImage(Gravity.RIGHT, INVISIBLE);
		rightTarget = addImage(Gravity.LEFT, INVISIBLE);
		leftTab = addImage(Gravity.LEFT, VISIBLE);
		rightTab = addImage(Gravity.RIGHT, VISIBLE);
	}

	private ImageView addImage(int side, int visibility) {
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setVisibility(visibility);
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, side | Gravity.CENTER_VERTICAL));
		return image;
	}

	public void setLeftTabResources(int iconId, int targetId, int barId, int tabId) {
		leftTab.setImageResource(iconId);
		leftTab.setBackgroundResource(tabId);
		leftTarget.setImageResource(targetId);
		leftBar = barId;
	}

	public void setRightTabResources(int iconId, int targetId, int barId, int tabId) {
		rightTab.setImageResource(iconId);
		rightTab.setBackgroundResource(tabId);
		rightTarget.setImageResource(targetId);
		rightBar = barId;
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int handle = x <= leftTab.getRight() ? 1 : x >= rightTab.getLeft() ? 2 : 0;
			if (handle == 0) {
				return false;
			}
			downX = x;
			grab(handle);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (grabbed == 0) {
				return false;
			}
			ImageView tab = grabbed == 1 ? leftTab : rightTab;
			float moved = grabbed == 1 ? Math.max(0, x - downX) : Math.min(0, x - downX);
			tab.setTranslationX(moved);
			if (Math.abs(moved) >= (getWidth() - tab.getWidth()) * 2 / 3f) {
				int triggered = grabbed;
				grab(0);
				listener.onTrigger(this, triggered);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			grab(0);
			return true;
		}
		return false;
	}

	/** Grabs the handle, or lets go of the grabbed one with 0, and tells the listener. */
	private void grab(int handle) {
		if (handle == grabbed) {
			return;
		}
		grabbed = handle;
		leftTab.setTranslationX(0);
		rightTab.setTranslationX(0);
		setBackgroundResource(handle == 1 ? leftBar : handle == 2 ? rightBar : 0);
		leftTarget.setVisibility(handle == 1 ? VISIBLE : INVISIBLE);
		rightTarget.setVisibility(handle == 2 ? VISIBLE : INVISIBLE);
		leftTab.setVisibility(handle == 2 ? INVISIBLE : VISIBLE);
		rightTab.setVisibility(handle == 1 ? INVISIBLE : VISIBLE);
		listener.onGrabbedStateChange(this, handle);
	}
}

/*
 * Base activity that puts every screen in a skeleton layout with a custom action bar and a body
 * frame. onCreate inflates the skeleton and keeps the bar's views. It then sets the title and home
 * icon from the activity's manifest entry, using the application's values as a fallback, and adds
 * any extra buttons a subclass supplies. The setContentView overrides put subclass content into
 * the body frame instead of replacing the skeleton. Subclasses must call super.onCreate before
 * setting content or listeners, because every setter uses the fields that onCreate fills.
 */
package com.dalrivo.platform;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractActivity extends FragmentActivity {

	/**
	 * Every view field is null until onCreate runs, and each setter below uses these fields.
	 */
	private ViewGroup actionBarView;
	private ImageView upButton;
	private ImageView homeIcon;
	private ViewGroup homeAndUpContainer;
	private TextView titleView;
	private ViewGroup actionButtonsContainer;
	private ViewGroup overflowContainer;
	private ImageView overflowButton;
	private FrameLayout bodyContainer;

	protected interface ActionBarOverflowListener {
		public void onActionBarOverFlowButtonClick(View v);
	}

	public interface ActionBarHomeAndUpListener {
		public void onActionBarHomeAndUpClick(View v);
	}

	public void setHomeIconResource(int resId) {
		homeIcon.setImageResource(resId);
	}

	public void setHomeIcon(Drawable icon) {
		int height = getResources().getDimensionPixelSize(
			R.dimen.action_bar_home_size);
		// The existing layout params are changed in place and set again so the new size takes
		// effect.
		LayoutParams lp = homeIcon.getLayoutParams();
		int iconWidth = icon.getIntrinsicWidth();
		int iconHeight = icon.getIntrinsicHeight();
		// Width keeps the icon's aspect ratio at the fixed height. Example: a 96x48 icon at
		// height 32 gives 96 / (48 / 32) = 64. Any drawable type is accepted.
		lp.width = (int) (iconWidth / ((iconHeight * 1f) / (height * 1f)));
		lp.height = height;
		homeIcon.setLayoutParams(lp);
		homeIcon.setImageDrawable(icon);
	}

	/**
	 * With null, the up arrow is hidden and the whole home/up area stops responding, losing its
	 * pressed background too. Otherwise the arrow shows and clicks go to the listener.
	 */
	public void setHomeAndUpListener(final ActionBarHomeAndUpListener listener) {
		if (null == listener) {
			upButton.setVisibility(View.GONE);
			homeAndUpContainer.setClickable(false);
			homeAndUpContainer.setBackgroundResource(0);
			homeAndUpContainer.setOnClickListener(null);
		} else {
			final int bg = R.drawable.action_bar_home_and_up_selector;
			upButton.setVisibility(View.VISIBLE);
			homeAndUpContainer.setClickable(true);
			homeAndUpContainer.setBackgroundResource(bg);
			homeAndUpContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onActionBarHomeAndUpClick(v);
				}
			});
		}
	}

	/**
	 * Unlike home/up, a null listener here hides the whole overflow container, not just the
	 * button.
	 */
	public void setOverflowListener(
			final ActionBarOverflowListener listener) {
		if (null == listener) {
			overflowContainer.setVisibility(View.GONE);
			overflowButton.setClickable(false);
			overflowButton.setBackgroundResource(0);
			overflowButton.setOnClickListener(null);
		} else {
			final int bg = R.drawable.action_bar_overflow_button_selector;
			overflowContainer.setVisibility(View.VISIBLE);
			overflowButton.setClickable(true);
			overflowButton.setBackgroundResource(bg);
			overflowButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onActionBarOverFlowButtonClick(v);
				}
			});
		}
	}

	public void setActionBarVisible(boolean visible) {
		if (visible) {
			actionBarView.setVisibility(View.VISIBLE);
		} else {
			actionBarView.setVisibility(View.GONE);
		}
	}

	/**
	 * Override this method and return an array of extra action buttons to
	 * add to the action bar.
	 */
	public View[] getExtraActionButtons() {
		return new View[0];
	}

	public View getOverflowButton() {
		return overflowButton;
	}

	@Override
	protected void onCreate(Bundle savedInstancestate) {
		super.onCreate(savedInstancestate);
		// Calls super directly because this class's override would inflate into bodyContainer,
		// which is still null at this point.
		super.setContentView(R.layout.activity_skeleton);
		actionBarView = (ViewGroup) findViewById(R.id.activity_action_bar);
		upButton = (ImageView) findViewById(R.id.activity_action_bar_up);
		homeIcon = (ImageView) findViewById(R.id.activity_action_bar_home);
		homeAndUpContainer = (ViewGroup) findViewById(R.id.activity_action_bar_home_and_up);
		titleView = (TextView) findViewById(R.id.activity_action_bar_title);
		actionButtonsContainer = (ViewGroup) findViewById(R.id.activity_action_bar_action_buttons);
		overflowContainer = (ViewGroup) findViewById(R.id.activity_action_bar_overflow);
		overflowButton = (ImageView) findViewById(R.id.activity_action_bar_overflow_button);
		bodyContainer = (FrameLayout) findViewById(R.id.activity_body);
		PackageManager pm = getPackageManager();
		String pkgName = getPackageName();

		try {
			// A labelRes or icon of 0 means the activity entry declares none, so the application's
			// value is used.
			ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
			ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);

			// If both labels are 0, setTitle(0) fails to resolve, and the override below catches
			// the error and leaves the title as it was.
			if (info.labelRes != 0)
				setTitle(info.labelRes);
			else
				setTitle(appInfo.labelRes);

			int iconRes = info.icon != 0 ? info.icon : appInfo.icon;
			Resources r = getResources();
			Drawable icon = r.getDrawable(iconRes);
			setHomeIcon(icon);
		} catch (NameNotFoundException e) {
		}

		// Counts the children the layout already has in the container, before any extras are
		// added.
		int actionButtonsOriginalChildCount = actionButtonsContainer.getChildCount();
		// Called from inside super.onCreate, so an override runs before the rest of the subclass's
		// onCreate body.
		View[] actionButtons = getExtraActionButtons();

		if (actionButtons != null) {
			for (int i = 0; i < actionButtons.length; i++) {
				// Each extra fills the bar's height and gets weight 1 in the container.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				lp.weight = 1;

				int index = actionButtonsContainer.getChildCount();

				// The insert index equals the number of extras added so far, so extras keep array
				// order ahead of the layout's own children. Example: with 2 original children, the
				// third extra sees childCount 4 and goes in at 4 - 2 = 2.
				actionButtonsContainer.addView(actionButtons[i],
					index - actionButtonsOriginalChildCount, lp);
			}
		}
	}

	@Override
	public void setContentView(int layoutResId) {
		// Adds to the body without clearing it, unlike the View overloads, so repeated calls stack
		// layouts on top of each other.
		getLayoutInflater().inflate(layoutResId, bodyContainer);
	}

	@Override
	public void setContentView(View view) {
		// Replaces any existing body content and leaves the action bar alone.
		bodyContainer.removeAllViews();
		bodyContainer.addView(view);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		bodyContainer.removeAllViews();
		bodyContainer.addView(view, params);
	}

	@Override
	public void setTitle(int resId) {
		// An id that does not resolve leaves the current title text as it is instead of throwing.
		try {
			titleView.setText(resId);
		} catch (Resources.NotFoundException ignored) {
		}
	}

	/**
	 * Only the action bar's text changes; Activity's own title is never updated because super is
	 * not called.
	 */
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setTitleColor(int titleColor) {
		titleView.setTextColor(titleColor);
	}
}

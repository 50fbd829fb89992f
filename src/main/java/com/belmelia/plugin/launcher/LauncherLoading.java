/*
 * Shows a loading indicator: the attribute-set constructor inflates a layout into this view and
 * spins its image with a rotate animation at constant speed, and setVisibility stops the spin.
 * Only that constructor inflates; with the one-argument constructor icon and the animation stay
 * null.
 */
package com.belmelia.plugin.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 *
 * 自定义控件，用于改变加载框中图片的显示
 */
public class LauncherLoading extends LinearLayout {
	private ImageView icon;
	private Animation rotateAnimation;

	public LauncherLoading(final Context context) {
		super(context);
	}

	public LauncherLoading(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflator.inflate(R.layout.action_launcher_loading, this);
		this.icon = (ImageView) layout.findViewById(R.id.action_launcher_loading);

		this.rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.action_launcher_rotate);
		final LinearInterpolator lin = new LinearInterpolator();
		this.rotateAnimation.setInterpolator(lin);

		if (this.rotateAnimation != null) {
			this.icon.startAnimation(this.rotateAnimation);
		}
	}

	@Override
	public void setVisibility(final int pVisible) {
		// Any visibility change, including to VISIBLE, clears the spin once it has started;
		// nothing here restarts it. The null checks cover the one-argument constructor.
		if ((this.rotateAnimation != null) && (this.icon != null) && this.rotateAnimation.hasStarted()) {
			this.icon.clearAnimation();
		}

		super.setVisibility(pVisible);
	}
}

/*
 * Adds a two-choice screen on the platform HeadsetResolveActivity. Tapping the earphone option
 * calls the base closeAndDisable, and tapping the smartkey option calls finishOrShowAlert. A touch
 * listener enables the earphone icon, showing its pressed look, while the earphone option is held
 * down.
 */
package com.qihoo360.smartkey.gui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.qihoo360.smartkey.R;

public class HeadsetResolveActivity 
	extends com.dalrivo.platform.HeadsetResolveActivity implements OnClickListener {

	private View earphoneView;
	private View smartkeyView;

	private ImageView earphoneIcon;

	@Override
	public void onClick(View v) {
		// Clicks from any other view id fall through and do nothing.
		switch (v.getId()) {
		case R.id.activity_headset_resolve_earphone:
			super.closeAndDisable();
			break;
		case R.id.activity_headset_resolve_smartkey:
			super.finishOrShowAlert();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_headset_resolve);
		earphoneView = findViewById(R.id.activity_headset_resolve_earphone);
		earphoneView.setOnClickListener(this);
		// The listener reads earphoneIcon when a touch happens, by which time the field is
		// assigned a few lines below.
		earphoneView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					earphoneIcon.setEnabled(true);
					break;
				case MotionEvent.ACTION_UP:
					earphoneIcon.setEnabled(false);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap.
				return false;
			}
		});
		earphoneIcon = (ImageView)findViewById(R.id.activity_headset_resolve_earphone_icon);
		// Starts disabled so the icon shows its idle look until pressed.
		earphoneIcon.setEnabled(false);
		
		smartkeyView = findViewById(R.id.activity_headset_resolve_smartkey);
		smartkeyView.setOnClickListener(this);
	}
}

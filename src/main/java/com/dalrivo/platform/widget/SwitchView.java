package com.dalrivo.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalrivo.platform.R;

/**
 * An on/off switch. A click flips it and tells the listener the new state.
 */
public class SwitchView extends ImageView implements View.OnClickListener {

	public interface OnClickSwitchListener {
		public void onCheckedChanged(boolean isChecked);
	}

	private boolean checked;
	private OnClickSwitchListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		setImageResource(checked ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
	}

	public void setOnClickSwitchListener(OnClickSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		setChecked(!checked);
		if (listener != null) {
			listener.onCheckedChanged(checked);
		}
	}
}

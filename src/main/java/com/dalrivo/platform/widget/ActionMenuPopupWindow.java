/*
 * An action menu popup with its own background that closes when the menu or back key is released.
 */
package com.dalrivo.platform.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;

import com.dalrivo.platform.R;

public class ActionMenuPopupWindow extends BasePopupWindow implements OnKeyListener {
	public ActionMenuPopupWindow(final Context context) {
		super(context);
		setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.action_menu_background));
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Other keys return false so they pass on. Menu and back are consumed for every action,
		// but only ACTION_UP dismisses the popup.
		if (KeyEvent.KEYCODE_MENU != keyCode && KeyEvent.KEYCODE_BACK != keyCode) {
			return false;
		}
		
		switch (event.getAction()) {
			case KeyEvent.ACTION_UP:
				dismiss();
				break;
		}
		return true;
	}
	
}

/*
 * Menu entry that runs a manual update check through the Umeng update agent and reports the
 * outcome itself instead of relying on the agent's popup.
 */
package com.dalrivo.platform.menu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dalrivo.platform.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateMenuItem extends MenuItem2 implements UmengUpdateListener {

	public UpdateMenuItem(Context context) {
		super(context, R.drawable.ic_menu_item_update, R.string.menu_item_label_update);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Auto popup is turned off and this item becomes the listener, so onUpdateReturned decides
		// whether to show the update dialog or a toast.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(this);
		UmengUpdateAgent.forceUpdate(getContext());
	}

	@Override
	public void onUpdateReturned(int code, UpdateResponse response) {

		Context activity = getContext();
		switch (code) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(activity, response);
			break;

		case 1: // has no update
			Toast.makeText(activity, R.string.toast_no_update, Toast.LENGTH_SHORT)
					.show();
			break;

		case 2: // none wifi
			Toast.makeText(activity, R.string.toast_no_wifi, Toast.LENGTH_SHORT).show();
			break;

		case 3: // time out
			Toast.makeText(activity, R.string.toast_update_timeout, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		// The listener is cleared after every result code, including codes not handled above, so
		// later update checks do not report through this item.
		UmengUpdateAgent.setUpdateListener(null);
	}

}

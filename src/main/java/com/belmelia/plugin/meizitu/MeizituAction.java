/*
 * Defines the plugin action that opens MeizituContentActivity. DESCRIPTOR gives the framework the
 * icon, label, description and settings fragment to show for the action. The constructor registers
 * this package and a flag value on the session. run() first checks the network. When connected, it
 * broadcasts a close request to any open content screen and then starts a fresh one. When offline,
 * it shows a long toast.
 */
package com.belmelia.plugin.meizitu;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.util.NetworkUtil;

public class MeizituAction extends AbstractAction<MeizituSetting> {

	public static final Action.ActionDescriptor<MeizituAction, MeizituSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<MeizituAction, MeizituSetting>() {

		@Override
		public int getInactiveIconRes() {
			return R.drawable.ic_action_kanmeizi_active;
		}

		@Override
		public int getActiveIconRes() {
			return R.drawable.ic_action_kanmeizi_active;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_meizitu_label;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_meizitu_description;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return MeizituSettingFragment.class;
		}
	};

	public MeizituAction(Session sessionItem, MeizituSetting actionSetting) {
		super(sessionItem, actionSetting);
		sessionItem.addPackages(new String[] { "com.belmelia.plugin.meizitu" });
		// The flag value is passed through to the session as given.
		sessionItem.addFlags(7);
	}

	public void run() {
		if (NetworkUtil.isNetworkConnected()) {
			// 获取Context
			final Context context = getContext();

			// 关闭已打开的 MeizituContentActivity
			context.sendBroadcast(new Intent().setAction(MeizituContentActivity.ACTION_CLOSE_ME));

			// 启动 MeizituContentActivity
			final Intent intent = new Intent(context, MeizituContentActivity.class);
			// setFlags replaces any existing flags, so the recents exclusion is added afterwards
			// with addFlags. CLEAR_TASK only takes effect together with NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			context.startActivity(intent);
		} else {
			Toast.makeText(getContext(), R.string.action_meizitu_toast_check_network, Toast.LENGTH_LONG).show();
		}
	}

}

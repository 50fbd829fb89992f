package com.belmelia.plugin.acceleration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.qihoo360.mobilesafe.opti.processclear.ProcessClear;

/**
 * 加速: ends the background processes that may be ended, and tells how many it ended and how much
 * memory they held. Clearing blocks, so the action runs on the dispatcher's thread.
 */
public class AccelerationAction extends AbstractAction<AccelerationSetting> {

	public static final Action.ActionDescriptor<AccelerationAction, AccelerationSetting> DESCRIPTOR = new DefaultActionDescriptor<AccelerationAction, AccelerationSetting>() {

		@Override
		public int getActiveIconRes() {
			return R.drawable.action_acceleration_icon;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_acceleration_description;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_acceleration_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_acceleration_label;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return AccelerationSettingFragment.class;
		}

		@Override
		public int getThreadMode() {
			return 1;
		}
	};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AccelerationAction(Session session, AccelerationSetting setting) {
		super(session, setting);
	}

	@Override
	public void run() {
		Context context = getContext();
		show(context.getString(R.string.action_acceleration_msg_starting));
		// [0] the processes ended, [1] the memory they held in kB
		long[] result = new ProcessClear(context).clearProcess();
		show(context.getString(R.string.action_acceleration_msg, result[0], result[1] / 1024));
		show(context.getString(R.string.action_acceleration_msg_finish));
	}

	/** Shows the message in the plugin's own toast, on the main thread. */
	private void show(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				View view = LayoutInflater.from(context).inflate(R.layout.action_acceleration_notification_layout, null);
				((TextView) view.findViewById(R.id.action_acceleration_notification_tv)).setText(message);
				Toast toast = new Toast(context);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}

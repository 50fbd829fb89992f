/*
 * Defines the gesture action that opens the toolbox panel. A descriptor supplies its icons, label,
 * description and settings fragment. run() first broadcasts a close request tagged with the
 * gesture signature, then launches the panel screen with that signature and the setting id. The
 * panel screen's receiver finishes any open panel whose signature matches, so an already open
 * panel for the same gesture is asked to close before the new one starts.
 */
package com.belmelia.plugin.toolbox;

import android.content.Intent;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;

public class ToolboxAction extends AbstractAction<ToolboxSetting> {

	/**
	 * The active and inactive states share one icon.
	 */
	public static final Action.ActionDescriptor<ToolboxAction, ToolboxSetting> DESCRIPTOR =
			new DefaultActionDescriptor<ToolboxAction, ToolboxSetting>() {
		@Override
		public int getActiveIconRes() {
			return R.drawable.action_toolbox_icon;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_toolbox_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_toolbox_label;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_toolbox_description;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return ToolboxSettingFragment.class;
		}

	};
	
	public ToolboxAction(Session host, ToolboxSetting setting) {
		super(host, setting);
		host.addFlags(1);
	}

	@Override
	public void run() {
		Intent toolboxIntent = new Intent(ToolboxShowFragment.TOOLBOX_RECEIVER);
		toolboxIntent.putExtra(ToolboxShowFragment.EXTRA_GESTURE_SIGNATURE,
				getHost().getGesture().getSignature());
		getContext().sendBroadcast(toolboxIntent);
		
		Intent activityIntent = new Intent(getContext(), ToolboxShowFragment.class);
		// NEW_TASK lets the start work from a context that may not be an activity, and CLEAR_TASK
		// together with it clears any earlier panel from that task.
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		activityIntent.putExtra(ToolboxShowFragment.EXTRA_GESTURE_SIGNATURE,
				getHost().getGesture().getSignature());
		// The panel's ToolBox is keyed on this id, which the settings fragment saves as signature,
		// colon, action id.
		activityIntent.putExtra(ToolboxShowFragment.EXTRA_ACTION_SETTING_ID, getSetting().getId());
		activityIntent.putExtra("window_flags", 0x280000);
		getContext().startActivity(activityIntent);
	}
}

/*
 * Defines a hidden action whose run does nothing. Its static descriptor supplies the action's
 * label, description and icon resources, and names NotificationSettingPage as the page for editing
 * its NotificationSetting.
 */
package com.belmelia.plugin.notification;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.AbstractAction.DefaultActionDescriptor;
import com.dalrivo.framework.action.Action.ActionDescriptor;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;
import com.dalrivo.framework.annotation.HiddenAction;

@HiddenAction
public class NotificationAction extends AbstractAction<NotificationSetting> {

	public NotificationAction(Session session, NotificationSetting setting) {
		super(session, setting);
	}

	/**
	 * Running the action has no effect; the notification's slots start their own stored actions
	 * instead.
	 */
	@Override
	public void run() {
	}

	/**
	 * The framework reads this descriptor for the action's display resources and settings page.
	 */
	public static final ActionDescriptor<NotificationAction, NotificationSetting> DESCRIPTOR = new DefaultActionDescriptor<NotificationAction, NotificationSetting>() {
		@Override
		public int getActiveIconRes() {
			return R.drawable.action_notification_icon;
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_notification_description;
		}

		// Returns the same drawable as the active icon, so both states look alike.
		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_notification_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_notification_label;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return NotificationSettingPage.class;
		}

	};

}

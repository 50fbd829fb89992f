/*
 * Turns a gesture into a phone action. DESCRIPTOR supplies the icon, label, description and
 * settings screen. run reads the number stored in PhoneSetting and either opens the dialer or
 * places a call directly.
 */
package com.belmelia.plugin.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;

public class PhoneAction extends AbstractAction<PhoneSetting> {

	public static final Action.ActionDescriptor<PhoneAction, PhoneSetting> DESCRIPTOR = new DefaultActionDescriptor<PhoneAction, PhoneSetting>() {

		@Override
		public int getActiveIconRes() {
			return R.drawable.action_phone_icon;
		}

		@Override
		public String getDisplayName(PhoneSetting setting) {
			// The stored number itself becomes the display name, and it can be null when no number
			// was saved; only a null setting falls back to the default name.
			if (setting != null) {
				return setting.getPhoneNumber();
			}
			return super.getDisplayName(setting);
		}

		@Override
		public int getDescriptionRes() {
			return R.string.action_phone_description;
		}

		@Override
		public int getInactiveIconRes() {
			return R.drawable.action_phone_icon;
		}

		@Override
		public int getLabelRes() {
			return R.string.action_phone_label;
		}

		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return PhoneSettingFragment.class;
		}

	};

	public PhoneAction(Session session, PhoneSetting setting) {
		super(session, setting);
		session.addPackages(new String[] { "com.android.phone" });
		session.addFlags(2);
	}

	@Override
	public void run() {
		Context context = getContext();
		String phoneNumber = getSetting().getPhoneNumber();
		Intent intent = new Intent();

		// An empty or null number opens the dialer with no number. Otherwise a number such as
		// 5551234 becomes the URI tel:5551234 and is called at once. NEW_TASK is set in both
		// branches because the context need not be an Activity.
		if (TextUtils.isEmpty(phoneNumber)) {
			intent.setAction(Intent.ACTION_DIAL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			Uri uri = Uri.parse("tel:" + phoneNumber);
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

}

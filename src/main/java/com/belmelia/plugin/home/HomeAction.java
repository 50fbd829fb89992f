/*
 * Action that, when run, sends the user to the home screen by starting whichever activity handles
 * the home intent. DESCRIPTOR gives the framework the icon, label, description and settings screen
 * for it. The constructor registers flags on the session before run is ever called.
 */
package com.belmelia.plugin.home;

import android.content.Intent;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;

public class HomeAction extends AbstractAction<HomeSetting> {

	public static final Action.ActionDescriptor<HomeAction,HomeSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<HomeAction, HomeSetting>() {
		// The same drawable serves as both the active and the inactive icon.
		@Override public int getActiveIconRes() {
			return R.drawable.action_home_icon;
		}

		@Override public int getInactiveIconRes() {
			return R.drawable.action_home_icon;
		}

		@Override public int getLabelRes() {
			return R.string.action_home_label;
		}

		@Override public int getDescriptionRes() {
			return R.string.action_home_description;
		}

		@Override public Class<? extends ActionFragment<?>> getFragmentClass() {
			return HomeSettingFragment.class;
		}
	};

	public HomeAction(Session session,HomeSetting setting) {
		super(session,setting);

		// Both flags are registered once, when the action is constructed, not on each run.
		session.addFlags(2);
		session.addFlags(4);
	}

	@Override public void run() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		getContext().startActivity(home);
	}

}

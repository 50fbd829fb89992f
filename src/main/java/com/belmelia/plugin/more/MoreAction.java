/*
 * Declares an action type and a static descriptor for it. The descriptor gives the label,
 * description and icon resource ids from this package's R class, and names MoreSettingFragment as
 * the screen that edits its settings. Each instance is built from a session and its stored
 * MoreSetting, and both are passed straight to the AbstractAction base.
 */
package com.belmelia.plugin.more;

import com.dalrivo.framework.action.AbstractAction;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionFragment;
import com.dalrivo.framework.input.Session;

public class MoreAction extends AbstractAction<MoreSetting> {

    /**
     * Static, so the resource ids and fragment class can be read without creating an action.
     */
    public static final Action.ActionDescriptor<MoreAction, MoreSetting> DESCRIPTOR = new AbstractAction.DefaultActionDescriptor<MoreAction, MoreSetting>() {
        @Override
        public int getActiveIconRes() {
            return R.drawable.ic_action_more_active;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.action_more_description;
        }

        @Override
        public int getInactiveIconRes() {
            return R.drawable.ic_action_more_active;
        }

        @Override
        public int getLabelRes() {
            return R.string.action_more_label;
        }

        @Override
        public Class<? extends ActionFragment<?>> getFragmentClass() {
            return MoreSettingFragment.class;
        }
    };

    public MoreAction(Session session, MoreSetting setting) {
        super(session, setting);
    }

    @Override
    public void run() {
    }
}

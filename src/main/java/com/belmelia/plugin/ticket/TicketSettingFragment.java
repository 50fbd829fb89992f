/*
 * Settings screen for the ticket action, giving only its layout and title resources to the
 * framework fragment.
 */
package com.belmelia.plugin.ticket;

import com.dalrivo.framework.action.ActionFragment;

public class TicketSettingFragment extends ActionFragment<TicketSetting> {
    @Override
    public int getLayoutRes() {
        return R.layout.action_ticket_setting_fragment;
    }

    @Override
    public int getTitleRes() {
        return R.string.action_ticket_title;
    }
}

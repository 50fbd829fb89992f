package com.belmelia.plugin.ticket;

public final class R {

    public static final class drawable {
        public static final int action_ticket_icon = 2130837763;
    }

    public static final class layout {
        public static final int action_ticket_setting_fragment = 2130903114;
    }

    public static final class string {
        public static final int action_ticket_description = 2131099651;
        public static final int action_ticket_label = 2131099649;
        public static final int action_ticket_not_found = 2131099652;
        public static final int action_ticket_title = 2131099650;
        public static final int app_name = 2131099648;
    }
}

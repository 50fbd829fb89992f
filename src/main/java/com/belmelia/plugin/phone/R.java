package com.belmelia.plugin.phone;

public final class R {
    public static final class dimen {
        public static final int text_size_12=0x7f07002a;
        public static final int text_size_13=0x7f07002b;
        public static final int text_size_14=0x7f07002c;
        public static final int text_size_15=0x7f07002d;
        public static final int text_size_16=0x7f07002e;
        public static final int text_size_18=0x7f07002f;
        public static final int text_size_24=0x7f070030;
    }
    public static final class drawable {
        public static final int action_phone_contact_inactive=0x7f020072;
        public static final int action_phone_contanct_active=0x7f020073;
        public static final int action_phone_icon=0x7f020074;
        public static final int action_phone_number_selector=0x7f020075;
        public static final int action_phone_title_bar_icon=0x7f020076;
    }
    public static final class id {
        public static final int fragment_action_phone_number_et=0x7f0c0083;
        public static final int fragment_action_select_phone_number=0x7f0c0084;
    }
    public static final class layout {
        public static final int action_phone_setting_fragment=0x7f030029;
    }
    public static final class string {
        public static final int action_phone_description=0x7f06008f;
        public static final int action_phone_err_phone_number=0x7f060091;
        public static final int action_phone_label=0x7f06008d;
        public static final int action_phone_number=0x7f060090;
        public static final int action_phone_title=0x7f06008e;
        public static final int empty=0x7f060005;
    }
}

package com.belmelia.plugin.mymoney;

public final class R {
    public static final class drawable {
        public static final int action_mymoney_icon=0x7f02006f;
    }
    public static final class layout {
        public static final int action_mymoney_setting_fragment=0x7f030026;
    }
    public static final class string {
        public static final int action_mymoney_description=0x7f060077;
        public static final int action_mymoney_label=0x7f060075;
        public static final int action_mymoney_not_found=0x7f060078;
        public static final int action_mymoney_title=0x7f060076;
        public static final int app_name=0x7f060000;
    }
}

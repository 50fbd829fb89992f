package com.belmelia.plugin.home;

public final class R {
    public static final class drawable {
        public static final int action_home_icon=0x7f02004f;
    }
    public static final class layout {
        public static final int action_home_setting_fragment=0x7f030010;
    }
    public static final class string {
        public static final int action_home_description=0x7f06010f;
        public static final int action_home_label=0x7f06010d;
        public static final int action_home_title=0x7f06010e;
    }
}

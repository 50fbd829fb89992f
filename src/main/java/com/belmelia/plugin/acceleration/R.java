package com.belmelia.plugin.acceleration;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int action_acceleration_icon=0x7f020000;
    }
    public static final class id {
        public static final int action_acceleration_notification_tv=0x7f0c0010;
    }
    public static final class layout {
        public static final int action_acceleration_notification_layout=0x7f030000;
        public static final int action_acceleration_setting_fragment=0x7f030001;
    }
    public static final class string {
        public static final int action_acceleration_description=0x7f060183;
        public static final int action_acceleration_label=0x7f060181;
        public static final int action_acceleration_msg=0x7f060184;
        public static final int action_acceleration_msg_finish=0x7f060186;
        public static final int action_acceleration_msg_starting=0x7f060185;
        public static final int action_acceleration_title=0x7f060182;
    }
}

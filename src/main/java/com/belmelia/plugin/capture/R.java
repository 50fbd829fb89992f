package com.belmelia.plugin.capture;

public final class R {
    public static final class drawable {
        public static final int action_capture_back_facing_camera_off=0x7f02000a;
        public static final int action_capture_back_facing_camera_on=0x7f02000b;
        public static final int action_capture_dashed_border=0x7f02000c;
        public static final int action_capture_front_facing_camera_off=0x7f02000d;
        public static final int action_capture_front_facing_camera_on=0x7f02000e;
        public static final int action_capture_icon=0x7f02000f;
        public static final int action_capture_notification_background=0x7f020010;
        public static final int action_capture_notification_background_selected=0x7f020011;
        public static final int action_capture_notification_logo=0x7f020012;
        public static final int action_capture_notification_selector=0x7f020013;
        public static final int action_capture_notification_share=0x7f020014;
        public static final int capture_notification_icon=0x7f020175;
    }
    public static final class id {
        public static final int action_capture_info=0x7f0c001e;
        public static final int action_capture_notification_tv=0x7f0c0017;
        public static final int captrue_facing_front_iv=0x7f0c001a;
        public static final int capture_choice_layout=0x7f0c0018;
        public static final int capture_choice_textview=0x7f0c0019;
        public static final int capture_choose_focus=0x7f0c001f;
        public static final int capture_facing_back_id=0x7f0c001d;
        public static final int capture_facing_back_iv=0x7f0c001c;
        public static final int capture_facing_front_id=0x7f0c001b;
        public static final int capture_notification_iv=0x7f0c0014;
        public static final int capture_notification_iv_share=0x7f0c0016;
        public static final int capture_notification_rly=0x7f0c0013;
        public static final int capture_notification_tvLine=0x7f0c0015;
    }
    public static final class layout {
        public static final int action_capture_notification=0x7f030005;
        public static final int action_capture_notification_msg=0x7f030006;
        public static final int action_capture_setting_fragment=0x7f030007;
    }
    public static final class string {
        public static final int action_capture_access_sd_fail=0x7f06012f;
        public static final int action_capture_camera_choice=0x7f060138;
        public static final int action_capture_camera_facing_front=0x7f060137;
        public static final int action_capture_camera_info_camera_facing_back=0x7f060136;
        public static final int action_capture_description=0x7f06012c;
        public static final int action_capture_empty=0x7f060133;
        public static final int action_capture_label=0x7f06012a;
        public static final int action_capture_not_enough_space=0x7f060130;
        public static final int action_capture_notification_deleted=0x7f06013a;
        public static final int action_capture_notification_msg=0x7f06013e;
        public static final int action_capture_notification_share=0x7f06013c;
        public static final int action_capture_notification_share_text=0x7f06013b;
        public static final int action_capture_notification_ticker=0x7f060139;
        public static final int action_capture_preference_camera_focus=0x7f060134;
        public static final int action_capture_preference_camera_focus_desc=0x7f060135;
        public static final int action_capture_preparing_sd=0x7f06012d;
        public static final int action_capture_title=0x7f06012b;
        public static final int action_capture_toast_no_storage=0x7f06012e;
        public static final int action_capture_toast_open_camare_error=0x7f060131;
        public static final int action_capture_toast_save_photo_fail=0x7f060132;
        public static final int action_capture_un_use_capture=0x7f06013d;
        public static final int action_capturet_description=0x7f06013f;
    }
}

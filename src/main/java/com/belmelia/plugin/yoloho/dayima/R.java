package com.belmelia.plugin.yoloho.dayima;

public final class R {
    public static final class dimen {
        public static final int action_boombeach_download_app_prompt_btn_padding=0x7f070004;
        public static final int action_boombeach_download_app_prompt_msg=0x7f070000;
        public static final int action_boombeach_download_app_prompt_padding=0x7f070003;
        public static final int action_cmcc_mobilevideo_download_app_prompt_cancle=0x7f070001;
        public static final int action_cmcc_mobilevideo_download_app_prompt_ok=0x7f070002;
    }
    public static final class drawable {
        public static final int action_yoloho_dayima_app_active=0x7f020123;
        public static final int action_yoloho_dayima_app_inactive=0x7f020124;
        public static final int action_yoloho_dayima_background_selected=0x7f020125;
        public static final int action_yoloho_dayima_calendar_active=0x7f020126;
        public static final int action_yoloho_dayima_calendar_inactive=0x7f020127;
        public static final int action_yoloho_dayima_icon=0x7f020128;
        public static final int action_yoloho_dayima_selector=0x7f020129;
    }
    public static final class id {
        public static final int action_yoloho_dayima_app=0x7f0c0119;
        public static final int action_yoloho_dayima_app_id=0x7f0c011a;
        public static final int action_yoloho_dayima_calendar=0x7f0c011b;
        public static final int action_yoloho_dayima_calendar_id=0x7f0c011c;
        public static final int fragment_dayima_boombeach_prompt_cancel=0x7f0c0021;
        public static final int fragment_download_dayima_prompt_msg=0x7f0c0020;
        public static final int fragment_download_dayima_prompt_ok=0x7f0c0022;
    }
    public static final class layout {
        public static final int action_dayima_fragment_download_app_prompt=0x7f030008;
        public static final int action_yoloho_dayima_setting_fragment=0x7f030057;
    }
    public static final class string {
        public static final int action_boombeach_download_app_downloading=0x7f060011;
        public static final int action_boombeach_download_app_err=0x7f060010;
        public static final int action_boombeach_download_app_err_msg=0x7f06000f;
        public static final int action_boombeach_download_app_prompt_cancel=0x7f06000d;
        public static final int action_boombeach_download_app_prompt_ok=0x7f06000e;
        public static final int action_dayima_download_app_prompt=0x7f06000c;
        public static final int action_yoloho_dayima_app_title=0x7f06000a;
        public static final int action_yoloho_dayima_calendar_title=0x7f06000b;
        public static final int action_yoloho_dayima_description=0x7f060008;
        public static final int action_yoloho_dayima_label=0x7f060006;
        public static final int action_yoloho_dayima_no_app=0x7f060009;
        public static final int action_yoloho_dayima_title=0x7f060007;
        public static final int empty=0x7f060005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}

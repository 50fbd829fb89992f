package com.belmelia.plugin.ifly.audio;

public final class R {
    public static final class color {
        public static final int action_ifly_audio_bar_background=0x7f090030;
        public static final int action_ifly_audio_bar_selected=0x7f09002f;
        public static final int action_ifly_audio_btn_cancle=0x7f09002b;
        public static final int action_ifly_audio_btn_cancle_press=0x7f09002c;
        public static final int action_ifly_audio_btn_ok=0x7f09002d;
        public static final int action_ifly_audio_btn_ok_press=0x7f09002e;
        public static final int action_ifly_audio_gesture_item_label_color=0x7f09002a;
        public static final int action_ifly_audio_hdivider=0x7f090028;
        public static final int action_ifly_audio_primary_color=0x7f090029;
    }
    public static final class dimen {
        public static final int text_size_12=0x7f07002a;
        public static final int text_size_13=0x7f07002b;
        public static final int text_size_14=0x7f07002c;
        public static final int text_size_15=0x7f07002d;
        public static final int text_size_16=0x7f07002e;
        public static final int text_size_18=0x7f07002f;
    }
    public static final class drawable {
        public static final int action_ifly_audio_bar_selector=0x7f020050;
        public static final int action_ifly_audio_button_cancle_selector=0x7f020051;
        public static final int action_ifly_audio_button_ok=0x7f020052;
        public static final int action_ifly_audio_button_ok_checked=0x7f020053;
        public static final int action_ifly_audio_button_ok_selector=0x7f020054;
        public static final int action_ifly_audio_ic_launcher=0x7f020055;
        public static final int action_ifly_audio_icon_active=0x7f020056;
        public static final int action_ifly_audio_icon_inactive=0x7f020057;
        public static final int action_ifly_audio_list_selector=0x7f020058;
    }
    public static final class id {
        public static final int action_ifly_audio_dialog_cancle=0x7f0c003f;
        public static final int action_ifly_audio_dialog_ok=0x7f0c0040;
        public static final int tv2=0x7f0c0041;
    }
    public static final class layout {
        public static final int action_ifly_audio_confirm_version_dialog=0x7f030011;
        public static final int action_ifly_audio_no_install_dialog=0x7f030012;
        public static final int action_ifly_audio_setting_fragment=0x7f030013;
    }
    public static final class string {
        public static final int action_ifly_audio_dependency_label=0x7f0600a8;
        public static final int action_ifly_audio_description=0x7f0600a7;
        public static final int action_ifly_audio_dialog_cancel=0x7f0600ae;
        public static final int action_ifly_audio_dialog_content_no_install=0x7f0600ac;
        public static final int action_ifly_audio_dialog_ok=0x7f0600ad;
        public static final int action_ifly_audio_dialog_title=0x7f0600ab;
        public static final int action_ifly_audio_dialog_url=0x7f0600b0;
        public static final int action_ifly_audio_label=0x7f0600a5;
        public static final int action_ifly_audio_menu_refresh=0x7f0600a9;
        public static final int action_ifly_audio_title=0x7f0600a6;
        public static final int action_ifly_audio_toast_bind_service_failed=0x7f0600aa;
        public static final int action_ifly_audio_version_too_low=0x7f0600af;
        public static final int empty=0x7f060005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}

package com.dalrivo.framework;

public final class R {
    public static final class anim {
        public static final int activity_in_from_bottom = 0x7f04001e;
        public static final int activity_in_from_left = 0x7f04001f;
        public static final int activity_in_from_right = 0x7f040020;
        public static final int activity_in_from_top = 0x7f040021;
        public static final int activity_out_to_bottom = 0x7f040022;
        public static final int activity_out_to_left = 0x7f040023;
        public static final int activity_out_to_right = 0x7f040024;
        public static final int activity_out_to_top = 0x7f040025;
        public static final int activity_quit = 0x7f040026;
        public static final int activity_quit_right = 0x7f040027;
        public static final int umeng_fb_slide_in_from_left = 0x7f04002c;
        public static final int umeng_fb_slide_in_from_right = 0x7f04002d;
        public static final int umeng_fb_slide_out_from_left = 0x7f04002e;
        public static final int umeng_fb_slide_out_from_right = 0x7f04002f;
    }
    public static final class attr {
        public static final int gridColor = 0x7f01004f;
        public static final int gridWidth = 0x7f010050;
        public static final int hasGrid = 0x7f01004e;
        public static final int hasRuler = 0x7f010051;
        public static final int hasShadow = 0x7f010055;
        public static final int rulerColor = 0x7f010052;
        public static final int rulerLabelX = 0x7f010053;
        public static final int rulerLabelY = 0x7f010054;
        public static final int samples = 0x7f01005c;
        public static final int shadowColor = 0x7f010057;
        public static final int shadowDeltaX = 0x7f010058;
        public static final int shadowDeltaY = 0x7f010059;
        public static final int shadowType = 0x7f010056;
        public static final int strokeColor = 0x7f01005a;
        public static final int strokeWidth = 0x7f01005b;
    }
    public static final class color {
        public static final int umeng_fb_color_action_bar_home_normal = 0x7f09004f;
        public static final int umeng_fb_color_action_bar_home_pressed = 0x7f09004e;
        public static final int umeng_fb_color_action_contact_background = 0x7f090050;
        public static final int umeng_fb_color_action_reply_bar_background = 0x7f090051;
        public static final int umeng_fb_color_button_cancle_normal = 0x7f090054;
        public static final int umeng_fb_color_button_cancle_pressed = 0x7f090055;
        public static final int umeng_fb_color_button_normal = 0x7f090053;
        public static final int umeng_fb_color_button_pressed = 0x7f090052;
    }
    public static final class drawable {
        public static final int clearable_edittext_close = 0x7f020179;
        public static final int umeng_common_gradient_green = 0x7f0201c3;
        public static final int umeng_common_gradient_orange = 0x7f0201c4;
        public static final int umeng_common_gradient_red = 0x7f0201c5;
        public static final int umeng_converstion_textbox_line = 0x7f0201c6;
        public static final int umeng_fb_action_bar_home_selector = 0x7f0201c7;
        public static final int umeng_fb_action_bar_up_button = 0x7f0201c8;
        public static final int umeng_fb_arrow_right = 0x7f0201c9;
        public static final int umeng_fb_back_normal = 0x7f0201ca;
        public static final int umeng_fb_back_selected = 0x7f0201cb;
        public static final int umeng_fb_back_selector = 0x7f0201cc;
        public static final int umeng_fb_bar_bg = 0x7f0201cd;
        public static final int umeng_fb_btn_bg_selector = 0x7f0201ce;
        public static final int umeng_fb_btn_cancle_bg_selector = 0x7f0201cf;
        public static final int umeng_fb_conversation_bg = 0x7f0201d0;
        public static final int umeng_fb_gradient_green = 0x7f0201d1;
        public static final int umeng_fb_gradient_orange = 0x7f0201d2;
        public static final int umeng_fb_gray_frame = 0x7f0201d3;
        public static final int umeng_fb_list_item = 0x7f0201d4;
        public static final int umeng_fb_list_item_pressed = 0x7f0201d5;
        public static final int umeng_fb_list_item_selector = 0x7f0201d6;
        public static final int umeng_fb_logo = 0x7f0201d7;
        public static final int umeng_fb_point_new = 0x7f0201d8;
        public static final int umeng_fb_point_normal = 0x7f0201d9;
        public static final int umeng_fb_reply_left_bg = 0x7f0201da;
        public static final int umeng_fb_reply_right_bg = 0x7f0201db;
        public static final int umeng_fb_see_list_normal = 0x7f0201dc;
        public static final int umeng_fb_see_list_pressed = 0x7f0201dd;
        public static final int umeng_fb_see_list_selector = 0x7f0201de;
        public static final int umeng_fb_statusbar_icon = 0x7f0201df;
        public static final int umeng_fb_submit_selector = 0x7f0201e0;
        public static final int umeng_fb_tick_normal = 0x7f0201e1;
        public static final int umeng_fb_tick_selected = 0x7f0201e2;
        public static final int umeng_fb_tick_selector = 0x7f0201e3;
        public static final int umeng_fb_top_banner = 0x7f0201e4;
        public static final int umeng_fb_user_bubble = 0x7f0201e5;
        public static final int umeng_fb_write_normal = 0x7f0201e6;
        public static final int umeng_fb_write_pressed = 0x7f0201e7;
        public static final int umeng_fb_write_selector = 0x7f0201e8;
        public static final int umeng_push_notification_default_large_icon = 0x7f0201e9;
        public static final int umeng_push_notification_default_small_icon = 0x7f0201ea;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f0201eb;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f0201ec;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f0201ed;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f0201ee;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f0201ef;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f0201f0;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f0201f1;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f0201f2;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f0201f3;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f0201f4;
        public static final int umeng_update_button_check_selector = 0x7f0201f5;
        public static final int umeng_update_button_close_bg_selector = 0x7f0201f6;
        public static final int umeng_update_button_ok_bg_focused = 0x7f0201f7;
        public static final int umeng_update_button_ok_bg_normal = 0x7f0201f8;
        public static final int umeng_update_button_ok_bg_selector = 0x7f0201f9;
        public static final int umeng_update_button_ok_bg_tap = 0x7f0201fa;
        public static final int umeng_update_close_bg_normal = 0x7f0201fb;
        public static final int umeng_update_close_bg_tap = 0x7f0201fc;
        public static final int umeng_update_dialog_bg = 0x7f0201fd;
        public static final int umeng_update_title_bg = 0x7f0201fe;
        public static final int umeng_update_wifi_disable = 0x7f0201ff;
    }
    public static final class id {
        public static final int delta = 0x7f0c000f;
        public static final int fill = 0x7f0c0005;
        public static final int umeng_common_icon_view = 0x7f0c01d1;
        public static final int umeng_common_notification = 0x7f0c01d5;
        public static final int umeng_common_notification_controller = 0x7f0c01d2;
        public static final int umeng_common_progress_bar = 0x7f0c01d8;
        public static final int umeng_common_progress_text = 0x7f0c01d7;
        public static final int umeng_common_rich_notification_cancel = 0x7f0c01d4;
        public static final int umeng_common_rich_notification_continue = 0x7f0c01d3;
        public static final int umeng_common_title = 0x7f0c01d6;
        public static final int umeng_fb_back = 0x7f0c01da;
        public static final int umeng_fb_contact_header = 0x7f0c01d9;
        public static final int umeng_fb_contact_info = 0x7f0c01dc;
        public static final int umeng_fb_contact_update_at = 0x7f0c01dd;
        public static final int umeng_fb_conversation_contact_entry = 0x7f0c01df;
        public static final int umeng_fb_conversation_header = 0x7f0c01de;
        public static final int umeng_fb_conversation_list_wrapper = 0x7f0c01e0;
        public static final int umeng_fb_conversation_umeng_logo = 0x7f0c01e5;
        public static final int umeng_fb_list_reply_header = 0x7f0c01e6;
        public static final int umeng_fb_reply_content = 0x7f0c01e4;
        public static final int umeng_fb_reply_content_wrapper = 0x7f0c01e2;
        public static final int umeng_fb_reply_date = 0x7f0c01e7;
        public static final int umeng_fb_reply_list = 0x7f0c01e1;
        public static final int umeng_fb_save = 0x7f0c01db;
        public static final int umeng_fb_send = 0x7f0c01e3;
        public static final int umeng_update_content = 0x7f0c01ee;
        public static final int umeng_update_id_cancel = 0x7f0c01f0;
        public static final int umeng_update_id_check = 0x7f0c01ef;
        public static final int umeng_update_id_close = 0x7f0c01ed;
        public static final int umeng_update_id_ignore = 0x7f0c01f2;
        public static final int umeng_update_id_ok = 0x7f0c01f1;
        public static final int umeng_update_wifi_indicator = 0x7f0c01ec;
    }
    public static final class layout {
        public static final int umeng_common_download_notification = 0x7f03008f;
        public static final int umeng_fb_activity_contact = 0x7f030090;
        public static final int umeng_fb_activity_conversation = 0x7f030091;
        public static final int umeng_fb_list_header = 0x7f030092;
        public static final int umeng_fb_list_item = 0x7f030093;
        public static final int umeng_fb_new_reply_alert_dialog = 0x7f030094;
        public static final int umeng_update_dialog = 0x7f030096;
    }
    public static final class string {
        public static final int UMAppUpdate = 0x7f0601b4;
        public static final int UMBreak_Network = 0x7f0601ac;
        public static final int UMNewVersion = 0x7f0601ae;
        public static final int UMUpdateContent = 0x7f0601af;
        public static final int UMUpdateSize = 0x7f0601b0;
        public static final int UMTargetSize = 0x7f0601b1;
        public static final int UMUpdateNow = 0x7f0601b3;
        public static final int UMGprsCondition = 0x7f0601b2;
        public static final int UMNotNow = 0x7f0601b5;
        public static final int UMIgnore = 0x7f0601b6;
        public static final int UMToast_IsUpdating = 0x7f0601b7;
        public static final int UMUpdateCheck = 0x7f0601b9;
        public static final int UMDialog_InstallAPK = 0x7f0601b8;
        public static final int UMUpdateTitle = 0x7f0601ad;
        public static final int umeng_common_action_cancel = 0x7f060193;
        public static final int umeng_common_action_continue = 0x7f060192;
        public static final int umeng_common_action_info_exist = 0x7f06018f;
        public static final int umeng_common_action_pause = 0x7f060191;
        public static final int umeng_common_download_failed = 0x7f060199;
        public static final int umeng_common_download_finish = 0x7f06019a;
        public static final int umeng_common_download_notification_prefix = 0x7f060194;
        public static final int umeng_common_icon = 0x7f06019d;
        public static final int umeng_common_info_interrupt = 0x7f060190;
        public static final int umeng_common_network_break_alert = 0x7f060198;
        public static final int umeng_common_patch_finish = 0x7f06019b;
        public static final int umeng_common_pause_notification_prefix = 0x7f060195;
        public static final int umeng_common_silent_download_finish = 0x7f06019c;
        public static final int umeng_common_start_download_notification = 0x7f060196;
        public static final int umeng_common_start_patch_notification = 0x7f060197;
        public static final int umeng_fb_back = 0x7f0601a0;
        public static final int umeng_fb_contact_info = 0x7f0601a3;
        public static final int umeng_fb_contact_info_hint = 0x7f06019e;
        public static final int umeng_fb_contact_title = 0x7f0601a2;
        public static final int umeng_fb_contact_update_at = 0x7f06019f;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 0x7f0601ab;
        public static final int umeng_fb_notification_content_formatter_single_msg = 0x7f0601aa;
        public static final int umeng_fb_notification_ticker_text = 0x7f0601a9;
        public static final int umeng_fb_powered_by = 0x7f0601a8;
        public static final int umeng_fb_reply_content_default = 0x7f0601a6;
        public static final int umeng_fb_reply_content_hint = 0x7f0601a4;
        public static final int umeng_fb_reply_date_default = 0x7f0601a7;
        public static final int umeng_fb_send = 0x7f0601a5;
        public static final int umeng_fb_title = 0x7f0601a1;
    }
    public static final class styleable {
        public static final int[] CurveView = {
            0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
            0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
            0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059,
            0x7f01005a, 0x7f01005b, 0x7f01005c
        };
        public static final int CurveView_gridColor = 1;
        public static final int CurveView_gridWidth = 2;
        public static final int CurveView_hasGrid = 0;
        public static final int CurveView_hasRuler = 3;
        public static final int CurveView_hasShadow = 7;
        public static final int CurveView_rulerColor = 4;
        public static final int CurveView_rulerLabelX = 5;
        public static final int CurveView_rulerLabelY = 6;
        public static final int CurveView_samples = 14;
        public static final int CurveView_shadowColor = 9;
        public static final int CurveView_shadowDeltaX = 10;
        public static final int CurveView_shadowDeltaY = 11;
        public static final int CurveView_shadowType = 8;
        public static final int CurveView_strokeColor = 12;
        public static final int CurveView_strokeWidth = 13;
    };
    public static final class xml {
        public static final int smartkey = 0x7f050003;
    };
}

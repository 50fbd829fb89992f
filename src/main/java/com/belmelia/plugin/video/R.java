package com.belmelia.plugin.video;

public final class R {
    public static final class anim {
        public static final int action_video_remove_anim = 2130968605;
    }
    public static final class color {
        public static final int action_video_btn_cancle = 2131296325;
        public static final int action_video_btn_cancle_press = 2131296326;
        public static final int action_video_btn_ok = 2131296327;
        public static final int action_video_btn_ok_press = 2131296328;
        public static final int action_video_half_transparent = 2131296330;
        public static final int action_video_notification_filename = 2131296329;
        public static final int action_video_primary_color = 2131296324;
        public static final int action_video_quater_transparent = 2131296331;
        public static final int action_video_title_background = 2131296333;
        public static final int action_video_translucent = 2131296332;
    }
    public static final class dimen {
        public static final int text_size_10 = 2131165233;
        public static final int text_size_12 = 2131165226;
        public static final int text_size_13 = 2131165227;
        public static final int text_size_14 = 2131165228;
        public static final int text_size_15 = 2131165229;
        public static final int text_size_16 = 2131165230;
        public static final int text_size_18 = 2131165231;
        public static final int text_size_20 = 2131165234;
        public static final int text_size_24 = 2131165232;
    }
    public static final class drawable {
        public static final int action_video_button_cancle_selector = 2130837773;
        public static final int action_video_button_ok = 2130837774;
        public static final int action_video_button_ok_checked = 2130837775;
        public static final int action_video_button_ok_selector = 2130837776;
        public static final int action_video_dashed_border = 2130837777;
        public static final int action_video_default_normal_icon = 2130837778;
        public static final int action_video_default_pressed_icon = 2130837779;
        public static final int action_video_icon = 2130837780;
        public static final int action_video_list_delete = 2130837781;
        public static final int action_video_list_play_selector = 2130837782;
        public static final int action_video_list_rename = 2130837783;
        public static final int action_video_list_share = 2130837784;
        public static final int action_video_normal_normal_icon = 2130837785;
        public static final int action_video_normal_pressed_icon = 2130837786;
        public static final int action_video_play_off = 2130837787;
        public static final int action_video_play_on = 2130837788;
        public static final int action_video_rename_et = 2130837789;
        public static final int action_video_rename_et_focused = 2130837790;
        public static final int action_video_rename_et_normal = 2130837791;
        public static final int action_video_round = 2130837792;
        public static final int action_video_topbar = 2130837793;
        public static final int action_video_topbar_list = 2130837794;
    }
    public static final class id {
        public static final int action_capture_info = 2131492894;
        public static final int action_record_list_praent = 2131493027;
        public static final int action_record_list_top_round = 2131493030;
        public static final int action_record_rename_dialog_et = 2131493037;
        public static final int action_video_choice_layout = 2131493138;
        public static final int action_video_choice_textview = 2131493140;
        public static final int action_video_delete_dialog_cancle = 2131493119;
        public static final int action_video_delete_dialog_ok = 2131493120;
        public static final int action_video_facing_default_id = 2131493142;
        public static final int action_video_facing_default_iv = 2131493141;
        public static final int action_video_facing_normal_id = 2131493144;
        public static final int action_video_facing_normal_iv = 2131493143;
        public static final int action_video_list_child_btn1 = 2131493125;
        public static final int action_video_list_child_btn2 = 2131493126;
        public static final int action_video_list_child_btn3 = 2131493127;
        public static final int action_video_list_layout1 = 2131493121;
        public static final int action_video_list_layout2 = 2131493124;
        public static final int action_video_list_listview = 2131493123;
        public static final int action_video_list_praent_img = 2131493129;
        public static final int action_video_list_praent_tv = 2131493128;
        public static final int action_video_list_top_title = 2131493122;
        public static final int action_video_not_btn = 2131493130;
        public static final int action_video_not_filename = 2131493131;
        public static final int action_video_not_finish_filename = 2131493134;
        public static final int action_video_not_finish_time = 2131493135;
        public static final int action_video_not_go_btn = 2131493133;
        public static final int action_video_not_time = 2131493132;
        public static final int action_video_rename_dialog_cancle = 2131493136;
        public static final int action_video_rename_dialog_ok = 2131493137;
        public static final int capture_choose_focus = 2131492895;
        public static final int fragment_action_video_choice = 2131493139;
    }
    public static final class layout {
        public static final int action_video_delete_dialog = 2130903119;
        public static final int action_video_list_activity = 2130903120;
        public static final int action_video_list_item_child = 2130903121;
        public static final int action_video_list_item_parent = 2130903122;
        public static final int action_video_notification = 2130903123;
        public static final int action_video_notification_finish = 2130903124;
        public static final int action_video_rename_dialog = 2130903125;
        public static final int action_video_setting_fragment = 2130903126;
    }
    public static final class string {
        public static final int action_video_access_sd_fail = 2131099995;
        public static final int action_video_action_msg = 2131100000;
        public static final int action_video_camera_choice = 2131100004;
        public static final int action_video_description = 2131099989;
        public static final int action_video_dialog_cancle = 2131100015;
        public static final int action_video_dialog_confirm_delete_record_files = 2131100016;
        public static final int action_video_dialog_done = 2131100007;
        public static final int action_video_dialog_go = 2131100008;
        public static final int action_video_dialog_ok = 2131100013;
        public static final int action_video_dialog_share = 2131100014;
        public static final int action_video_file_no_exist_toast = 2131100021;
        public static final int action_video_label = 2131099987;
        public static final int action_video_list_delete = 2131100019;
        public static final int action_video_list_rename = 2131100017;
        public static final int action_video_list_share = 2131100018;
        public static final int action_video_list_title = 2131100009;
        public static final int action_video_list_toast1 = 2131100010;
        public static final int action_video_list_toast2 = 2131100011;
        public static final int action_video_list_toast3 = 2131100012;
        public static final int action_video_no_sdcard = 2131099991;
        public static final int action_video_normal_mode = 2131100002;
        public static final int action_video_normal_mode_des = 2131100006;
        public static final int action_video_not_enough_space = 2131099996;
        public static final int action_video_notification_list_content = 2131100028;
        public static final int action_video_notification_service_start = 2131100023;
        public static final int action_video_notification_service_start_double = 2131100024;
        public static final int action_video_notification_service_start_four = 2131100026;
        public static final int action_video_notification_service_start_three = 2131100025;
        public static final int action_video_notification_service_stop = 2131100027;
        public static final int action_video_preparing_sd = 2131099993;
        public static final int action_video_rename_toast = 2131100022;
        public static final int action_video_sdcard_no_memory = 2131099992;
        public static final int action_video_service_noti_msg1 = 2131100001;
        public static final int action_video_service_noti_msg_fail = 2131099986;
        public static final int action_video_service_noti_msg_success = 2131099985;
        public static final int action_video_share_title = 2131100020;
        public static final int action_video_ten_second_mode = 2131100003;
        public static final int action_video_ten_second_mode_des = 2131100005;
        public static final int action_video_title = 2131099988;
        public static final int action_video_toast_no_storage = 2131099994;
        public static final int action_video_toast_open_camare_error = 2131099997;
        public static final int action_video_toast_open_record_error = 2131099998;
        public static final int action_video_toast_save_photo_fail = 2131099999;
        public static final int action_video_toast_unknown_network = 2131099990;
        public static final int empty = 2131099653;
    }
}

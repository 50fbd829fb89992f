package com.belmelia.plugin.toolbox;

public final class R {

    public static final class anim {
        public static final int action_toolbox_in_from_bottom = 2130968604;
    }

    public static final class array {
        public static final int action_toolbox_app_menu_items = 2131427328;
    }

    public static final class color {
        public static final int action_toolbox_app_list_appname = 2131296306;
        public static final int action_toolbox_feed_send_text = 2131296307;
        public static final int action_toolbox_hdivider = 2131296308;
        public static final int primary_color = 2131296305;
    }

    public static final class dimen {
        public static final int tool_box_item_width_height = 2131165235;
        public static final int tool_box_setting_title_height = 2131165236;
    }

    public static final class drawable {
        public static final int action_toolbox_arrow = 2130837764;
        public static final int action_toolbox_border_dashed = 2130837765;
        public static final int action_toolbox_box_background = 2130837766;
        public static final int action_toolbox_cell_selector = 2130837767;
        public static final int action_toolbox_icon = 2130837768;
        public static final int action_toolbox_list_item_checked = 2130837769;
        public static final int action_toolbox_list_item_unchecked = 2130837770;
        public static final int action_toolbox_list_selector = 2130837771;
    }

    public static final class id {
        public static final int View01 = 2131493099;
        public static final int View02 = 2131493108;
        public static final int activity_chooser_app_item_divider = 2131493115;
        public static final int fragment_chooser_app_btn_add = 2131493114;
        public static final int fragment_chooser_app_item_icon = 2131493112;
        public static final int fragment_chooser_app_item_label = 2131493113;
        public static final int lv_other_app = 2131493316;
        public static final int q_box_setting_wrapper = 2131493116;
        public static final int q_panel_row_one = 2131493095;
        public static final int q_panel_row_two = 2131493104;
        public static final int quick_access_item_1 = 2131493098;
        public static final int quick_access_item_2 = 2131493102;
        public static final int quick_access_item_3 = 2131493107;
        public static final int quick_access_item_4 = 2131493111;
        public static final int quick_access_item_icon_1 = 2131493097;
        public static final int quick_access_item_icon_2 = 2131493101;
        public static final int quick_access_item_icon_3 = 2131493106;
        public static final int quick_access_item_icon_4 = 2131493110;
        public static final int quick_access_item_wrapper_1 = 2131493096;
        public static final int quick_access_item_wrapper_2 = 2131493100;
        public static final int quick_access_item_wrapper_3 = 2131493105;
        public static final int quick_access_item_wrapper_4 = 2131493109;
        public static final int quick_access_panel_setting_content = 2131493117;
        public static final int test = 2131493087;
        public static final int textView1 = 2131493023;
        public static final int textView2 = 2131493088;
        public static final int textView3 = 2131493118;
        public static final int tool_box_layout = 2131493094;
        public static final int view1 = 2131493103;
    }

    public static final class layout {
        public static final int action_toolbox_access_panel = 2130903115;
        public static final int action_toolbox_access_panel_popup = 2130903116;
        public static final int action_toolbox_app_list_item = 2130903117;
        public static final int action_toolbox_setting_fragment = 2130903118;
        public static final int fragment_toolbox_action_selector = 2130903174;
        public static final int fragment_toolbox_selector_list_bottom = 2130903175;
    }

    public static final class string {
        public static final int action_toolbox_app_no_exist = 2131099863;
        public static final int action_toolbox_description = 2131099857;
        public static final int action_toolbox_edit_add_function = 2131099865;
        public static final int action_toolbox_item_app_delete = 2131099866;
        public static final int action_toolbox_label = 2131099855;
        public static final int action_toolbox_no_action_msg = 2131099864;
        public static final int action_toolbox_panel_wifi = 2131099860;
        public static final int action_toolbox_select_other_app = 2131099862;
        public static final int action_toolbox_selector_action_title = 2131099861;
        public static final int action_toolbox_setting_msg_1 = 2131099858;
        public static final int action_toolbox_setting_msg_2 = 2131099859;
        public static final int action_toolbox_title = 2131099856;
        public static final int empty = 2131099653;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }
}

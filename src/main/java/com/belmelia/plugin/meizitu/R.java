package com.belmelia.plugin.meizitu;

public final class R {
    public static final class anim {
        public static final int plugin_meizitu_anim_loading=2130968619;
    }
    public static final class drawable {
        public static final int ic_action_kanmeizi_active=2130837886;
        public static final int ic_action_meizitu_loading=2130837887;
    }
    public static final class id {
        public static final int action_meizitu_album_cover_image=2131492937;
        public static final int action_meizitu_album_cover_loading=2131492940;
        public static final int action_meizitu_album_cover_loading_icon=2131492941;
        public static final int action_meizitu_album_cover_loading_label=2131492942;
        public static final int action_meizitu_album_cover_title=2131492938;
        public static final int action_meizitu_context_menu_item_cancel=2131493366;
        public static final int action_meizitu_context_menu_item_save_into_phone=2131493363;
        public static final int action_meizitu_context_menu_item_set_as_wallpaper=2131493364;
        public static final int action_meizitu_context_menu_item_share=2131493365;
        public static final int action_meizitu_gallery_albums=2131492943;
        public static final int action_meizitu_gallery_loading=2131492944;
        public static final int action_meizitu_gallery_loading_icon=2131492945;
        public static final int action_meizitu_gallery_loading_label=2131492946;
        public static final int action_meizitu_title_link=2131492939;
    }
    public static final class layout {
        public static final int action_meizitu_album_cover=2130903063;
        public static final int action_meizitu_gallery=2130903064;
        public static final int action_meizitu_setting_fragment=2130903065;
    }
    public static final class menu {
        public static final int action_meizitu_context_menu=2131558400;
    }
    public static final class string {
        public static final int action_meizitu_context_menu_item_cancel=2131099800;
        public static final int action_meizitu_context_menu_item_save_into_phone=2131099797;
        public static final int action_meizitu_context_menu_item_set_as_wallpaper=2131099798;
        public static final int action_meizitu_context_menu_item_share=2131099799;
        public static final int action_meizitu_des_check=2131099812;
        public static final int action_meizitu_description=2131099796;
        public static final int action_meizitu_label=2131099794;
        public static final int action_meizitu_loading_label_hot_girls_are_coming=2131099810;
        public static final int action_meizitu_title=2131099795;
        public static final int action_meizitu_toast_check_network=2131099809;
        public static final int action_meizitu_toast_is_the_first_image=2131099802;
        public static final int action_meizitu_toast_is_the_last_image=2131099801;
        public static final int action_meizitu_toast_load_image_failed=2131099803;
        public static final int action_meizitu_toast_save_image_failed=2131099805;
        public static final int action_meizitu_toast_save_image_no_sdcard=2131099806;
        public static final int action_meizitu_toast_save_image_successed=2131099804;
        public static final int action_meizitu_toast_set_as_wallpaper_failed=2131099808;
        public static final int action_meizitu_toast_set_as_wallpaper_successed=2131099807;
        public static final int action_meizitu_toast_slide_to_see_more_girls=2131099811;
        public static final int empty=2131099653;
    }
}

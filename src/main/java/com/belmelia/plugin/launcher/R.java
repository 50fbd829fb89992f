package com.belmelia.plugin.launcher;

public final class R {
	public static final class anim {
		public static final int action_launcher_rotate = 0x7f040010;
	}

	public static final class color {
		public static final int hdivider = 0x7f090043;
	}

	public static final class dimen {
		public static final int text_size_12 = 0x7f07002a;
		public static final int text_size_13 = 0x7f07002b;
		public static final int text_size_14 = 0x7f07002c;
		public static final int text_size_15 = 0x7f07002d;
		public static final int text_size_16 = 0x7f07002e;
		public static final int text_size_18 = 0x7f07002f;
	}

	public static final class drawable {
		public static final int action_launcher_border_dashed = 0x7f020059;
		public static final int action_launcher_icon = 0x7f02005a;
		public static final int action_launcher_list_selector = 0x7f02005b;
		public static final int action_launcher_loading = 0x7f02005c;
		public static final int action_launcher_select_inactive = 0x7f02005d;
		public static final int action_launcher_title_bar_icon = 0x7f02005e;
	}

	public static final class id {
		public static final int action_launcher_chooser_app_item_checked = 0x7f0c0044;
		public static final int action_launcher_chooser_app_item_divider = 0x7f0c0045;
		public static final int action_launcher_chooser_app_item_icon = 0x7f0c0042;
		public static final int action_launcher_chooser_app_item_label = 0x7f0c0043;
		public static final int action_launcher_loading = 0x7f0c0046;
		public static final int action_launcher_setting_fragment_app_list = 0x7f0c0048;
		public static final int fragment_action_launcher_load = 0x7f0c0047;
	}

	public static final class layout {
		public static final int action_launcher_list_item = 0x7f030014;
		public static final int action_launcher_loading = 0x7f030015;
		public static final int action_launcher_setting_fragment = 0x7f030016;
	}

	public static final class string {
		public static final int action_launcher_description = 0x7f060142;
		public static final int action_launcher_err_camera = 0x7f060145;
		public static final int action_launcher_err_no_app_selected = 0x7f060144;
		public static final int action_launcher_label = 0x7f060140;
		public static final int action_launcher_setting_fragment_label_choose_app = 0x7f060143;
		public static final int action_launcher_title = 0x7f060141;
		public static final int empty = 0x7f060005;
	}
}

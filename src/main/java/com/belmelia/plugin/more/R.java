package com.belmelia.plugin.more;

/** Resource lookup. */
public final class R {
    /** String resource lookup. */
    public static final class string {
        public final static int action_more_label = 0x7f060187;
        public final static int action_more_title = 0x7f060188;
        public final static int action_more_description = 0x7f060189;
        public final static int empty = 0x7f060005;
    }

    /** Layout resource lookup. */
    public static final class layout {
        public final static int action_more_setting_fragment = 0x7f03001c;
    }

    /** Drawable resource lookup. */
    public static final class drawable {
        public final static int ic_action_more_active = 0x7f020180;
    }
}

package com.cytera.gpstest;

public final class R {
    public static final class array {
        public static final int altitude_unit_captions=0x7f04000d;
        public static final int altitude_unit_values=0x7f04000e;
        public static final int colour_scheme_captions=0x7f040009;
        public static final int colour_scheme_values=0x7f04000a;
        public static final int date_format_captions=0x7f040013;
        public static final int date_format_values=0x7f040014;
        public static final int datum_captions=0x7f040004;
        public static final int datum_summaries=0x7f040003;
        public static final int datum_values=0x7f040005;
        public static final int grid_captions=0x7f040001;
        public static final int grid_summaries=0x7f040000;
        public static final int grid_values=0x7f040002;
        public static final int heading_units_captions=0x7f04000f;
        public static final int heading_units_values=0x7f040010;
        public static final int orientation_captions=0x7f040015;
        public static final int orientation_values=0x7f040016;
        public static final int precision_captions=0x7f040007;
        public static final int precision_summaries=0x7f040006;
        public static final int precision_values=0x7f040008;
        public static final int speed_unit_captions=0x7f04000b;
        public static final int speed_unit_values=0x7f04000c;
        public static final int time_format_captions=0x7f040011;
        public static final int time_format_values=0x7f040012;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int cclogo=0x7f020000;
        public static final int help001=0x7f020001;
        public static final int help002=0x7f020002;
        public static final int help003=0x7f020003;
        public static final int help004=0x7f020004;
        public static final int help005=0x7f020005;
        public static final int help006=0x7f020006;
        public static final int help007=0x7f020007;
        public static final int help008=0x7f020008;
        public static final int help009=0x7f020009;
        public static final int help010=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int splash=0x7f02000c;
        public static final int worldmap=0x7f02000d;
    }
    public static final class id {
        public static final int clear_agps=0x7f060002;
        public static final int frame_layout=0x7f060001;
        public static final int market_button=0x7f060000;
        public static final int update_agps=0x7f060003;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int help=0x7f030001;
        public static final int main=0x7f030002;
        public static final int prefs=0x7f030003;
        public static final int splash=0x7f030004;
    }
    public static final class string {
        public static final int acknowledgement=0x7f05000d;
        public static final int app_copyright=0x7f050003;
        public static final int app_desc=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int app_settings_title=0x7f050005;
        public static final int app_version=0x7f050002;
        public static final int app_website=0x7f050004;
        public static final int button_market=0x7f050007;
        public static final int disclaimer=0x7f05000c;
        public static final int help_caption=0x7f050010;
        public static final int help_text001=0x7f050019;
        public static final int help_text002=0x7f05001a;
        public static final int help_text003=0x7f05001b;
        public static final int help_text004=0x7f05001c;
        public static final int help_text005=0x7f05001d;
        public static final int help_text006=0x7f05001e;
        public static final int help_text007=0x7f05001f;
        public static final int help_text008=0x7f050020;
        public static final int help_title001=0x7f050011;
        public static final int help_title002=0x7f050012;
        public static final int help_title003=0x7f050013;
        public static final int help_title004=0x7f050014;
        public static final int help_title005=0x7f050015;
        public static final int help_title006=0x7f050016;
        public static final int help_title007=0x7f050017;
        public static final int help_title008=0x7f050018;
        public static final int msg_restart=0x7f050006;
        public static final int safety=0x7f05000e;
        public static final int screen_keep_on=0x7f05000f;
        public static final int settings_category_format=0x7f05000a;
        public static final int settings_category_general=0x7f050008;
        public static final int settings_category_grid=0x7f050009;
        public static final int settings_category_speed_view=0x7f05000b;
    }
}

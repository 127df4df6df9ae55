package com.syvanex.myletter;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class drawable {
        public static final int btn_append_char=0x7f020000;
        public static final int btn_bk_niupizhi=0x7f020001;
        public static final int btn_camera_arrow_left=0x7f020002;
        public static final int btn_camera_arrow_left_default=0x7f020003;
        public static final int btn_camera_arrow_left_press=0x7f020004;
        public static final int btn_camera_arrow_left_selected=0x7f020005;
        public static final int btn_camera_arrow_right=0x7f020006;
        public static final int btn_camera_arrow_right_default=0x7f020007;
        public static final int btn_camera_arrow_right_press=0x7f020008;
        public static final int btn_camera_arrow_right_selected=0x7f020009;
        public static final int btn_check_buttonless_default=0x7f02000a;
        public static final int btn_check_buttonless_press=0x7f02000b;
        public static final int btn_hud_zoom_in_normal=0x7f02000c;
        public static final int btn_hud_zoom_in_pressed=0x7f02000d;
        public static final int btn_hud_zoom_out_normal=0x7f02000e;
        public static final int btn_hud_zoom_out_pressed=0x7f02000f;
        public static final int btn_zoom_in=0x7f020010;
        public static final int btn_zoom_out=0x7f020011;
        public static final int ic_backspace=0x7f020012;
        public static final int ic_btn_about=0x7f020013;
        public static final int ic_btn_actionmenu_delete_default=0x7f020014;
        public static final int ic_btn_background=0x7f020015;
        public static final int ic_btn_done=0x7f020016;
        public static final int ic_btn_new=0x7f020017;
        public static final int ic_btn_save=0x7f020018;
        public static final int ic_btn_share=0x7f020019;
        public static final int ic_btn_theme=0x7f02001a;
        public static final int ic_clock=0x7f02001b;
        public static final int icon=0x7f02001c;
        public static final int icon_edit=0x7f02001d;
        public static final int search_plate_browser=0x7f02001e;
        public static final int sym_keyboard_delete=0x7f02001f;
        public static final int sym_keyboard_return=0x7f020020;
        public static final int sym_keyboard_space=0x7f020021;
        public static final int theme_1_header=0x7f020022;
        public static final int theme_1_header_bg=0x7f020023;
        public static final int theme_2_header=0x7f020024;
        public static final int theme_2_header_bg=0x7f020025;
        public static final int theme_3_header=0x7f020026;
        public static final int theme_3_header_bg=0x7f020027;
        public static final int theme_4_header=0x7f020028;
        public static final int theme_4_header_bg=0x7f020029;
        public static final int title_niupizhi=0x7f02002a;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f06000e;
        public static final int LinearLayout02=0x7f06001f;
        public static final int LinearLayout03=0x7f060023;
        public static final int RelativeLayout01=0x7f060021;
        public static final int ad=0x7f06000c;
        public static final int add_button=0x7f060022;
        public static final int add_memo=0x7f060007;
        public static final int append_char_button=0x7f060014;
        public static final int append_char_button1=0x7f060015;
        public static final int auto_input_enable=0x7f060003;
        public static final int auto_input_timer=0x7f060002;
        public static final int backspace_button=0x7f060019;
        public static final int brush_pick_title=0x7f060020;
        public static final int color_button=0x7f06001c;
        public static final int edit_button_bar=0x7f060010;
        public static final int finish_edit_button=0x7f060008;
        public static final int goto_memo_list=0x7f060006;
        public static final int input_pad_cover=0x7f060011;
        public static final int layout_root=0x7f060000;
        public static final int memo_title=0x7f060005;
        public static final int my_ads=0x7f06000b;
        public static final int new_line_button=0x7f06001b;
        public static final int note_header=0x7f060026;
        public static final int note_list=0x7f060024;
        public static final int note_pad_edit=0x7f06000f;
        public static final int note_pad_scroll=0x7f06000d;
        public static final int note_time=0x7f060025;
        public static final int pad_region=0x7f06000a;
        public static final int pen_button=0x7f060018;
        public static final int pen_color_tool_bar=0x7f060017;
        public static final int slide_left_button=0x7f060012;
        public static final int slide_right_button=0x7f060013;
        public static final int space_button=0x7f06001a;
        public static final int start_edit_button=0x7f060009;
        public static final int timer_info=0x7f060001;
        public static final int title_bar=0x7f060004;
        public static final int tool_bar=0x7f060016;
        public static final int zoom_in_button=0x7f06001d;
        public static final int zoom_out_button=0x7f06001e;
    }
    public static final class layout {
        public static final int alarm_dialog=0x7f030000;
        public static final int memo_edit_land=0x7f030001;
        public static final int memo_edit_portrait=0x7f030002;
        public static final int note_list=0x7f030003;
        public static final int note_list_item=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        public static final int com_admob_android_ads_AdView_keywords = 3;
        public static final int com_admob_android_ads_AdView_primaryTextColor = 1;
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor = 2;
    };
}

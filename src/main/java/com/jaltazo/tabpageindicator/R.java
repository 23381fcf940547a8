package com.jaltazo.tabpageindicator;

public final class R {
    public static final class color {
        public static final int red=0x7f090000;
        /**  Color selector for text. 
         */
        public static final int tab_page_indicator_text_selector=0x7f09000e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080005;
        public static final int activity_vertical_margin=0x7f080006;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020047;
        public static final int red=0x7f0200c4;
        public static final int red_line=0x7f020072;
    }
    public static final class id {
        public static final int action_settings=0x7f0700ce;
        public static final int indicator=0x7f070011;
        public static final int viewpager=0x7f070012;
    }
    public static final class layout {
        public static final int activity_main=0x7f030002;
        /**  Used by CustomRadioGroup.java 
         */
        public static final int custom_radiobutton=0x7f030009;
        public static final int shadow=0x7f03002c;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f060036;
        public static final int app_name=0x7f060035;
        public static final int hello_world=0x7f060037;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
}

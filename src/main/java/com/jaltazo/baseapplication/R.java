package com.jaltazo.baseapplication;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 0x7f020047;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f080005;
		public static final int activity_vertical_margin = 0x7f080006;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0000;

		public static final int AppTheme = 0x7f0a0001;
		public static final int loading_dialog = 0x7f0a0002;
	}
	public static final class string {
		public static final int action_settings = 0x7f060036;
		public static final int app_name = 0x7f060035;
		public static final int hello_world = 0x7f060037;
		public static final int dialog_exit_app_title = 0x7f060038;
		public static final int dialog_exit_app_msg = 0x7f060039;
		public static final int confirm = 0x7f06003a;
		public static final int cancel = 0x7f06003b;
	}
	public static final class id {
		public static final int ll_base_bottom = 0x7f07001a;
		public static final int ll_base_container = 0x7f070018;
		public static final int ll_base_titleView = 0x7f070019;
		public static final int action_settings = 0x7f0700ce;
		public static final int tv_tbar_title = 0x7f07008b;
		public static final int bt_tbar_left = 0x7f07008c;
		public static final int bt_tbar_right = 0x7f07008d;
	}
	public static final class layout {
		public static final int base = 0x7f030004;
		public static final int bottom_bar_item = 0x7f030005;
		public static final int title_bar = 0x7f03002f;
		public static final int tool_bar_item = 0x7f030030;
	}
	public static final class menu {
		public static final int main = 0x7f0c0000;
	}
}

package com.android.vending.billing;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_banner=0x7f020000;
        public static final int app_icon=0x7f020001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class id {
        public static final int btn_pay_again=0x7f070001;
        public static final int btn_pay_success=0x7f070000;
        public static final int editText_prepay_id=0x7f070002;
    }
    public static final class layout {
        public static final int activity_wx_pay=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_tip=0x7f050003;
        public static final int pay_again=0x7f050002;
        public static final int pay_result_callback_msg=0x7f050004;
        public static final int pay_success=0x7f050001;
        public static final int title_activity_wxentry=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int UnityThemeSelector=0x7f060003;
        public static final int VrActivityTheme=0x7f060002;
    }
}

package com.unity.purchasing;

public final class R {

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int VrActivityTheme = 2131099650;
        public static final int UnityThemeSelector = 2131099651;
    }
    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
    }

    public static final class attr {
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int pay_success = 2131034113;
        public static final int pay_again = 2131034114;
        public static final int app_tip = 2131034115;
        public static final int pay_result_callback_msg = 2131034116;
        public static final int title_activity_wxentry = 2131034117;
    }

    public static final class id {
        public static final int btn_pay_success= 2131165184;
        public static final int btn_pay_again = 2131165185;
        public static final int editText_prepay_id = 2131165186;
    }

    public static final class layout {
        public static final int activity_wx_pay = 2130903040;
    }
}

package com.taldatec.libupdate;

public final class R {

    public static final class color {
        public static final int black = 2131099649;
        public static final int gray = 2131099650;
        public static final int white = 2131099648;
        public static final int bule = 2131099689;
    }

    public static final class id {
        public static final int RelativeLayout1 = 2131427457;
        public static final int button1 = 2131427402;
        public static final int dialog_button_left = 2131427751;
        public static final int dialog_button_right = 2131427753;
        public static final int dialog_content_planTv = 2131427746;
        public static final int dialog_content_rly = 2131427744;
        public static final int dialog_progress_bar = 2131427745;
        public static final int dialog_showTxt_tv = 2131427748;
        public static final int dialog_bottom_line_imv = 2131427749;
        public static final int dialog_bottom_lly = 2131427750;
        public static final int dialog_title_line_imv = 2131427743;
        public static final int dialog_title_tv = 2131427459;
        public static final int file_size_tv = 2131427747;
        public static final int im_iline = 2131427752;
        public static final int imageView1 = 2131427426;
        public static final int menu_settings = 2131428210;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int dialog_left_botton = 2131230834;
        public static final int dialog_right_botton = 2131230835;
    }

    public static final class drawable {
        public static final int dialog_back = 2130837621;
        public static final int dialog_hline = 2130837627;
        public static final int dialog_vline = 2130837630;
        public static final int ic_launcher = 2130837660;
    }

    public static final class dimen {
        public static final int desc_size = 2131165237;
        public static final int title_size = 2131165236;
        public static final int progress_size = 2131165238;
    }

    public static final class layout {
        public static final int activity_test = 2130903054;
        public static final int dialog = 2130903118;
    }

    public static final class menu {
        public static final int activity_test = 2131623937;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int dialog_content_text_style = 2131361829;
        public static final int dialog_hLine = 2131361827;
        public static final int dialog_text_style = 2131361828;
    }
}

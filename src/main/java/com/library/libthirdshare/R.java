package com.library.libthirdshare;

public final class R {
    public static final class array {
        public static final int share_type=0x7f090000;
    }
    public static final class color {
        public static final int background_gray=0x7f060003;
        public static final int black=0x7f060001;
        public static final int gray=0x7f060002;
        public static final int gray_black=0x7f060004;
        public static final int white=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int padding=0x7f070002;
    }
    public static final class drawable {
        public static final int background=0x7f020048;
        public static final int icon=0x7f0200bc;
        public static final int ic_launcher=0x7f02009c;
        public static final int night_sns_email_icon=0x7f020120;
        public static final int night_sns_message_icon=0x7f020121;
        public static final int night_sns_sina_icon=0x7f020122;
        public static final int night_sns_tencent_icon=0x7f020123;
        public static final int night_sns_weixin_icon=0x7f020124;
        public static final int night_sns_weixin_timeline_icon=0x7f020125;
        public static final int send_message=0x7f02016c;
        public static final int send_message_press=0x7f02016d;
        public static final int share_commit_btn_selector=0x7f02016f;
        public static final int share_email_btn_selector=0x7f020170;
        public static final int share_message_btn_selector=0x7f020171;
        public static final int share_sina_btn_selector=0x7f020173;
        public static final int share_tencent_btn_selector=0x7f020174;
        public static final int share_weixin_btn_selector=0x7f020175;
        public static final int share_weixin_quan_btn_selector=0x7f020176;
        public static final int sns_email_icon=0x7f020179;
        public static final int sns_message_icon=0x7f02017a;
        public static final int sns_sina_icon=0x7f02017b;
        public static final int sns_tencent_icon=0x7f02017c;
        public static final int sns_weixin_icon=0x7f02017d;
        public static final int sns_weixin_timeline_icon=0x7f02017e;
        public static final int ssdk_back_arr=0x7f02017f;
        public static final int ssdk_title_div=0x7f020180;
        public static final int title_button=0x7f0201b7;
        public static final int toast_center_bg=0x7f0201b8;
        public static final int toast_warn_bg=0x7f0201b9;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0376;
        public static final int anthorize_webview=0x7f0b0057;
        public static final int btn_main_gotoalert=0x7f0b004b;
        public static final int et_Share_sinacontent=0x7f0b005d;
        public static final int et_Share_tencentcontent=0x7f0b0060;
        public static final int gv_share_image=0x7f0b00b4;
        public static final int imBtn_send_sinashare=0x7f0b005c;
        public static final int imBtn_send_tencentshare=0x7f0b005f;
        public static final int imView_griditem_image=0x7f0b01e6;
        public static final int iv_sina_share_pic=0x7f0b005e;
        public static final int iv_tencent_share_pic=0x7f0b0061;
        public static final int lilay_griditem=0x7f0b01e5;
        public static final int progressBar=0x7f0b0059;
        public static final int relativelayout_oauth=0x7f0b0058;
        public static final int textView1=0x7f0b001f;
        public static final int textView_oauth_text=0x7f0b005a;
        public static final int toast_tv=0x7f0b0198;
        public static final int tv_Platform_name=0x7f0b005b;
        public static final int tv_griditem_imgname=0x7f0b01e7;
        public static final int tv_weixin=0x7f0b0371;
    }
    public static final class layout {
        public static final int activity_main=0x7f030005;
        public static final int activity_main_enter=0x7f030006;
        public static final int activity_sina_oauth2=0x7f03000a;
        public static final int activity_sina_share=0x7f03000b;
        public static final int activity_tencent_oauth2=0x7f03000c;
        public static final int activity_tencent_share=0x7f03000d;
        public static final int alertdialog_gridview=0x7f030020;
        public static final int custom_toast_layout=0x7f03004b;
        public static final int grid_item=0x7f030067;
        public static final int wxentry_layout=0x7f0300ab;
    }
    public static final class menu {
        public static final int main=0x7f0e0003;
    }
    public static final class string {
        public static final int action_settings=0x7f080001;
        public static final int app_name=0x7f080000;
        public static final int choose_emailsend_sofeware=0x7f080006;
        public static final int hello_world=0x7f080002;
        public static final int is_sharing=0x7f08000c;
        public static final int list_friends=0x7f080014;
        public static final int multi_share=0x7f080013;
        public static final int network_not_useful=0x7f08000d;
        public static final int please_waite=0x7f080009;
        public static final int qq_first_oauth=0x7f080008;
        public static final int qq_login_cancel=0x7f08000b;
        public static final int qq_login_fail=0x7f08000a;
        public static final int share=0x7f080012;
        public static final int share_fail=0x7f080005;
        public static final int share_seccess=0x7f080004;
        public static final int share_to=0x7f080003;
        public static final int sharing=0x7f080015;
        public static final int sina_first_oauth=0x7f080007;
        public static final int sinaweibo=0x7f08000e;
        public static final int tencentweibo=0x7f08000f;
        public static final int wechat=0x7f080010;
        public static final int wechatmoments=0x7f080011;
        public static final int weibo_oauth_regiseter=0x7f080016;
        public static final int wx_share_text=0x7f080017;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
}

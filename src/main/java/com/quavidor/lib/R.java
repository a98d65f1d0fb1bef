package com.quavidor.lib;

public final class R {

    public static final class anim {
        public static final int push_up_in = 2130968591;
        public static final int push_up_out = 2130968592;
    }

    public static final class attr {
        public static final int isAutoLoadOnBottom = 2130772052;
        public static final int isDropDownStyle = 2130772050;
        public static final int isOnBottomStyle = 2130772051;
        public static final int max = 2130772020;
        public static final int roundColor = 2130772015;
        public static final int roundProgressColor = 2130772016;
        public static final int roundWidth = 2130772017;
        public static final int style = 2130772022;
        public static final int textColor = 2130772018;
        public static final int textIsDisplayable = 2130772021;
        public static final int textSize = 2130772019;
    }

    public static final class color {
        public static final int background = 2131165184;
        public static final int black = 2131165192;
        public static final int blue = 2131165194;
        public static final int gray = 2131165240;
        public static final int green = 2131165241;
        public static final int menu_item_dark = 2131165250;
        public static final int red = 2131165260;
        public static final int text_content = 2131165265;
        public static final int text_desc = 2131165266;
        public static final int text_title = 2131165268;
        public static final int transparent = 2131165272;
        public static final int transparent_gray = 2131165273;
        public static final int white = 2131165283;
        public static final int white_gray = 2131165284;
        public static final int dialog_background = 2131165230;
        public static final int dialog_item_normal = 2131165234;
        public static final int dialog_divider = 2131165233;
        public static final int dialog_btn_press = 2131165232;
        public static final int dialog_btn_normal = 2131165231;
        public static final int btn_dialog = 2131165291;
        public static final int blue_light = 2131165195;
        public static final int drop_down_list_header_font_color = 2131165236;
        public static final int drop_down_list_header_second_font_color = 2131165237;
        public static final int drop_down_list_footer_font_color = 2131165235;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_vertical_margin = 2131230721;
        public static final int view_height_base_48 = 2131230816;
        public static final int view_height_icon_32 = 2131230817;
        public static final int space_small_icon_margin_8 = 2131230792;
        public static final int space_small_buttom_margin_4 = 2131230791;
        public static final int typeface_xbig_40 = 2131230812;
        public static final int typeface_big_25 = 2131230806;
        public static final int typeface_large_22 = 2131230807;
        public static final int typeface_medium_18 = 2131230809;
        public static final int typeface_small_14 = 2131230811;
        public static final int typeface_micro_12 = 2131230810;
        public static final int dialog_round_radius = 2131230749;
        public static final int dialog_edittext_height = 2131230747;
        public static final int dialog_padding = 2131230748;
        public static final int drop_down_list_footer_button_height = 2131230750;
        public static final int drop_down_list_footer_button_margin_left = 2131230751;
        public static final int drop_down_list_footer_progress_bar_height = 2131230752;
        public static final int drop_down_list_header_padding_bottom = 2131230753;
        public static final int drop_down_list_header_padding_top = 2131230754;
        public static final int drop_down_list_header_progress_bar_height = 2131230755;
        public static final int drop_down_list_header_release_min_distance = 2131230756;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837735;
        public static final int bg_dialog_window = 2130837525;
        public static final int bg_dialog_btnbar = 2130837522;
        public static final int btn_big_normal_normal = 2130837598;
        public static final int btn_big_normal_press = 2130837599;
        public static final int btn_big_normal_disable = 2130837597;
        public static final int ic_user_male = 2130837817;
        public static final int btn_dialog_one = 2130837618;
        public static final int btn_dialog_one_normal = 2130837619;
        public static final int btn_dialog_one_press = 2130837620;
        public static final int progress_indeterminate_horizontal = 2130837835;
        public static final int progressbar_indeterminate_holo1 = 2130837836;
        public static final int progressbar_indeterminate_holo2 = 2130837837;
        public static final int progressbar_indeterminate_holo3 = 2130837838;
        public static final int progressbar_indeterminate_holo4 = 2130837839;
        public static final int progressbar_indeterminate_holo5 = 2130837840;
        public static final int progressbar_indeterminate_holo6 = 2130837841;
        public static final int progressbar_indeterminate_holo7 = 2130837842;
        public static final int progressbar_indeterminate_holo8 = 2130837843;
        public static final int btn_dialog_left = 2130837615;
        public static final int btn_dialog_left_normal = 2130837616;
        public static final int btn_dialog_left_press = 2130837617;
        public static final int btn_dialog_center = 2130837612;
        public static final int btn_dialog_center_normal = 2130837613;
        public static final int btn_dialog_center_press = 2130837614;
        public static final int btn_dialog_right = 2130837621;
        public static final int btn_dialog_right_normal = 2130837622;
        public static final int btn_dialog_right_press = 2130837623;
        public static final int ic_loading = 2130837736;
        public static final int bg_toast = 2130837592;
        public static final int bg_popwindow = 2130837558;
        public static final int btn_default = 2130837611;
        public static final int btn_refreshbar_cancel_selector = 2130837638;
        public static final int progress_bar_bg = 2130837834;
        public static final int ic_refrashbar_cancel_press = 2130837775;
        public static final int ic_refreshbar_cancel_normal = 2130837776;
        public static final int drop_down_list_arrow = 2130837657;
    }

    public static final class id {
        public static final int dialog_generic_layout_root = 2131296680;
        public static final int dialog_generic_layout_top = 2131296681;
        public static final int dialog_generic_layout_title = 2131296682;
        public static final int dialog_generic_htv_title = 2131296683;
        public static final int dialog_generic_layout_content = 2131296685;
        public static final int dialog_generic_view_titleline = 2131296684;
        public static final int dialog_generic_htv_message = 2131296686;
        public static final int dialog_generic_layout_bottom = 2131296687;
        public static final int dialog_generic_btn_button1 = 2131296688;
        public static final int dialog_generic_btn_button3 = 2131296689;
        public static final int dialog_generic_btn_button2 = 2131296690;
        public static final int baseweb_webview = 2131296586;
        public static final int baseweb_loading_indicator = 2131296587;
        public static final int loading_indicator = 2131296876;
        public static final int common_toast_text = 2131296706;
        public static final int loadingdialog_fiv_icon = 2131296703;
        public static final int loadingdialog_htv_text = 2131296705;
        public static final int FILL = 2131296579;
        public static final int STROKE = 2131296580;
        public static final int drop_down_list_header_layout = 2131296729;
        public static final int drop_down_list_header_default_text_layout = 2131296732;
        public static final int drop_down_list_header_image = 2131296731;
        public static final int drop_down_list_header_progress_bar = 2131296730;
        public static final int drop_down_list_header_default_text = 2131296733;
        public static final int drop_down_list_header_second_text = 2131296734;
        public static final int drop_down_list_footer_progress_bar = 2131296727;
        public static final int drop_down_list_footer_button = 2131296728;
        public static final int drop_down_list_cancel_btn = 2131296735;
        public static final int app_upgrade_progressbar = 2131296679;
        public static final int app_upgrade_progressblock = 2131296678;
        public static final int app_upgrade_progresstext = 2131296677;
    }

    public static final class layout {
        public static final int activity_baseweb = 2130903040;
        public static final int common_dialog_generic = 2130903100;
        public static final int app_upgrade_notification = 2130903093;
        public static final int include_loading_indicator = 2130903164;
        public static final int common_rotate_loading_dialog = 2130903106;
        public static final int common_toast = 2130903107;
        public static final int drop_down_list_footer = 2130903116;
        public static final int drop_down_list_header = 2130903117;
    }

    public static final class string {
        public static final int soft_update_title = 2131427799;
        public static final int soft_update_content = 2131427796;
        public static final int soft_update_download = 2131427797;
        public static final int soft_update_next_time = 2131427798;
        public static final int soft_download_now = 2131427795;
        public static final int test = 2131427902;
        public static final int action_settings = 2131427329;
        public static final int back = 2131427356;
        public static final int settings = 2131427794;
        public static final int exit = 2131427450;
        public static final int image_content = 2131427564;
        public static final int net_err_title = 2131427616;
        public static final int net_error = 2131427617;
        public static final int sdcard_not_avail = 2131427674;
        public static final int app_name = 2131427335;
        public static final int app_id = 2131427334;
        public static final int confirm_exit_app = 2131427378;
        public static final int confirm = 2131427377;
        public static final int cancel = 2131427357;
        public static final int net_not_avail = 2131427618;
        public static final int net_ok = 2131427619;
        public static final int net_setting = 2131427620;
        public static final int complete = 2131427376;
        public static final int app_upgrade_download_begin = 2131427337;
        public static final int app_upgrade_download_fail = 2131427338;
        public static final int app_upgrade_download_over = 2131427339;
        public static final int app_upgrade_download_sucess = 2131427340;
        public static final int drop_down_list_header_pull_text = 2131427440;
        public static final int drop_down_list_header_loading_text = 2131427439;
        public static final int drop_down_list_header_release_text = 2131427441;
        public static final int drop_down_list_header_default_text = 2131427437;
        public static final int drop_down_list_footer_loading_text = 2131427435;
        public static final int drop_down_list_footer_no_more_text = 2131427436;
        public static final int drop_down_list_footer_default_text = 2131427434;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492865;
        public static final int AppTheme = 2131492866;
        public static final int BaseDialog = 2131492867;
        public static final int Theme_Light_FullScreenDialogAct = 2131492916;
        public static final int DialogButton_One = 2131492877;
        public static final int DialogButton = 2131492874;
        public static final int DialogButton_Left = 2131492876;
        public static final int DialogButton_Center = 2131492875;
        public static final int DialogButton_Right = 2131492878;
        public static final int Style_Dialog_Button = 2131492907;
        public static final int ProgressBarStyle = 2131492890;
        public static final int drop_down_list_header_second_font_style = 2131492929;
        public static final int drop_down_list_header_progress_bar_style = 2131492928;
        public static final int drop_down_list_header_font_style = 2131492927;
        public static final int drop_down_list_footer_progress_bar_style = 2131492926;
        public static final int drop_down_list_footer_font_style = 2131492925;
    }

    public static final class styleable {
        public static final int[] RoundProgressBar = {2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022};
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textSize = 4;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_style = 7;
        public static final int[] drop_down_list_attr = {2130772050, 2130772051, 2130772052};
        public static final int drop_down_list_attr_isDropDownStyle = 0;
        public static final int drop_down_list_attr_isOnBottomStyle = 1;
        public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;
    }
}

package jp.co.zenvanex.unityplayeractivitystatusbar;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int alpha = 2130771968;
        public static final int circleCrop = 2130771970;
        public static final int imageAspectRatio = 2130771983;
        public static final int imageAspectRatioAdjust = 2130771984;
        public static final int buttonSize = 2130771969;
        public static final int colorScheme = 2130771971;
        public static final int scopeUris = 2130771992;
    }

    public static final class color {
        private color() {
        }

        public static final int ripple_material_light = 2130837517;
        public static final int secondary_text_default_material_light = 2130837518;
        public static final int common_google_signin_btn_text_dark = 2130837504;
        public static final int common_google_signin_btn_text_dark_default = 2130837505;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837506;
        public static final int common_google_signin_btn_text_dark_focused = 2130837507;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837508;
        public static final int common_google_signin_btn_text_light = 2130837509;
        public static final int common_google_signin_btn_text_light_default = 2130837510;
        public static final int common_google_signin_btn_text_light_disabled = 2130837511;
        public static final int common_google_signin_btn_text_light_focused = 2130837512;
        public static final int common_google_signin_btn_text_light_pressed = 2130837513;
        public static final int common_google_signin_btn_tint = 2130837514;
        public static final int notification_action_color_filter = 2130837515;
        public static final int notification_icon_bg_color = 2130837516;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int notification_action_icon_size = 2130903047;
        public static final int notification_action_text_size = 2130903048;
        public static final int notification_big_circle_margin = 2130903049;
        public static final int notification_content_margin_start = 2130903050;
        public static final int notification_large_icon_height = 2130903051;
        public static final int notification_large_icon_width = 2130903052;
        public static final int notification_main_column_padding_top = 2130903053;
        public static final int notification_media_narrow_margin = 2130903054;
        public static final int notification_right_icon_size = 2130903055;
        public static final int notification_right_side_padding_top = 2130903056;
        public static final int notification_small_icon_background_padding = 2130903057;
        public static final int notification_small_icon_size_as_large = 2130903058;
        public static final int notification_subtext_size = 2130903059;
        public static final int notification_top_pad = 2130903060;
        public static final int notification_top_pad_large_text = 2130903061;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2130968599;
        public static final int notification_bg = 2130968600;
        public static final int notification_bg_low = 2130968601;
        public static final int notification_bg_low_normal = 2130968602;
        public static final int notification_bg_low_pressed = 2130968603;
        public static final int notification_bg_normal = 2130968604;
        public static final int notification_bg_normal_pressed = 2130968605;
        public static final int notification_icon_background = 2130968607;
        public static final int notification_template_icon_bg = 2130968608;
        public static final int notification_template_icon_low_bg = 2130968609;
        public static final int notification_tile_bg = 2130968610;
        public static final int notify_panel_notification_icon_bg = 2130968611;
        public static final int common_full_open_on_phone = 2130968577;
        public static final int common_google_signin_btn_icon_dark = 2130968578;
        public static final int common_google_signin_btn_icon_dark_focused = 2130968579;
        public static final int common_google_signin_btn_icon_dark_normal = 2130968580;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130968581;
        public static final int common_google_signin_btn_icon_disabled = 2130968582;
        public static final int common_google_signin_btn_icon_light = 2130968583;
        public static final int common_google_signin_btn_icon_light_focused = 2130968584;
        public static final int common_google_signin_btn_icon_light_normal = 2130968585;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130968586;
        public static final int common_google_signin_btn_text_dark = 2130968587;
        public static final int common_google_signin_btn_text_dark_focused = 2130968588;
        public static final int common_google_signin_btn_text_dark_normal = 2130968589;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130968590;
        public static final int common_google_signin_btn_text_disabled = 2130968591;
        public static final int common_google_signin_btn_text_light = 2130968592;
        public static final int common_google_signin_btn_text_light_focused = 2130968593;
        public static final int common_google_signin_btn_text_light_normal = 2130968594;
        public static final int common_google_signin_btn_text_light_normal_background = 2130968595;
        public static final int googleg_disabled_color_18 = 2130968596;
        public static final int googleg_standard_color_18 = 2130968597;
    }

    public static final class id {
        private id() {
        }

        public static final int chronometer = 2131034160;
        public static final int icon = 2131034170;
        public static final int icon_group = 2131034171;
        public static final int info = 2131034173;
        public static final int line1 = 2131034177;
        public static final int line3 = 2131034178;
        public static final int normal = 2131034180;
        public static final int notification_background = 2131034181;
        public static final int notification_main_column = 2131034182;
        public static final int notification_main_column_container = 2131034183;
        public static final int right_icon = 2131034185;
        public static final int right_side = 2131034186;
        public static final int text = 2131034197;
        public static final int text2 = 2131034198;
        public static final int time = 2131034199;
        public static final int title = 2131034200;
        public static final int dark = 2131034163;
        public static final int light = 2131034176;
        public static final int action_container = 2131034145;
        public static final int action_divider = 2131034146;
        public static final int action_image = 2131034147;
        public static final int action_text = 2131034148;
        public static final int actions = 2131034149;
        public static final int adjust_height = 2131034150;
        public static final int adjust_width = 2131034151;
        public static final int auto = 2131034154;
        public static final int bottom = 2131034156;
        public static final int center = 2131034157;
        public static final int end = 2131034165;
        public static final int icon_only = 2131034172;
        public static final int none = 2131034179;
        public static final int standard = 2131034187;
        public static final int top = 2131034201;
        public static final int wide = 2131034203;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131099649;
        public static final int google_play_services_version = 2131099648;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131165185;
        public static final int notification_action_tombstone = 2131165186;
        public static final int notification_template_custom_big = 2131165187;
        public static final int notification_template_icon_group = 2131165188;
        public static final int notification_template_part_chronometer = 2131165189;
        public static final int notification_template_part_time = 2131165190;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131361792;
        public static final int status_bar_notification_info_overflow = 2131361824;
        public static final int common_google_play_services_enable_button = 2131361795;
        public static final int common_google_play_services_enable_text = 2131361796;
        public static final int common_google_play_services_enable_title = 2131361797;
        public static final int common_google_play_services_install_button = 2131361798;
        public static final int common_google_play_services_install_text = 2131361799;
        public static final int common_google_play_services_install_title = 2131361800;
        public static final int common_google_play_services_notification_ticker = 2131361802;
        public static final int common_google_play_services_unknown_issue = 2131361803;
        public static final int common_google_play_services_unsupported_text = 2131361804;
        public static final int common_google_play_services_update_button = 2131361805;
        public static final int common_google_play_services_update_text = 2131361806;
        public static final int common_google_play_services_update_title = 2131361807;
        public static final int common_google_play_services_updating_text = 2131361808;
        public static final int common_google_play_services_wear_update_text = 2131361809;
        public static final int common_open_on_phone = 2131361810;
        public static final int common_signin_button_text = 2131361811;
        public static final int common_signin_button_text_long = 2131361812;
        public static final int fcm_fallback_notification_channel_label = 2131361815;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130771968};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
        public static final int[] LoadingImageView = new int[]{2130771970, 2130771983, 2130771984};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130771969, 2130771971, 2130771992};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}

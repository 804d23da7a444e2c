package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130837543;
        public static final int font = 2130837643;
        public static final int fontProviderAuthority = 2130837645;
        public static final int fontProviderCerts = 2130837646;
        public static final int fontProviderFetchStrategy = 2130837647;
        public static final int fontProviderFetchTimeout = 2130837648;
        public static final int fontProviderPackage = 2130837649;
        public static final int fontProviderQuery = 2130837650;
        public static final int fontStyle = 2130837651;
        public static final int fontVariationSettings = 2130837652;
        public static final int fontWeight = 2130837653;
        public static final int ttcIndex = 2130837841;

        private attr() {
        }
    }
    public final static class color {
        public static final int notification_action_color_filter;
        public static final int notification_icon_bg_color = 2130968667;
        public static final int ripple_material_light = 2130968686;
        public static final int secondary_text_default_material_light = 2130968688;

        static {
            notification_action_color_filter =  2130968666;
        }

        private color() {
        }
    }

    public final static class dimen {

        public final static int notification_big_circle_margin;
        public final static int notification_large_icon_width;
        public final static int notification_right_icon_size;
        public final static int notification_small_icon_background_padding;
        public final static int notification_small_icon_size_as_large;
        public final static int notification_subtext_size;
        public final static int notification_top_pad;
        public final static int notification_top_pad_large_text;
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131034192;
        public static final int compat_button_inset_vertical_material = 2131034193;
        public static final int compat_button_padding_horizontal_material = 2131034194;
        public static final int compat_button_padding_vertical_material = 2131034195;
        public static final int compat_control_corner_material = 2131034196;
        public static final int notification_action_icon_size = 2131034646;
        public static final int notification_action_text_size = 2131034647;
        public static final int notification_content_margin_start = 2131034649;
        public static final int notification_large_icon_height = 2131034650;
        public static final int notification_main_column_padding_top = 2131034652;
        public static final int notification_media_narrow_margin = 2131034653;
        public static final int notification_right_side_padding_top = 2131034655;

        static {
            notification_large_icon_width = 2131034651;
            notification_big_circle_margin = 2131034648;
            notification_right_icon_size = 2131034654;
            notification_subtext_size = 2131034658;
            notification_top_pad = 2131034659;
            notification_top_pad_large_text = 2131034660;
            notification_small_icon_size_as_large = 2131034657;
            notification_small_icon_background_padding = 2131034656;
        }

        public static final int compat_notification_large_icon_max_height = 2131034197;
        public static final int compat_notification_large_icon_max_width = 2131034198;

    }

    public final static class drawable {
        private drawable() {}
        public static final int notification_action_background = 2131099744;

        public final static int notification_bg ;
        public final static int notification_bg_low ;

        public static final int notification_bg_low_normal = 2131099747;
        public static final int notification_bg_low_pressed = 2131099748;
        public static final int notification_bg_normal = 2131099749;
        public static final int notification_bg_normal_pressed = 2131099750;
        public final static int notification_icon_background ;

        public static final int notification_template_icon_bg = 2131099752;
        public static final int notification_template_icon_low_bg = 2131099753;
        public static final int notification_tile_bg = 2131099754;
        public static final int notify_panel_notification_icon_bg = 2131099755;
        static {
            notification_bg  = 2131099745;
            notification_bg_low = 2131099746;
            notification_icon_background = 2131099751;
        }
    }

    public final static class id {
        private id() {}

        public final static int action_container ;
        public final static int action_divider ;
        public final static int action_image ;
        public final static int action_text ;
        public final static int actions ;
        public final static int async = 2131230749;
        public final static int blocking = 2131230752;
        public final static int chronometer ;
        public final static int forever = 2131230785;
        public final static int icon ;

        public static final int icon_group = 2131230792;
        public final static int info ;

        public static final int italic = 2131230797;

        public static final int line1 ;

        public static final int line3 ;

        public final static int normal = 2131230840;
        public final static int notification_background ;
        public final static int notification_main_column ;
        public final static int notification_main_column_container ;
        public final static int right_icon ;
        public final static int right_side ;


        public static final int tag_transition_group = 2131230894;
        public static final int tag_unhandled_key_event_manager = 2131230895;
        public static final int tag_unhandled_key_listeners = 2131230896;
        public final static int text ;

        public final static int text2 ;
        public final static int time ;



        public final static int title ;

        static {
            action_container = 2131230733;
            action_divider = 2131230735;
            action_image = 2131230736;
            action_text = 2131230742;
            actions = 2131230743;
            chronometer = 2131230761;
            icon = 2131230791;
            info = 2131230795;
            line1 = 2131230820;
            line3 = 2131230821;
            notification_background = 2131230841;
            notification_main_column = 2131230842;
            notification_main_column_container = 2131230843;
            right_icon = 2131230856;
            right_side = 2131230857;

            text = 2131230897;
            text2 = 2131230898;
            time = 2131230901;

            title = 2131230902;
        }
    }

    public final static class integer {
        private integer() {}

        public final static int status_bar_notification_info_maxnum = 2131296260;
    }

    public final static class layout {
        private layout() {}
        public static final int notification_action = 2131361837;
        public static final int notification_action_tombstone = 2131361838;
        public static final int notification_template_custom_big = 2131361839;
        public final static int notification_template_icon_group = 2131361840;
        public final static int notification_template_part_chronometer = 2131361841;
        public final static int notification_template_part_time = 2131361842;

    }

    public final static class string {
        private string() {}
        public final static int status_bar_notification_info_overflow = 2131558441;

    }
    public final static class style {

        public static final int TextAppearance_Compat_Notification = 2131624176;
        public static final int TextAppearance_Compat_Notification_Info = 2131624177;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624178;
        public static final int TextAppearance_Compat_Notification_Time = 2131624179;
        public static final int TextAppearance_Compat_Notification_Title = 2131624180;
        public static final int Widget_Compat_NotificationActionContainer = 2131624284;
        public static final int Widget_Compat_NotificationActionText = 2131624285;

        private style() {
        }
    }
    public final static class styleable {
        private styleable() {}
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130837543};
        public static final int ColorStateListItem_android_alpha = 1;

        public static final int ColorStateListItem_alpha = 2;
        public final static int[] FontFamily = {2130837645, 2130837646, 2130837647, 2130837648, 2130837649, 2130837650};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public final static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837643, 2130837651, 2130837652, 2130837653, 2130837841};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] GradientColorItem = {16843173, 16844052};

        public static final int GradientColorItem_android_color = 0;
    }
}

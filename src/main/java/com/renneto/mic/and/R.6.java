package com.renneto.mic.and;

public final class R {

    public static final class style {
        public static final int ActivityDialogStyle = 0x7f0c0000;
        public static final int DialogTheme = 0x7f0c0001;
        public static final int myTransparent = 0x7f0c0002;
        public static final int sg_AppTheme = 0x7f0c0003;
        public static final int sg_LoginDialog = 0x7f0c0004;
        public static final int sg_LoginDialog_red = 0x7f0c0005;
        public static final int sg_PayDialog_vivo = 0x7f0c0006;
        public static final int sg_PayDialog_ysdk = 0x7f0c0007;
        public static final int sg_TipDialog = 0x7f0c0008;
        public static final int sg_content_text_style = 0x7f0c0009;
        public static final int sg_dialogWindowAnim = 0x7f0c000a;
        public static final int sg_dialogWindowAnimBottom2Top = 0x7f0c000b;
        public static final int sg_dialogWindowAnimLeft2Right = 0x7f0c000c;
        public static final int sg_hongbao_navigation_layout = 0x7f0c000d;
        public static final int sg_login_input_area = 0x7f0c000e;
        public static final int sg_option_edittext_style = 0x7f0c000f;
        public static final int sg_option_item_margin_style = 0x7f0c0010;
        public static final int sg_option_margin_style = 0x7f0c0011;
        public static final int sg_option_textview_style = 0x7f0c0012;
        public static final int sg_pay_choice_view_style = 0x7f0c0013;
        public static final int sg_pay_inner_area = 0x7f0c0014;
        public static final int sg_pay_outer_area = 0x7f0c0015;
        public static final int sg_pay_text_clause = 0x7f0c0016;
        public static final int sg_pay_text_yellow = 0x7f0c0017;
        public static final int sg_pay_text_yellow_more = 0x7f0c0018;
        public static final int sg_popwindow_anim_style = 0x7f0c0019;
        public static final int sg_register_option_item_margin_style = 0x7f0c001a;
        public static final int sg_title_btn_text_style = 0x7f0c001b;
        public static final int sg_title_text_style = 0x7f0c001c;
        public static final int ysf_dialog_default_style = 0x7f0c001d;
        public static final int ysf_dialog_window_animation_style = 0x7f0c001e;
        public static final int ysf_form_dialog_style = 0x7f0c001f;
        public static final int ysf_horizontal_light_thin_divider = 0x7f0c0020;
        public static final int ysf_leave_msg_field_list_item_value = 0x7f0c0021;
        public static final int ysf_leave_msg_theme = 0x7f0c0022;
        public static final int ysf_list_view = 0x7f0c0023;
        public static final int ysf_media_select_theme = 0x7f0c0024;
        public static final int ysf_popup_dialog_style = 0x7f0c0025;
        public static final int ysf_product_dialogWindowAnim = 0x7f0c0026;
        public static final int ysf_window_theme = 0x7f0c0027;

        private style() {
        }
    }

    public static final class styleable {
        public static final int AlignTextView_align = 0;
        public static final int CBAlignTextView_punctuationConvert = 0;
        public static final int FileNameTextView_ysf_fntMaxLines = 0;
        public static final int FileNameTextView_ysf_fntText = 1;
        public static final int FileNameTextView_ysf_fntTextColor = 2;
        public static final int FileNameTextView_ysf_fntTextSize = 3;
        public static final int MultipleStatusLayout_customView = 0;
        public static final int MultipleStatusLayout_emptyView = 1;
        public static final int MultipleStatusLayout_errorView = 2;
        public static final int MultipleStatusLayout_loadingView = 3;
        public static final int MultipleStatusLayout_noNetworkView = 4;
        public static final int MultipleStatusLayout_requestView = 5;
        public static final int ShapedImageView_ysf_siv_border_color = 0;
        public static final int ShapedImageView_ysf_siv_border_overlay = 1;
        public static final int ShapedImageView_ysf_siv_border_width = 2;
        public static final int ShapedImageView_ysf_siv_fill_color = 3;
        public static final int ShapedImageView_ysf_siv_shape = 4;
        public static final int sgRippleBackground_sg_rb_color = 0;
        public static final int sgRippleBackground_sg_rb_duration = 1;
        public static final int sgRippleBackground_sg_rb_radius = 2;
        public static final int sgRippleBackground_sg_rb_rippleAmount = 3;
        public static final int sgRippleBackground_sg_rb_scale = 4;
        public static final int sgRippleBackground_sg_rb_strokeWidth = 5;
        public static final int sgRippleBackground_sg_rb_type = 6;
        public static final int sgRoundBGRelativeLayout_sg_corner_radius = 0;
        public static final int sgRoundBGRelativeLayout_sg_custom_background = 1;
        public static final int[] AlignTextView = { 0x7f030000 };
        public static final int[] CBAlignTextView = { 0x7f030006 };
        public static final int[] FileNameTextView = { 0x7f030011, 0x7f030012, 0x7f030013, 0x7f030014 };
        public static final int[] MultipleStatusLayout = { 0x7f030001, 0x7f030002, 0x7f030003, 0x7f030004, 0x7f030005, 0x7f030007 };
        public static final int[] ShapedImageView = { 0x7f030015, 0x7f030016, 0x7f030017, 0x7f030018, 0x7f030019 };
        public static final int[] sgRippleBackground = { 0x7f03000a, 0x7f03000b, 0x7f03000c, 0x7f03000d, 0x7f03000e, 0x7f03000f, 0x7f030010 };
        public static final int[] sgRoundBGRelativeLayout = { 0x7f030008, 0x7f030009 };

        private styleable() {
        }
    }

    public static final class xml {
        public static final int file_paths = 0x7f0e0000;
        public static final int network_security_config = 0x7f0e0001;
        public static final int ysf_provider = 0x7f0e0002;

        private xml() {
        }
    }
}

package com.norrovio.android.barcodescanner.zxing.client;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int country_codes = 2130903040;
        public static final int preferences_front_light_options = 2130903046;
        public static final int preferences_front_light_values = 2130903047;
    }
    public static final class color {
        private color() {}

        public static final int contents_text = 2131099718;
        public static final int encode_view = 2131099778;
        public static final int possible_result_points = 2131099894;
        public static final int result_minor_text = 2131099907;
        public static final int result_points = 2131099908;
        public static final int result_text = 2131099909;
        public static final int result_view = 2131099910;
        public static final int status_text = 2131099921;
        public static final int transparent = 2131099940;
        public static final int viewfinder_laser = 2131099942;
        public static final int viewfinder_mask = 2131099943;
    }
    public static final class dimen {
        private dimen() {}

        public static final int half_padding = 2131165342;
        public static final int standard_padding = 2131165561;
    }
    public static final class drawable {
        private drawable() {}

        public static final int launcher_icon = 2131230928;
        public static final int share_via_barcode = 2131230977;
        public static final int shopper_icon = 2131230978;
    }
    public static final class id {
        private id() {}

        public static final int app_picker_list_item_icon = 2131296338;
        public static final int app_picker_list_item_label = 2131296339;
        public static final int back_button = 2131296346;
        public static final int barcode_image_view = 2131296351;
        public static final int bookmark_title = 2131296357;
        public static final int bookmark_url = 2131296358;
        public static final int contents_supplement_text_view = 2131296420;
        public static final int contents_text_view = 2131296421;
        public static final int decode = 2131296440;
        public static final int decode_failed = 2131296441;
        public static final int decode_succeeded = 2131296442;
        public static final int done_button = 2131296460;
        public static final int format_text_view = 2131296518;
        public static final int help_contents = 2131296534;
        public static final int history_detail = 2131296536;
        public static final int history_title = 2131296537;
        public static final int image_view = 2131296553;
        public static final int launch_product_query = 2131296589;
        public static final int menu_encode = 2131296648;
        public static final int menu_help = 2131296652;
        public static final int menu_history = 2131296653;
        public static final int menu_history_clear_text = 2131296654;
        public static final int menu_history_send = 2131296655;
        public static final int menu_settings = 2131296657;
        public static final int menu_share = 2131296658;
        public static final int meta_text_view = 2131296660;
        public static final int meta_text_view_label = 2131296661;
        public static final int page_number_view = 2131296713;
        public static final int preview_view = 2131296729;
        public static final int query_button = 2131296732;
        public static final int query_text_view = 2131296733;
        public static final int quit = 2131296734;
        public static final int restart_preview = 2131296739;
        public static final int result_button_view = 2131296740;
        public static final int result_list_view = 2131296741;
        public static final int result_view = 2131296742;
        public static final int return_scan_result = 2131296743;
        public static final int share_app_button = 2131296783;
        public static final int share_bookmark_button = 2131296784;
        public static final int share_clipboard_button = 2131296785;
        public static final int share_contact_button = 2131296786;
        public static final int share_text_view = 2131296787;
        public static final int shopper_button = 2131296788;
        public static final int snippet_view = 2131296801;
        public static final int status_view = 2131296819;
        public static final int time_text_view = 2131296868;
        public static final int type_text_view = 2131297003;
        public static final int viewfinder_view = 2131297014;
    }
    public static final class layout {
        private layout() {}

        public static final int app_picker_list_item = 2131492904;
        public static final int bookmark_picker_list_item = 2131492905;
        public static final int capture = 2131492907;
        public static final int encode = 2131492932;
        public static final int help = 2131492962;
        public static final int history_list_item = 2131492963;
        public static final int search_book_contents = 2131493036;
        public static final int search_book_contents_header = 2131493037;
        public static final int search_book_contents_list_item = 2131493038;
        public static final int share = 2131493042;
    }
    public static final class menu {
        private menu() {}

        public static final int capture = 2131558403;
        public static final int encode = 2131558405;
        public static final int history = 2131558407;
    }
    public static final class raw {
        private raw() {}

        public static final int beep = 2131755009;
    }
    public static final class string {
        private string() {}

        public static final int app_name_barcode = 2131820577;
        public static final int app_picker_name = 2131820579;
        public static final int bookmark_picker_name = 2131820582;
        public static final int button_add_calendar = 2131820584;
        public static final int button_add_contact = 2131820585;
        public static final int button_back = 2131820586;
        public static final int button_book_search = 2131820587;
        public static final int button_cancel = 2131820588;
        public static final int button_custom_product_search = 2131820589;
        public static final int button_dial = 2131820590;
        public static final int button_done = 2131820591;
        public static final int button_email = 2131820592;
        public static final int button_get_directions = 2131820593;
        public static final int button_google_shopper = 2131820594;
        public static final int button_mms = 2131820595;
        public static final int button_ok = 2131820596;
        public static final int button_open_browser = 2131820597;
        public static final int button_product_search = 2131820598;
        public static final int button_search_book_contents = 2131820599;
        public static final int button_share_app = 2131820600;
        public static final int button_share_bookmark = 2131820601;
        public static final int button_share_by_email = 2131820602;
        public static final int button_share_by_sms = 2131820603;
        public static final int button_share_clipboard = 2131820604;
        public static final int button_share_contact = 2131820605;
        public static final int button_show_map = 2131820606;
        public static final int button_sms = 2131820607;
        public static final int button_web_search = 2131820608;
        public static final int button_wifi = 2131820609;
        public static final int contents_contact = 2131820688;
        public static final int contents_email = 2131820689;
        public static final int contents_location = 2131820690;
        public static final int contents_phone = 2131820691;
        public static final int contents_sms = 2131820692;
        public static final int contents_text = 2131820693;
        public static final int history_clear_one_history_text = 2131820757;
        public static final int history_clear_text = 2131820758;
        public static final int history_email_title = 2131820759;
        public static final int history_empty = 2131820760;
        public static final int history_empty_detail = 2131820761;
        public static final int history_send = 2131820762;
        public static final int history_title = 2131820763;
        public static final int menu_encode_mecard = 2131820860;
        public static final int menu_encode_vcard = 2131820861;
        public static final int menu_help = 2131820862;
        public static final int menu_history = 2131820863;
        public static final int menu_settings = 2131820864;
        public static final int menu_share = 2131820865;
        public static final int msg_bulk_mode_scanned = 2131820870;
        public static final int msg_camera_framework_bug = 2131820871;
        public static final int msg_default_format = 2131820872;
        public static final int msg_default_meta = 2131820873;
        public static final int msg_default_mms_subject = 2131820874;
        public static final int msg_default_status = 2131820875;
        public static final int msg_default_time = 2131820876;
        public static final int msg_default_type = 2131820877;
        public static final int msg_encode_contents_failed = 2131820878;
        public static final int msg_google_books = 2131820879;
        public static final int msg_google_product = 2131820880;
        public static final int msg_google_shopper_missing = 2131820881;
        public static final int msg_install_google_shopper = 2131820882;
        public static final int msg_intent_failed = 2131820883;
        public static final int msg_redirect = 2131820884;
        public static final int msg_sbc_book_not_searchable = 2131820885;
        public static final int msg_sbc_failed = 2131820886;
        public static final int msg_sbc_no_page_returned = 2131820887;
        public static final int msg_sbc_page = 2131820888;
        public static final int msg_sbc_results = 2131820889;
        public static final int msg_sbc_searching_book = 2131820890;
        public static final int msg_sbc_snippet_unavailable = 2131820891;
        public static final int msg_sbc_unknown_page = 2131820892;
        public static final int msg_share_explanation = 2131820893;
        public static final int msg_share_subject_line = 2131820894;
        public static final int msg_share_text = 2131820895;
        public static final int msg_sure = 2131820896;
        public static final int msg_unmount_usb = 2131820897;
        public static final int preferences_actions_title = 2131821011;
        public static final int preferences_auto_focus_title = 2131821012;
        public static final int preferences_bulk_mode_summary = 2131821013;
        public static final int preferences_bulk_mode_title = 2131821014;
        public static final int preferences_copy_to_clipboard_title = 2131821015;
        public static final int preferences_custom_product_search_summary = 2131821016;
        public static final int preferences_custom_product_search_title = 2131821017;
        public static final int preferences_decode_1D_title = 2131821018;
        public static final int preferences_decode_Data_Matrix_title = 2131821019;
        public static final int preferences_decode_QR_title = 2131821020;
        public static final int preferences_device_bug_workarounds_title = 2131821021;
        public static final int preferences_disable_continuous_focus_summary = 2131821022;
        public static final int preferences_disable_continuous_focus_title = 2131821023;
        public static final int preferences_disable_exposure_title = 2131821024;
        public static final int preferences_front_light_auto = 2131821025;
        public static final int preferences_front_light_off = 2131821026;
        public static final int preferences_front_light_on = 2131821027;
        public static final int preferences_front_light_summary = 2131821028;
        public static final int preferences_front_light_title = 2131821029;
        public static final int preferences_general_title = 2131821030;
        public static final int preferences_invert_scan_summary = 2131821031;
        public static final int preferences_invert_scan_title = 2131821032;
        public static final int preferences_name = 2131821033;
        public static final int preferences_play_beep_title = 2131821034;
        public static final int preferences_remember_duplicates_summary = 2131821035;
        public static final int preferences_remember_duplicates_title = 2131821036;
        public static final int preferences_result_title = 2131821037;
        public static final int preferences_scanning_title = 2131821038;
        public static final int preferences_search_country = 2131821039;
        public static final int preferences_supplemental_summary = 2131821040;
        public static final int preferences_supplemental_title = 2131821041;
        public static final int preferences_try_bsplus = 2131821042;
        public static final int preferences_try_bsplus_summary = 2131821043;
        public static final int preferences_vibrate_title = 2131821044;
        public static final int result_address_book = 2131821051;
        public static final int result_calendar = 2131821052;
        public static final int result_email_address = 2131821053;
        public static final int result_geo = 2131821054;
        public static final int result_isbn = 2131821055;
        public static final int result_product = 2131821056;
        public static final int result_sms = 2131821057;
        public static final int result_tel = 2131821058;
        public static final int result_text = 2131821059;
        public static final int result_uri = 2131821060;
        public static final int result_wifi = 2131821061;
        public static final int sbc_name = 2131821063;
        public static final int wifi_changing_network = 2131821166;
        public static final int wifi_ssid_label = 2131821167;
        public static final int wifi_type_label = 2131821168;
    }
    public static final class xml {
        private xml() {}

        public static final int preferences = 2132017154;
    }
}

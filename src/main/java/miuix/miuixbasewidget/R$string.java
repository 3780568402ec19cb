/*
 * Gives each string resource name in package miuix.miuixbasewidget a fixed int ID, so code can
 * write a name such as R$string.cancel and get a number. The class holds only public static final
 * int fields, with no methods and no state that can change. The fields run in name order from
 * abc_action_bar_home_description at 2131820545 to zhiyun_smooth_x_name at 2131821328, and their
 * values rise down the list. Neighbouring values do not always differ by one, and groups that look
 * like sequences are in name order, not in number or calendar order. Callers should therefore
 * always pick the constant by name and never work out an ID from another one.
 */
package miuix.miuixbasewidget;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * default one, but every field is static, so no instance is needed to read them. The '$' is a
 * legal identifier character, so callers refer to the members as R$string.name.
 */
public final class R$string {
    /**
     * Every field here is a compile-time constant, so javac copies the int itself into any class
     * that reads it. A changed value therefore reaches only callers that are compiled again.
     * Because the values are constants and no two are equal, they can also serve as case labels in
     * one switch.
     */
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    public static final int abc_menu_alt_shortcut_label = 2131820553;
    public static final int abc_menu_ctrl_shortcut_label = 2131820554;
    public static final int abc_menu_delete_shortcut_label = 2131820555;
    public static final int abc_menu_enter_shortcut_label = 2131820556;
    public static final int abc_menu_function_shortcut_label = 2131820557;
    public static final int abc_menu_meta_shortcut_label = 2131820558;
    public static final int abc_menu_shift_shortcut_label = 2131820559;
    public static final int abc_menu_space_shortcut_label = 2131820560;
    public static final int abc_menu_sym_shortcut_label = 2131820561;
    public static final int abc_prepend_shortcut_label = 2131820562;
    public static final int abc_search_hint = 2131820563;
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search = 2131820566;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    public static final int actionbar_button_up_description = 2131820572;
    /**
     * This shows that the order is by name, not by meaning: afternoon at 2131820573 comes before
     * am at 2131820574, and the two are not grouped with other words for times of day.
     */
    public static final int afternoon = 2131820573;
    public static final int am = 2131820574;
    /**
     * The values are not contiguous. am is 2131820574 but app_name is 2131820576, so adding one to
     * am gives no constant in this class. Always look an ID up by its name.
     */
    public static final int app_name = 2131820576;
    /**
     * When one name is a prefix of another, the shorter name sorts first: app_name is 2131820576
     * and app_name_qigsaw is 2131820577.
     */
    public static final int app_name_qigsaw = 2131820577;
    public static final int audio_relay_default_device_name = 2131820578;
    public static final int blackshark_name = 2131820579;
    public static final int blackshark_right_name = 2131820580;
    public static final int ble_device_address = 2131820581;
    public static final int ble_device_profile = 2131820582;
    public static final int ble_device_profile_header_title = 2131820583;
    public static final int ble_device_profile_summary = 2131820584;
    public static final int ble_device_profile_title = 2131820585;
    public static final int ble_device_rename = 2131820586;
    public static final int ble_profile_1 = 2131820587;
    public static final int ble_profile_2 = 2131820588;
    public static final int bluetooth_a2dp_profile_summary_connected = 2131820589;
    public static final int bluetooth_a2dp_profile_summary_use_for = 2131820590;
    public static final int bluetooth_active_battery_level = 2131820591;
    public static final int bluetooth_active_battery_level_untethered = 2131820592;
    public static final int bluetooth_active_no_battery_level = 2131820593;
    public static final int bluetooth_battery_level = 2131820594;
    public static final int bluetooth_battery_level_untethered = 2131820595;
    public static final int bluetooth_connected = 2131820596;
    public static final int bluetooth_connected_active = 2131820597;
    public static final int bluetooth_connected_battery_level = 2131820598;
    public static final int bluetooth_connected_no_a2dp = 2131820599;
    public static final int bluetooth_connected_no_a2dp_battery_level = 2131820600;
    public static final int bluetooth_connected_no_headset = 2131820601;
    public static final int bluetooth_connected_no_headset_battery_level = 2131820602;
    public static final int bluetooth_connected_no_headset_no_a2dp = 2131820603;
    public static final int bluetooth_connected_no_headset_no_a2dp_battery_level = 2131820604;
    public static final int bluetooth_connecting = 2131820605;
    public static final int bluetooth_device_context_unpair = 2131820606;
    public static final int bluetooth_disconnected = 2131820607;
    public static final int bluetooth_disconnecting = 2131820608;
    public static final int bluetooth_headset_profile_summary_connected = 2131820609;
    public static final int bluetooth_headset_profile_summary_use_for = 2131820610;
    public static final int bluetooth_hearing_aid_profile_summary_connected = 2131820611;
    public static final int bluetooth_hearing_aid_profile_summary_use_for = 2131820612;
    public static final int bluetooth_hid_profile_summary_connected = 2131820613;
    public static final int bluetooth_hid_profile_summary_use_for = 2131820614;
    public static final int bluetooth_le_audio_profile_summary_connected = 2131820615;
    public static final int bluetooth_le_audio_profile_summary_use_for = 2131820616;
    public static final int bluetooth_map_profile_summary_connected = 2131820617;
    public static final int bluetooth_map_profile_summary_use_for = 2131820618;
    public static final int bluetooth_pairing = 2131820619;
    public static final int bluetooth_pairing_device_down_error_message = 2131820620;
    public static final int bluetooth_pairing_error_message = 2131820621;
    public static final int bluetooth_pairing_pin_error_message = 2131820622;
    public static final int bluetooth_pairing_rejected_error_message = 2131820623;
    public static final int bluetooth_pan_nap_profile_summary_connected = 2131820624;
    public static final int bluetooth_pan_profile_summary_use_for = 2131820625;
    public static final int bluetooth_pan_user_profile_summary_connected = 2131820626;
    public static final int bluetooth_preference_connected_devices = 2131820627;
    public static final int bluetooth_preference_found_devices = 2131820628;
    public static final int bluetooth_preference_scan_title = 2131820629;
    public static final int bluetooth_profile_a2dp = 2131820630;
    public static final int bluetooth_profile_a2dp_high_quality = 2131820631;
    public static final int bluetooth_profile_a2dp_high_quality_unknown_codec = 2131820632;
    public static final int bluetooth_profile_headset = 2131820633;
    public static final int bluetooth_profile_hearing_aid = 2131820634;
    public static final int bluetooth_profile_hid = 2131820635;
    public static final int bluetooth_profile_le_audio = 2131820636;
    public static final int bluetooth_profile_map = 2131820637;
    public static final int bluetooth_profile_opp = 2131820638;
    public static final int bluetooth_profile_pan = 2131820639;
    public static final int bluetooth_profile_pan_nap = 2131820640;
    public static final int bluetooth_profile_pbap = 2131820641;
    public static final int bluetooth_profile_pbap_summary = 2131820642;
    public static final int bluetooth_profile_sap = 2131820643;
    public static final int bluetooth_sap_profile_summary_connected = 2131820644;
    public static final int bluetooth_sap_profile_summary_use_for = 2131820645;
    public static final int bluetooth_search_for_devices = 2131820646;
    public static final int bluetooth_talkback_bluetooth = 2131820647;
    public static final int bluetooth_talkback_computer = 2131820648;
    public static final int bluetooth_talkback_headphone = 2131820649;
    public static final int bluetooth_talkback_headset = 2131820650;
    public static final int bluetooth_talkback_imaging = 2131820651;
    public static final int bluetooth_talkback_input_peripheral = 2131820652;
    public static final int bluetooth_talkback_phone = 2131820653;
    /**
     * There is another gap here: bluetooth_talkback_phone is 2131820653 and
     * bt_plugin_is_update_loading_dialog is 2131820656, a difference of three. Code that walks the
     * IDs of one prefix group by counting from its first member can run past the group's end.
     */
    public static final int bt_plugin_is_update_loading_dialog = 2131820656;
    public static final int bt_plugin_update_dialog_cancle = 2131820657;
    public static final int bt_plugin_update_dialog_title = 2131820658;
    public static final int bt_plugin_update_dialog_update = 2131820659;
    public static final int bt_plugin_update_dialog_updating = 2131820660;
    public static final int bt_plugin_update_done_dialog_exit = 2131820661;
    public static final int bt_plugin_update_done_dialog_msg = 2131820662;
    public static final int bt_plugin_update_done_dialog_title = 2131820663;
    public static final int bt_plugin_update_done_toast = 2131820664;
    public static final int bt_plugin_update_failed_toast = 2131820665;
    public static final int bt_plugin_update_loading_dialog = 2131820666;
    public static final int bt_plugin_update_notification_updating = 2131820667;
    public static final int cancel = 2131820668;
    public static final int celluar_shared_connect_auto_connect = 2131820669;
    public static final int celluar_shared_connect_control_center = 2131820670;
    public static final int celluar_shared_connect_device_center = 2131820671;
    public static final int celluar_shared_connect_status_bar = 2131820672;
    public static final int celluar_tether_disconect_title = 2131820673;
    public static final int celluar_tether_disconnect_WLAN_prompt = 2131820674;
    public static final int celluar_tether_disconnect_notify = 2131820675;
    public static final int celluar_tether_disconnect_notify_connected_WLAN = 2131820676;
    public static final int celluar_tether_disconnect_notify_phone_connected_WLAN = 2131820677;
    public static final int celluar_tether_name = 2131820678;
    public static final int celluar_tether_prompt = 2131820679;
    public static final int celluar_tether_prompt_china = 2131820680;
    public static final int celluar_tether_prompt_confirm = 2131820681;
    /**
     * The chinese_day_ constants are in text order, not number order. chinese_day_1 is 2131820682,
     * then chinese_day_10 is 2131820683, and chinese_day_2 is not reached until 2131820693. So day
     * n is not chinese_day_1 plus n minus 1. Map each day to its own constant instead.
     */
    public static final int chinese_day_1 = 2131820682;
    public static final int chinese_day_10 = 2131820683;
    public static final int chinese_day_11 = 2131820684;
    public static final int chinese_day_12 = 2131820685;
    public static final int chinese_day_13 = 2131820686;
    public static final int chinese_day_14 = 2131820687;
    public static final int chinese_day_15 = 2131820688;
    public static final int chinese_day_16 = 2131820689;
    public static final int chinese_day_17 = 2131820690;
    public static final int chinese_day_18 = 2131820691;
    public static final int chinese_day_19 = 2131820692;
    public static final int chinese_day_2 = 2131820693;
    public static final int chinese_day_20 = 2131820694;
    public static final int chinese_day_21 = 2131820695;
    public static final int chinese_day_22 = 2131820696;
    public static final int chinese_day_23 = 2131820697;
    public static final int chinese_day_24 = 2131820698;
    public static final int chinese_day_25 = 2131820699;
    public static final int chinese_day_26 = 2131820700;
    public static final int chinese_day_27 = 2131820701;
    public static final int chinese_day_28 = 2131820702;
    public static final int chinese_day_29 = 2131820703;
    public static final int chinese_day_3 = 2131820704;
    public static final int chinese_day_30 = 2131820705;
    public static final int chinese_day_4 = 2131820706;
    public static final int chinese_day_5 = 2131820707;
    public static final int chinese_day_6 = 2131820708;
    public static final int chinese_day_7 = 2131820709;
    public static final int chinese_day_8 = 2131820710;
    public static final int chinese_day_9 = 2131820711;
    public static final int chinese_day_elementary = 2131820712;
    /**
     * The chinese_digit_ names also sort as words: eight (2131820713) comes first and zero
     * (2131820723) comes last. A digit's value cannot be used as an offset from any one of these
     * IDs.
     */
    public static final int chinese_digit_eight = 2131820713;
    public static final int chinese_digit_five = 2131820714;
    public static final int chinese_digit_four = 2131820715;
    public static final int chinese_digit_nine = 2131820716;
    public static final int chinese_digit_one = 2131820717;
    public static final int chinese_digit_seven = 2131820718;
    public static final int chinese_digit_six = 2131820719;
    public static final int chinese_digit_ten = 2131820720;
    public static final int chinese_digit_three = 2131820721;
    public static final int chinese_digit_two = 2131820722;
    public static final int chinese_digit_zero = 2131820723;
    public static final int chinese_leap = 2131820724;
    /**
     * chinese_month at 2131820725 is a separate constant from the per-month names. It comes
     * directly before chinese_month_april only because it is a prefix of those names.
     */
    public static final int chinese_month = 2131820725;
    /**
     * The month names here sort by spelling: april 2131820726, august 2131820727, december
     * 2131820728, and so on. January is 2131820730, not the first of the run, so a calendar month
     * number cannot index into these values.
     */
    public static final int chinese_month_april = 2131820726;
    public static final int chinese_month_august = 2131820727;
    public static final int chinese_month_december = 2131820728;
    public static final int chinese_month_february = 2131820729;
    public static final int chinese_month_january = 2131820730;
    public static final int chinese_month_july = 2131820731;
    public static final int chinese_month_june = 2131820732;
    public static final int chinese_month_march = 2131820733;
    public static final int chinese_month_may = 2131820734;
    public static final int chinese_month_november = 2131820735;
    public static final int chinese_month_october = 2131820736;
    public static final int chinese_month_september = 2131820737;
    /**
     * The chinese_symbol_animals_ entries follow the spelling of each animal's name, from chicken
     * at 2131820738 to tiger at 2131820749. Any cycle order has to be built explicitly from the
     * names.
     */
    public static final int chinese_symbol_animals_chicken = 2131820738;
    public static final int chinese_symbol_animals_cow = 2131820739;
    public static final int chinese_symbol_animals_dog = 2131820740;
    public static final int chinese_symbol_animals_dragon = 2131820741;
    public static final int chinese_symbol_animals_horse = 2131820742;
    public static final int chinese_symbol_animals_monkey = 2131820743;
    public static final int chinese_symbol_animals_mouse = 2131820744;
    public static final int chinese_symbol_animals_pig = 2131820745;
    public static final int chinese_symbol_animals_rabbit = 2131820746;
    public static final int chinese_symbol_animals_sheep = 2131820747;
    public static final int chinese_symbol_animals_snake = 2131820748;
    public static final int chinese_symbol_animals_tiger = 2131820749;
    /**
     * clearable_edittext_clear_description is 2131820750 and close is 2131820752, and
     * config_net_device_connect after it is 2131820754. Each of these steps is two, not one.
     */
    public static final int clearable_edittext_clear_description = 2131820750;
    public static final int close = 2131820752;
    /**
     * config_net_ comes before confignet_ because '_' sorts before the letter 'n'. The two
     * spellings are separate groups of constants: config_net_not_my_device at 2131820756 is
     * followed by confignet_app_download at 2131820757.
     */
    public static final int config_net_device_connect = 2131820754;
    public static final int config_net_device_find = 2131820755;
    public static final int config_net_not_my_device = 2131820756;
    public static final int confignet_app_download = 2131820757;
    public static final int confignet_cancel = 2131820758;
    public static final int confignet_download_title = 2131820759;
    public static final int confirm = 2131820760;
    public static final int cooler_reset = 2131820761;
    public static final int copy = 2131820762;
    public static final int date_picker_label_day = 2131820763;
    public static final int date_picker_label_month = 2131820764;
    public static final int date_picker_label_year = 2131820765;
    public static final int date_picker_lunar = 2131820766;
    public static final int date_time_picker_dialog_title = 2131820767;
    public static final int device_busy_notify = 2131820768;
    public static final int device_picker = 2131820769;
    public static final int device_update_plugin = 2131820770;
    /**
     * A name that is a prefix of another sorts first, and an uppercase letter sorts before a
     * lowercase one. So disconnect is 2131820771, disconnect_Channel is 2131820772 and
     * disconnect_device is 2131820773.
     */
    public static final int disconnect = 2131820771;
    public static final int disconnect_Channel = 2131820772;
    public static final int disconnect_device = 2131820773;
    public static final int early_morning = 2131820774;
    /**
     * The earthly_branches_ entries are ordered by spelling, running chen, chou, hai, mao and so
     * on from 2131820775 to zi at 2131820786. Code that needs them in any other sequence must list
     * the constants in that order itself.
     */
    public static final int earthly_branches_chen = 2131820775;
    public static final int earthly_branches_chou = 2131820776;
    public static final int earthly_branches_hai = 2131820777;
    public static final int earthly_branches_mao = 2131820778;
    public static final int earthly_branches_shen = 2131820779;
    public static final int earthly_branches_si = 2131820780;
    public static final int earthly_branches_wei = 2131820781;
    public static final int earthly_branches_wu = 2131820782;
    public static final int earthly_branches_xu = 2131820783;
    public static final int earthly_branches_yin = 2131820784;
    public static final int earthly_branches_you = 2131820785;
    public static final int earthly_branches_zi = 2131820786;
    public static final int easy_tether_auto_connect_close = 2131820787;
    public static final int easy_tether_auto_connect_open = 2131820788;
    public static final int easy_tether_auto_connect_summary = 2131820789;
    /**
     * easy_tether_auto_connect_summary (2131820789) and its _v2 form (2131820790) are independent
     * constants. Switching a caller from one to the other changes which resource it names, and the
     * one not picked is left as it is.
     */
    public static final int easy_tether_auto_connect_summary_v2 = 2131820790;
    public static final int easy_tether_auto_connect_toast = 2131820791;
    public static final int easy_tether_cancel = 2131820792;
    public static final int easy_tether_confirm = 2131820793;
    public static final int easy_tether_connect_control_center = 2131820794;
    public static final int easy_tether_connect_method_automatic = 2131820795;
    public static final int easy_tether_connect_method_dialog = 2131820796;
    public static final int easy_tether_connect_method_manually = 2131820797;
    public static final int easy_tether_connect_settings = 2131820798;
    public static final int easy_tether_device_type_pad = 2131820799;
    public static final int easy_tether_device_type_pc = 2131820800;
    public static final int easy_tether_device_type_phone = 2131820801;
    public static final int easy_tether_device_type_sound = 2131820802;
    public static final int easy_tether_device_type_tv = 2131820803;
    public static final int easy_tether_device_type_unknown = 2131820804;
    public static final int easy_tether_device_type_vela_sound = 2131820805;
    public static final int easy_tether_device_type_vela_watch = 2131820806;
    public static final int easy_tether_next_auto_connect = 2131820807;
    public static final int easy_tether_statusbar_auto_connected_title = 2131820808;
    public static final int easy_tether_statusbar_auto_connected_title_v2 = 2131820809;
    public static final int easy_tether_statusbar_connect_fail_title = 2131820810;
    /**
     * These three title variants also stay side by side: the plain name at 2131820811, _v2 at
     * 2131820812 and _v3 at 2131820813. Each is a distinct ID, not a version number added to the
     * base.
     */
    public static final int easy_tether_statusbar_connect_title = 2131820811;
    public static final int easy_tether_statusbar_connect_title_v2 = 2131820812;
    public static final int easy_tether_statusbar_connect_title_v3 = 2131820813;
    public static final int easy_tether_statusbar_connecting_title = 2131820814;
    public static final int easy_tether_statusbar_dialog_connected_title = 2131820815;
    public static final int empty = 2131820816;
    public static final int eras_ad = 2131820817;
    public static final int eras_bc = 2131820818;
    public static final int evening = 2131820819;
    public static final int expand_button_title = 2131820820;
    public static final int fast_connect_anti_lost_content = 2131820821;
    public static final int fast_connect_b508_name = 2131820822;
    public static final int fast_connect_bt_speaker2_name = 2131820823;
    public static final int fast_connect_connection_fail = 2131820824;
    public static final int fast_connect_device_battery = 2131820825;
    public static final int fast_connect_device_box = 2131820826;
    public static final int fast_connect_device_box_name = 2131820827;
    public static final int fast_connect_device_button_audio_share_fail = 2131820828;
    public static final int fast_connect_device_connect_cancel = 2131820829;
    public static final int fast_connect_device_connect_ok = 2131820830;
    public static final int fast_connect_device_connect_retry = 2131820831;
    public static final int fast_connect_device_connect_setup = 2131820832;
    public static final int fast_connect_device_connect_success = 2131820833;
    public static final int fast_connect_device_headset_l = 2131820834;
    public static final int fast_connect_device_headset_r = 2131820835;
    public static final int fast_connect_device_headset_reset = 2131820836;
    public static final int fast_connect_device_message_audio_share = 2131820837;
    public static final int fast_connect_device_replace_current_device = 2131820838;
    public static final int fast_connect_device_start_audio_share = 2131820839;
    public static final int fast_connect_device_title_audio_share = 2131820840;
    public static final int fast_connect_device_title_audio_share_fail = 2131820841;
    public static final int fast_connect_device_title_audio_share_success = 2131820842;
    public static final int fast_connect_device_title_connect_fail = 2131820843;
    public static final int fast_connect_device_title_connecting = 2131820844;
    public static final int fast_connect_device_title_find_headset = 2131820845;
    public static final int fast_connect_device_title_find_headset_others = 2131820846;
    public static final int fast_connect_miot_stabilizer_device_connect_done = 2131820847;
    public static final int fast_connect_miot_stabilizer_device_connect_open_camera = 2131820848;
    /**
     * Another gap: fast_connect_miot_stabilizer_device_connect_open_camera is 2131820848 and the
     * next field, fast_connect_new_feture_anti_lost, is 2131820850.
     */
    public static final int fast_connect_new_feture_anti_lost = 2131820850;
    public static final int fast_connect_new_feture_same_account = 2131820851;
    public static final int fast_connect_new_feture_sound_normalizer = 2131820852;
    public static final int fast_connect_new_feture_title = 2131820853;
    public static final int fast_connect_nzbt_name = 2131820854;
    public static final int fast_connect_nzbt_reset = 2131820855;
    public static final int fast_connect_reset_common = 2131820856;
    public static final int fast_connect_reset_common_redmikeyboard = 2131820857;
    public static final int fast_connect_same_account_content = 2131820858;
    public static final int fast_connect_same_accout_devices_connecting = 2131820859;
    public static final int fast_connect_same_accout_devices_title = 2131820860;
    public static final int fast_connect_same_accout_ok = 2131820861;
    public static final int fast_connect_sound_normalizer_content = 2131820862;
    public static final int fast_connect_wbs_name = 2131820863;
    public static final int fast_connect_wbs_reset = 2131820864;
    public static final int feiyu_vlog_name = 2131820865;
    /**
     * feiyu_vlog_name ends at 2131820865 and this group starts at 2131820867. Within the fmt_
     * group, shorter prefixes come first: fmt_date at 2131820868 precedes fmt_date_day at
     * 2131820869.
     */
    public static final int fmt_chinese_date = 2131820867;
    public static final int fmt_date = 2131820868;
    public static final int fmt_date_day = 2131820869;
    public static final int fmt_date_long_month = 2131820870;
    public static final int fmt_date_long_month_day = 2131820871;
    public static final int fmt_date_long_year_month = 2131820872;
    public static final int fmt_date_long_year_month_day = 2131820873;
    public static final int fmt_date_numeric_day = 2131820874;
    public static final int fmt_date_numeric_month = 2131820875;
    public static final int fmt_date_numeric_month_day = 2131820876;
    public static final int fmt_date_numeric_year = 2131820877;
    public static final int fmt_date_numeric_year_month = 2131820878;
    public static final int fmt_date_numeric_year_month_day = 2131820879;
    public static final int fmt_date_short_month = 2131820880;
    public static final int fmt_date_short_month_day = 2131820881;
    public static final int fmt_date_short_year_month = 2131820882;
    public static final int fmt_date_short_year_month_day = 2131820883;
    public static final int fmt_date_time = 2131820884;
    public static final int fmt_date_time_timezone = 2131820885;
    public static final int fmt_date_timezone = 2131820886;
    public static final int fmt_date_year = 2131820887;
    public static final int fmt_time = 2131820888;
    /**
     * The fmt_time_12hour_ names grow by suffix, and each longer name sorts after its prefix. For
     * example, fmt_time_12hour_minute is 2131820890 and fmt_time_12hour_minute_pm is 2131820891.
     * The _pm form therefore sits next to its base name, not at the end of the 12hour run.
     */
    public static final int fmt_time_12hour = 2131820889;
    public static final int fmt_time_12hour_minute = 2131820890;
    public static final int fmt_time_12hour_minute_pm = 2131820891;
    public static final int fmt_time_12hour_minute_second = 2131820892;
    public static final int fmt_time_12hour_minute_second_millis = 2131820893;
    public static final int fmt_time_12hour_minute_second_millis_pm = 2131820894;
    public static final int fmt_time_12hour_minute_second_pm = 2131820895;
    public static final int fmt_time_12hour_pm = 2131820896;
    public static final int fmt_time_24hour = 2131820897;
    public static final int fmt_time_24hour_minute = 2131820898;
    public static final int fmt_time_24hour_minute_second = 2131820899;
    public static final int fmt_time_24hour_minute_second_millis = 2131820900;
    public static final int fmt_time_millis = 2131820901;
    public static final int fmt_time_minute = 2131820902;
    public static final int fmt_time_minute_second = 2131820903;
    public static final int fmt_time_minute_second_millis = 2131820904;
    public static final int fmt_time_second = 2131820905;
    public static final int fmt_time_second_millis = 2131820906;
    public static final int fmt_time_timezone = 2131820907;
    public static final int fmt_timezone = 2131820908;
    public static final int fmt_weekday = 2131820909;
    public static final int fmt_weekday_date = 2131820910;
    public static final int fmt_weekday_date_time = 2131820911;
    public static final int fmt_weekday_date_time_timezone = 2131820912;
    public static final int fmt_weekday_date_timezone = 2131820913;
    public static final int fmt_weekday_long = 2131820914;
    public static final int fmt_weekday_short = 2131820915;
    public static final int fmt_weekday_time = 2131820916;
    public static final int fmt_weekday_time_timezone = 2131820917;
    public static final int fmt_weekday_timezone = 2131820918;
    /**
     * Weekdays come in runs of three: full, _short, then _shortest, for example friday 2131820919,
     * friday_short 2131820920 and friday_shortest 2131820921. The days themselves sort by
     * spelling, so friday comes first and wednesday last, not in week order.
     */
    public static final int friday = 2131820919;
    public static final int friday_short = 2131820920;
    public static final int friday_shortest = 2131820921;
    public static final int get_target_info = 2131820922;
    public static final int goto_package = 2131820923;
    public static final int headset_autoswitch_connect_button = 2131820924;
    public static final int headset_autoswitch_connect_title = 2131820925;
    public static final int headset_autoswitch_connected = 2131820926;
    public static final int headset_autoswitch_connecting = 2131820927;
    public static final int headset_autoswitch_disconnected = 2131820928;
    public static final int headset_autoswitch_fialed = 2131820929;
    public static final int headset_autoswitch_test_connecting = 2131820930;
    public static final int headset_autoswitch_test_no_alert_permission = 2131820931;
    public static final int headset_autoswitch_test_no_device = 2131820932;
    public static final int headset_battery_fw_failed = 2131820933;
    public static final int headset_battery_low = 2131820934;
    public static final int headset_connect_device = 2131820935;
    public static final int headset_connect_timeout = 2131820936;
    public static final int headset_device_check_failed = 2131820937;
    public static final int headset_device_donot_move = 2131820938;
    public static final int headset_device_enter_upgrade_failed = 2131820939;
    public static final int headset_device_error_box_close = 2131820940;
    public static final int headset_device_error_disconnect = 2131820941;
    public static final int headset_device_error_failed = 2131820942;
    public static final int headset_device_error_multconnect = 2131820943;
    public static final int headset_device_error_no_device = 2131820944;
    public static final int headset_device_error_single_device = 2131820945;
    public static final int headset_device_sync = 2131820946;
    public static final int headset_device_sync_donot_move_device = 2131820947;
    public static final int headset_device_sync_wait_connect = 2131820948;
    public static final int headset_download_failed = 2131820949;
    public static final int headset_download_fw = 2131820950;
    public static final int headset_downloading = 2131820951;
    public static final int headset_downloading_indicate = 2131820952;
    public static final int headset_dual_device = 2131820953;
    public static final int headset_find_new_version = 2131820954;
    public static final int headset_finish_fw = 2131820955;
    public static final int headset_finish_fw_failed = 2131820956;
    public static final int headset_fw_error_failed = 2131820957;
    public static final int headset_fw_file_position_failed = 2131820958;
    public static final int headset_fw_file_readfailed = 2131820959;
    public static final int headset_incall_answer = 2131820960;
    public static final int headset_incall_reject = 2131820961;
    public static final int headset_incall_summary = 2131820962;
    public static final int headset_incall_title = 2131820963;
    public static final int headset_loss_notify_summary = 2131820964;
    public static final int headset_loss_notify_summary1 = 2131820965;
    public static final int headset_loss_notify_title = 2131820966;
    public static final int headset_new_notification_connecting = 2131820967;
    public static final int headset_not_in_case = 2131820968;
    public static final int headset_read_fw_state = 2131820969;
    public static final int headset_update_failed = 2131820970;
    public static final int headset_update_ok = 2131820971;
    public static final int headset_updating = 2131820972;
    /**
     * The heavenly_stems_ names likewise sort by spelling, from bing at 2131820973 to yi at
     * 2131820982. They are not in the order of the cycle.
     */
    public static final int heavenly_stems_bing = 2131820973;
    public static final int heavenly_stems_ding = 2131820974;
    public static final int heavenly_stems_geng = 2131820975;
    public static final int heavenly_stems_gui = 2131820976;
    public static final int heavenly_stems_ji = 2131820977;
    public static final int heavenly_stems_jia = 2131820978;
    public static final int heavenly_stems_ren = 2131820979;
    public static final int heavenly_stems_wu = 2131820980;
    public static final int heavenly_stems_xin = 2131820981;
    public static final int heavenly_stems_yi = 2131820982;
    public static final int information_go_to_fitness = 2131820983;
    public static final int install_all_deferred = 2131820984;
    public static final int install_all_features_now = 2131820985;
    public static final int install_package = 2131820986;
    public static final int installer_downloaded = 2131820987;
    public static final int installer_downloading = 2131820988;
    public static final int installer_error_access_denied = 2131820989;
    public static final int installer_error_incompatible_with_existing_session = 2131820990;
    public static final int installer_error_internal_error = 2131820991;
    public static final int installer_error_invalid_request = 2131820992;
    public static final int installer_error_module_unavailable = 2131820993;
    public static final int installer_error_network_error = 2131820994;
    public static final int installer_error_service_died = 2131820995;
    public static final int installer_installed = 2131820996;
    public static final int installer_installing = 2131820997;
    public static final int installer_pending = 2131820998;
    public static final int instructions = 2131820999;
    public static final int lea_disable_successfully = 2131821000;
    public static final int lea_enable_successfully = 2131821001;
    public static final int load_all_features_deferred = 2131821002;
    public static final int load_assets = 2131821003;
    public static final int load_feature_hello = 2131821004;
    public static final int load_feature_java = 2131821005;
    public static final int load_feature_kotlin = 2131821006;
    public static final int load_native_code = 2131821007;
    public static final int loading = 2131821008;
    public static final int lyra_account_ap_summary = 2131821009;
    public static final int lyra_account_ap_title = 2131821010;
    public static final int lyra_auto_connect_cancel = 2131821011;
    public static final int lyra_auto_connect_check_box = 2131821012;
    public static final int lyra_auto_connect_confirm = 2131821013;
    public static final int lyra_auto_connect_header = 2131821014;
    public static final int lyra_auto_connect_msg = 2131821015;
    public static final int lyra_auto_connect_summary = 2131821016;
    public static final int lyra_auto_connect_title = 2131821017;
    public static final int mi_audio_relay_cancel = 2131821018;
    public static final int mi_audio_relay_connect_failed = 2131821019;
    public static final int mi_audio_relay_localphone = 2131821020;
    public static final int mi_audio_relay_phone_name = 2131821021;
    public static final int mi_audio_relay_title = 2131821022;
    public static final int mi_band_vibrate_alarm = 2131821023;
    public static final int mi_band_vibrate_incall = 2131821024;
    public static final int mi_band_vibrate_incall_in_contacts = 2131821025;
    public static final int mi_band_vibrate_incall_no_contacts = 2131821026;
    public static final int mi_band_vibrate_sms = 2131821027;
    public static final int mi_band_vibrate_sms_in_contacts = 2131821028;
    public static final int mi_band_vibrate_sms_no_contacts = 2131821029;
    public static final int mi_home_device_find = 2131821030;
    public static final int mi_home_device_ignore = 2131821031;
    public static final int mi_home_device_start_binding = 2131821032;
    public static final int mi_key_alert_dialog_message = 2131821033;
    public static final int mi_key_alert_dialog_title = 2131821034;
    public static final int mi_key_find_mikey = 2131821035;
    public static final int mi_key_find_phone = 2131821036;
    public static final int mi_key_open_camera = 2131821037;
    public static final int mi_key_summary_find_phone = 2131821038;
    public static final int mi_key_summary_open_camera = 2131821039;
    public static final int mi_key_summary_take_photo = 2131821040;
    public static final int mi_key_take_photo = 2131821041;
    public static final int midnight = 2131821042;
    /**
     * The uppercase segments sort by their letters, so Box (2131821043), Disconnect (2131821044),
     * LeftEar (2131821045) and RightEar (2131821046) follow one another.
     */
    public static final int miheadset_notification_Box = 2131821043;
    public static final int miheadset_notification_Disconnect = 2131821044;
    public static final int miheadset_notification_LeftEar = 2131821045;
    public static final int miheadset_notification_RightEar = 2131821046;
    public static final int miheadset_spatial_audio_change_to_phone = 2131821047;
    /**
     * After miheadset_spatial_audio_change_to_phone at 2131821047, the next field,
     * mihome_app_download, is 2131821051. This is a larger step in the values, so a run of IDs
     * cannot be assumed to continue past any one group.
     */
    public static final int mihome_app_download = 2131821051;
    public static final int mihome_app_update = 2131821052;
    public static final int mihome_download_tips = 2131821053;
    public static final int mihome_download_title = 2131821054;
    public static final int mihome_ignore = 2131821055;
    public static final int mihome_ignore_tips = 2131821056;
    public static final int mihome_ignore_title = 2131821057;
    public static final int mihome_update_tips = 2131821058;
    public static final int mihome_update_title = 2131821059;
    public static final int miuix_access_state_desc = 2131821060;
    public static final int miuix_alphabet_indexer_name = 2131821061;
    public static final int miuix_appcompat_action_mode_deselect_all = 2131821062;
    public static final int miuix_appcompat_action_mode_select_all = 2131821063;
    public static final int miuix_appcompat_action_mode_title_empty = 2131821064;
    public static final int miuix_appcompat_actionbar_immersion_button_more_description = 2131821065;
    public static final int miuix_appcompat_cancel_description = 2131821066;
    public static final int miuix_appcompat_confirm_description = 2131821067;
    public static final int miuix_appcompat_delete_description = 2131821068;
    public static final int miuix_appcompat_deselect_all = 2131821069;
    public static final int miuix_appcompat_deselect_all_description = 2131821070;
    public static final int miuix_appcompat_edit = 2131821071;
    public static final int miuix_appcompat_search_action_mode_cancel = 2131821072;
    public static final int miuix_appcompat_search_input_description = 2131821073;
    public static final int miuix_appcompat_select_all = 2131821074;
    public static final int miuix_appcompat_select_all_description = 2131821075;
    public static final int miuix_appcompat_select_item = 2131821076;
    /**
     * The miuix_font_style_misans_ group also sorts by spelling: bold at 2131821077, demibold at
     * 2131821078, and so on to thin at 2131821087. Weight order has to be written out by the
     * caller.
     */
    public static final int miuix_font_style_misans_bold_font_family = 2131821077;
    public static final int miuix_font_style_misans_demibold_font_family = 2131821078;
    public static final int miuix_font_style_misans_extralight_font_family = 2131821079;
    public static final int miuix_font_style_misans_font_family = 2131821080;
    public static final int miuix_font_style_misans_heavy_font_family = 2131821081;
    public static final int miuix_font_style_misans_light_font_family = 2131821082;
    public static final int miuix_font_style_misans_medium_font_family = 2131821083;
    public static final int miuix_font_style_misans_normal_font_family = 2131821084;
    public static final int miuix_font_style_misans_regular_font_family = 2131821085;
    public static final int miuix_font_style_misans_semibold_font_family = 2131821086;
    public static final int miuix_font_style_misans_thin_font_family = 2131821087;
    public static final int miuix_indexer_collect = 2131821088;
    public static final int miuix_indexer_selected = 2131821089;
    public static final int miuix_sbl_tracking_progress_labe_pull_to_refresh = 2131821090;
    public static final int miuix_sbl_tracking_progress_labe_refreshed = 2131821091;
    public static final int miuix_sbl_tracking_progress_labe_refreshing = 2131821092;
    public static final int miuix_sbl_tracking_progress_labe_release_to_refresh = 2131821093;
    public static final int miuix_sbl_tracking_progress_labe_up_nodata = 2131821094;
    public static final int miuix_sbl_tracking_progress_labe_up_none = 2131821095;
    public static final int miuix_sbl_tracking_progress_labe_up_refresh = 2131821096;
    public static final int miuix_sbl_tracking_progress_labe_up_refresh_fail = 2131821097;
    public static final int module_assets = 2131821098;
    public static final int module_feature_assets = 2131821099;
    public static final int module_feature_java = 2131821100;
    public static final int module_feature_native = 2131821101;
    public static final int module_java = 2131821102;
    public static final int module_native = 2131821103;
    public static final int monday = 2131821104;
    public static final int monday_short = 2131821105;
    public static final int monday_shortest = 2131821106;
    /**
     * Each month has a full, a _short and a _shortest constant with consecutive values. For
     * example, month_april is 2131821107, month_april_short is 2131821108 and month_april_shortest
     * is 2131821109. The months themselves sort by spelling, so month_january is 2131821119, not
     * the first value.
     */
    public static final int month_april = 2131821107;
    public static final int month_april_short = 2131821108;
    public static final int month_april_shortest = 2131821109;
    public static final int month_august = 2131821110;
    public static final int month_august_short = 2131821111;
    public static final int month_august_shortest = 2131821112;
    public static final int month_december = 2131821113;
    public static final int month_december_short = 2131821114;
    public static final int month_december_shortest = 2131821115;
    public static final int month_february = 2131821116;
    public static final int month_february_short = 2131821117;
    public static final int month_february_shortest = 2131821118;
    public static final int month_january = 2131821119;
    public static final int month_january_short = 2131821120;
    public static final int month_january_shortest = 2131821121;
    public static final int month_july = 2131821122;
    public static final int month_july_short = 2131821123;
    public static final int month_july_shortest = 2131821124;
    public static final int month_june = 2131821125;
    public static final int month_june_short = 2131821126;
    public static final int month_june_shortest = 2131821127;
    public static final int month_march = 2131821128;
    public static final int month_march_short = 2131821129;
    public static final int month_march_shortest = 2131821130;
    public static final int month_may = 2131821131;
    public static final int month_may_short = 2131821132;
    public static final int month_may_shortest = 2131821133;
    public static final int month_november = 2131821134;
    public static final int month_november_short = 2131821135;
    public static final int month_november_shortest = 2131821136;
    public static final int month_october = 2131821137;
    public static final int month_october_short = 2131821138;
    public static final int month_october_shortest = 2131821139;
    public static final int month_september = 2131821140;
    public static final int month_september_short = 2131821141;
    public static final int month_september_shortest = 2131821142;
    public static final int more = 2131821143;
    public static final int morning = 2131821144;
    public static final int nearby_contacts = 2131821145;
    public static final int night = 2131821146;
    public static final int noon = 2131821147;
    public static final int not_set = 2131821148;
    /**
     * not_set is 2131821148 and notify_device_lose_connection_text is 2131821150, so this is
     * another step of two between neighbours.
     */
    public static final int notify_device_lose_connection_text = 2131821150;
    public static final int notify_device_lose_connection_title = 2131821151;
    public static final int offline_app_name = 2131821152;
    public static final int offline_chat_summary = 2131821153;
    public static final int offline_chat_title = 2131821154;
    public static final int offline_connecting = 2131821155;
    public static final int ok_button = 2131821156;
    public static final int perm_ble_des = 2131821157;
    public static final int perm_ble_lab = 2131821158;
    public static final int phone_in_talk = 2131821159;
    public static final int play_decode_audio = 2131821160;
    public static final int plugin_alert_cancel = 2131821161;
    public static final int plugin_alert_kill = 2131821162;
    public static final int plugin_alert_text = 2131821163;
    public static final int plugin_alert_title = 2131821164;
    public static final int plugin_download_create_client_failed = 2131821165;
    public static final int plugin_download_get_object_failed = 2131821166;
    public static final int plugin_download_network_timeout = 2131821167;
    public static final int plugin_download_no_storage = 2131821168;
    public static final int plugin_download_rejected = 2131821169;
    public static final int plugin_download_unexpected_files = 2131821170;
    public static final int plugin_download_unknown_error = 2131821171;
    public static final int plugin_install_failed = 2131821172;
    public static final int plugin_install_timeout = 2131821173;
    public static final int plugin_last_update_going = 2131821174;
    public static final int plugin_no_update = 2131821175;
    public static final int plugin_ota_finish = 2131821176;
    public static final int plugin_ota_indicate = 2131821177;
    public static final int plugin_ota_messages1 = 2131821178;
    public static final int plugin_ota_messages2 = 2131821179;
    public static final int plugin_ota_progress = 2131821180;
    public static final int plugin_start_update = 2131821181;
    public static final int plugin_update_failed = 2131821182;
    public static final int plugin_update_notification_summary = 2131821183;
    public static final int plugin_update_notification_title = 2131821184;
    public static final int plugin_update_success = 2131821185;
    public static final int pm = 2131821186;
    public static final int preference_copied = 2131821187;
    public static final int profile_connect_timeout_subtext = 2131821188;
    public static final int progress_scanning = 2131821189;
    public static final int prompt_desc = 2131821190;
    public static final int request_uninstall = 2131821191;
    public static final int reset_function_msg = 2131821192;
    public static final int sample_cancel = 2131821193;
    public static final int sample_confirm = 2131821194;
    public static final int sample_prompt_desc = 2131821195;
    public static final int sample_warm_prompt = 2131821196;
    public static final int saturday = 2131821197;
    public static final int saturday_short = 2131821198;
    public static final int saturday_shortest = 2131821199;
    public static final int search_menu_title = 2131821200;
    public static final int send = 2131821201;
    /**
     * The solar_term_ names sort by their English wording, from autumn_begins at 2131821202 to
     * winter_solstice at 2131821225. A term's place in the year cannot be read from its value.
     */
    public static final int solar_term_autumn_begins = 2131821202;
    public static final int solar_term_autumn_equinox = 2131821203;
    public static final int solar_term_clear_and_bright = 2131821204;
    public static final int solar_term_cold_dews = 2131821205;
    public static final int solar_term_grain_buds = 2131821206;
    public static final int solar_term_grain_in_ear = 2131821207;
    public static final int solar_term_grain_rain = 2131821208;
    public static final int solar_term_great_cold = 2131821209;
    public static final int solar_term_great_heat = 2131821210;
    public static final int solar_term_heavy_snow = 2131821211;
    public static final int solar_term_hoar_frost_falls = 2131821212;
    public static final int solar_term_insects_awaken = 2131821213;
    public static final int solar_term_light_snow = 2131821214;
    public static final int solar_term_slight_cold = 2131821215;
    public static final int solar_term_slight_heat = 2131821216;
    public static final int solar_term_spring_begins = 2131821217;
    public static final int solar_term_stopping_the_heat = 2131821218;
    public static final int solar_term_summer_begins = 2131821219;
    public static final int solar_term_summer_solstice = 2131821220;
    public static final int solar_term_the_rains = 2131821221;
    public static final int solar_term_vernal_equinox = 2131821222;
    public static final int solar_term_white_dews = 2131821223;
    public static final int solar_term_winter_begins = 2131821224;
    public static final int solar_term_winter_solstice = 2131821225;
    public static final int some_app_taking = 2131821226;
    public static final int start_failed_confirm = 2131821227;
    public static final int start_failed_content = 2131821228;
    public static final int start_failed_title = 2131821229;
    public static final int start_speech = 2131821230;
    public static final int status_bar_notification_info_overflow = 2131821231;
    public static final int stop_speech = 2131821232;
    public static final int stylus_firmware_failed_summary = 2131821233;
    /**
     * A name with an added suffix follows its base directly: stylus_firmware_failed_summary is
     * 2131821233 and stylus_firmware_failed_summaryV2 is 2131821234.
     */
    public static final int stylus_firmware_failed_summaryV2 = 2131821234;
    public static final int stylus_firmware_failed_title = 2131821235;
    public static final int stylus_firmware_success_summary = 2131821236;
    public static final int stylus_firmware_success_summaryV2 = 2131821237;
    public static final int stylus_firmware_success_title = 2131821238;
    public static final int stylus_firmware_timeout_summary = 2131821239;
    public static final int stylus_firmware_update = 2131821240;
    public static final int stylus_firmware_update_summary = 2131821241;
    public static final int stylus_firmware_update_title = 2131821242;
    public static final int stylus_ota_check_update = 2131821243;
    public static final int summary_collapsed_preference_list = 2131821244;
    public static final int summary_empty = 2131821245;
    public static final int sunday = 2131821246;
    public static final int sunday_short = 2131821247;
    public static final int sunday_shortest = 2131821248;
    /**
     * The the_ names sort by spelling, not by date or number. the_fifth_day is 2131821261 and
     * the_forth_day is 2131821263, while the_second_day (2131821277), the_seventh_day (2131821278)
     * and the_sixth_day (2131821279) come later, and the_third_day is 2131821283.
     */
    public static final int the_anniversary_of_lifting_martial_law = 2131821249;
    public static final int the_anti_aggression_day = 2131821250;
    public static final int the_arbor_day = 2131821251;
    public static final int the_armed_forces_day = 2131821252;
    public static final int the_armys_day = 2131821253;
    public static final int the_childrens_day = 2131821254;
    public static final int the_chinese_youth_day = 2131821255;
    public static final int the_christmas_day = 2131821256;
    public static final int the_double_ninth_festival = 2131821257;
    public static final int the_dragon_boat_festival = 2131821258;
    public static final int the_easter_day = 2131821259;
    public static final int the_eve_of_the_spring_festival = 2131821260;
    public static final int the_fifth_day = 2131821261;
    public static final int the_fools_day = 2131821262;
    public static final int the_forth_day = 2131821263;
    public static final int the_hksar_establishment_day = 2131821264;
    public static final int the_international_womens_day = 2131821265;
    public static final int the_laba_festival = 2131821266;
    public static final int the_labour_day = 2131821267;
    public static final int the_lantern_festival = 2131821268;
    public static final int the_mid_autumn_festival = 2131821269;
    public static final int the_national_day = 2131821270;
    public static final int the_national_father_day = 2131821271;
    public static final int the_new_years_day = 2131821272;
    public static final int the_night_of_sevens = 2131821273;
    public static final int the_partys_day = 2131821274;
    public static final int the_peace_day = 2131821275;
    public static final int the_retrocession_day = 2131821276;
    public static final int the_second_day = 2131821277;
    public static final int the_seventh_day = 2131821278;
    public static final int the_sixth_day = 2131821279;
    public static final int the_spirit_festival = 2131821280;
    public static final int the_spring_festival = 2131821281;
    public static final int the_teachers_day = 2131821282;
    public static final int the_third_day = 2131821283;
    public static final int the_tw_childrens_day = 2131821284;
    public static final int the_tw_youth_day = 2131821285;
    public static final int the_united_nations_day = 2131821286;
    public static final int the_valentines_day = 2131821287;
    public static final int the_water_lantern_festival = 2131821288;
    public static final int thursday = 2131821289;
    public static final int thursday_short = 2131821290;
    public static final int thursday_shortest = 2131821291;
    public static final int time_picker_dialog_title = 2131821292;
    public static final int time_picker_label_hour = 2131821293;
    public static final int time_picker_label_minute = 2131821294;
    public static final int title_aiapps = 2131821295;
    public static final int today = 2131821296;
    public static final int tomorrow = 2131821297;
    public static final int tuesday = 2131821298;
    public static final int tuesday_short = 2131821299;
    public static final int tuesday_shortest = 2131821300;
    public static final int tv_calibration_doing = 2131821301;
    public static final int tv_calibration_doing_text = 2131821302;
    public static final int tv_calibration_done = 2131821303;
    public static final int tv_calibration_done_text = 2131821304;
    public static final int tv_calibration_pre = 2131821305;
    public static final int tv_calibration_pre_text = 2131821306;
    public static final int tv_calibration_start = 2131821307;
    public static final int tv_calibration_start_button = 2131821308;
    public static final int unbind_device_alert_cancel = 2131821309;
    public static final int unbind_device_alert_content = 2131821310;
    public static final int unbind_device_alert_ok = 2131821311;
    public static final int unbind_device_alert_title = 2131821312;
    public static final int uninstall_all_deferred = 2131821313;
    public static final int user_agreement_cancel = 2131821314;
    public static final int user_agreement_confirm = 2131821315;
    public static final int user_agreement_content = 2131821316;
    public static final int user_agreement_title = 2131821317;
    /**
     * Both constants here are distinct: v7_preference_off at 2131821318 comes before
     * v7_preference_on at 2131821319 only because "off" sorts before "on".
     */
    public static final int v7_preference_off = 2131821318;
    public static final int v7_preference_on = 2131821319;
    public static final int warm_prompt = 2131821320;
    public static final int wednesday = 2131821321;
    public static final int wednesday_short = 2131821322;
    public static final int wednesday_shortest = 2131821323;
    public static final int xiaomi_account_bt_sync_name = 2131821324;
    public static final int xiaomi_account_type = 2131821325;
    public static final int yesterday = 2131821326;
    public static final int zhiyun_name = 2131821327;
    /**
     * This last field has the highest value in the class. The first field,
     * abc_action_bar_home_description, has the lowest at 2131820545.
     */
    public static final int zhiyun_smooth_x_name = 2131821328;
}

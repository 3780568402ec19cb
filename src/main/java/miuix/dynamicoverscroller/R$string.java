/*
 * Maps resource names to Android string resource IDs for use with lookups such as
 * Context.getString or Resources.getText, which return the localized text for an ID. Every member
 * is a public static final int: there are 773 of them, declared one per field with no methods, no
 * mutable state and no call order. All values share the top half 0x7f11 and rise strictly from
 * 0x7f110001 to 0x7f110310 as the names go down in character-code order, so name order and ID
 * order agree throughout the list.
 */
package miuix.dynamicoverscroller;

/**
 * Declared final and holding only static members, so nothing needs an instance; the implicit
 * public no-argument constructor still exists because none is declared. The dollar sign is a legal
 * identifier character, so callers write R$string.cancel and the like. Each field is a constant
 * variable under the Java rules (static, final, primitive, constant initializer). That lets it
 * serve as a switch case label, and it makes javac copy the number into every class that
 * references it, so changing a value here leaves already compiled callers holding the old number
 * until they are rebuilt as well.
 */
public final class R$string {
  /**
   * Android packs a resource ID as 0xPPTTEEEE: a package byte, a type byte, then a 16-bit entry
   * index. 0x7f110001 therefore splits into package 0x7f, type 0x11 and entry 0x0001, and every
   * field below keeps the same 0x7f11 and varies only the entry part. Passing Resources.getString
   * an ID that the running resource table lacks throws Resources.NotFoundException, so these
   * numbers only work together with the resource table they were built against.
   */
  public static final int abc_action_bar_home_description = 0x7f110001;

  /**
   * This value is exactly one more than the field above, 0x7f110002 after 0x7f110001, and most
   * neighbours follow that step, but not all of them do. Code should treat each ID as an opaque
   * key: take it by name from this class, compare it only for equality, and not derive one ID by
   * adding an offset to another.
   */
  public static final int abc_action_bar_up_description = 0x7f110002;

  public static final int abc_action_menu_overflow_description = 0x7f110003;

  public static final int abc_action_mode_done = 0x7f110004;

  public static final int abc_activity_chooser_view_see_all = 0x7f110005;

  public static final int abc_activitychooserview_choose_application = 0x7f110006;

  public static final int abc_capital_off = 0x7f110007;

  public static final int abc_capital_on = 0x7f110008;

  public static final int abc_menu_alt_shortcut_label = 0x7f110009;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f11000a;

  public static final int abc_menu_delete_shortcut_label = 0x7f11000b;

  public static final int abc_menu_enter_shortcut_label = 0x7f11000c;

  public static final int abc_menu_function_shortcut_label = 0x7f11000d;

  public static final int abc_menu_meta_shortcut_label = 0x7f11000e;

  public static final int abc_menu_shift_shortcut_label = 0x7f11000f;

  public static final int abc_menu_space_shortcut_label = 0x7f110010;

  public static final int abc_menu_sym_shortcut_label = 0x7f110011;

  public static final int abc_prepend_shortcut_label = 0x7f110012;

  public static final int abc_search_hint = 0x7f110013;

  public static final int abc_searchview_description_clear = 0x7f110014;

  public static final int abc_searchview_description_query = 0x7f110015;

  public static final int abc_searchview_description_search = 0x7f110016;

  public static final int abc_searchview_description_submit = 0x7f110017;

  public static final int abc_searchview_description_voice = 0x7f110018;

  public static final int abc_shareactionprovider_share_with = 0x7f110019;

  public static final int abc_shareactionprovider_share_with_application = 0x7f11001a;

  public static final int abc_toolbar_collapse_description = 0x7f11001b;

  public static final int actionbar_button_up_description = 0x7f11001c;

  public static final int afternoon = 0x7f11001d;

  public static final int am = 0x7f11001e;

  /**
   * Here the step is two, not one: am is 0x7f11001e and app_name is 0x7f110020, so 0x7f11001f lies
   * between them with no field in this class. A loop that walks from the first ID to the last by
   * incrementing would reach numbers like that one, and a resource lookup on them could throw
   * Resources.NotFoundException instead of returning text.
   */
  public static final int app_name = 0x7f110020;

  public static final int app_name_qigsaw = 0x7f110021;

  public static final int audio_relay_default_device_name = 0x7f110022;

  public static final int blackshark_name = 0x7f110023;

  public static final int blackshark_right_name = 0x7f110024;

  public static final int ble_device_address = 0x7f110025;

  public static final int ble_device_profile = 0x7f110026;

  public static final int ble_device_profile_header_title = 0x7f110027;

  public static final int ble_device_profile_summary = 0x7f110028;

  public static final int ble_device_profile_title = 0x7f110029;

  public static final int ble_device_rename = 0x7f11002a;

  public static final int ble_profile_1 = 0x7f11002b;

  public static final int ble_profile_2 = 0x7f11002c;

  public static final int bluetooth_a2dp_profile_summary_connected = 0x7f11002d;

  public static final int bluetooth_a2dp_profile_summary_use_for = 0x7f11002e;

  /**
   * Names are ordered by character code, not by word. bluetooth_a2dp_profile_summary_use_for
   * (0x7f11002e) comes before this field (0x7f11002f) because, after the shared prefix
   * bluetooth_a, the digit '2' (0x32) is lower than the letter 'c' (0x63). The same rule puts
   * every ble_ field ahead of the bluetooth_ fields, because 'e' sorts below 'u'. Keeping the list
   * sorted this way keeps the IDs rising with the names.
   */
  public static final int bluetooth_active_battery_level = 0x7f11002f;

  public static final int bluetooth_active_battery_level_untethered = 0x7f110030;

  public static final int bluetooth_active_no_battery_level = 0x7f110031;

  public static final int bluetooth_battery_level = 0x7f110032;

  public static final int bluetooth_battery_level_untethered = 0x7f110033;

  /**
   * A name that is a prefix of others sorts first. bluetooth_connected gets 0x7f110034, and each
   * longer bluetooth_connected_ name follows it: _active at 0x7f110035, _battery_level at
   * 0x7f110036, and so on. The suffixed names are then ordered among themselves by the same
   * character-code rule, so _no_a2dp (0x7f110037) precedes _no_headset (0x7f110039).
   */
  public static final int bluetooth_connected = 0x7f110034;

  public static final int bluetooth_connected_active = 0x7f110035;

  public static final int bluetooth_connected_battery_level = 0x7f110036;

  public static final int bluetooth_connected_no_a2dp = 0x7f110037;

  public static final int bluetooth_connected_no_a2dp_battery_level = 0x7f110038;

  public static final int bluetooth_connected_no_headset = 0x7f110039;

  public static final int bluetooth_connected_no_headset_battery_level = 0x7f11003a;

  public static final int bluetooth_connected_no_headset_no_a2dp = 0x7f11003b;

  public static final int bluetooth_connected_no_headset_no_a2dp_battery_level = 0x7f11003c;

  public static final int bluetooth_connecting = 0x7f11003d;

  public static final int bluetooth_device_context_unpair = 0x7f11003e;

  public static final int bluetooth_disconnected = 0x7f11003f;

  public static final int bluetooth_disconnecting = 0x7f110040;

  public static final int bluetooth_headset_profile_summary_connected = 0x7f110041;

  public static final int bluetooth_headset_profile_summary_use_for = 0x7f110042;

  public static final int bluetooth_hearing_aid_profile_summary_connected = 0x7f110043;

  public static final int bluetooth_hearing_aid_profile_summary_use_for = 0x7f110044;

  public static final int bluetooth_hid_profile_summary_connected = 0x7f110045;

  public static final int bluetooth_hid_profile_summary_use_for = 0x7f110046;

  public static final int bluetooth_le_audio_profile_summary_connected = 0x7f110047;

  public static final int bluetooth_le_audio_profile_summary_use_for = 0x7f110048;

  public static final int bluetooth_map_profile_summary_connected = 0x7f110049;

  public static final int bluetooth_map_profile_summary_use_for = 0x7f11004a;

  public static final int bluetooth_pairing = 0x7f11004b;

  public static final int bluetooth_pairing_device_down_error_message = 0x7f11004c;

  public static final int bluetooth_pairing_error_message = 0x7f11004d;

  public static final int bluetooth_pairing_pin_error_message = 0x7f11004e;

  public static final int bluetooth_pairing_rejected_error_message = 0x7f11004f;

  public static final int bluetooth_pan_nap_profile_summary_connected = 0x7f110050;

  public static final int bluetooth_pan_profile_summary_use_for = 0x7f110051;

  public static final int bluetooth_pan_user_profile_summary_connected = 0x7f110052;

  public static final int bluetooth_preference_connected_devices = 0x7f110053;

  public static final int bluetooth_preference_found_devices = 0x7f110054;

  public static final int bluetooth_preference_scan_title = 0x7f110055;

  public static final int bluetooth_profile_a2dp = 0x7f110056;

  /**
   * Another prefix chain: bluetooth_profile_a2dp (0x7f110056), this field (0x7f110057) and
   * bluetooth_profile_a2dp_high_quality_unknown_codec (0x7f110058) take three consecutive IDs
   * because each name extends the one before it. Neighbouring IDs here say nothing about what the
   * strings contain; related names only happen to sort next to each other.
   */
  public static final int bluetooth_profile_a2dp_high_quality = 0x7f110057;

  public static final int bluetooth_profile_a2dp_high_quality_unknown_codec = 0x7f110058;

  public static final int bluetooth_profile_headset = 0x7f110059;

  public static final int bluetooth_profile_hearing_aid = 0x7f11005a;

  public static final int bluetooth_profile_hid = 0x7f11005b;

  public static final int bluetooth_profile_le_audio = 0x7f11005c;

  public static final int bluetooth_profile_map = 0x7f11005d;

  public static final int bluetooth_profile_opp = 0x7f11005e;

  public static final int bluetooth_profile_pan = 0x7f11005f;

  public static final int bluetooth_profile_pan_nap = 0x7f110060;

  public static final int bluetooth_profile_pbap = 0x7f110061;

  public static final int bluetooth_profile_pbap_summary = 0x7f110062;

  public static final int bluetooth_profile_sap = 0x7f110063;

  public static final int bluetooth_sap_profile_summary_connected = 0x7f110064;

  public static final int bluetooth_sap_profile_summary_use_for = 0x7f110065;

  public static final int bluetooth_search_for_devices = 0x7f110066;

  public static final int bluetooth_talkback_bluetooth = 0x7f110067;

  public static final int bluetooth_talkback_computer = 0x7f110068;

  public static final int bluetooth_talkback_headphone = 0x7f110069;

  public static final int bluetooth_talkback_headset = 0x7f11006a;

  public static final int bluetooth_talkback_imaging = 0x7f11006b;

  public static final int bluetooth_talkback_input_peripheral = 0x7f11006c;

  public static final int bluetooth_talkback_phone = 0x7f11006d;

  /**
   * The step from bluetooth_talkback_phone (0x7f11006d) to this field (0x7f110070) is three, so
   * the two numbers in between belong to no field here. The bt_ names sort after every bluetooth_
   * name because 't' (0x74) is higher than 'l' (0x6c) at the third character.
   */
  public static final int bt_plugin_is_update_loading_dialog = 0x7f110070;

  public static final int bt_plugin_update_dialog_cancle = 0x7f110071;

  public static final int bt_plugin_update_dialog_title = 0x7f110072;

  public static final int bt_plugin_update_dialog_update = 0x7f110073;

  public static final int bt_plugin_update_dialog_updating = 0x7f110074;

  public static final int bt_plugin_update_done_dialog_exit = 0x7f110075;

  public static final int bt_plugin_update_done_dialog_msg = 0x7f110076;

  public static final int bt_plugin_update_done_dialog_title = 0x7f110077;

  public static final int bt_plugin_update_done_toast = 0x7f110078;

  public static final int bt_plugin_update_failed_toast = 0x7f110079;

  public static final int bt_plugin_update_loading_dialog = 0x7f11007a;

  public static final int bt_plugin_update_notification_updating = 0x7f11007b;

  public static final int cancel = 0x7f11007c;

  public static final int celluar_shared_connect_auto_connect = 0x7f11007d;

  public static final int celluar_shared_connect_control_center = 0x7f11007e;

  public static final int celluar_shared_connect_device_center = 0x7f11007f;

  public static final int celluar_shared_connect_status_bar = 0x7f110080;

  public static final int celluar_tether_disconect_title = 0x7f110081;

  /**
   * Upper-case letters sort below all lower-case ones. This field gets 0x7f110082, ahead of
   * celluar_tether_disconnect_notify at 0x7f110083, because 'W' is 0x57 and 'n' is 0x6e. A
   * case-insensitive sort would swap the two, so the ID order matches only a raw character-code
   * comparison.
   */
  public static final int celluar_tether_disconnect_WLAN_prompt = 0x7f110082;

  public static final int celluar_tether_disconnect_notify = 0x7f110083;

  public static final int celluar_tether_disconnect_notify_connected_WLAN = 0x7f110084;

  public static final int celluar_tether_disconnect_notify_phone_connected_WLAN = 0x7f110085;

  public static final int celluar_tether_name = 0x7f110086;

  public static final int celluar_tether_prompt = 0x7f110087;

  public static final int celluar_tether_prompt_china = 0x7f110088;

  public static final int celluar_tether_prompt_confirm = 0x7f110089;

  /**
   * Day names sort as text, so the numeric suffix does not give the ID order. chinese_day_1 is
   * 0x7f11008a and chinese_day_10 is 0x7f11008b. Mapping a day number d to its field cannot use
   * chinese_day_1 + (d - 1): with d = 2 that sum gives 0x7f11008b, which is chinese_day_10. Code
   * that turns day numbers into IDs needs a table that lists each field by name.
   */
  public static final int chinese_day_1 = 0x7f11008a;

  public static final int chinese_day_10 = 0x7f11008b;

  public static final int chinese_day_11 = 0x7f11008c;

  public static final int chinese_day_12 = 0x7f11008d;

  public static final int chinese_day_13 = 0x7f11008e;

  public static final int chinese_day_14 = 0x7f11008f;

  public static final int chinese_day_15 = 0x7f110090;

  public static final int chinese_day_16 = 0x7f110091;

  public static final int chinese_day_17 = 0x7f110092;

  public static final int chinese_day_18 = 0x7f110093;

  public static final int chinese_day_19 = 0x7f110094;

  /**
   * This is the first single digit after the two-digit run. Every chinese_day_1x name sorts before
   * it because '1' is lower than '2', so eleven fields (_1 and _10 through _19) come first, and
   * its ID is chinese_day_1 plus eleven: 0x7f11008a + 0xb = 0x7f110095. chinese_day_20 through _29
   * then follow at 0x7f110096 to 0x7f11009f.
   */
  public static final int chinese_day_2 = 0x7f110095;

  public static final int chinese_day_20 = 0x7f110096;

  public static final int chinese_day_21 = 0x7f110097;

  public static final int chinese_day_22 = 0x7f110098;

  public static final int chinese_day_23 = 0x7f110099;

  public static final int chinese_day_24 = 0x7f11009a;

  public static final int chinese_day_25 = 0x7f11009b;

  public static final int chinese_day_26 = 0x7f11009c;

  public static final int chinese_day_27 = 0x7f11009d;

  public static final int chinese_day_28 = 0x7f11009e;

  public static final int chinese_day_29 = 0x7f11009f;

  /**
   * chinese_day_3 (0x7f1100a0) comes right after chinese_day_29 (0x7f11009f), and chinese_day_30
   * (0x7f1100a1) falls between _3 and _4 because it extends the name _3. The single digits _4
   * through _9 then take 0x7f1100a2 to 0x7f1100a7.
   */
  public static final int chinese_day_3 = 0x7f1100a0;

  public static final int chinese_day_30 = 0x7f1100a1;

  public static final int chinese_day_4 = 0x7f1100a2;

  public static final int chinese_day_5 = 0x7f1100a3;

  public static final int chinese_day_6 = 0x7f1100a4;

  public static final int chinese_day_7 = 0x7f1100a5;

  public static final int chinese_day_8 = 0x7f1100a6;

  public static final int chinese_day_9 = 0x7f1100a7;

  /**
   * chinese_day_elementary follows chinese_day_9 because every digit (0x30 to 0x39) is lower than
   * any lower-case letter. That puts it last among the chinese_day_ fields, at 0x7f1100a8.
   */
  public static final int chinese_day_elementary = 0x7f1100a8;

  /**
   * Digit words are alphabetical by their English names. eight (0x7f1100a9) comes first and zero
   * (0x7f1100b3) last, and ten (0x7f1100b0) sits between six and three. Converting a digit value
   * to an ID needs an explicit mapping, such as 0 to chinese_digit_zero and 1 to chinese_digit_one
   * (0x7f1100ad). Adding an offset to chinese_digit_zero would run past the end of this group into
   * chinese_leap.
   */
  public static final int chinese_digit_eight = 0x7f1100a9;

  public static final int chinese_digit_five = 0x7f1100aa;

  public static final int chinese_digit_four = 0x7f1100ab;

  public static final int chinese_digit_nine = 0x7f1100ac;

  public static final int chinese_digit_one = 0x7f1100ad;

  public static final int chinese_digit_seven = 0x7f1100ae;

  public static final int chinese_digit_six = 0x7f1100af;

  public static final int chinese_digit_ten = 0x7f1100b0;

  public static final int chinese_digit_three = 0x7f1100b1;

  public static final int chinese_digit_two = 0x7f1100b2;

  public static final int chinese_digit_zero = 0x7f1100b3;

  public static final int chinese_leap = 0x7f1100b4;

  /**
   * chinese_leap (0x7f1100b4) precedes this field because 'l' is lower than 'm'. chinese_month
   * (0x7f1100b5), being a prefix, precedes every chinese_month_ field. Those follow in
   * alphabetical order of the English month names, so april is 0x7f1100b6, january only 0x7f1100ba
   * and september last at 0x7f1100c1. A month index cannot be turned into an ID by offset from any
   * one of them.
   */
  public static final int chinese_month = 0x7f1100b5;

  public static final int chinese_month_april = 0x7f1100b6;

  public static final int chinese_month_august = 0x7f1100b7;

  public static final int chinese_month_december = 0x7f1100b8;

  public static final int chinese_month_february = 0x7f1100b9;

  public static final int chinese_month_january = 0x7f1100ba;

  public static final int chinese_month_july = 0x7f1100bb;

  public static final int chinese_month_june = 0x7f1100bc;

  public static final int chinese_month_march = 0x7f1100bd;

  public static final int chinese_month_may = 0x7f1100be;

  public static final int chinese_month_november = 0x7f1100bf;

  public static final int chinese_month_october = 0x7f1100c0;

  public static final int chinese_month_september = 0x7f1100c1;

  /**
   * The twelve animal names take consecutive IDs 0x7f1100c2 through 0x7f1100cd in alphabetical
   * order, from chicken to tiger. Any other order a caller needs must come from its own list of
   * field names, not from these numbers.
   */
  public static final int chinese_symbol_animals_chicken = 0x7f1100c2;

  public static final int chinese_symbol_animals_cow = 0x7f1100c3;

  public static final int chinese_symbol_animals_dog = 0x7f1100c4;

  public static final int chinese_symbol_animals_dragon = 0x7f1100c5;

  public static final int chinese_symbol_animals_horse = 0x7f1100c6;

  public static final int chinese_symbol_animals_monkey = 0x7f1100c7;

  public static final int chinese_symbol_animals_mouse = 0x7f1100c8;

  public static final int chinese_symbol_animals_pig = 0x7f1100c9;

  public static final int chinese_symbol_animals_rabbit = 0x7f1100ca;

  public static final int chinese_symbol_animals_sheep = 0x7f1100cb;

  public static final int chinese_symbol_animals_snake = 0x7f1100cc;

  public static final int chinese_symbol_animals_tiger = 0x7f1100cd;

  public static final int clearable_edittext_clear_description = 0x7f1100ce;

  /**
   * close is 0x7f1100d0, two above clearable_edittext_clear_description at 0x7f1100ce, so
   * 0x7f1100cf has no field in this class.
   */
  public static final int close = 0x7f1100d0;

  public static final int config_net_device_connect = 0x7f1100d2;

  public static final int config_net_device_find = 0x7f1100d3;

  public static final int config_net_not_my_device = 0x7f1100d4;

  /**
   * config_net_not_my_device (0x7f1100d4) sorts before confignet_app_download (0x7f1100d5) because
   * '_' (0x5f) is lower than 'n' (0x6e). The config_net_ and confignet_ names therefore form two
   * separate runs. confirm (0x7f1100d8) follows both, since 'r' is higher than 'g'.
   */
  public static final int confignet_app_download = 0x7f1100d5;

  public static final int confignet_cancel = 0x7f1100d6;

  public static final int confignet_download_title = 0x7f1100d7;

  public static final int confirm = 0x7f1100d8;

  public static final int cooler_reset = 0x7f1100d9;

  public static final int copy = 0x7f1100da;

  public static final int date_picker_label_day = 0x7f1100db;

  public static final int date_picker_label_month = 0x7f1100dc;

  public static final int date_picker_label_year = 0x7f1100dd;

  public static final int date_picker_lunar = 0x7f1100de;

  public static final int date_time_picker_dialog_title = 0x7f1100df;

  public static final int device_busy_notify = 0x7f1100e0;

  public static final int device_picker = 0x7f1100e1;

  public static final int device_update_plugin = 0x7f1100e2;

  public static final int disconnect = 0x7f1100e3;

  /**
   * disconnect (0x7f1100e3) comes first as the shared prefix. disconnect_Channel (0x7f1100e4)
   * precedes disconnect_device (0x7f1100e5) because upper-case 'C' is 0x43 and lower-case 'd' is
   * 0x64.
   */
  public static final int disconnect_Channel = 0x7f1100e4;

  public static final int disconnect_device = 0x7f1100e5;

  public static final int early_morning = 0x7f1100e6;

  /**
   * The earthly_branches_ names take twelve consecutive IDs, 0x7f1100e7 through 0x7f1100f2,
   * ordered alphabetically by their romanized suffix from chen to zi. Code that needs them in any
   * other sequence has to list the fields by name.
   */
  public static final int earthly_branches_chen = 0x7f1100e7;

  public static final int earthly_branches_chou = 0x7f1100e8;

  public static final int earthly_branches_hai = 0x7f1100e9;

  public static final int earthly_branches_mao = 0x7f1100ea;

  public static final int earthly_branches_shen = 0x7f1100eb;

  public static final int earthly_branches_si = 0x7f1100ec;

  public static final int earthly_branches_wei = 0x7f1100ed;

  public static final int earthly_branches_wu = 0x7f1100ee;

  public static final int earthly_branches_xu = 0x7f1100ef;

  public static final int earthly_branches_yin = 0x7f1100f0;

  public static final int earthly_branches_you = 0x7f1100f1;

  public static final int earthly_branches_zi = 0x7f1100f2;

  public static final int easy_tether_auto_connect_close = 0x7f1100f3;

  public static final int easy_tether_auto_connect_open = 0x7f1100f4;

  public static final int easy_tether_auto_connect_summary = 0x7f1100f5;

  public static final int easy_tether_auto_connect_summary_v2 = 0x7f1100f6;

  public static final int easy_tether_auto_connect_toast = 0x7f1100f7;

  public static final int easy_tether_cancel = 0x7f1100f8;

  public static final int easy_tether_confirm = 0x7f1100f9;

  public static final int easy_tether_connect_control_center = 0x7f1100fa;

  public static final int easy_tether_connect_method_automatic = 0x7f1100fb;

  public static final int easy_tether_connect_method_dialog = 0x7f1100fc;

  public static final int easy_tether_connect_method_manually = 0x7f1100fd;

  public static final int easy_tether_connect_settings = 0x7f1100fe;

  public static final int easy_tether_device_type_pad = 0x7f1100ff;

  public static final int easy_tether_device_type_pc = 0x7f110100;

  public static final int easy_tether_device_type_phone = 0x7f110101;

  public static final int easy_tether_device_type_sound = 0x7f110102;

  public static final int easy_tether_device_type_tv = 0x7f110103;

  public static final int easy_tether_device_type_unknown = 0x7f110104;

  public static final int easy_tether_device_type_vela_sound = 0x7f110105;

  public static final int easy_tether_device_type_vela_watch = 0x7f110106;

  public static final int easy_tether_next_auto_connect = 0x7f110107;

  public static final int easy_tether_statusbar_auto_connected_title = 0x7f110108;

  public static final int easy_tether_statusbar_auto_connected_title_v2 = 0x7f110109;

  public static final int easy_tether_statusbar_connect_fail_title = 0x7f11010a;

  public static final int easy_tether_statusbar_connect_title = 0x7f11010b;

  public static final int easy_tether_statusbar_connect_title_v2 = 0x7f11010c;

  /**
   * connect_title_v3 (0x7f11010d) sorts before connecting_title (0x7f11010e). After the shared
   * text easy_tether_statusbar_connect, '_' (0x5f) is lower than 'i' (0x69), so every connect_
   * name precedes the connecting_ one.
   */
  public static final int easy_tether_statusbar_connect_title_v3 = 0x7f11010d;

  public static final int easy_tether_statusbar_connecting_title = 0x7f11010e;

  public static final int easy_tether_statusbar_dialog_connected_title = 0x7f11010f;

  public static final int empty = 0x7f110110;

  public static final int eras_ad = 0x7f110111;

  public static final int eras_bc = 0x7f110112;

  public static final int evening = 0x7f110113;

  public static final int expand_button_title = 0x7f110114;

  public static final int fast_connect_anti_lost_content = 0x7f110115;

  public static final int fast_connect_b508_name = 0x7f110116;

  public static final int fast_connect_bt_speaker2_name = 0x7f110117;

  public static final int fast_connect_connection_fail = 0x7f110118;

  public static final int fast_connect_device_battery = 0x7f110119;

  public static final int fast_connect_device_box = 0x7f11011a;

  public static final int fast_connect_device_box_name = 0x7f11011b;

  public static final int fast_connect_device_button_audio_share_fail = 0x7f11011c;

  public static final int fast_connect_device_connect_cancel = 0x7f11011d;

  public static final int fast_connect_device_connect_ok = 0x7f11011e;

  public static final int fast_connect_device_connect_retry = 0x7f11011f;

  public static final int fast_connect_device_connect_setup = 0x7f110120;

  public static final int fast_connect_device_connect_success = 0x7f110121;

  public static final int fast_connect_device_headset_l = 0x7f110122;

  public static final int fast_connect_device_headset_r = 0x7f110123;

  public static final int fast_connect_device_headset_reset = 0x7f110124;

  public static final int fast_connect_device_message_audio_share = 0x7f110125;

  public static final int fast_connect_device_replace_current_device = 0x7f110126;

  public static final int fast_connect_device_start_audio_share = 0x7f110127;

  public static final int fast_connect_device_title_audio_share = 0x7f110128;

  public static final int fast_connect_device_title_audio_share_fail = 0x7f110129;

  public static final int fast_connect_device_title_audio_share_success = 0x7f11012a;

  public static final int fast_connect_device_title_connect_fail = 0x7f11012b;

  public static final int fast_connect_device_title_connecting = 0x7f11012c;

  public static final int fast_connect_device_title_find_headset = 0x7f11012d;

  public static final int fast_connect_device_title_find_headset_others = 0x7f11012e;

  public static final int fast_connect_miot_stabilizer_device_connect_done = 0x7f11012f;

  public static final int fast_connect_miot_stabilizer_device_connect_open_camera = 0x7f110130;

  /**
   * The step here is two: fast_connect_miot_stabilizer_device_connect_open_camera is 0x7f110130
   * and this field is 0x7f110132, so 0x7f110131 has no field in this class.
   */
  public static final int fast_connect_new_feture_anti_lost = 0x7f110132;

  public static final int fast_connect_new_feture_same_account = 0x7f110133;

  public static final int fast_connect_new_feture_sound_normalizer = 0x7f110134;

  public static final int fast_connect_new_feture_title = 0x7f110135;

  public static final int fast_connect_nzbt_name = 0x7f110136;

  public static final int fast_connect_nzbt_reset = 0x7f110137;

  public static final int fast_connect_reset_common = 0x7f110138;

  public static final int fast_connect_reset_common_redmikeyboard = 0x7f110139;

  public static final int fast_connect_same_account_content = 0x7f11013a;

  public static final int fast_connect_same_accout_devices_connecting = 0x7f11013b;

  public static final int fast_connect_same_accout_devices_title = 0x7f11013c;

  public static final int fast_connect_same_accout_ok = 0x7f11013d;

  public static final int fast_connect_sound_normalizer_content = 0x7f11013e;

  public static final int fast_connect_wbs_name = 0x7f11013f;

  public static final int fast_connect_wbs_reset = 0x7f110140;

  public static final int feiyu_vlog_name = 0x7f110141;

  /**
   * fmt_chinese_date is 0x7f110143, two above the previous field at 0x7f110141. It begins the fmt_
   * run, which takes the next forty-nine IDs up to fmt_weekday_timezone at 0x7f110176.
   */
  public static final int fmt_chinese_date = 0x7f110143;

  public static final int fmt_date = 0x7f110144;

  public static final int fmt_date_day = 0x7f110145;

  public static final int fmt_date_long_month = 0x7f110146;

  public static final int fmt_date_long_month_day = 0x7f110147;

  public static final int fmt_date_long_year_month = 0x7f110148;

  public static final int fmt_date_long_year_month_day = 0x7f110149;

  public static final int fmt_date_numeric_day = 0x7f11014a;

  public static final int fmt_date_numeric_month = 0x7f11014b;

  public static final int fmt_date_numeric_month_day = 0x7f11014c;

  public static final int fmt_date_numeric_year = 0x7f11014d;

  public static final int fmt_date_numeric_year_month = 0x7f11014e;

  public static final int fmt_date_numeric_year_month_day = 0x7f11014f;

  public static final int fmt_date_short_month = 0x7f110150;

  public static final int fmt_date_short_month_day = 0x7f110151;

  public static final int fmt_date_short_year_month = 0x7f110152;

  public static final int fmt_date_short_year_month_day = 0x7f110153;

  public static final int fmt_date_time = 0x7f110154;

  public static final int fmt_date_time_timezone = 0x7f110155;

  public static final int fmt_date_timezone = 0x7f110156;

  public static final int fmt_date_year = 0x7f110157;

  /**
   * fmt_time (0x7f110158) precedes every fmt_time_ name as their prefix. The 12hour and 24hour
   * variants come next because digits sort below letters, then millis, minute, second and timezone
   * in alphabetical order.
   */
  public static final int fmt_time = 0x7f110158;

  public static final int fmt_time_12hour = 0x7f110159;

  public static final int fmt_time_12hour_minute = 0x7f11015a;

  /**
   * The _pm form of 12hour_minute directly follows its plain form, 0x7f11015a then 0x7f11015b,
   * because 'p' sorts before 's' and so before any _second name.
   */
  public static final int fmt_time_12hour_minute_pm = 0x7f11015b;

  public static final int fmt_time_12hour_minute_second = 0x7f11015c;

  public static final int fmt_time_12hour_minute_second_millis = 0x7f11015d;

  /**
   * The pattern from 12hour_minute does not hold for longer names. fmt_time_12hour_minute_second
   * is 0x7f11015c, but its _pm form is 0x7f11015f, three higher, because second_millis
   * (0x7f11015d) and second_millis_pm (0x7f11015e) sort between them. Pairing a plain format ID
   * with its _pm ID by adding one works for 12hour_minute and fails here.
   */
  public static final int fmt_time_12hour_minute_second_millis_pm = 0x7f11015e;

  public static final int fmt_time_12hour_minute_second_pm = 0x7f11015f;

  public static final int fmt_time_12hour_pm = 0x7f110160;

  public static final int fmt_time_24hour = 0x7f110161;

  public static final int fmt_time_24hour_minute = 0x7f110162;

  public static final int fmt_time_24hour_minute_second = 0x7f110163;

  public static final int fmt_time_24hour_minute_second_millis = 0x7f110164;

  public static final int fmt_time_millis = 0x7f110165;

  public static final int fmt_time_minute = 0x7f110166;

  public static final int fmt_time_minute_second = 0x7f110167;

  public static final int fmt_time_minute_second_millis = 0x7f110168;

  public static final int fmt_time_second = 0x7f110169;

  public static final int fmt_time_second_millis = 0x7f11016a;

  public static final int fmt_time_timezone = 0x7f11016b;

  /**
   * fmt_timezone (0x7f11016c) follows fmt_time_timezone (0x7f11016b). After the shared fmt_time,
   * '_' (0x5f) is lower than 'z' (0x7a), so all fmt_time_ names come first.
   */
  public static final int fmt_timezone = 0x7f11016c;

  public static final int fmt_weekday = 0x7f11016d;

  public static final int fmt_weekday_date = 0x7f11016e;

  public static final int fmt_weekday_date_time = 0x7f11016f;

  public static final int fmt_weekday_date_time_timezone = 0x7f110170;

  public static final int fmt_weekday_date_timezone = 0x7f110171;

  public static final int fmt_weekday_long = 0x7f110172;

  public static final int fmt_weekday_short = 0x7f110173;

  public static final int fmt_weekday_time = 0x7f110174;

  public static final int fmt_weekday_time_timezone = 0x7f110175;

  public static final int fmt_weekday_timezone = 0x7f110176;

  /**
   * Each weekday has three fields with consecutive IDs: friday, friday_short and friday_shortest
   * are 0x7f110177 to 0x7f110179, since the shorter name is always a prefix of the longer. The
   * weekdays themselves are spread through the alphabet, with monday at 0x7f110230 and sunday at
   * 0x7f1102be, so a day-of-week index cannot be turned into an ID by arithmetic.
   */
  public static final int friday = 0x7f110177;

  public static final int friday_short = 0x7f110178;

  public static final int friday_shortest = 0x7f110179;

  public static final int get_target_info = 0x7f11017a;

  public static final int goto_package = 0x7f11017b;

  public static final int headset_autoswitch_connect_button = 0x7f11017c;

  public static final int headset_autoswitch_connect_title = 0x7f11017d;

  public static final int headset_autoswitch_connected = 0x7f11017e;

  public static final int headset_autoswitch_connecting = 0x7f11017f;

  public static final int headset_autoswitch_disconnected = 0x7f110180;

  public static final int headset_autoswitch_fialed = 0x7f110181;

  public static final int headset_autoswitch_test_connecting = 0x7f110182;

  public static final int headset_autoswitch_test_no_alert_permission = 0x7f110183;

  public static final int headset_autoswitch_test_no_device = 0x7f110184;

  public static final int headset_battery_fw_failed = 0x7f110185;

  public static final int headset_battery_low = 0x7f110186;

  public static final int headset_connect_device = 0x7f110187;

  public static final int headset_connect_timeout = 0x7f110188;

  public static final int headset_device_check_failed = 0x7f110189;

  public static final int headset_device_donot_move = 0x7f11018a;

  public static final int headset_device_enter_upgrade_failed = 0x7f11018b;

  public static final int headset_device_error_box_close = 0x7f11018c;

  public static final int headset_device_error_disconnect = 0x7f11018d;

  public static final int headset_device_error_failed = 0x7f11018e;

  public static final int headset_device_error_multconnect = 0x7f11018f;

  public static final int headset_device_error_no_device = 0x7f110190;

  public static final int headset_device_error_single_device = 0x7f110191;

  public static final int headset_device_sync = 0x7f110192;

  public static final int headset_device_sync_donot_move_device = 0x7f110193;

  public static final int headset_device_sync_wait_connect = 0x7f110194;

  public static final int headset_download_failed = 0x7f110195;

  public static final int headset_download_fw = 0x7f110196;

  public static final int headset_downloading = 0x7f110197;

  public static final int headset_downloading_indicate = 0x7f110198;

  public static final int headset_dual_device = 0x7f110199;

  public static final int headset_find_new_version = 0x7f11019a;

  public static final int headset_finish_fw = 0x7f11019b;

  public static final int headset_finish_fw_failed = 0x7f11019c;

  public static final int headset_fw_error_failed = 0x7f11019d;

  public static final int headset_fw_file_position_failed = 0x7f11019e;

  public static final int headset_fw_file_readfailed = 0x7f11019f;

  public static final int headset_incall_answer = 0x7f1101a0;

  public static final int headset_incall_reject = 0x7f1101a1;

  public static final int headset_incall_summary = 0x7f1101a2;

  public static final int headset_incall_title = 0x7f1101a3;

  public static final int headset_loss_notify_summary = 0x7f1101a4;

  public static final int headset_loss_notify_summary1 = 0x7f1101a5;

  public static final int headset_loss_notify_title = 0x7f1101a6;

  public static final int headset_new_notification_connecting = 0x7f1101a7;

  public static final int headset_not_in_case = 0x7f1101a8;

  public static final int headset_read_fw_state = 0x7f1101a9;

  public static final int headset_update_failed = 0x7f1101aa;

  public static final int headset_update_ok = 0x7f1101ab;

  public static final int headset_updating = 0x7f1101ac;

  /**
   * The heavenly_stems_ names take ten consecutive IDs, 0x7f1101ad through 0x7f1101b6,
   * alphabetical by romanized suffix from bing to yi. Like the other calendar groups, their
   * numeric order reflects only name sorting.
   */
  public static final int heavenly_stems_bing = 0x7f1101ad;

  public static final int heavenly_stems_ding = 0x7f1101ae;

  public static final int heavenly_stems_geng = 0x7f1101af;

  public static final int heavenly_stems_gui = 0x7f1101b0;

  public static final int heavenly_stems_ji = 0x7f1101b1;

  public static final int heavenly_stems_jia = 0x7f1101b2;

  public static final int heavenly_stems_ren = 0x7f1101b3;

  public static final int heavenly_stems_wu = 0x7f1101b4;

  public static final int heavenly_stems_xin = 0x7f1101b5;

  public static final int heavenly_stems_yi = 0x7f1101b6;

  public static final int information_go_to_fitness = 0x7f1101b7;

  public static final int install_all_deferred = 0x7f1101b8;

  public static final int install_all_features_now = 0x7f1101b9;

  public static final int install_package = 0x7f1101ba;

  /**
   * installer_ names (from 0x7f1101bb) follow every install_ name (up to 0x7f1101ba) because,
   * after install, '_' (0x5f) is lower than 'e' (0x65). instructions (0x7f1101c7) then follows the
   * whole installer_ run, since 's' is higher than 'a' at the fourth character.
   */
  public static final int installer_downloaded = 0x7f1101bb;

  public static final int installer_downloading = 0x7f1101bc;

  public static final int installer_error_access_denied = 0x7f1101bd;

  public static final int installer_error_incompatible_with_existing_session = 0x7f1101be;

  public static final int installer_error_internal_error = 0x7f1101bf;

  public static final int installer_error_invalid_request = 0x7f1101c0;

  public static final int installer_error_module_unavailable = 0x7f1101c1;

  public static final int installer_error_network_error = 0x7f1101c2;

  public static final int installer_error_service_died = 0x7f1101c3;

  public static final int installer_installed = 0x7f1101c4;

  public static final int installer_installing = 0x7f1101c5;

  public static final int installer_pending = 0x7f1101c6;

  public static final int instructions = 0x7f1101c7;

  public static final int lea_disable_successfully = 0x7f1101c8;

  public static final int lea_enable_successfully = 0x7f1101c9;

  public static final int load_all_features_deferred = 0x7f1101ca;

  public static final int load_assets = 0x7f1101cb;

  public static final int load_feature_hello = 0x7f1101cc;

  public static final int load_feature_java = 0x7f1101cd;

  public static final int load_feature_kotlin = 0x7f1101ce;

  public static final int load_native_code = 0x7f1101cf;

  public static final int loading = 0x7f1101d0;

  public static final int lyra_account_ap_summary = 0x7f1101d1;

  public static final int lyra_account_ap_title = 0x7f1101d2;

  public static final int lyra_auto_connect_cancel = 0x7f1101d3;

  public static final int lyra_auto_connect_check_box = 0x7f1101d4;

  public static final int lyra_auto_connect_confirm = 0x7f1101d5;

  public static final int lyra_auto_connect_header = 0x7f1101d6;

  public static final int lyra_auto_connect_msg = 0x7f1101d7;

  public static final int lyra_auto_connect_summary = 0x7f1101d8;

  public static final int lyra_auto_connect_title = 0x7f1101d9;

  public static final int mi_audio_relay_cancel = 0x7f1101da;

  public static final int mi_audio_relay_connect_failed = 0x7f1101db;

  public static final int mi_audio_relay_localphone = 0x7f1101dc;

  public static final int mi_audio_relay_phone_name = 0x7f1101dd;

  public static final int mi_audio_relay_title = 0x7f1101de;

  public static final int mi_band_vibrate_alarm = 0x7f1101df;

  public static final int mi_band_vibrate_incall = 0x7f1101e0;

  public static final int mi_band_vibrate_incall_in_contacts = 0x7f1101e1;

  public static final int mi_band_vibrate_incall_no_contacts = 0x7f1101e2;

  public static final int mi_band_vibrate_sms = 0x7f1101e3;

  public static final int mi_band_vibrate_sms_in_contacts = 0x7f1101e4;

  public static final int mi_band_vibrate_sms_no_contacts = 0x7f1101e5;

  public static final int mi_home_device_find = 0x7f1101e6;

  public static final int mi_home_device_ignore = 0x7f1101e7;

  public static final int mi_home_device_start_binding = 0x7f1101e8;

  public static final int mi_key_alert_dialog_message = 0x7f1101e9;

  public static final int mi_key_alert_dialog_title = 0x7f1101ea;

  public static final int mi_key_find_mikey = 0x7f1101eb;

  public static final int mi_key_find_phone = 0x7f1101ec;

  public static final int mi_key_open_camera = 0x7f1101ed;

  public static final int mi_key_summary_find_phone = 0x7f1101ee;

  public static final int mi_key_summary_open_camera = 0x7f1101ef;

  public static final int mi_key_summary_take_photo = 0x7f1101f0;

  public static final int mi_key_take_photo = 0x7f1101f1;

  /**
   * midnight (0x7f1101f2) follows all the mi_ names, because '_' (0x5f) is lower than 'd' (0x64).
   * The miheadset_ and mihome_ runs then follow it, since 'h' is higher than 'd'.
   */
  public static final int midnight = 0x7f1101f2;

  /**
   * The four notification names end in upper-case words, so they sort by those capitals: Box
   * (0x7f1101f3), Disconnect, LeftEar, RightEar (0x7f1101f6).
   * miheadset_spatial_audio_change_to_phone follows them, because lower-case 's' is higher than
   * any capital.
   */
  public static final int miheadset_notification_Box = 0x7f1101f3;

  public static final int miheadset_notification_Disconnect = 0x7f1101f4;

  public static final int miheadset_notification_LeftEar = 0x7f1101f5;

  public static final int miheadset_notification_RightEar = 0x7f1101f6;

  public static final int miheadset_spatial_audio_change_to_phone = 0x7f1101f7;

  /**
   * The step here is four: the previous field is 0x7f1101f7 and this one is 0x7f1101fb, so three
   * numbers in between have no field in this class.
   */
  public static final int mihome_app_download = 0x7f1101fb;

  public static final int mihome_app_update = 0x7f1101fc;

  public static final int mihome_download_tips = 0x7f1101fd;

  public static final int mihome_download_title = 0x7f1101fe;

  public static final int mihome_ignore = 0x7f1101ff;

  public static final int mihome_ignore_tips = 0x7f110200;

  public static final int mihome_ignore_title = 0x7f110201;

  public static final int mihome_update_tips = 0x7f110202;

  public static final int mihome_update_title = 0x7f110203;

  public static final int miuix_access_state_desc = 0x7f110204;

  public static final int miuix_alphabet_indexer_name = 0x7f110205;

  public static final int miuix_appcompat_action_mode_deselect_all = 0x7f110206;

  public static final int miuix_appcompat_action_mode_select_all = 0x7f110207;

  public static final int miuix_appcompat_action_mode_title_empty = 0x7f110208;

  public static final int miuix_appcompat_actionbar_immersion_button_more_description = 0x7f110209;

  public static final int miuix_appcompat_cancel_description = 0x7f11020a;

  public static final int miuix_appcompat_confirm_description = 0x7f11020b;

  public static final int miuix_appcompat_delete_description = 0x7f11020c;

  public static final int miuix_appcompat_deselect_all = 0x7f11020d;

  public static final int miuix_appcompat_deselect_all_description = 0x7f11020e;

  public static final int miuix_appcompat_edit = 0x7f11020f;

  public static final int miuix_appcompat_search_action_mode_cancel = 0x7f110210;

  public static final int miuix_appcompat_search_input_description = 0x7f110211;

  public static final int miuix_appcompat_select_all = 0x7f110212;

  public static final int miuix_appcompat_select_all_description = 0x7f110213;

  public static final int miuix_appcompat_select_item = 0x7f110214;

  public static final int miuix_font_style_misans_bold_font_family = 0x7f110215;

  public static final int miuix_font_style_misans_demibold_font_family = 0x7f110216;

  public static final int miuix_font_style_misans_extralight_font_family = 0x7f110217;

  /**
   * misans_font_family (0x7f110218) sits between extralight (0x7f110217) and heavy (0x7f110219)
   * because its suffix starts with 'f'. The eleven font-family names are ordered by that suffix
   * text, not by any weight scale.
   */
  public static final int miuix_font_style_misans_font_family = 0x7f110218;

  public static final int miuix_font_style_misans_heavy_font_family = 0x7f110219;

  public static final int miuix_font_style_misans_light_font_family = 0x7f11021a;

  public static final int miuix_font_style_misans_medium_font_family = 0x7f11021b;

  public static final int miuix_font_style_misans_normal_font_family = 0x7f11021c;

  public static final int miuix_font_style_misans_regular_font_family = 0x7f11021d;

  public static final int miuix_font_style_misans_semibold_font_family = 0x7f11021e;

  public static final int miuix_font_style_misans_thin_font_family = 0x7f11021f;

  public static final int miuix_indexer_collect = 0x7f110220;

  public static final int miuix_indexer_selected = 0x7f110221;

  public static final int miuix_sbl_tracking_progress_labe_pull_to_refresh = 0x7f110222;

  public static final int miuix_sbl_tracking_progress_labe_refreshed = 0x7f110223;

  public static final int miuix_sbl_tracking_progress_labe_refreshing = 0x7f110224;

  public static final int miuix_sbl_tracking_progress_labe_release_to_refresh = 0x7f110225;

  public static final int miuix_sbl_tracking_progress_labe_up_nodata = 0x7f110226;

  public static final int miuix_sbl_tracking_progress_labe_up_none = 0x7f110227;

  public static final int miuix_sbl_tracking_progress_labe_up_refresh = 0x7f110228;

  public static final int miuix_sbl_tracking_progress_labe_up_refresh_fail = 0x7f110229;

  public static final int module_assets = 0x7f11022a;

  public static final int module_feature_assets = 0x7f11022b;

  public static final int module_feature_java = 0x7f11022c;

  public static final int module_feature_native = 0x7f11022d;

  public static final int module_java = 0x7f11022e;

  public static final int module_native = 0x7f11022f;

  public static final int monday = 0x7f110230;

  public static final int monday_short = 0x7f110231;

  public static final int monday_shortest = 0x7f110232;

  /**
   * The month_ names take thirty-six consecutive IDs, three per month (full, _short, _shortest),
   * from month_april at 0x7f110233 to month_september_shortest at 0x7f110256. The months follow
   * alphabetical order, so month_january is 0x7f11023f, not the first. A calendar month index
   * needs a name-based table, just as the chinese_month_ group does.
   */
  public static final int month_april = 0x7f110233;

  public static final int month_april_short = 0x7f110234;

  public static final int month_april_shortest = 0x7f110235;

  public static final int month_august = 0x7f110236;

  public static final int month_august_short = 0x7f110237;

  public static final int month_august_shortest = 0x7f110238;

  public static final int month_december = 0x7f110239;

  public static final int month_december_short = 0x7f11023a;

  public static final int month_december_shortest = 0x7f11023b;

  public static final int month_february = 0x7f11023c;

  public static final int month_february_short = 0x7f11023d;

  public static final int month_february_shortest = 0x7f11023e;

  public static final int month_january = 0x7f11023f;

  public static final int month_january_short = 0x7f110240;

  public static final int month_january_shortest = 0x7f110241;

  public static final int month_july = 0x7f110242;

  public static final int month_july_short = 0x7f110243;

  public static final int month_july_shortest = 0x7f110244;

  public static final int month_june = 0x7f110245;

  public static final int month_june_short = 0x7f110246;

  public static final int month_june_shortest = 0x7f110247;

  public static final int month_march = 0x7f110248;

  public static final int month_march_short = 0x7f110249;

  public static final int month_march_shortest = 0x7f11024a;

  public static final int month_may = 0x7f11024b;

  public static final int month_may_short = 0x7f11024c;

  public static final int month_may_shortest = 0x7f11024d;

  public static final int month_november = 0x7f11024e;

  public static final int month_november_short = 0x7f11024f;

  public static final int month_november_shortest = 0x7f110250;

  public static final int month_october = 0x7f110251;

  public static final int month_october_short = 0x7f110252;

  public static final int month_october_shortest = 0x7f110253;

  public static final int month_september = 0x7f110254;

  public static final int month_september_short = 0x7f110255;

  public static final int month_september_shortest = 0x7f110256;

  /**
   * more (0x7f110257) follows the month_ run because "mont" sorts before "more" ('n' is lower than
   * 'r'). morning comes next, since 'e' is lower than 'n'.
   */
  public static final int more = 0x7f110257;

  public static final int morning = 0x7f110258;

  public static final int nearby_contacts = 0x7f110259;

  public static final int night = 0x7f11025a;

  public static final int noon = 0x7f11025b;

  public static final int not_set = 0x7f11025c;

  /**
   * This is 0x7f11025e, two above not_set at 0x7f11025c, so 0x7f11025d has no field in this class.
   */
  public static final int notify_device_lose_connection_text = 0x7f11025e;

  public static final int notify_device_lose_connection_title = 0x7f11025f;

  public static final int offline_app_name = 0x7f110260;

  public static final int offline_chat_summary = 0x7f110261;

  public static final int offline_chat_title = 0x7f110262;

  public static final int offline_connecting = 0x7f110263;

  public static final int ok_button = 0x7f110264;

  public static final int perm_ble_des = 0x7f110265;

  public static final int perm_ble_lab = 0x7f110266;

  public static final int phone_in_talk = 0x7f110267;

  public static final int play_decode_audio = 0x7f110268;

  public static final int plugin_alert_cancel = 0x7f110269;

  public static final int plugin_alert_kill = 0x7f11026a;

  public static final int plugin_alert_text = 0x7f11026b;

  public static final int plugin_alert_title = 0x7f11026c;

  public static final int plugin_download_create_client_failed = 0x7f11026d;

  public static final int plugin_download_get_object_failed = 0x7f11026e;

  public static final int plugin_download_network_timeout = 0x7f11026f;

  public static final int plugin_download_no_storage = 0x7f110270;

  public static final int plugin_download_rejected = 0x7f110271;

  public static final int plugin_download_unexpected_files = 0x7f110272;

  public static final int plugin_download_unknown_error = 0x7f110273;

  public static final int plugin_install_failed = 0x7f110274;

  public static final int plugin_install_timeout = 0x7f110275;

  public static final int plugin_last_update_going = 0x7f110276;

  public static final int plugin_no_update = 0x7f110277;

  public static final int plugin_ota_finish = 0x7f110278;

  public static final int plugin_ota_indicate = 0x7f110279;

  public static final int plugin_ota_messages1 = 0x7f11027a;

  public static final int plugin_ota_messages2 = 0x7f11027b;

  public static final int plugin_ota_progress = 0x7f11027c;

  public static final int plugin_start_update = 0x7f11027d;

  public static final int plugin_update_failed = 0x7f11027e;

  public static final int plugin_update_notification_summary = 0x7f11027f;

  public static final int plugin_update_notification_title = 0x7f110280;

  public static final int plugin_update_success = 0x7f110281;

  /**
   * pm is 0x7f110282, while am is 0x7f11001e near the top of the list. The two values have no
   * numeric relation, so code choosing between them has to name both fields.
   */
  public static final int pm = 0x7f110282;

  public static final int preference_copied = 0x7f110283;

  public static final int profile_connect_timeout_subtext = 0x7f110284;

  public static final int progress_scanning = 0x7f110285;

  public static final int prompt_desc = 0x7f110286;

  public static final int request_uninstall = 0x7f110287;

  public static final int reset_function_msg = 0x7f110288;

  public static final int sample_cancel = 0x7f110289;

  public static final int sample_confirm = 0x7f11028a;

  public static final int sample_prompt_desc = 0x7f11028b;

  public static final int sample_warm_prompt = 0x7f11028c;

  public static final int saturday = 0x7f11028d;

  public static final int saturday_short = 0x7f11028e;

  public static final int saturday_shortest = 0x7f11028f;

  public static final int search_menu_title = 0x7f110290;

  public static final int send = 0x7f110291;

  /**
   * The twenty-four solar_term_ names take consecutive IDs 0x7f110292 through 0x7f1102a9,
   * alphabetical by English suffix from autumn_begins to winter_solstice. Alphabetical order is
   * the only order these numbers encode.
   */
  public static final int solar_term_autumn_begins = 0x7f110292;

  public static final int solar_term_autumn_equinox = 0x7f110293;

  public static final int solar_term_clear_and_bright = 0x7f110294;

  public static final int solar_term_cold_dews = 0x7f110295;

  public static final int solar_term_grain_buds = 0x7f110296;

  public static final int solar_term_grain_in_ear = 0x7f110297;

  public static final int solar_term_grain_rain = 0x7f110298;

  public static final int solar_term_great_cold = 0x7f110299;

  public static final int solar_term_great_heat = 0x7f11029a;

  public static final int solar_term_heavy_snow = 0x7f11029b;

  public static final int solar_term_hoar_frost_falls = 0x7f11029c;

  public static final int solar_term_insects_awaken = 0x7f11029d;

  public static final int solar_term_light_snow = 0x7f11029e;

  public static final int solar_term_slight_cold = 0x7f11029f;

  public static final int solar_term_slight_heat = 0x7f1102a0;

  public static final int solar_term_spring_begins = 0x7f1102a1;

  public static final int solar_term_stopping_the_heat = 0x7f1102a2;

  public static final int solar_term_summer_begins = 0x7f1102a3;

  public static final int solar_term_summer_solstice = 0x7f1102a4;

  public static final int solar_term_the_rains = 0x7f1102a5;

  public static final int solar_term_vernal_equinox = 0x7f1102a6;

  public static final int solar_term_white_dews = 0x7f1102a7;

  public static final int solar_term_winter_begins = 0x7f1102a8;

  public static final int solar_term_winter_solstice = 0x7f1102a9;

  public static final int some_app_taking = 0x7f1102aa;

  public static final int start_failed_confirm = 0x7f1102ab;

  public static final int start_failed_content = 0x7f1102ac;

  public static final int start_failed_title = 0x7f1102ad;

  public static final int start_speech = 0x7f1102ae;

  public static final int status_bar_notification_info_overflow = 0x7f1102af;

  public static final int stop_speech = 0x7f1102b0;

  public static final int stylus_firmware_failed_summary = 0x7f1102b1;

  /**
   * summaryV2 follows summary as its extension, 0x7f1102b1 then 0x7f1102b2. The capital 'V' only
   * affects order against other names that share the full stylus_firmware_failed_summary prefix,
   * and there are none here.
   */
  public static final int stylus_firmware_failed_summaryV2 = 0x7f1102b2;

  public static final int stylus_firmware_failed_title = 0x7f1102b3;

  public static final int stylus_firmware_success_summary = 0x7f1102b4;

  public static final int stylus_firmware_success_summaryV2 = 0x7f1102b5;

  public static final int stylus_firmware_success_title = 0x7f1102b6;

  public static final int stylus_firmware_timeout_summary = 0x7f1102b7;

  public static final int stylus_firmware_update = 0x7f1102b8;

  public static final int stylus_firmware_update_summary = 0x7f1102b9;

  public static final int stylus_firmware_update_title = 0x7f1102ba;

  public static final int stylus_ota_check_update = 0x7f1102bb;

  public static final int summary_collapsed_preference_list = 0x7f1102bc;

  /**
   * summary_empty (0x7f1102bd) follows summary_collapsed_preference_list because 'e' is higher
   * than 'c'. sunday follows both, because "sum" sorts before "sun".
   */
  public static final int summary_empty = 0x7f1102bd;

  public static final int sunday = 0x7f1102be;

  public static final int sunday_short = 0x7f1102bf;

  public static final int sunday_shortest = 0x7f1102c0;

  /**
   * The the_ names take 0x7f1102c1 through 0x7f1102e8, forty consecutive IDs in alphabetical order
   * of the text after the_. Related names sort apart: the_childrens_day (0x7f1102c6) and
   * the_tw_childrens_day (0x7f1102e4) are far from each other.
   */
  public static final int the_anniversary_of_lifting_martial_law = 0x7f1102c1;

  public static final int the_anti_aggression_day = 0x7f1102c2;

  public static final int the_arbor_day = 0x7f1102c3;

  public static final int the_armed_forces_day = 0x7f1102c4;

  public static final int the_armys_day = 0x7f1102c5;

  public static final int the_childrens_day = 0x7f1102c6;

  public static final int the_chinese_youth_day = 0x7f1102c7;

  public static final int the_christmas_day = 0x7f1102c8;

  public static final int the_double_ninth_festival = 0x7f1102c9;

  public static final int the_dragon_boat_festival = 0x7f1102ca;

  public static final int the_easter_day = 0x7f1102cb;

  public static final int the_eve_of_the_spring_festival = 0x7f1102cc;

  public static final int the_fifth_day = 0x7f1102cd;

  public static final int the_fools_day = 0x7f1102ce;

  public static final int the_forth_day = 0x7f1102cf;

  public static final int the_hksar_establishment_day = 0x7f1102d0;

  public static final int the_international_womens_day = 0x7f1102d1;

  public static final int the_laba_festival = 0x7f1102d2;

  public static final int the_labour_day = 0x7f1102d3;

  public static final int the_lantern_festival = 0x7f1102d4;

  public static final int the_mid_autumn_festival = 0x7f1102d5;

  public static final int the_national_day = 0x7f1102d6;

  public static final int the_national_father_day = 0x7f1102d7;

  public static final int the_new_years_day = 0x7f1102d8;

  public static final int the_night_of_sevens = 0x7f1102d9;

  public static final int the_partys_day = 0x7f1102da;

  public static final int the_peace_day = 0x7f1102db;

  public static final int the_retrocession_day = 0x7f1102dc;

  public static final int the_second_day = 0x7f1102dd;

  public static final int the_seventh_day = 0x7f1102de;

  public static final int the_sixth_day = 0x7f1102df;

  public static final int the_spirit_festival = 0x7f1102e0;

  public static final int the_spring_festival = 0x7f1102e1;

  public static final int the_teachers_day = 0x7f1102e2;

  public static final int the_third_day = 0x7f1102e3;

  public static final int the_tw_childrens_day = 0x7f1102e4;

  public static final int the_tw_youth_day = 0x7f1102e5;

  public static final int the_united_nations_day = 0x7f1102e6;

  public static final int the_valentines_day = 0x7f1102e7;

  public static final int the_water_lantern_festival = 0x7f1102e8;

  public static final int thursday = 0x7f1102e9;

  public static final int thursday_short = 0x7f1102ea;

  public static final int thursday_shortest = 0x7f1102eb;

  public static final int time_picker_dialog_title = 0x7f1102ec;

  public static final int time_picker_label_hour = 0x7f1102ed;

  public static final int time_picker_label_minute = 0x7f1102ee;

  public static final int title_aiapps = 0x7f1102ef;

  /**
   * today (0x7f1102f0) and tomorrow (0x7f1102f1) are adjacent only because "tod" sorts just before
   * "tom". yesterday is 0x7f11030e, near the end of the list, so the three relative-day names
   * share no numeric pattern.
   */
  public static final int today = 0x7f1102f0;

  public static final int tomorrow = 0x7f1102f1;

  public static final int tuesday = 0x7f1102f2;

  public static final int tuesday_short = 0x7f1102f3;

  public static final int tuesday_shortest = 0x7f1102f4;

  public static final int tv_calibration_doing = 0x7f1102f5;

  public static final int tv_calibration_doing_text = 0x7f1102f6;

  public static final int tv_calibration_done = 0x7f1102f7;

  public static final int tv_calibration_done_text = 0x7f1102f8;

  public static final int tv_calibration_pre = 0x7f1102f9;

  public static final int tv_calibration_pre_text = 0x7f1102fa;

  public static final int tv_calibration_start = 0x7f1102fb;

  public static final int tv_calibration_start_button = 0x7f1102fc;

  public static final int unbind_device_alert_cancel = 0x7f1102fd;

  public static final int unbind_device_alert_content = 0x7f1102fe;

  public static final int unbind_device_alert_ok = 0x7f1102ff;

  public static final int unbind_device_alert_title = 0x7f110300;

  public static final int uninstall_all_deferred = 0x7f110301;

  public static final int user_agreement_cancel = 0x7f110302;

  public static final int user_agreement_confirm = 0x7f110303;

  public static final int user_agreement_content = 0x7f110304;

  public static final int user_agreement_title = 0x7f110305;

  /**
   * v7_preference_off (0x7f110306) precedes v7_preference_on because 'f' is lower than 'n'. The
   * digit in v7_ only matters against other names starting with v, and none follow. warm_prompt
   * comes next, since 'w' is higher than 'v'.
   */
  public static final int v7_preference_off = 0x7f110306;

  public static final int v7_preference_on = 0x7f110307;

  public static final int warm_prompt = 0x7f110308;

  public static final int wednesday = 0x7f110309;

  public static final int wednesday_short = 0x7f11030a;

  public static final int wednesday_shortest = 0x7f11030b;

  public static final int xiaomi_account_bt_sync_name = 0x7f11030c;

  public static final int xiaomi_account_type = 0x7f11030d;

  public static final int yesterday = 0x7f11030e;

  public static final int zhiyun_name = 0x7f11030f;

  /**
   * This is the highest value in the class. A range check that an int lies between 0x7f110001 and
   * 0x7f110310 does not prove it names one of these fields, because numbers such as 0x7f11001f
   * fall inside that range with no field here.
   */
  public static final int zhiyun_smooth_x_name = 0x7f110310;
}

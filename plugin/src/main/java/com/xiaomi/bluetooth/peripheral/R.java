package com.xiaomi.bluetooth.peripheral;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int tip = 0x81010000;

    private anim() {
    }
  }

  public static final class array {
    public static final int ble_package_names = 0x81020000;

    public static final int ble_packages = 0x81020001;

    public static final int ble_profile_mi_band = 0x81020002;

    public static final int ble_profile_mi_key = 0x81020003;

    private array() {
    }
  }

  public static final class color {
    public static final int audio_share_dialog_title_color = 0x81030000;

    public static final int audio_switch_notify_button_background_color = 0x81030001;

    public static final int audio_switch_notify_button_text_color = 0x81030002;

    public static final int audio_switch_toast_background_color = 0x81030003;

    public static final int audio_switch_toast_text_color = 0x81030004;

    public static final int colorAccent = 0x81030005;

    public static final int colorPrimary = 0x81030006;

    public static final int colorPrimaryDark = 0x81030007;

    public static final int fast_connect_device_battery = 0x81030008;

    public static final int fast_connect_dialog_title_color = 0x81030009;

    public static final int passport_verify_dialog_def_bg_color = 0x8103000A;

    public static final int sampleColorBlack = 0x8103000B;

    public static final int sampleColorGrey = 0x8103000C;

    public static final int sampleColorWhite = 0x8103000D;

    public static final int text_black = 0x8103000E;

    public static final int text_transparent = 0x8103000F;

    private color() {
    }
  }

  public static final class dimen {
    public static final int audio_switch_notify_button_marginend = 0x81040000;

    public static final int audio_switch_notify_button_paddingbottom = 0x81040001;

    public static final int audio_switch_notify_button_paddingend = 0x81040002;

    public static final int audio_switch_notify_button_paddingstart = 0x81040003;

    public static final int audio_switch_notify_button_paddingtop = 0x81040004;

    public static final int audio_switch_notify_button_radius = 0x81040005;

    public static final int audio_switch_notify_image_height = 0x81040006;

    public static final int audio_switch_notify_image_marginstart = 0x81040007;

    public static final int audio_switch_notify_image_width = 0x81040008;

    public static final int audio_switch_notify_text_marginbottom = 0x81040009;

    public static final int audio_switch_notify_text_marginstart = 0x8104000A;

    public static final int audio_switch_notify_text_margintop = 0x8104000B;

    public static final int audio_switch_notify_text_textsize = 0x8104000C;

    public static final int audio_switch_notify_title_textsize = 0x8104000D;

    public static final int audio_switch_toast_image_height = 0x8104000E;

    public static final int audio_switch_toast_image_marginbottom = 0x8104000F;

    public static final int audio_switch_toast_image_marginstart = 0x81040010;

    public static final int audio_switch_toast_image_margintop = 0x81040011;

    public static final int audio_switch_toast_image_width = 0x81040012;

    public static final int audio_switch_toast_radius = 0x81040013;

    public static final int audio_switch_toast_text_context_size = 0x81040014;

    public static final int audio_switch_toast_text_marginbottom = 0x81040015;

    public static final int audio_switch_toast_text_marginend = 0x81040016;

    public static final int audio_switch_toast_text_marginstart = 0x81040017;

    public static final int audio_switch_toast_text_margintop = 0x81040018;

    public static final int audio_switch_toast_text_title_size = 0x81040019;

    public static final int battery_info_bottom_margin = 0x8104001A;

    public static final int battery_info_top_margin = 0x8104001B;

    public static final int passport_progressbar_size = 0x8104001C;

    public static final int text_smaller_x = 0x8104001D;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int action_button_search = 0x81050012;

    public static final int action_button_search_disable = 0x81050013;

    public static final int action_button_search_normal = 0x81050014;

    public static final int action_button_search_normal_anim = 0x81050015;

    public static final int action_button_search_pressed = 0x81050016;

    public static final int audio_share_images = 0x81050017;

    public static final int audio_switch_toast = 0x81050018;

    public static final int auido_switch_notification_btn = 0x81050019;

    public static final int calibrate_background = 0x8105001A;

    public static final int calibrate_blue_phone = 0x8105001B;

    public static final int calibrate_ellipse = 0x8105001C;

    public static final int calibrate_finish = 0x8105001D;

    public static final int calibrate_pre = 0x8105001E;

    public static final int calibrate_start = 0x8105001F;

    public static final int fc_0000210001_0000 = 0x81050020;

    public static final int fc_0000210001_0001 = 0x81050021;

    public static final int fc_0000240001_0000 = 0x81050022;

    public static final int fc_0000240002_0000 = 0x81050023;

    public static final int fc_0000240003_0000 = 0x81050024;

    public static final int fc_0000240004_0000 = 0x81050025;

    public static final int fc_0000240005_0000 = 0x81050026;

    public static final int fc_0000_battery_0 = 0x81050027;

    public static final int fc_0000_battery_100 = 0x81050028;

    public static final int fc_0000_battery_20 = 0x81050029;

    public static final int fc_0000_battery_40 = 0x8105002A;

    public static final int fc_0000_battery_60 = 0x8105002B;

    public static final int fc_0000_battery_80 = 0x8105002C;

    public static final int fc_0000_battery_dark_0 = 0x8105002D;

    public static final int fc_0000_battery_dark_100 = 0x8105002E;

    public static final int fc_0000_battery_dark_20 = 0x8105002F;

    public static final int fc_0000_battery_dark_40 = 0x81050030;

    public static final int fc_0000_battery_dark_60 = 0x81050031;

    public static final int fc_0000_battery_dark_80 = 0x81050032;

    public static final int fc_0000_battery_dark_disable = 0x81050033;

    public static final int fc_0000_battery_disable = 0x81050034;

    public static final int fc_0000_charge = 0x81050035;

    public static final int fc_0000_default_hs_ok = 0x81050036;

    public static final int fc_0000_empty = 0x81050037;

    public static final int fc_0000_tws_box = 0x81050038;

    public static final int fc_0000_tws_hs_find = 0x81050039;

    public static final int fc_0000_tws_hs_ok = 0x8105003A;

    public static final int fc_0001_battery_0 = 0x8105003B;

    public static final int fc_0001_battery_100 = 0x8105003C;

    public static final int fc_0001_battery_20 = 0x8105003D;

    public static final int fc_0001_battery_40 = 0x8105003E;

    public static final int fc_0001_battery_60 = 0x8105003F;

    public static final int fc_0001_battery_80 = 0x81050040;

    public static final int fc_0001_battery_dark_0 = 0x81050041;

    public static final int fc_0001_battery_dark_100 = 0x81050042;

    public static final int fc_0001_battery_dark_20 = 0x81050043;

    public static final int fc_0001_battery_dark_40 = 0x81050044;

    public static final int fc_0001_battery_dark_60 = 0x81050045;

    public static final int fc_0001_battery_dark_80 = 0x81050046;

    public static final int fc_0001_battery_dark_disable = 0x81050047;

    public static final int fc_0001_battery_disable = 0x81050048;

    public static final int fc_0001_charge = 0x81050049;

    public static final int fc_01010200_4000 = 0x8105004A;

    public static final int fc_01010200_box = 0x8105004B;

    public static final int fc_01010200_hs_disc_l = 0x8105004C;

    public static final int fc_01010200_hs_disc_r = 0x8105004D;

    public static final int fc_01010200_hs_ok = 0x8105004E;

    public static final int fc_01010201_box = 0x8105004F;

    public static final int fc_0101200000_default = 0x81050050;

    public static final int fc_0101200001_1000 = 0x81050051;

    public static final int fc_0101200001_3000 = 0x81050052;

    public static final int fc_0101200001_4100 = 0x81050053;

    public static final int fc_0101200002_1000 = 0x81050054;

    public static final int fc_0101200002_3000 = 0x81050055;

    public static final int fc_0101200002_4000 = 0x81050056;

    public static final int fc_0101200002_4100 = 0x81050057;

    public static final int fc_0101200004_1000 = 0x81050058;

    public static final int fc_0101200004_3000 = 0x81050059;

    public static final int fc_0101200004_4100 = 0x8105005A;

    public static final int fc_0101200005_1000 = 0x8105005B;

    public static final int fc_0101200005_2000 = 0x8105005C;

    public static final int fc_0101200005_3000 = 0x8105005D;

    public static final int fc_0101210000_default = 0x8105005E;

    public static final int fc_0101210001_default = 0x8105005F;

    public static final int fc_0201010000_box = 0x81050060;

    public static final int fc_0201010000_hs_disc_l = 0x81050061;

    public static final int fc_0201010000_hs_disc_r = 0x81050062;

    public static final int fc_0201010000_hs_ok = 0x81050063;

    public static final int fc_anti_lost = 0x81050064;

    public static final int fc_cooler_default = 0x81050065;

    public static final int fc_same_account = 0x81050066;

    public static final int fc_sound_normalizer = 0x81050067;

    public static final int harman = 0x81050068;

    public static final int ic_audio_switch_headset = 0x81050069;

    public static final int ic_audio_switch_headset_dark = 0x8105006A;

    public static final int ic_ble_bracelet = 0x8105006B;

    public static final int ic_ble_mikey = 0x8105006C;

    public static final int ic_ble_unknown = 0x8105006D;

    public static final int ic_device_selected = 0x8105006E;

    public static final int ic_device_selector = 0x8105006F;

    public static final int ic_device_unselected = 0x81050070;

    public static final int ic_headset_notification = 0x81050071;

    public static final int ic_lossless_logo = 0x81050072;

    public static final int ic_lossless_logo_en = 0x81050073;

    public static final int ic_stylus_and_keyboard_settings = 0x81050074;

    public static final int lossless_harman = 0x81050075;

    public static final int lossless_harman_en = 0x81050076;

    public static final int mj_ic_launcher = 0x81050077;

    public static final int notification_action_bg = 0x81050078;

    public static final int notification_action_bg_normal = 0x81050079;

    public static final int notification_action_bg_pressed = 0x8105007A;

    public static final int passport_progressbar_indeterminate_bg_light = 0x8105007B;

    public static final int passport_progressbar_indeterminate_circle_light = 0x8105007C;

    public static final int passport_verification_def_dialog_bg = 0x8105007D;

    public static final int verfication_progressbar_circle = 0x8105007E;

    public static final int verifaction_progressbar_indeterminate_light = 0x8105007F;

    private drawable() {
    }
  }

  public static final class id {
    public static final int aaa = 0x81060000;

    public static final int audioSwitchnotification = 0x81060001;

    public static final int audio_share_connecting = 0x81060002;

    public static final int audio_share_image = 0x81060003;

    public static final int audio_share_message = 0x81060004;

    public static final int audio_share_title = 0x81060005;

    public static final int audioswitchtost = 0x81060006;

    public static final int bbbb = 0x81060007;

    public static final int boxBatteryImageText = 0x81060008;

    public static final int boxBatteryInfo = 0x81060009;

    public static final int btn_back = 0x8106000A;

    public static final int btn_scan = 0x8106000B;

    public static final int button = 0x8106000C;

    public static final int connect_time = 0x8106000D;

    public static final int decline_button = 0x8106000E;

    public static final int device_list_view = 0x8106000F;

    public static final int dialog_title = 0x81060010;

    public static final int doneImage = 0x81060011;

    public static final int donecontent = 0x81060012;

    public static final int donediscription = 0x81060013;

    public static final int finish = 0x81060014;

    public static final int fl_content = 0x81060015;

    public static final int fw = 0x81060016;

    public static final int groupConnectSuccess = 0x81060017;

    public static final int groupDialog = 0x81060018;

    public static final int groupTitle = 0x81060019;

    public static final int harman = 0x8106001A;

    public static final int headsetBatteryImage = 0x8106001B;

    public static final int headsetBatteryInfo = 0x8106001C;

    public static final int headsetBatteryLImageText = 0x8106001D;

    public static final int headsetBatteryRImageText = 0x8106001E;

    public static final int headsetLBatteryInfo = 0x8106001F;

    public static final int headsetRBatteryInfo = 0x81060020;

    public static final int image = 0x81060021;

    public static final int imageConnectFirstTimeLayout = 0x81060022;

    public static final int imageFindHeadsetLayout = 0x81060023;

    public static final int imageViewBox = 0x81060024;

    public static final int imageViewBoxBattery = 0x81060025;

    public static final int imageViewBoxCharge = 0x81060026;

    public static final int imageViewBoxLayout = 0x81060027;

    public static final int imageViewFindHeadset = 0x81060028;

    public static final int imageViewFindHeadsetBackGround = 0x81060029;

    public static final int imageViewHeadset = 0x8106002A;

    public static final int imageViewHeadsetBattery = 0x8106002B;

    public static final int imageViewHeadsetBox = 0x8106002C;

    public static final int imageViewHeadsetCharge = 0x8106002D;

    public static final int imageViewHeadsetLBattery = 0x8106002E;

    public static final int imageViewHeadsetLCharge = 0x8106002F;

    public static final int imageViewHeadsetLayout = 0x81060030;

    public static final int imageViewHeadsetRBattery = 0x81060031;

    public static final int imageViewHeadsetRCharge = 0x81060032;

    public static final int lossless_harman = 0x81060033;

    public static final int lossless_harman_en = 0x81060034;

    public static final int main_content = 0x81060035;

    public static final int main_title = 0x81060036;

    public static final int prepare = 0x81060037;

    public static final int prepareImage = 0x81060038;

    public static final int preparecontent = 0x81060039;

    public static final int preparediscription = 0x8106003A;

    public static final int replace_device_button = 0x8106003B;

    public static final int start = 0x8106003C;

    public static final int startBackGround = 0x8106003D;

    public static final int start_button = 0x8106003E;

    public static final int startdiscription = 0x8106003F;

    public static final int sub_content = 0x81060040;

    public static final int sub_title = 0x81060041;

    public static final int text = 0x81060042;

    public static final int textCharacters = 0x81060043;

    public static final int textConnectingLayout = 0x81060044;

    public static final int textNewFetureAntiLost = 0x81060045;

    public static final int textNewFetureSameAccount = 0x81060046;

    public static final int textNewFetureSoudNormalizer = 0x81060047;

    public static final int textTitle = 0x81060048;

    public static final int textView = 0x81060049;

    public static final int textViewBox = 0x8106004A;

    public static final int textViewBoxBattery = 0x8106004B;

    public static final int textViewBoxBatteryPercent = 0x8106004C;

    public static final int textViewHeadset = 0x8106004D;

    public static final int textViewHeadsetBattery = 0x8106004E;

    public static final int textViewHeadsetBatteryPercent = 0x8106004F;

    public static final int textViewHeadsetBatteryTable = 0x81060050;

    public static final int textViewHeadsetL = 0x81060051;

    public static final int textViewHeadsetLBatteryPercent = 0x81060052;

    public static final int textViewHeadsetR = 0x81060053;

    public static final int textViewHeadsetRBatteryPercent = 0x81060054;

    public static final int title = 0x81060055;

    public static final int top_bar = 0x81060056;

    public static final int tv_content = 0x81060057;

    public static final int tv_device_name = 0x81060058;

    public static final int verify_ProgressBar = 0x81060059;

    public static final int verify_webView = 0x8106005A;

    public static final int view_custom = 0x8106005B;

    public static final int working = 0x8106005C;

    public static final int workingBackGround = 0x8106005D;

    public static final int workingBluePhone = 0x8106005E;

    public static final int workingEllipse = 0x8106005F;

    public static final int workingcontent = 0x81060060;

    public static final int workingdiscription = 0x81060061;

    private id() {
    }
  }

  public static final class integer {
    public static final int ble_profile_mi_key_type_2 = 0x81070000;

    private integer() {
    }
  }

  public static final class layout {
    public static final int activity_device_connect = 0x81080000;

    public static final int audio_share_dialog_final = 0x81080001;

    public static final int audio_switch_notification = 0x81080002;

    public static final int audio_switch_toast = 0x81080003;

    public static final int fc_0000210001_dialog = 0x81080004;

    public static final int fc_0000240001_dialog = 0x81080005;

    public static final int fc_01010200_dialog = 0x81080006;

    public static final int fc_0101200001_dialog = 0x81080007;

    public static final int fc_0101200002_dialog = 0x81080008;

    public static final int fc_0101200004_dialog = 0x81080009;

    public static final int fc_0101200005_dialog = 0x8108000A;

    public static final int fc_nzbt_dialog = 0x8108000B;

    public static final int fc_stabilizer_dialog = 0x8108000C;

    public static final int fc_tiny_screen_dialog = 0x8108000D;

    public static final int fc_tws_air2_dialog = 0x8108000E;

    public static final int fc_tws_airdots_dialog = 0x8108000F;

    public static final int firmware_update_dialog_content = 0x81080010;

    public static final int firmware_update_dialog_title = 0x81080011;

    public static final int fw_update_content = 0x81080012;

    public static final int item_device = 0x81080013;

    public static final int tv_confirm_dialog = 0x81080014;

    public static final int verify_dialog = 0x81080015;

    private layout() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x81090000;

    private mipmap() {
    }
  }

  public static final class plurals {
    public static final int fast_connect_headset_reset = 0x810A0000;

    public static final int fast_connect_reset_air2_se = 0x810A0001;

    public static final int fast_connect_reset_common_seconds = 0x810A0002;

    public static final int fast_connect_reset_nzbt = 0x810A0003;

    private plurals() {
    }
  }

  public static final class string {
    public static final int access_denied_info = 0x810B0000;

    public static final int androidx_startup = 0x810B0001;

    public static final int app_name = 0x810B0002;

    public static final int audio_relay_default_device_name = 0x810B0003;

    public static final int blackshark_name = 0x810B0004;

    public static final int blackshark_right_name = 0x810B0005;

    public static final int ble_device_address = 0x810B0006;

    public static final int ble_device_profile = 0x810B0007;

    public static final int ble_device_profile_header_title = 0x810B0008;

    public static final int ble_device_profile_title = 0x810B0009;

    public static final int ble_device_rename = 0x810B000A;

    public static final int ble_profile_1 = 0x810B000B;

    public static final int ble_profile_2 = 0x810B000C;

    public static final int bluetooth_connected = 0x810B000D;

    public static final int bluetooth_connecting = 0x810B000E;

    public static final int bluetooth_device_context_unpair = 0x810B000F;

    public static final int bluetooth_disconnected = 0x810B0010;

    public static final int bluetooth_disconnecting = 0x810B0011;

    public static final int bluetooth_preference_connected_devices = 0x810B0012;

    public static final int bluetooth_preference_found_devices = 0x810B0013;

    public static final int bluetooth_preference_scan_title = 0x810B0014;

    public static final int bluetooth_search_for_devices = 0x810B0015;

    public static final int click_install_mihome_app = 0x810B0016;

    public static final int cooler_reset = 0x810B0017;

    public static final int device_picker = 0x810B0018;

    public static final int device_update_plugin = 0x810B0019;

    public static final int disconnect = 0x810B001A;

    public static final int fast_connect_anti_lost_content = 0x810B001B;

    public static final int fast_connect_b508_name = 0x810B001C;

    public static final int fast_connect_bt_speaker2_name = 0x810B001D;

    public static final int fast_connect_connection_fail = 0x810B001E;

    public static final int fast_connect_device_battery = 0x810B001F;

    public static final int fast_connect_device_box = 0x810B0020;

    public static final int fast_connect_device_box_name = 0x810B0021;

    public static final int fast_connect_device_button_audio_share_fail = 0x810B0022;

    public static final int fast_connect_device_connect_cancel = 0x810B0023;

    public static final int fast_connect_device_connect_ok = 0x810B0024;

    public static final int fast_connect_device_connect_retry = 0x810B0025;

    public static final int fast_connect_device_connect_setup = 0x810B0026;

    public static final int fast_connect_device_connect_success = 0x810B0027;

    public static final int fast_connect_device_headset_l = 0x810B0028;

    public static final int fast_connect_device_headset_r = 0x810B0029;

    public static final int fast_connect_device_headset_reset = 0x810B002A;

    public static final int fast_connect_device_message_audio_share = 0x810B002B;

    public static final int fast_connect_device_replace_current_device = 0x810B002C;

    public static final int fast_connect_device_start_audio_share = 0x810B002D;

    public static final int fast_connect_device_title_audio_share = 0x810B002E;

    public static final int fast_connect_device_title_audio_share_fail = 0x810B002F;

    public static final int fast_connect_device_title_audio_share_success = 0x810B0030;

    public static final int fast_connect_device_title_connect_fail = 0x810B0031;

    public static final int fast_connect_device_title_connecting = 0x810B0032;

    public static final int fast_connect_device_title_find_headset = 0x810B0033;

    public static final int fast_connect_device_title_find_headset_others = 0x810B0034;

    public static final int fast_connect_new_feture_anti_lost = 0x810B0035;

    public static final int fast_connect_new_feture_same_account = 0x810B0036;

    public static final int fast_connect_new_feture_sound_normalizer = 0x810B0037;

    public static final int fast_connect_new_feture_title = 0x810B0038;

    public static final int fast_connect_nzbt_name = 0x810B0039;

    public static final int fast_connect_nzbt_reset = 0x810B003A;

    public static final int fast_connect_reset_common = 0x810B003B;

    public static final int fast_connect_reset_common_redmikeyboard = 0x810B003C;

    public static final int fast_connect_same_account_content = 0x810B003D;

    public static final int fast_connect_same_accout_devices_connecting = 0x810B003E;

    public static final int fast_connect_same_accout_devices_title = 0x810B003F;

    public static final int fast_connect_same_accout_ok = 0x810B0040;

    public static final int fast_connect_sound_normalizer_content = 0x810B0041;

    public static final int fast_connect_wbs_name = 0x810B0042;

    public static final int fast_connect_wbs_reset = 0x810B0043;

    public static final int feiyu_vlog_name = 0x810B0044;

    public static final int find_insensitive_device = 0x810B0045;

    public static final int goto_package = 0x810B0046;

    public static final int headset_autoswitch_connect_button = 0x810B0047;

    public static final int headset_autoswitch_connect_title = 0x810B0048;

    public static final int headset_autoswitch_connected = 0x810B0049;

    public static final int headset_autoswitch_connecting = 0x810B004A;

    public static final int headset_autoswitch_disconnected = 0x810B004B;

    public static final int headset_autoswitch_fialed = 0x810B004C;

    public static final int headset_autoswitch_test_connecting = 0x810B004D;

    public static final int headset_autoswitch_test_no_alert_permission = 0x810B004E;

    public static final int headset_autoswitch_test_no_device = 0x810B004F;

    public static final int headset_battery_fw_failed = 0x810B0050;

    public static final int headset_battery_low = 0x810B0051;

    public static final int headset_connect_device = 0x810B0052;

    public static final int headset_connect_timeout = 0x810B0053;

    public static final int headset_device_check_failed = 0x810B0054;

    public static final int headset_device_donot_move = 0x810B0055;

    public static final int headset_device_enter_upgrade_failed = 0x810B0056;

    public static final int headset_device_error_box_close = 0x810B0057;

    public static final int headset_device_error_disconnect = 0x810B0058;

    public static final int headset_device_error_failed = 0x810B0059;

    public static final int headset_device_error_multconnect = 0x810B005A;

    public static final int headset_device_error_no_device = 0x810B005B;

    public static final int headset_device_error_single_device = 0x810B005C;

    public static final int headset_device_sync = 0x810B005D;

    public static final int headset_device_sync_donot_move_device = 0x810B005E;

    public static final int headset_device_sync_wait_connect = 0x810B005F;

    public static final int headset_download_failed = 0x810B0060;

    public static final int headset_download_fw = 0x810B0061;

    public static final int headset_downloading = 0x810B0062;

    public static final int headset_downloading_indicate = 0x810B0063;

    public static final int headset_dual_device = 0x810B0064;

    public static final int headset_find_new_version = 0x810B0065;

    public static final int headset_finish_fw = 0x810B0066;

    public static final int headset_finish_fw_failed = 0x810B0067;

    public static final int headset_fw_error_failed = 0x810B0068;

    public static final int headset_fw_file_position_failed = 0x810B0069;

    public static final int headset_fw_file_readfailed = 0x810B006A;

    public static final int headset_loss_notify_summary = 0x810B006B;

    public static final int headset_loss_notify_summary1 = 0x810B006C;

    public static final int headset_loss_notify_title = 0x810B006D;

    public static final int headset_new_notification_connecting = 0x810B006E;

    public static final int headset_not_in_case = 0x810B006F;

    public static final int headset_read_fw_state = 0x810B0070;

    public static final int headset_update_failed = 0x810B0071;

    public static final int headset_update_ok = 0x810B0072;

    public static final int headset_updating = 0x810B0073;

    public static final int install_all_deferred = 0x810B0074;

    public static final int install_all_features_now = 0x810B0075;

    public static final int install_package = 0x810B0076;

    public static final int installer_downloaded = 0x810B0077;

    public static final int installer_downloading = 0x810B0078;

    public static final int installer_error_access_denied = 0x810B0079;

    public static final int installer_error_incompatible_with_existing_session = 0x810B007A;

    public static final int installer_error_internal_error = 0x810B007B;

    public static final int installer_error_invalid_request = 0x810B007C;

    public static final int installer_error_module_unavailable = 0x810B007D;

    public static final int installer_error_network_error = 0x810B007E;

    public static final int installer_error_service_died = 0x810B007F;

    public static final int installer_installed = 0x810B0080;

    public static final int installer_installing = 0x810B0081;

    public static final int installer_pending = 0x810B0082;

    public static final int instructions = 0x810B0083;

    public static final int lea_disable_successfully = 0x810B0084;

    public static final int lea_enable_successfully = 0x810B0085;

    public static final int load_all_features_deferred = 0x810B0086;

    public static final int load_assets = 0x810B0087;

    public static final int load_feature_hello = 0x810B0088;

    public static final int load_feature_java = 0x810B0089;

    public static final int load_feature_kotlin = 0x810B008A;

    public static final int load_native_code = 0x810B008B;

    public static final int loading = 0x810B008C;

    public static final int mi_audio_relay_cancel = 0x810B008D;

    public static final int mi_audio_relay_connect_failed = 0x810B008E;

    public static final int mi_audio_relay_localphone = 0x810B008F;

    public static final int mi_audio_relay_phone_name = 0x810B0090;

    public static final int mi_audio_relay_title = 0x810B0091;

    public static final int mi_band_vibrate_alarm = 0x810B0092;

    public static final int mi_band_vibrate_incall = 0x810B0093;

    public static final int mi_band_vibrate_incall_in_contacts = 0x810B0094;

    public static final int mi_band_vibrate_incall_no_contacts = 0x810B0095;

    public static final int mi_band_vibrate_sms = 0x810B0096;

    public static final int mi_band_vibrate_sms_in_contacts = 0x810B0097;

    public static final int mi_band_vibrate_sms_no_contacts = 0x810B0098;

    public static final int mi_home_device_find = 0x810B0099;

    public static final int mi_home_device_ignore = 0x810B009A;

    public static final int mi_home_device_start_binding = 0x810B009B;

    public static final int mi_key_alert_dialog_message = 0x810B009C;

    public static final int mi_key_alert_dialog_title = 0x810B009D;

    public static final int mi_key_find_mikey = 0x810B009E;

    public static final int mi_key_find_phone = 0x810B009F;

    public static final int mi_key_open_camera = 0x810B00A0;

    public static final int mi_key_summary_find_phone = 0x810B00A1;

    public static final int mi_key_summary_open_camera = 0x810B00A2;

    public static final int mi_key_summary_take_photo = 0x810B00A3;

    public static final int mi_key_take_photo = 0x810B00A4;

    public static final int miheadset_notification_Box = 0x810B00A5;

    public static final int miheadset_notification_Disconnect = 0x810B00A6;

    public static final int miheadset_notification_LeftEar = 0x810B00A7;

    public static final int miheadset_notification_RightEar = 0x810B00A8;

    public static final int miheadset_spatial_audio_change_to_phone = 0x810B00A9;

    public static final int mihome_app_download = 0x810B00AA;

    public static final int mihome_app_update = 0x810B00AB;

    public static final int mihome_download_tips = 0x810B00AC;

    public static final int mihome_download_title = 0x810B00AD;

    public static final int mihome_ignore = 0x810B00AE;

    public static final int mihome_ignore_tips = 0x810B00AF;

    public static final int mihome_ignore_title = 0x810B00B0;

    public static final int mihome_update_tips = 0x810B00B1;

    public static final int mihome_update_title = 0x810B00B2;

    public static final int module_assets = 0x810B00B3;

    public static final int module_feature_assets = 0x810B00B4;

    public static final int module_feature_java = 0x810B00B5;

    public static final int module_feature_native = 0x810B00B6;

    public static final int module_java = 0x810B00B7;

    public static final int module_native = 0x810B00B8;

    public static final int network_error_info = 0x810B00B9;

    public static final int network_timeout_info = 0x810B00BA;

    public static final int notify_device_lose_connection_text = 0x810B00BB;

    public static final int notify_device_lose_connection_title = 0x810B00BC;

    public static final int ok_button = 0x810B00BD;

    public static final int perm_ble_des = 0x810B00BE;

    public static final int perm_ble_lab = 0x810B00BF;

    public static final int plugin_alert_cancel = 0x810B00C0;

    public static final int plugin_alert_kill = 0x810B00C1;

    public static final int plugin_alert_text = 0x810B00C2;

    public static final int plugin_alert_title = 0x810B00C3;

    public static final int plugin_download_create_client_failed = 0x810B00C4;

    public static final int plugin_download_get_object_failed = 0x810B00C5;

    public static final int plugin_download_network_timeout = 0x810B00C6;

    public static final int plugin_download_no_storage = 0x810B00C7;

    public static final int plugin_download_rejected = 0x810B00C8;

    public static final int plugin_download_unexpected_files = 0x810B00C9;

    public static final int plugin_download_unknown_error = 0x810B00CA;

    public static final int plugin_install_failed = 0x810B00CB;

    public static final int plugin_install_timeout = 0x810B00CC;

    public static final int plugin_last_update_going = 0x810B00CD;

    public static final int plugin_no_update = 0x810B00CE;

    public static final int plugin_ota_finish = 0x810B00CF;

    public static final int plugin_ota_indicate = 0x810B00D0;

    public static final int plugin_ota_messages1 = 0x810B00D1;

    public static final int plugin_ota_messages2 = 0x810B00D2;

    public static final int plugin_ota_progress = 0x810B00D3;

    public static final int plugin_start_update = 0x810B00D4;

    public static final int plugin_update_failed = 0x810B00D5;

    public static final int plugin_update_notification_summary = 0x810B00D6;

    public static final int plugin_update_notification_title = 0x810B00D7;

    public static final int plugin_update_success = 0x810B00D8;

    public static final int progress_scanning = 0x810B00D9;

    public static final int progressbar_title = 0x810B00DA;

    public static final int request_uninstall = 0x810B00DB;

    public static final int reset_function_msg = 0x810B00DC;

    public static final int sample_cancel = 0x810B00DD;

    public static final int sample_confirm = 0x810B00DE;

    public static final int sample_prompt_desc = 0x810B00DF;

    public static final int sample_warm_prompt = 0x810B00E0;

    public static final int some_app_taking = 0x810B00E1;

    public static final int stylus_ota_check_update = 0x810B00E2;

    public static final int system_error_info = 0x810B00E3;

    public static final int title_aiapps = 0x810B00E4;

    public static final int tv_calibration_doing = 0x810B00E5;

    public static final int tv_calibration_doing_text = 0x810B00E6;

    public static final int tv_calibration_done = 0x810B00E7;

    public static final int tv_calibration_done_text = 0x810B00E8;

    public static final int tv_calibration_pre = 0x810B00E9;

    public static final int tv_calibration_pre_text = 0x810B00EA;

    public static final int tv_calibration_start = 0x810B00EB;

    public static final int tv_calibration_start_button = 0x810B00EC;

    public static final int unbind_device_alert_cancel = 0x810B00ED;

    public static final int unbind_device_alert_content = 0x810B00EE;

    public static final int unbind_device_alert_ok = 0x810B00EF;

    public static final int unbind_device_alert_title = 0x810B00F0;

    public static final int uninstall_all_deferred = 0x810B00F1;

    public static final int unknown_error_info = 0x810B00F2;

    public static final int xiaomi_account_bt_sync_name = 0x810B00F3;

    public static final int xiaomi_account_type = 0x810B00F4;

    public static final int zhiyun_name = 0x810B00F5;

    public static final int zhiyun_smooth_x_name = 0x810B00F6;

    private string() {
    }
  }

  public static final class style {
    public static final int AppTheme = 0x810C0000;

    public static final int MiKeyAlertFullScreenTheme = 0x810C0001;

    public static final int Passport_Widget_ProgressBar = 0x810C0002;

    public static final int Theme_DayNight_Translucent = 0x810C0003;

    public static final int Theme_mihome_Dialog_Alert = 0x810C0004;

    private style() {
    }
  }
}

/*
 * Maps 1308 names to int constants in one flat table and has no methods, state or behavior beyond
 * that. Each field is public, static and final with a literal initializer, so Java treats it as a
 * compile-time constant. A referencing class copies the number into its own bytecode, so editing a
 * value here does not reach classes compiled earlier until they are recompiled. Fields are ordered
 * by name in character-code order, and values rise by exactly one per field in that same order,
 * from 2131230778 to 2131232085. Nothing here ties one name to another, so related entries such as
 * dark and light variants are linked only by spelling.
 */
package miuix.appcompat;

/**
 * The class is final, so it cannot be subclassed. With no constructor written, Java supplies a
 * public no-argument one, but an instance would carry nothing, since every member is static. The
 * dollar sign is an ordinary identifier character here and is part of this top-level class's
 * simple name, so Java source refers to it as R$drawable in package miuix.appcompat.
 */
public final class R$drawable {

  /**
   * This is the smallest value in the table, and every later field adds one in declaration order.
   * A field's value is therefore 2131230778 plus its zero-based position. For example,
   * abc_btn_check_material is at position 3, so its value is 2131230778 + 3 = 2131230781. The abc_
   * names run from here through abc_vector_test at 2131230856, which is 79 consecutive values.
   * Adding a name in sorted position while keeping the run contiguous would renumber every later
   * field, so a number stored outside the program would then point at a different entry.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230778;

  /**
   * Each field is a constant expression, so it can serve as a case label in a switch on an int.
   * Values increase strictly down the class, so no two fields share a number, and two case labels
   * taken from this class can never collide.
   */
  public static final int abc_action_bar_item_background_material = 2131230779;

  public static final int abc_btn_borderless_material = 2131230780;

  /**
   * A name that is a prefix of a longer one sorts first. abc_btn_check_material (2131230781) comes
   * just before abc_btn_check_material_anim (2131230782), and the radio pair at 2131230787 and
   * 2131230788 follows the same rule.
   */
  public static final int abc_btn_check_material = 2131230781;

  public static final int abc_btn_check_material_anim = 2131230782;

  /**
   * The _000 and _015 endings belong only to the names. Their values, 2131230783 and 2131230784,
   * are simply neighbours, and nothing in this class computes one from the digits of the other.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230783;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230784;

  public static final int abc_btn_colored_material = 2131230785;

  public static final int abc_btn_default_mtrl_shape = 2131230786;

  public static final int abc_btn_radio_material = 2131230787;

  public static final int abc_btn_radio_material_anim = 2131230788;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230789;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230790;

  /**
   * The same holds for the _00001 and _00012 endings: they sit at 2131230791 and 2131230792 purely
   * because of sort position, not because of the digits.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230791;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230792;

  public static final int abc_cab_background_internal_bg = 2131230793;

  public static final int abc_cab_background_top_material = 2131230794;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230795;

  public static final int abc_control_background_material = 2131230796;

  public static final int abc_dialog_material_background = 2131230797;

  public static final int abc_edit_text_material = 2131230798;

  public static final int abc_ic_ab_back_material = 2131230799;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230800;

  public static final int abc_ic_clear_material = 2131230801;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230802;

  public static final int abc_ic_go_search_api_material = 2131230803;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230804;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230805;

  public static final int abc_ic_menu_overflow_material = 2131230806;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230807;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230808;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230809;

  public static final int abc_ic_search_api_material = 2131230810;

  public static final int abc_ic_voice_search_api_material = 2131230811;

  public static final int abc_item_background_holo_dark = 2131230812;

  public static final int abc_item_background_holo_light = 2131230813;

  public static final int abc_list_divider_material = 2131230814;

  public static final int abc_list_divider_mtrl_alpha = 2131230815;

  public static final int abc_list_focused_holo = 2131230816;

  public static final int abc_list_longpressed_holo = 2131230817;

  public static final int abc_list_pressed_holo_dark = 2131230818;

  public static final int abc_list_pressed_holo_light = 2131230819;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230820;

  public static final int abc_list_selector_background_transition_holo_light = 2131230821;

  public static final int abc_list_selector_disabled_holo_dark = 2131230822;

  public static final int abc_list_selector_disabled_holo_light = 2131230823;

  public static final int abc_list_selector_holo_dark = 2131230824;

  public static final int abc_list_selector_holo_light = 2131230825;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230826;

  public static final int abc_popup_background_mtrl_mult = 2131230827;

  /**
   * abc_ratingbar_indicator_material, abc_ratingbar_material and abc_ratingbar_small_material take
   * 2131230828, 2131230829 and 2131230830. The letter i sorts before m and m before s, so the
   * shortest name falls between the two longer ones.
   */
  public static final int abc_ratingbar_indicator_material = 2131230828;

  public static final int abc_ratingbar_material = 2131230829;

  public static final int abc_ratingbar_small_material = 2131230830;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230831;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230832;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230833;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230834;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230835;

  public static final int abc_seekbar_thumb_material = 2131230836;

  public static final int abc_seekbar_tick_mark_material = 2131230837;

  public static final int abc_seekbar_track_material = 2131230838;

  public static final int abc_spinner_mtrl_am_alpha = 2131230839;

  public static final int abc_spinner_textfield_background_material = 2131230840;

  public static final int abc_star_black_48dp = 2131230841;

  public static final int abc_star_half_black_48dp = 2131230842;

  public static final int abc_switch_thumb_material = 2131230843;

  public static final int abc_switch_track_mtrl_alpha = 2131230844;

  public static final int abc_tab_indicator_material = 2131230845;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230846;

  /**
   * The abc_text_ names come before the abc_textfield_ names because the underscore (code 95)
   * sorts before lowercase f (code 102).
   */
  public static final int abc_text_cursor_material = 2131230847;

  public static final int abc_text_select_handle_left_mtrl = 2131230848;

  public static final int abc_text_select_handle_middle_mtrl = 2131230849;

  public static final int abc_text_select_handle_right_mtrl = 2131230850;

  /**
   * abc_text_select_handle_right_mtrl ends the abc_text_ names at 2131230850, so this first
   * abc_textfield_ name is 2131230851.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230851;

  public static final int abc_textfield_default_mtrl_alpha = 2131230852;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230853;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230854;

  public static final int abc_textfield_search_material = 2131230855;

  /**
   * This is the last abc_ field, at 2131230856. Counting back to 2131230778 gives 79 fields with
   * that prefix.
   */
  public static final int abc_vector_test = 2131230856;

  /**
   * The five action_button_search names take 2131230857 through 2131230861. The bare name comes
   * before its suffixed variants because a name that ends sooner sorts first.
   */
  public static final int action_button_search = 2131230857;

  public static final int action_button_search_disable = 2131230858;

  public static final int action_button_search_normal = 2131230859;

  public static final int action_button_search_normal_anim = 2131230860;

  public static final int action_button_search_pressed = 2131230861;

  /**
   * From here to default_small_avatar_conf, lowercase names sort letter by letter: anim_ (a, n)
   * comes before audio_ (a, u).
   */
  public static final int anim_loading = 2131230862;

  public static final int audio_share_images = 2131230863;

  public static final int audio_switch_toast = 2131230864;

  /**
   * This name sorts after audio_switch_toast (2131230864) because its third letter, i, comes after
   * d, which gives it 2131230865. A caller reaches the value only with this exact spelling.
   */
  public static final int auido_switch_notification_btn = 2131230865;

  public static final int bg_text_selector = 2131230866;

  /**
   * The five bluetooth_ fields begin here at 2131230867. bluetooth_update (2131230869) and
   * bluetooth_update_rounded_rectangle (2131230870) show the prefix rule again, and
   * bluetooth_white closes the set at 2131230871.
   */
  public static final int bluetooth_black = 2131230867;

  public static final int bluetooth_preference_category_bg_no_title_light = 2131230868;

  public static final int bluetooth_update = 2131230869;

  public static final int bluetooth_update_rounded_rectangle = 2131230870;

  public static final int bluetooth_white = 2131230871;

  /**
   * The bt_ names follow all bluetooth_ names because t sorts after l at the second letter. The
   * three bt_ fields hold 2131230872 to 2131230874.
   */
  public static final int bt_preference_category_background_no_title = 2131230872;

  public static final int bt_refresh = 2131230873;

  public static final int bt_refresh_background = 2131230874;

  /**
   * Eight btn_ fields, from 2131230875 to 2131230882, hold separately named checked, unchecked, on
   * and off entries plus four _animation entries. Each is its own number, so choosing one for a
   * given state is left entirely to the caller.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230875;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230876;

  public static final int btn_checkbox_unchecked_mtrl = 2131230877;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230878;

  public static final int btn_radio_off_mtrl = 2131230879;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230880;

  public static final int btn_radio_on_mtrl = 2131230881;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230882;

  /**
   * The six calibrate_ fields occupy 2131230883 to 2131230888, with background first and start
   * last in text order.
   */
  public static final int calibrate_background = 2131230883;

  public static final int calibrate_blue_phone = 2131230884;

  public static final int calibrate_ellipse = 2131230885;

  public static final int calibrate_finish = 2131230886;

  public static final int calibrate_pre = 2131230887;

  public static final int calibrate_start = 2131230888;

  public static final int default_small_avatar_conf = 2131230889;

  /**
   * earphone at 2131230890 is the last field before the fc_ block, since e sorts before f.
   */
  public static final int earphone = 2131230890;

  /**
   * The fc_ prefix covers 308 fields, from 2131230891 to fc_sound_normalizer at 2131231198. Digits
   * (codes 48 to 57) sort before the underscore (95). That is why fc_0000210001_0000 comes ahead
   * of fc_0000_battery_0, even though the latter looks shorter.
   */
  public static final int fc_0000210001_0000 = 2131230891;

  public static final int fc_0000210001_0001 = 2131230892;

  /**
   * Five names that differ only in their middle digits, fc_0000240001_0000 to fc_0000240005_0000,
   * occupy 2131230893 to 2131230897 in digit order.
   */
  public static final int fc_0000240001_0000 = 2131230893;

  public static final int fc_0000240002_0000 = 2131230894;

  public static final int fc_0000240003_0000 = 2131230895;

  public static final int fc_0000240004_0000 = 2131230896;

  public static final int fc_0000240005_0000 = 2131230897;

  /**
   * The six _battery_ suffixes sort as text, not as numbers. _0 is 2131230898, _100 is 2131230899,
   * and _20, _40, _60 and _80 follow up to 2131230903. So the suffix _20 sits at offset 2 from _0,
   * not offset 1, and adding an amount derived from the suffix to the _0 value would land on the
   * wrong entry. Each must be referenced by name.
   */
  public static final int fc_0000_battery_0 = 2131230898;

  public static final int fc_0000_battery_100 = 2131230899;

  public static final int fc_0000_battery_20 = 2131230900;

  public static final int fc_0000_battery_40 = 2131230901;

  public static final int fc_0000_battery_60 = 2131230902;

  public static final int fc_0000_battery_80 = 2131230903;

  /**
   * The _battery_dark_ names repeat the same text order from 2131230904 to 2131230909, because d
   * sorts after every digit.
   */
  public static final int fc_0000_battery_dark_0 = 2131230904;

  public static final int fc_0000_battery_dark_100 = 2131230905;

  public static final int fc_0000_battery_dark_20 = 2131230906;

  public static final int fc_0000_battery_dark_40 = 2131230907;

  public static final int fc_0000_battery_dark_60 = 2131230908;

  public static final int fc_0000_battery_dark_80 = 2131230909;

  /**
   * battery_dark_disable (2131230910) comes before battery_disable (2131230911) because "da" sorts
   * before "di". This places the plain disabled entry after the whole dark set rather than next to
   * the plain suffixes.
   */
  public static final int fc_0000_battery_dark_disable = 2131230910;

  public static final int fc_0000_battery_disable = 2131230911;

  /**
   * charge, default_hs_ok, empty, tws_box, tws_hs_find and tws_hs_ok fill 2131230912 to
   * 2131230917. This brings the fc_0000_ prefix to 20 fields, starting at 2131230898.
   */
  public static final int fc_0000_charge = 2131230912;

  public static final int fc_0000_default_hs_ok = 2131230913;

  public static final int fc_0000_empty = 2131230914;

  public static final int fc_0000_tws_box = 2131230915;

  public static final int fc_0000_tws_hs_find = 2131230916;

  public static final int fc_0000_tws_hs_ok = 2131230917;

  /**
   * The fc_0001_ set repeats the fc_0000_ battery, dark, disable and charge names from 2131230918
   * to 2131230932. It has no default_hs_ok, empty or tws_ entries, so it has 15 fields, five fewer
   * than fc_0000_.
   */
  public static final int fc_0001_battery_0 = 2131230918;

  public static final int fc_0001_battery_100 = 2131230919;

  public static final int fc_0001_battery_20 = 2131230920;

  public static final int fc_0001_battery_40 = 2131230921;

  public static final int fc_0001_battery_60 = 2131230922;

  public static final int fc_0001_battery_80 = 2131230923;

  public static final int fc_0001_battery_dark_0 = 2131230924;

  public static final int fc_0001_battery_dark_100 = 2131230925;

  public static final int fc_0001_battery_dark_20 = 2131230926;

  public static final int fc_0001_battery_dark_40 = 2131230927;

  public static final int fc_0001_battery_dark_60 = 2131230928;

  public static final int fc_0001_battery_dark_80 = 2131230929;

  public static final int fc_0001_battery_dark_disable = 2131230930;

  public static final int fc_0001_battery_disable = 2131230931;

  public static final int fc_0001_charge = 2131230932;

  /**
   * fc_01010200_1000 to _1032 form a run of 33 consecutive values, 2131230933 to 2131230965. Every
   * suffix here has four digits, so text order matches numeric order. Within this run, the value
   * is 2131230933 plus the suffix minus 1000; _1010, for example, is 2131230943.
   */
  public static final int fc_01010200_1000 = 2131230933;

  public static final int fc_01010200_1001 = 2131230934;

  public static final int fc_01010200_1002 = 2131230935;

  public static final int fc_01010200_1003 = 2131230936;

  public static final int fc_01010200_1004 = 2131230937;

  public static final int fc_01010200_1005 = 2131230938;

  public static final int fc_01010200_1006 = 2131230939;

  public static final int fc_01010200_1007 = 2131230940;

  public static final int fc_01010200_1008 = 2131230941;

  public static final int fc_01010200_1009 = 2131230942;

  public static final int fc_01010200_1010 = 2131230943;

  public static final int fc_01010200_1011 = 2131230944;

  public static final int fc_01010200_1012 = 2131230945;

  public static final int fc_01010200_1013 = 2131230946;

  public static final int fc_01010200_1014 = 2131230947;

  public static final int fc_01010200_1015 = 2131230948;

  public static final int fc_01010200_1016 = 2131230949;

  public static final int fc_01010200_1017 = 2131230950;

  public static final int fc_01010200_1018 = 2131230951;

  public static final int fc_01010200_1019 = 2131230952;

  public static final int fc_01010200_1020 = 2131230953;

  public static final int fc_01010200_1021 = 2131230954;

  public static final int fc_01010200_1022 = 2131230955;

  public static final int fc_01010200_1023 = 2131230956;

  public static final int fc_01010200_1024 = 2131230957;

  public static final int fc_01010200_1025 = 2131230958;

  public static final int fc_01010200_1026 = 2131230959;

  public static final int fc_01010200_1027 = 2131230960;

  public static final int fc_01010200_1028 = 2131230961;

  public static final int fc_01010200_1029 = 2131230962;

  public static final int fc_01010200_1030 = 2131230963;

  public static final int fc_01010200_1031 = 2131230964;

  public static final int fc_01010200_1032 = 2131230965;

  /**
   * _2000 to _2039 continue directly after _1032 with 40 values, 2131230966 to 2131231005. The
   * suffixes jump from 1032 to 2000, but the values do not, so the suffix-to-value offset used for
   * the _1xxx run does not carry over: here it is 2131230966 plus the suffix minus 2000.
   */
  public static final int fc_01010200_2000 = 2131230966;

  public static final int fc_01010200_2001 = 2131230967;

  public static final int fc_01010200_2002 = 2131230968;

  public static final int fc_01010200_2003 = 2131230969;

  public static final int fc_01010200_2004 = 2131230970;

  public static final int fc_01010200_2005 = 2131230971;

  public static final int fc_01010200_2006 = 2131230972;

  public static final int fc_01010200_2007 = 2131230973;

  public static final int fc_01010200_2008 = 2131230974;

  public static final int fc_01010200_2009 = 2131230975;

  public static final int fc_01010200_2010 = 2131230976;

  public static final int fc_01010200_2011 = 2131230977;

  public static final int fc_01010200_2012 = 2131230978;

  public static final int fc_01010200_2013 = 2131230979;

  public static final int fc_01010200_2014 = 2131230980;

  public static final int fc_01010200_2015 = 2131230981;

  public static final int fc_01010200_2016 = 2131230982;

  public static final int fc_01010200_2017 = 2131230983;

  public static final int fc_01010200_2018 = 2131230984;

  public static final int fc_01010200_2019 = 2131230985;

  public static final int fc_01010200_2020 = 2131230986;

  public static final int fc_01010200_2021 = 2131230987;

  public static final int fc_01010200_2022 = 2131230988;

  public static final int fc_01010200_2023 = 2131230989;

  public static final int fc_01010200_2024 = 2131230990;

  public static final int fc_01010200_2025 = 2131230991;

  public static final int fc_01010200_2026 = 2131230992;

  public static final int fc_01010200_2027 = 2131230993;

  public static final int fc_01010200_2028 = 2131230994;

  public static final int fc_01010200_2029 = 2131230995;

  public static final int fc_01010200_2030 = 2131230996;

  public static final int fc_01010200_2031 = 2131230997;

  public static final int fc_01010200_2032 = 2131230998;

  public static final int fc_01010200_2033 = 2131230999;

  public static final int fc_01010200_2034 = 2131231000;

  public static final int fc_01010200_2035 = 2131231001;

  public static final int fc_01010200_2036 = 2131231002;

  public static final int fc_01010200_2037 = 2131231003;

  public static final int fc_01010200_2038 = 2131231004;

  public static final int fc_01010200_2039 = 2131231005;

  /**
   * _4000 to _4037 add 38 more values, 2131231006 to 2131231043. No _3xxx names exist under this
   * prefix, so _4000 takes the next integer after _2039.
   */
  public static final int fc_01010200_4000 = 2131231006;

  public static final int fc_01010200_4001 = 2131231007;

  public static final int fc_01010200_4002 = 2131231008;

  public static final int fc_01010200_4003 = 2131231009;

  public static final int fc_01010200_4004 = 2131231010;

  public static final int fc_01010200_4005 = 2131231011;

  public static final int fc_01010200_4006 = 2131231012;

  public static final int fc_01010200_4007 = 2131231013;

  public static final int fc_01010200_4008 = 2131231014;

  public static final int fc_01010200_4009 = 2131231015;

  public static final int fc_01010200_4010 = 2131231016;

  public static final int fc_01010200_4011 = 2131231017;

  public static final int fc_01010200_4012 = 2131231018;

  public static final int fc_01010200_4013 = 2131231019;

  public static final int fc_01010200_4014 = 2131231020;

  public static final int fc_01010200_4015 = 2131231021;

  public static final int fc_01010200_4016 = 2131231022;

  public static final int fc_01010200_4017 = 2131231023;

  public static final int fc_01010200_4018 = 2131231024;

  public static final int fc_01010200_4019 = 2131231025;

  public static final int fc_01010200_4020 = 2131231026;

  public static final int fc_01010200_4021 = 2131231027;

  public static final int fc_01010200_4022 = 2131231028;

  public static final int fc_01010200_4023 = 2131231029;

  public static final int fc_01010200_4024 = 2131231030;

  public static final int fc_01010200_4025 = 2131231031;

  public static final int fc_01010200_4026 = 2131231032;

  public static final int fc_01010200_4027 = 2131231033;

  public static final int fc_01010200_4028 = 2131231034;

  public static final int fc_01010200_4029 = 2131231035;

  public static final int fc_01010200_4030 = 2131231036;

  public static final int fc_01010200_4031 = 2131231037;

  public static final int fc_01010200_4032 = 2131231038;

  public static final int fc_01010200_4033 = 2131231039;

  public static final int fc_01010200_4034 = 2131231040;

  public static final int fc_01010200_4035 = 2131231041;

  public static final int fc_01010200_4036 = 2131231042;

  public static final int fc_01010200_4037 = 2131231043;

  /**
   * After the numbered names come box, hs_disc_l, hs_disc_r and hs_ok at 2131231044 to 2131231047,
   * because letters sort after digits.
   */
  public static final int fc_01010200_box = 2131231044;

  public static final int fc_01010200_hs_disc_l = 2131231045;

  public static final int fc_01010200_hs_disc_r = 2131231046;

  public static final int fc_01010200_hs_ok = 2131231047;

  /**
   * fc_01010201_box at 2131231048 is the only field under its prefix. It follows every
   * fc_01010200_ name because its eighth digit is 1 rather than 0.
   */
  public static final int fc_01010201_box = 2131231048;

  /**
   * fc_0101200000_default (2131231049) sorts after both the fc_01010200_ and fc_01010201_ names.
   * Its fifth digit is 2 where theirs is 0, which decides the order even though it has more
   * digits.
   */
  public static final int fc_0101200000_default = 2131231049;

  /**
   * Ten _1xxx names under fc_0101200001 take 2131231050 to 2131231059. Ten _2xxx names follow up
   * to 2131231069, and ten _30xx names up to 2131231079. Only the last two digits vary inside each
   * block, so _2005 is 2131231060 + 5 = 2131231065.
   */
  public static final int fc_0101200001_1000 = 2131231050;

  public static final int fc_0101200001_1001 = 2131231051;

  public static final int fc_0101200001_1002 = 2131231052;

  public static final int fc_0101200001_1003 = 2131231053;

  public static final int fc_0101200001_1004 = 2131231054;

  public static final int fc_0101200001_1005 = 2131231055;

  public static final int fc_0101200001_1006 = 2131231056;

  public static final int fc_0101200001_1007 = 2131231057;

  public static final int fc_0101200001_1008 = 2131231058;

  public static final int fc_0101200001_1009 = 2131231059;

  public static final int fc_0101200001_2000 = 2131231060;

  public static final int fc_0101200001_2001 = 2131231061;

  public static final int fc_0101200001_2002 = 2131231062;

  public static final int fc_0101200001_2003 = 2131231063;

  public static final int fc_0101200001_2004 = 2131231064;

  public static final int fc_0101200001_2005 = 2131231065;

  public static final int fc_0101200001_2006 = 2131231066;

  public static final int fc_0101200001_2007 = 2131231067;

  public static final int fc_0101200001_2008 = 2131231068;

  public static final int fc_0101200001_2009 = 2131231069;

  public static final int fc_0101200001_3000 = 2131231070;

  public static final int fc_0101200001_3001 = 2131231071;

  public static final int fc_0101200001_3002 = 2131231072;

  public static final int fc_0101200001_3003 = 2131231073;

  public static final int fc_0101200001_3004 = 2131231074;

  public static final int fc_0101200001_3005 = 2131231075;

  public static final int fc_0101200001_3006 = 2131231076;

  public static final int fc_0101200001_3007 = 2131231077;

  public static final int fc_0101200001_3008 = 2131231078;

  public static final int fc_0101200001_3009 = 2131231079;

  /**
   * _3100 (2131231080) sorts after _3009 because its second digit, 1, beats 0. It is the only
   * _31xx name, so it sits alone between the _30xx block and _4000.
   */
  public static final int fc_0101200001_3100 = 2131231080;

  /**
   * _4000 to _4039 run 40 values, 2131231081 to 2131231120, with text and numeric order agreeing
   * inside the block.
   */
  public static final int fc_0101200001_4000 = 2131231081;

  public static final int fc_0101200001_4001 = 2131231082;

  public static final int fc_0101200001_4002 = 2131231083;

  public static final int fc_0101200001_4003 = 2131231084;

  public static final int fc_0101200001_4004 = 2131231085;

  public static final int fc_0101200001_4005 = 2131231086;

  public static final int fc_0101200001_4006 = 2131231087;

  public static final int fc_0101200001_4007 = 2131231088;

  public static final int fc_0101200001_4008 = 2131231089;

  public static final int fc_0101200001_4009 = 2131231090;

  public static final int fc_0101200001_4010 = 2131231091;

  public static final int fc_0101200001_4011 = 2131231092;

  public static final int fc_0101200001_4012 = 2131231093;

  public static final int fc_0101200001_4013 = 2131231094;

  public static final int fc_0101200001_4014 = 2131231095;

  public static final int fc_0101200001_4015 = 2131231096;

  public static final int fc_0101200001_4016 = 2131231097;

  public static final int fc_0101200001_4017 = 2131231098;

  public static final int fc_0101200001_4018 = 2131231099;

  public static final int fc_0101200001_4019 = 2131231100;

  public static final int fc_0101200001_4020 = 2131231101;

  public static final int fc_0101200001_4021 = 2131231102;

  public static final int fc_0101200001_4022 = 2131231103;

  public static final int fc_0101200001_4023 = 2131231104;

  public static final int fc_0101200001_4024 = 2131231105;

  public static final int fc_0101200001_4025 = 2131231106;

  public static final int fc_0101200001_4026 = 2131231107;

  public static final int fc_0101200001_4027 = 2131231108;

  public static final int fc_0101200001_4028 = 2131231109;

  public static final int fc_0101200001_4029 = 2131231110;

  public static final int fc_0101200001_4030 = 2131231111;

  public static final int fc_0101200001_4031 = 2131231112;

  public static final int fc_0101200001_4032 = 2131231113;

  public static final int fc_0101200001_4033 = 2131231114;

  public static final int fc_0101200001_4034 = 2131231115;

  public static final int fc_0101200001_4035 = 2131231116;

  public static final int fc_0101200001_4036 = 2131231117;

  public static final int fc_0101200001_4037 = 2131231118;

  public static final int fc_0101200001_4038 = 2131231119;

  public static final int fc_0101200001_4039 = 2131231120;

  /**
   * _4100 at 2131231121 closes this prefix. It has 72 fields in all, 10 + 10 + 10 + 1 + 40 + 1,
   * spanning 2131231050 to 2131231121.
   */
  public static final int fc_0101200001_4100 = 2131231121;

  /**
   * Under fc_0101200002, _1000, _2000, _2001 and _3000 take only four values, 2131231122 to
   * 2131231125. Block sizes differ between prefixes, so the same suffix gets unrelated values
   * under different prefixes: _2000 is 2131231060 under fc_0101200001 but 2131231123 here.
   */
  public static final int fc_0101200002_1000 = 2131231122;

  public static final int fc_0101200002_2000 = 2131231123;

  public static final int fc_0101200002_2001 = 2131231124;

  public static final int fc_0101200002_3000 = 2131231125;

  /**
   * _4000 to _4029 run 30 values, 2131231126 to 2131231155, and _4100 follows at 2131231156.
   */
  public static final int fc_0101200002_4000 = 2131231126;

  public static final int fc_0101200002_4001 = 2131231127;

  public static final int fc_0101200002_4002 = 2131231128;

  public static final int fc_0101200002_4003 = 2131231129;

  public static final int fc_0101200002_4004 = 2131231130;

  public static final int fc_0101200002_4005 = 2131231131;

  public static final int fc_0101200002_4006 = 2131231132;

  public static final int fc_0101200002_4007 = 2131231133;

  public static final int fc_0101200002_4008 = 2131231134;

  public static final int fc_0101200002_4009 = 2131231135;

  public static final int fc_0101200002_4010 = 2131231136;

  public static final int fc_0101200002_4011 = 2131231137;

  public static final int fc_0101200002_4012 = 2131231138;

  public static final int fc_0101200002_4013 = 2131231139;

  public static final int fc_0101200002_4014 = 2131231140;

  public static final int fc_0101200002_4015 = 2131231141;

  public static final int fc_0101200002_4016 = 2131231142;

  public static final int fc_0101200002_4017 = 2131231143;

  public static final int fc_0101200002_4018 = 2131231144;

  public static final int fc_0101200002_4019 = 2131231145;

  public static final int fc_0101200002_4020 = 2131231146;

  public static final int fc_0101200002_4021 = 2131231147;

  public static final int fc_0101200002_4022 = 2131231148;

  public static final int fc_0101200002_4023 = 2131231149;

  public static final int fc_0101200002_4024 = 2131231150;

  public static final int fc_0101200002_4025 = 2131231151;

  public static final int fc_0101200002_4026 = 2131231152;

  public static final int fc_0101200002_4027 = 2131231153;

  public static final int fc_0101200002_4028 = 2131231154;

  public static final int fc_0101200002_4029 = 2131231155;

  public static final int fc_0101200002_4100 = 2131231156;

  /**
   * No fc_0101200003 names exist, so this field follows fc_0101200002_4100 directly at 2131231157.
   * Its suffix set matches fc_0101200002 one for one, 35 fields from 2131231157 to 2131231191.
   * Each entry is therefore the matching fc_0101200002 value plus 35; _4010 is 2131231136 + 35 =
   * 2131231171.
   */
  public static final int fc_0101200004_1000 = 2131231157;

  public static final int fc_0101200004_2000 = 2131231158;

  public static final int fc_0101200004_2001 = 2131231159;

  public static final int fc_0101200004_3000 = 2131231160;

  public static final int fc_0101200004_4000 = 2131231161;

  public static final int fc_0101200004_4001 = 2131231162;

  public static final int fc_0101200004_4002 = 2131231163;

  public static final int fc_0101200004_4003 = 2131231164;

  public static final int fc_0101200004_4004 = 2131231165;

  public static final int fc_0101200004_4005 = 2131231166;

  public static final int fc_0101200004_4006 = 2131231167;

  public static final int fc_0101200004_4007 = 2131231168;

  public static final int fc_0101200004_4008 = 2131231169;

  public static final int fc_0101200004_4009 = 2131231170;

  public static final int fc_0101200004_4010 = 2131231171;

  public static final int fc_0101200004_4011 = 2131231172;

  public static final int fc_0101200004_4012 = 2131231173;

  public static final int fc_0101200004_4013 = 2131231174;

  public static final int fc_0101200004_4014 = 2131231175;

  public static final int fc_0101200004_4015 = 2131231176;

  public static final int fc_0101200004_4016 = 2131231177;

  public static final int fc_0101200004_4017 = 2131231178;

  public static final int fc_0101200004_4018 = 2131231179;

  public static final int fc_0101200004_4019 = 2131231180;

  public static final int fc_0101200004_4020 = 2131231181;

  public static final int fc_0101200004_4021 = 2131231182;

  public static final int fc_0101200004_4022 = 2131231183;

  public static final int fc_0101200004_4023 = 2131231184;

  public static final int fc_0101200004_4024 = 2131231185;

  public static final int fc_0101200004_4025 = 2131231186;

  public static final int fc_0101200004_4026 = 2131231187;

  public static final int fc_0101200004_4027 = 2131231188;

  public static final int fc_0101200004_4028 = 2131231189;

  public static final int fc_0101200004_4029 = 2131231190;

  /**
   * _4100 at 2131231191 ends the fc_0101200004 set, which has exactly as many fields as
   * fc_0101200002.
   */
  public static final int fc_0101200004_4100 = 2131231191;

  /**
   * Only _1000, _2000 and _3000 exist under fc_0101200005, at 2131231192 to 2131231194. This
   * prefix has no _4xxx run.
   */
  public static final int fc_0101200005_1000 = 2131231192;

  public static final int fc_0101200005_2000 = 2131231193;

  public static final int fc_0101200005_3000 = 2131231194;

  /**
   * Four letter-led fc_ names close the prefix at 2131231195 to 2131231198. Letters sort after
   * every digit-led fc_ name, which is why these come last.
   */
  public static final int fc_anti_lost = 2131231195;

  public static final int fc_cooler_default = 2131231196;

  public static final int fc_same_account = 2131231197;

  public static final int fc_sound_normalizer = 2131231198;

  /**
   * harman at 2131231199 follows the fc_ block because h sorts after f. lossless_harman and
   * lossless_harman_en further down are separate fields with their own values.
   */
  public static final int harman = 2131231199;

  /**
   * The ic_ names run from here to ic_white_phone at 2131231229, 30 fields in all.
   */
  public static final int ic_arrow_down_24dp = 2131231200;

  /**
   * Only a _dark form exists for this stem (2131231202). The unsuffixed name at 2131231201 has no
   * _light counterpart in this class.
   */
  public static final int ic_audio_switch_headset = 2131231201;

  public static final int ic_audio_switch_headset_dark = 2131231202;

  /**
   * The ic_ble_ names (2131231203 to 2131231205) come before the ic_bt_ names (2131231206 to
   * 2131231209) because l sorts before t.
   */
  public static final int ic_ble_bracelet = 2131231203;

  public static final int ic_ble_mikey = 2131231204;

  public static final int ic_ble_unknown = 2131231205;

  public static final int ic_bt_bluetooth = 2131231206;

  public static final int ic_bt_bracelet = 2131231207;

  public static final int ic_bt_le_audio = 2131231208;

  public static final int ic_bt_mikey = 2131231209;

  public static final int ic_celluar = 2131231210;

  public static final int ic_contact_photo_bg = 2131231211;

  public static final int ic_contact_photo_fg = 2131231212;

  public static final int ic_contact_photo_mask = 2131231213;

  public static final int ic_default_button = 2131231214;

  /**
   * ic_device_selected, ic_device_selector and ic_device_unselected hold 2131231215 to 2131231217.
   * selected sorts before selector because e comes before o at the seventh letter.
   */
  public static final int ic_device_selected = 2131231215;

  public static final int ic_device_selector = 2131231216;

  public static final int ic_device_unselected = 2131231217;

  public static final int ic_headset_notification = 2131231218;

  public static final int ic_hotspot = 2131231219;

  public static final int ic_launcher_background = 2131231220;

  public static final int ic_launcher_foreground = 2131231221;

  public static final int ic_lossless_logo = 2131231222;

  public static final int ic_lossless_logo_en = 2131231223;

  public static final int ic_phone = 2131231224;

  public static final int ic_pressed_button = 2131231225;

  public static final int ic_stylus_and_keyboard_settings = 2131231226;

  public static final int ic_white_car = 2131231227;

  public static final int ic_white_pad = 2131231228;

  public static final int ic_white_phone = 2131231229;

  /**
   * icon (2131231230) follows every ic_ name because the underscore (95) sorts before o (111).
   */
  public static final int icon = 2131231230;

  /**
   * This field is separate from miuix_appcompat_list_item_bg_normal_dark (2131231820). The two
   * names differ, so they are distinct constants with unrelated values.
   */
  public static final int list_item_bg_normal_dark = 2131231231;

  public static final int loading_animation = 2131231232;

  public static final int lossless_harman = 2131231233;

  public static final int lossless_harman_en = 2131231234;

  /**
   * mi_home_devices_default (2131231235) precedes mihome_logo (2131231236), and both precede the
   * miuix_ names. At the third character, the underscore (95) sorts before h (104), which sorts
   * before u (117).
   */
  public static final int mi_home_devices_default = 2131231235;

  public static final int mihome_logo = 2131231236;

  /**
   * The miuix_action_icon_ names run from 2131231237 to 2131231336, 100 fields. Most come as a
   * _dark and _light pair on adjacent values, dark first because d sorts before l. add_secret_dark
   * is 2131231237 and add_secret_light is 2131231238.
   */
  public static final int miuix_action_icon_add_secret_dark = 2131231237;

  public static final int miuix_action_icon_add_secret_light = 2131231238;

  public static final int miuix_action_icon_back_dark = 2131231239;

  public static final int miuix_action_icon_back_light = 2131231240;

  public static final int miuix_action_icon_blocklist_dark = 2131231241;

  public static final int miuix_action_icon_blocklist_light = 2131231242;

  public static final int miuix_action_icon_cancel_dark = 2131231243;

  public static final int miuix_action_icon_cancel_light = 2131231244;

  public static final int miuix_action_icon_confirm_dark = 2131231245;

  public static final int miuix_action_icon_confirm_light = 2131231246;

  public static final int miuix_action_icon_copy_dark = 2131231247;

  public static final int miuix_action_icon_copy_light = 2131231248;

  public static final int miuix_action_icon_cut_dark = 2131231249;

  public static final int miuix_action_icon_cut_light = 2131231250;

  public static final int miuix_action_icon_delete_dark = 2131231251;

  public static final int miuix_action_icon_delete_light = 2131231252;

  public static final int miuix_action_icon_deselect_all_dark = 2131231253;

  public static final int miuix_action_icon_deselect_all_light = 2131231254;

  public static final int miuix_action_icon_discard_dark = 2131231255;

  public static final int miuix_action_icon_discard_light = 2131231256;

  public static final int miuix_action_icon_edit_dark = 2131231257;

  public static final int miuix_action_icon_edit_light = 2131231258;

  public static final int miuix_action_icon_edit_message_dark = 2131231259;

  public static final int miuix_action_icon_edit_message_light = 2131231260;

  /**
   * The favorite names break the pairing. favorite_dark is 2131231261 but favorite_light is
   * 2131231264, because favorite_disable_dark and favorite_disable_light sort between them. A
   * light value is therefore not always the dark value plus one, and each variant must be
   * referenced by its own name.
   */
  public static final int miuix_action_icon_favorite_dark = 2131231261;

  public static final int miuix_action_icon_favorite_disable_dark = 2131231262;

  public static final int miuix_action_icon_favorite_disable_light = 2131231263;

  public static final int miuix_action_icon_favorite_light = 2131231264;

  /**
   * The _normal_ pair sorts after favorite_light because n follows l, so these two are adjacent
   * again at 2131231265 and 2131231266.
   */
  public static final int miuix_action_icon_favorite_normal_dark = 2131231265;

  public static final int miuix_action_icon_favorite_normal_light = 2131231266;

  /**
   * Five immersion_ stems, close, confirm, delete, done and more, each form an adjacent dark/light
   * pair across 2131231267 to 2131231276.
   */
  public static final int miuix_action_icon_immersion_close_dark = 2131231267;

  public static final int miuix_action_icon_immersion_close_light = 2131231268;

  public static final int miuix_action_icon_immersion_confirm_dark = 2131231269;

  public static final int miuix_action_icon_immersion_confirm_light = 2131231270;

  public static final int miuix_action_icon_immersion_delete_dark = 2131231271;

  public static final int miuix_action_icon_immersion_delete_light = 2131231272;

  public static final int miuix_action_icon_immersion_done_dark = 2131231273;

  public static final int miuix_action_icon_immersion_done_light = 2131231274;

  public static final int miuix_action_icon_immersion_more_dark = 2131231275;

  public static final int miuix_action_icon_immersion_more_light = 2131231276;

  public static final int miuix_action_icon_info_dark = 2131231277;

  public static final int miuix_action_icon_info_light = 2131231278;

  public static final int miuix_action_icon_more_dark = 2131231279;

  public static final int miuix_action_icon_more_light = 2131231280;

  public static final int miuix_action_icon_move_dark = 2131231281;

  public static final int miuix_action_icon_move_light = 2131231282;

  public static final int miuix_action_icon_navigator_switch_dark = 2131231283;

  public static final int miuix_action_icon_navigator_switch_light = 2131231284;

  public static final int miuix_action_icon_new_dark = 2131231285;

  public static final int miuix_action_icon_new_light = 2131231286;

  public static final int miuix_action_icon_order_dark = 2131231287;

  public static final int miuix_action_icon_order_light = 2131231288;

  public static final int miuix_action_icon_paste_dark = 2131231289;

  public static final int miuix_action_icon_paste_light = 2131231290;

  public static final int miuix_action_icon_pause_dark = 2131231291;

  public static final int miuix_action_icon_pause_light = 2131231292;

  public static final int miuix_action_icon_personal_dark = 2131231293;

  public static final int miuix_action_icon_personal_light = 2131231294;

  public static final int miuix_action_icon_play_dark = 2131231295;

  public static final int miuix_action_icon_play_light = 2131231296;

  public static final int miuix_action_icon_redo_dark = 2131231297;

  public static final int miuix_action_icon_redo_light = 2131231298;

  public static final int miuix_action_icon_refresh_dark = 2131231299;

  public static final int miuix_action_icon_refresh_light = 2131231300;

  public static final int miuix_action_icon_remove_blocklist_dark = 2131231301;

  public static final int miuix_action_icon_remove_blocklist_light = 2131231302;

  public static final int miuix_action_icon_remove_secret_dark = 2131231303;

  public static final int miuix_action_icon_remove_secret_light = 2131231304;

  public static final int miuix_action_icon_rename_dark = 2131231305;

  public static final int miuix_action_icon_rename_light = 2131231306;

  public static final int miuix_action_icon_restore_dark = 2131231307;

  public static final int miuix_action_icon_restore_light = 2131231308;

  public static final int miuix_action_icon_save_dark = 2131231309;

  public static final int miuix_action_icon_save_light = 2131231310;

  public static final int miuix_action_icon_scan_dark = 2131231311;

  public static final int miuix_action_icon_scan_light = 2131231312;

  public static final int miuix_action_icon_search_dark = 2131231313;

  public static final int miuix_action_icon_search_light = 2131231314;

  public static final int miuix_action_icon_select_all_dark = 2131231315;

  public static final int miuix_action_icon_select_all_light = 2131231316;

  public static final int miuix_action_icon_send_dark = 2131231317;

  public static final int miuix_action_icon_send_light = 2131231318;

  public static final int miuix_action_icon_settings_dark = 2131231319;

  public static final int miuix_action_icon_settings_light = 2131231320;

  public static final int miuix_action_icon_share_dark = 2131231321;

  public static final int miuix_action_icon_share_light = 2131231322;

  public static final int miuix_action_icon_stick_dark = 2131231323;

  public static final int miuix_action_icon_stick_light = 2131231324;

  public static final int miuix_action_icon_undo_dark = 2131231325;

  public static final int miuix_action_icon_undo_light = 2131231326;

  /**
   * The unfavorite names repeat the favorite layout. unfavorite_dark is 2131231327 and
   * unfavorite_light is 2131231330, with the two _disable_ entries between them.
   */
  public static final int miuix_action_icon_unfavorite_dark = 2131231327;

  public static final int miuix_action_icon_unfavorite_disable_dark = 2131231328;

  public static final int miuix_action_icon_unfavorite_disable_light = 2131231329;

  public static final int miuix_action_icon_unfavorite_light = 2131231330;

  public static final int miuix_action_icon_unfavorite_normal_dark = 2131231331;

  public static final int miuix_action_icon_unfavorite_normal_light = 2131231332;

  public static final int miuix_action_icon_unstick_dark = 2131231333;

  public static final int miuix_action_icon_unstick_light = 2131231334;

  /**
   * update_light at 2131231336 is the last miuix_action_icon_ field.
   */
  public static final int miuix_action_icon_update_dark = 2131231335;

  public static final int miuix_action_icon_update_light = 2131231336;

  /**
   * The miuix_appcompat_ prefix is the largest group, 642 fields from 2131231337 to
   * miuix_appcompat_window_search_mask_navigation at 2131231978. It follows miuix_action_icon_
   * because "ap" sorts after "ac".
   */
  public static final int miuix_appcompat_action_bar_back_dark = 2131231337;

  public static final int miuix_appcompat_action_bar_back_light = 2131231338;

  /**
   * action_bar_bg_dark (2131231339) and action_bar_bg_light (2131231340) stay adjacent because the
   * _bg_navigation_ names begin with n, after l. In the favorite case the extra names start with d
   * and land between dark and light.
   */
  public static final int miuix_appcompat_action_bar_bg_dark = 2131231339;

  public static final int miuix_appcompat_action_bar_bg_light = 2131231340;

  public static final int miuix_appcompat_action_bar_bg_navigation_dark = 2131231341;

  public static final int miuix_appcompat_action_bar_bg_navigation_light = 2131231342;

  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_dark = 2131231343;

  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_light = 2131231344;

  /**
   * Three fields share this stem. The bare name at 2131231345 precedes its _dark and _light forms
   * at 2131231346 and 2131231347.
   */
  public static final int miuix_appcompat_action_bar_navigator_switch = 2131231345;

  public static final int miuix_appcompat_action_bar_navigator_switch_dark = 2131231346;

  public static final int miuix_appcompat_action_bar_navigator_switch_light = 2131231347;

  /**
   * action_bar_split_bg_dark (2131231348) and action_bar_split_bg_light (2131231351) are three
   * apart, with the two _expanded_ names between them, because e falls between d and l.
   */
  public static final int miuix_appcompat_action_bar_split_bg_dark = 2131231348;

  public static final int miuix_appcompat_action_bar_split_bg_expanded_dark = 2131231349;

  public static final int miuix_appcompat_action_bar_split_bg_expanded_light = 2131231350;

  public static final int miuix_appcompat_action_bar_split_bg_light = 2131231351;

  public static final int miuix_appcompat_action_bar_split_bg_navigation_dark = 2131231352;

  public static final int miuix_appcompat_action_bar_split_bg_navigation_light = 2131231353;

  public static final int miuix_appcompat_action_bar_stack_bg_dark = 2131231354;

  public static final int miuix_appcompat_action_bar_stack_bg_light = 2131231355;

  public static final int miuix_appcompat_action_bar_subtitle_bg_land = 2131231356;

  public static final int miuix_appcompat_action_bar_tab_bg = 2131231357;

  public static final int miuix_appcompat_action_bar_title_stack_bg_dark = 2131231358;

  public static final int miuix_appcompat_action_bar_title_stack_bg_light = 2131231359;

  /**
   * The action_button_ run mixes dark/light pairs with single names such as action_button_bg
   * (2131231362) and the main_ entries.
   */
  public static final int miuix_appcompat_action_button_add_secret_dark = 2131231360;

  public static final int miuix_appcompat_action_button_add_secret_light = 2131231361;

  public static final int miuix_appcompat_action_button_bg = 2131231362;

  /**
   * action_button_blacklist_dark here and miuix_action_icon_blocklist_dark (2131231241) are
   * different fields with different values. Nothing in this class pairs one with the other.
   */
  public static final int miuix_appcompat_action_button_blacklist_dark = 2131231363;

  public static final int miuix_appcompat_action_button_blacklist_light = 2131231364;

  public static final int miuix_appcompat_action_button_copy_dark = 2131231365;

  public static final int miuix_appcompat_action_button_copy_light = 2131231366;

  public static final int miuix_appcompat_action_button_cut_dark = 2131231367;

  public static final int miuix_appcompat_action_button_cut_light = 2131231368;

  public static final int miuix_appcompat_action_button_discard_dark = 2131231369;

  public static final int miuix_appcompat_action_button_discard_light = 2131231370;

  public static final int miuix_appcompat_action_button_edit_dark = 2131231371;

  public static final int miuix_appcompat_action_button_edit_light = 2131231372;

  public static final int miuix_appcompat_action_button_edit_message_dark = 2131231373;

  public static final int miuix_appcompat_action_button_edit_message_light = 2131231374;

  public static final int miuix_appcompat_action_button_favorite_dark = 2131231375;

  public static final int miuix_appcompat_action_button_favorite_light = 2131231376;

  public static final int miuix_appcompat_action_button_main_bg = 2131231377;

  public static final int miuix_appcompat_action_button_main_delete = 2131231378;

  public static final int miuix_appcompat_action_button_main_edit = 2131231379;

  public static final int miuix_appcompat_action_button_main_new = 2131231380;

  /**
   * main_new_light, main_new_normal_light and main_new_pressed_light (2131231381 to 2131231383)
   * have no _dark forms under this stem.
   */
  public static final int miuix_appcompat_action_button_main_new_light = 2131231381;

  public static final int miuix_appcompat_action_button_main_new_normal_light = 2131231382;

  public static final int miuix_appcompat_action_button_main_new_pressed_light = 2131231383;

  public static final int miuix_appcompat_action_button_move_dark = 2131231384;

  public static final int miuix_appcompat_action_button_move_light = 2131231385;

  public static final int miuix_appcompat_action_button_new_dark = 2131231386;

  public static final int miuix_appcompat_action_button_new_light = 2131231387;

  public static final int miuix_appcompat_action_button_paste_dark = 2131231388;

  public static final int miuix_appcompat_action_button_paste_light = 2131231389;

  public static final int miuix_appcompat_action_button_pause_dark = 2131231390;

  public static final int miuix_appcompat_action_button_pause_light = 2131231391;

  public static final int miuix_appcompat_action_button_refresh_dark = 2131231392;

  public static final int miuix_appcompat_action_button_refresh_light = 2131231393;

  public static final int miuix_appcompat_action_button_remove_blacklist_dark = 2131231394;

  public static final int miuix_appcompat_action_button_remove_blacklist_light = 2131231395;

  public static final int miuix_appcompat_action_button_remove_secret_dark = 2131231396;

  public static final int miuix_appcompat_action_button_remove_secret_light = 2131231397;

  public static final int miuix_appcompat_action_button_rename_dark = 2131231398;

  public static final int miuix_appcompat_action_button_rename_light = 2131231399;

  public static final int miuix_appcompat_action_button_save_dark = 2131231400;

  public static final int miuix_appcompat_action_button_save_light = 2131231401;

  public static final int miuix_appcompat_action_button_search_dark = 2131231402;

  public static final int miuix_appcompat_action_button_search_light = 2131231403;

  public static final int miuix_appcompat_action_button_send_dark = 2131231404;

  public static final int miuix_appcompat_action_button_send_light = 2131231405;

  public static final int miuix_appcompat_action_button_setting_dark = 2131231406;

  public static final int miuix_appcompat_action_button_setting_light = 2131231407;

  public static final int miuix_appcompat_action_button_share_dark = 2131231408;

  public static final int miuix_appcompat_action_button_share_light = 2131231409;

  public static final int miuix_appcompat_action_button_stick_dark = 2131231410;

  public static final int miuix_appcompat_action_button_stick_light = 2131231411;

  public static final int miuix_appcompat_action_button_unfavorite_dark = 2131231412;

  public static final int miuix_appcompat_action_button_unfavorite_light = 2131231413;

  public static final int miuix_appcompat_action_button_unstick_dark = 2131231414;

  public static final int miuix_appcompat_action_button_unstick_light = 2131231415;

  public static final int miuix_appcompat_action_button_update_dark = 2131231416;

  public static final int miuix_appcompat_action_button_update_light = 2131231417;

  public static final int miuix_appcompat_action_icon_info_dark = 2131231418;

  public static final int miuix_appcompat_action_icon_info_light = 2131231419;

  public static final int miuix_appcompat_action_icon_personal_dark = 2131231420;

  public static final int miuix_appcompat_action_icon_personal_light = 2131231421;

  public static final int miuix_appcompat_action_icon_search_dark = 2131231422;

  public static final int miuix_appcompat_action_icon_search_light = 2131231423;

  public static final int miuix_appcompat_action_mode_bg_dark = 2131231424;

  public static final int miuix_appcompat_action_mode_bg_light = 2131231425;

  public static final int miuix_appcompat_action_mode_bg_navigation_dark = 2131231426;

  public static final int miuix_appcompat_action_mode_bg_navigation_light = 2131231427;

  /**
   * The action_mode_button_bg_single_ names group by state word first, then theme. disable,
   * normal, pressed and selected each give a dark/light pair from 2131231430 to 2131231437, and
   * selected_pressed continues the pattern.
   */
  public static final int miuix_appcompat_action_mode_button_bg_dark = 2131231428;

  public static final int miuix_appcompat_action_mode_button_bg_light = 2131231429;

  public static final int miuix_appcompat_action_mode_button_bg_single_disable_dark = 2131231430;

  public static final int miuix_appcompat_action_mode_button_bg_single_disable_light = 2131231431;

  public static final int miuix_appcompat_action_mode_button_bg_single_normal_dark = 2131231432;

  public static final int miuix_appcompat_action_mode_button_bg_single_normal_light = 2131231433;

  public static final int miuix_appcompat_action_mode_button_bg_single_pressed_dark = 2131231434;

  public static final int miuix_appcompat_action_mode_button_bg_single_pressed_light = 2131231435;

  public static final int miuix_appcompat_action_mode_button_bg_single_selected_dark = 2131231436;

  public static final int miuix_appcompat_action_mode_button_bg_single_selected_light = 2131231437;

  /**
   * This declaration, like a few below it, wraps onto a second line only because of its length.
   * Its value, 2131231438, is still exactly one above the field before it.
   */
  public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_dark =
      2131231438;

  public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_light =
      2131231439;

  public static final int miuix_appcompat_action_mode_button_more_dark = 2131231440;

  public static final int miuix_appcompat_action_mode_button_more_light = 2131231441;

  public static final int miuix_appcompat_action_mode_immersion_close_dark = 2131231442;

  public static final int miuix_appcompat_action_mode_immersion_close_light = 2131231443;

  public static final int miuix_appcompat_action_mode_immersion_done_dark = 2131231444;

  public static final int miuix_appcompat_action_mode_immersion_done_light = 2131231445;

  public static final int miuix_appcompat_action_mode_immersion_more_dark = 2131231446;

  public static final int miuix_appcompat_action_mode_immersion_more_light = 2131231447;

  public static final int miuix_appcompat_action_mode_split_bg_navigation_dark = 2131231448;

  public static final int miuix_appcompat_action_mode_split_bg_navigation_light = 2131231449;

  public static final int miuix_appcompat_action_mode_title_button_bg_dark = 2131231450;

  public static final int miuix_appcompat_action_mode_title_button_bg_disable_dark = 2131231451;

  public static final int miuix_appcompat_action_mode_title_button_bg_disable_light = 2131231452;

  public static final int miuix_appcompat_action_mode_title_button_bg_light = 2131231453;

  public static final int miuix_appcompat_action_mode_title_button_bg_normal_dark = 2131231454;

  public static final int miuix_appcompat_action_mode_title_button_bg_normal_light = 2131231455;

  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_dark = 2131231456;

  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_light = 2131231457;

  /**
   * Five stems here, cancel, confirm, delete, deselect_all and select_all, each have a bare name
   * followed by _dark and _light, so each trio spans three consecutive values. cancel covers
   * 2131231458 to 2131231460, and deselect_all comes before select_all because d sorts before s.
   */
  public static final int miuix_appcompat_action_mode_title_button_cancel = 2131231458;

  public static final int miuix_appcompat_action_mode_title_button_cancel_dark = 2131231459;

  public static final int miuix_appcompat_action_mode_title_button_cancel_light = 2131231460;

  public static final int miuix_appcompat_action_mode_title_button_confirm = 2131231461;

  public static final int miuix_appcompat_action_mode_title_button_confirm_dark = 2131231462;

  public static final int miuix_appcompat_action_mode_title_button_confirm_light = 2131231463;

  public static final int miuix_appcompat_action_mode_title_button_delete = 2131231464;

  public static final int miuix_appcompat_action_mode_title_button_delete_dark = 2131231465;

  public static final int miuix_appcompat_action_mode_title_button_delete_light = 2131231466;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all = 2131231467;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_dark = 2131231468;

  public static final int miuix_appcompat_action_mode_title_button_deselect_all_light = 2131231469;

  public static final int miuix_appcompat_action_mode_title_button_select_all = 2131231470;

  public static final int miuix_appcompat_action_mode_title_button_select_all_dark = 2131231471;

  public static final int miuix_appcompat_action_mode_title_button_select_all_light = 2131231472;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_dark = 2131231473;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_dark =
      2131231474;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_light =
      2131231475;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_light = 2131231476;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_dark =
      2131231477;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_light =
      2131231478;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_dark =
      2131231479;

  public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_light =
      2131231480;

  public static final int miuix_appcompat_action_tab_badge = 2131231481;

  /**
   * alphabet_indexer_bg has a bare form (2131231482) and a _dark form (2131231483) but no _light
   * form. The two overlay_ names that follow form an ordinary pair.
   */
  public static final int miuix_appcompat_alphabet_indexer_bg = 2131231482;

  public static final int miuix_appcompat_alphabet_indexer_bg_dark = 2131231483;

  public static final int miuix_appcompat_alphabet_indexer_overlay_dark = 2131231484;

  public static final int miuix_appcompat_alphabet_indexer_overlay_light = 2131231485;

  /**
   * The tab_view2_ names (2131231486 to 2131231491) come before tab_view_dark and tab_view_light
   * (2131231492 and 2131231493), because the digit 2 (code 50) sorts before the underscore.
   */
  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_dark = 2131231486;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_light = 2131231487;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_dark = 2131231488;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_light = 2131231489;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_dark = 2131231490;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_light = 2131231491;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view_dark = 2131231492;

  public static final int miuix_appcompat_arrow_filter_sort_tab_view_light = 2131231493;

  /**
   * The arrow_popup_ names hold 18 fields, 2131231494 to 2131231511: a bg pair plus eight
   * placement words, each with dark and light. Placements sort as text, so all bottom_ entries
   * come first, then left, right, and the top_ entries last.
   */
  public static final int miuix_appcompat_arrow_popup_bg_dark = 2131231494;

  public static final int miuix_appcompat_arrow_popup_bg_light = 2131231495;

  public static final int miuix_appcompat_arrow_popup_bottom_left_dark = 2131231496;

  public static final int miuix_appcompat_arrow_popup_bottom_left_light = 2131231497;

  public static final int miuix_appcompat_arrow_popup_bottom_middle_dark = 2131231498;

  public static final int miuix_appcompat_arrow_popup_bottom_middle_light = 2131231499;

  public static final int miuix_appcompat_arrow_popup_bottom_right_dark = 2131231500;

  public static final int miuix_appcompat_arrow_popup_bottom_right_light = 2131231501;

  public static final int miuix_appcompat_arrow_popup_left_dark = 2131231502;

  public static final int miuix_appcompat_arrow_popup_left_light = 2131231503;

  public static final int miuix_appcompat_arrow_popup_right_dark = 2131231504;

  public static final int miuix_appcompat_arrow_popup_right_light = 2131231505;

  public static final int miuix_appcompat_arrow_popup_top_left_dark = 2131231506;

  public static final int miuix_appcompat_arrow_popup_top_left_light = 2131231507;

  public static final int miuix_appcompat_arrow_popup_top_middle_dark = 2131231508;

  public static final int miuix_appcompat_arrow_popup_top_middle_light = 2131231509;

  public static final int miuix_appcompat_arrow_popup_top_right_dark = 2131231510;

  public static final int miuix_appcompat_arrow_popup_top_right_light = 2131231511;

  /**
   * arrow_right, arrow_up_down and arrow_up_down_integrated take 2131231512 to 2131231514 and have
   * no theme suffix.
   */
  public static final int miuix_appcompat_arrow_right = 2131231512;

  public static final int miuix_appcompat_arrow_up_down = 2131231513;

  public static final int miuix_appcompat_arrow_up_down_integrated = 2131231514;

  public static final int miuix_appcompat_auto_complete_text_input_background = 2131231515;

  public static final int miuix_appcompat_auto_complete_text_popup_background = 2131231516;

  public static final int miuix_appcompat_badge_drawable = 2131231517;

  /**
   * The _p1 to _p3 forms follow their base name directly. _dark is 2131231519 and _dark_p1 to
   * _dark_p3 are 2131231520 to 2131231522, so the _light base lands four above the _dark base, at
   * 2131231523.
   */
  public static final int miuix_appcompat_btn_bg_dialog_foreground = 2131231518;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark = 2131231519;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p1 = 2131231520;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p2 = 2131231521;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p3 = 2131231522;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_light = 2131231523;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p1 = 2131231524;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p2 = 2131231525;

  public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p3 = 2131231526;

  public static final int miuix_appcompat_btn_bg_rect_dark = 2131231527;

  public static final int miuix_appcompat_btn_bg_rect_light = 2131231528;

  public static final int miuix_appcompat_btn_bg_rect_normal_dark = 2131231529;

  public static final int miuix_appcompat_btn_bg_rect_normal_light = 2131231530;

  public static final int miuix_appcompat_btn_bg_rect_pressed_dark = 2131231531;

  public static final int miuix_appcompat_btn_bg_rect_pressed_light = 2131231532;

  /**
   * warn_dark, warn_dark_common and warn_dark_smooth take 2131231533 to 2131231535, so warn_light
   * sits three above warn_dark, at 2131231536. The same base, _common, _smooth layout recurs in
   * the inline_accent_bg, inline_bg, dialog_bg and dialog_default_btn_bg names.
   */
  public static final int miuix_appcompat_btn_bg_warn_dark = 2131231533;

  public static final int miuix_appcompat_btn_bg_warn_dark_common = 2131231534;

  public static final int miuix_appcompat_btn_bg_warn_dark_smooth = 2131231535;

  public static final int miuix_appcompat_btn_bg_warn_light = 2131231536;

  public static final int miuix_appcompat_btn_bg_warn_light_common = 2131231537;

  public static final int miuix_appcompat_btn_bg_warn_light_smooth = 2131231538;

  public static final int miuix_appcompat_btn_bg_warn_single_disable_dark = 2131231539;

  public static final int miuix_appcompat_btn_bg_warn_single_disable_light = 2131231540;

  public static final int miuix_appcompat_btn_bg_warn_single_normal_dark = 2131231541;

  public static final int miuix_appcompat_btn_bg_warn_single_normal_light = 2131231542;

  public static final int miuix_appcompat_btn_bg_warn_single_pressed_dark = 2131231543;

  public static final int miuix_appcompat_btn_bg_warn_single_pressed_light = 2131231544;

  /**
   * btn_checkbox_dark (2131231545) and btn_checkbox_light (2131231558) are 13 apart, because every
   * btn_checkbox_dialog_ and btn_checkbox_expand_ name sorts between them.
   */
  public static final int miuix_appcompat_btn_checkbox_dark = 2131231545;

  public static final int miuix_appcompat_btn_checkbox_dialog_dark = 2131231546;

  public static final int miuix_appcompat_btn_checkbox_dialog_light = 2131231547;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_dark = 2131231548;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_light = 2131231549;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_dark = 2131231550;

  public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_light = 2131231551;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_dark = 2131231552;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_light = 2131231553;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_dark = 2131231554;

  public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_light = 2131231555;

  public static final int miuix_appcompat_btn_checkbox_expand_dark = 2131231556;

  public static final int miuix_appcompat_btn_checkbox_expand_light = 2131231557;

  public static final int miuix_appcompat_btn_checkbox_light = 2131231558;

  public static final int miuix_appcompat_btn_checkbox_off_disabled_dark = 2131231559;

  public static final int miuix_appcompat_btn_checkbox_off_disabled_light = 2131231560;

  public static final int miuix_appcompat_btn_checkbox_off_normal_dark = 2131231561;

  public static final int miuix_appcompat_btn_checkbox_off_normal_light = 2131231562;

  /**
   * The off_to_on and on_to_off names are separate dark/light pairs (2131231563 to 2131231564 and
   * 2131231569 to 2131231570). Each sits next to the state names that share its first word.
   */
  public static final int miuix_appcompat_btn_checkbox_off_to_on_dark = 2131231563;

  public static final int miuix_appcompat_btn_checkbox_off_to_on_light = 2131231564;

  public static final int miuix_appcompat_btn_checkbox_on_disabled_dark = 2131231565;

  public static final int miuix_appcompat_btn_checkbox_on_disabled_light = 2131231566;

  public static final int miuix_appcompat_btn_checkbox_on_normal_dark = 2131231567;

  public static final int miuix_appcompat_btn_checkbox_on_normal_light = 2131231568;

  public static final int miuix_appcompat_btn_checkbox_on_to_off_dark = 2131231569;

  public static final int miuix_appcompat_btn_checkbox_on_to_off_light = 2131231570;

  public static final int miuix_appcompat_btn_inline_accent_bg_dark = 2131231571;

  public static final int miuix_appcompat_btn_inline_accent_bg_dark_common = 2131231572;

  public static final int miuix_appcompat_btn_inline_accent_bg_dark_smooth = 2131231573;

  public static final int miuix_appcompat_btn_inline_accent_bg_light = 2131231574;

  public static final int miuix_appcompat_btn_inline_accent_bg_light_common = 2131231575;

  public static final int miuix_appcompat_btn_inline_accent_bg_light_smooth = 2131231576;

  public static final int miuix_appcompat_btn_inline_add_dark = 2131231577;

  public static final int miuix_appcompat_btn_inline_add_light = 2131231578;

  public static final int miuix_appcompat_btn_inline_add_normal_dark = 2131231579;

  public static final int miuix_appcompat_btn_inline_add_normal_light = 2131231580;

  public static final int miuix_appcompat_btn_inline_add_pressed_dark = 2131231581;

  public static final int miuix_appcompat_btn_inline_add_pressed_light = 2131231582;

  public static final int miuix_appcompat_btn_inline_bg_dark = 2131231583;

  public static final int miuix_appcompat_btn_inline_bg_dark_common = 2131231584;

  public static final int miuix_appcompat_btn_inline_bg_dark_smooth = 2131231585;

  public static final int miuix_appcompat_btn_inline_bg_light = 2131231586;

  public static final int miuix_appcompat_btn_inline_bg_light_common = 2131231587;

  public static final int miuix_appcompat_btn_inline_bg_light_smooth = 2131231588;

  public static final int miuix_appcompat_btn_inline_delete_dark = 2131231589;

  public static final int miuix_appcompat_btn_inline_delete_light = 2131231590;

  public static final int miuix_appcompat_btn_inline_delete_normal_dark = 2131231591;

  public static final int miuix_appcompat_btn_inline_delete_normal_light = 2131231592;

  public static final int miuix_appcompat_btn_inline_delete_pressed_dark = 2131231593;

  public static final int miuix_appcompat_btn_inline_delete_pressed_light = 2131231594;

  /**
   * inline_detail_dark (2131231595) and inline_detail_light (2131231598) are three apart because
   * of the two _disable_ names. inline_expand_ and inline_shrink_ below follow the same layout.
   */
  public static final int miuix_appcompat_btn_inline_detail_dark = 2131231595;

  public static final int miuix_appcompat_btn_inline_detail_disable_dark = 2131231596;

  public static final int miuix_appcompat_btn_inline_detail_disable_light = 2131231597;

  public static final int miuix_appcompat_btn_inline_detail_light = 2131231598;

  public static final int miuix_appcompat_btn_inline_detail_normal_dark = 2131231599;

  public static final int miuix_appcompat_btn_inline_detail_normal_light = 2131231600;

  public static final int miuix_appcompat_btn_inline_detail_pressed_dark = 2131231601;

  public static final int miuix_appcompat_btn_inline_detail_pressed_light = 2131231602;

  public static final int miuix_appcompat_btn_inline_expand_dark = 2131231603;

  public static final int miuix_appcompat_btn_inline_expand_disable_dark = 2131231604;

  public static final int miuix_appcompat_btn_inline_expand_disable_light = 2131231605;

  public static final int miuix_appcompat_btn_inline_expand_light = 2131231606;

  public static final int miuix_appcompat_btn_inline_expand_normal_dark = 2131231607;

  public static final int miuix_appcompat_btn_inline_expand_normal_light = 2131231608;

  public static final int miuix_appcompat_btn_inline_expand_pressed_dark = 2131231609;

  public static final int miuix_appcompat_btn_inline_expand_pressed_light = 2131231610;

  public static final int miuix_appcompat_btn_inline_fg_dark = 2131231611;

  public static final int miuix_appcompat_btn_inline_fg_light = 2131231612;

  public static final int miuix_appcompat_btn_inline_shrink_dark = 2131231613;

  public static final int miuix_appcompat_btn_inline_shrink_disable_dark = 2131231614;

  public static final int miuix_appcompat_btn_inline_shrink_disable_light = 2131231615;

  public static final int miuix_appcompat_btn_inline_shrink_light = 2131231616;

  public static final int miuix_appcompat_btn_inline_shrink_normal_dark = 2131231617;

  public static final int miuix_appcompat_btn_inline_shrink_normal_light = 2131231618;

  public static final int miuix_appcompat_btn_inline_shrink_pressed_dark = 2131231619;

  public static final int miuix_appcompat_btn_inline_shrink_pressed_light = 2131231620;

  /**
   * btn_radio_arrow (2131231621) and btn_radio_arrow_off (2131231622) come before btn_radio_dark
   * because a sorts before d. btn_radio_on_dark (2131231631) and btn_radio_on_light (2131231634)
   * are split by the _on_disabled_ pair.
   */
  public static final int miuix_appcompat_btn_radio_arrow = 2131231621;

  public static final int miuix_appcompat_btn_radio_arrow_off = 2131231622;

  public static final int miuix_appcompat_btn_radio_dark = 2131231623;

  public static final int miuix_appcompat_btn_radio_light = 2131231624;

  public static final int miuix_appcompat_btn_radio_off_disabled_dark = 2131231625;

  public static final int miuix_appcompat_btn_radio_off_disabled_light = 2131231626;

  public static final int miuix_appcompat_btn_radio_off_normal_dark = 2131231627;

  public static final int miuix_appcompat_btn_radio_off_normal_light = 2131231628;

  public static final int miuix_appcompat_btn_radio_off_to_on_dark = 2131231629;

  public static final int miuix_appcompat_btn_radio_off_to_on_light = 2131231630;

  public static final int miuix_appcompat_btn_radio_on_dark = 2131231631;

  public static final int miuix_appcompat_btn_radio_on_disabled_dark = 2131231632;

  public static final int miuix_appcompat_btn_radio_on_disabled_light = 2131231633;

  public static final int miuix_appcompat_btn_radio_on_light = 2131231634;

  public static final int miuix_appcompat_btn_radio_on_normal_dark = 2131231635;

  public static final int miuix_appcompat_btn_radio_on_normal_light = 2131231636;

  public static final int miuix_appcompat_btn_radio_on_to_off_dark = 2131231637;

  public static final int miuix_appcompat_btn_radio_on_to_off_light = 2131231638;

  public static final int miuix_appcompat_coloured_btn_fg_dark = 2131231639;

  public static final int miuix_appcompat_coloured_btn_fg_light = 2131231640;

  public static final int miuix_appcompat_context_menu_separate_item_bg_dark = 2131231641;

  public static final int miuix_appcompat_context_menu_separate_item_bg_light = 2131231642;

  public static final int miuix_appcompat_default_btn_fg_dark = 2131231643;

  public static final int miuix_appcompat_default_btn_fg_light = 2131231644;

  /**
   * default_btn_radio_arrow_on (2131231645) is a single name with no theme suffix and no _off
   * counterpart under this stem.
   */
  public static final int miuix_appcompat_default_btn_radio_arrow_on = 2131231645;

  public static final int miuix_appcompat_default_ic_invisible_dark = 2131231646;

  public static final int miuix_appcompat_default_ic_invisible_light = 2131231647;

  public static final int miuix_appcompat_default_ic_visible_dark = 2131231648;

  public static final int miuix_appcompat_default_ic_visible_light = 2131231649;

  public static final int miuix_appcompat_dialog_bg_dark = 2131231650;

  public static final int miuix_appcompat_dialog_bg_dark_common = 2131231651;

  public static final int miuix_appcompat_dialog_bg_dark_smooth = 2131231652;

  public static final int miuix_appcompat_dialog_bg_light = 2131231653;

  public static final int miuix_appcompat_dialog_bg_light_common = 2131231654;

  public static final int miuix_appcompat_dialog_bg_light_smooth = 2131231655;

  public static final int miuix_appcompat_dialog_default_btn_bg_dark = 2131231656;

  public static final int miuix_appcompat_dialog_default_btn_bg_dark_common = 2131231657;

  public static final int miuix_appcompat_dialog_default_btn_bg_dark_smooth = 2131231658;

  public static final int miuix_appcompat_dialog_default_btn_bg_light = 2131231659;

  public static final int miuix_appcompat_dialog_default_btn_bg_light_common = 2131231660;

  public static final int miuix_appcompat_dialog_default_btn_bg_light_smooth = 2131231661;

  public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark = 2131231662;

  public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_common = 2131231663;

  public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_smooth = 2131231664;

  public static final int miuix_appcompat_dialog_default_btn_bg_primary_light = 2131231665;

  public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_common = 2131231666;

  public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_smooth = 2131231667;

  public static final int miuix_appcompat_dialog_list_menu_item_bg_dark = 2131231668;

  public static final int miuix_appcompat_dialog_list_menu_item_bg_light = 2131231669;

  /**
   * dialog_round_bg has _dark, _dark_common, _light and _light_common (2131231670 to 2131231673)
   * but no _smooth forms, unlike dialog_bg above.
   */
  public static final int miuix_appcompat_dialog_round_bg_dark = 2131231670;

  public static final int miuix_appcompat_dialog_round_bg_dark_common = 2131231671;

  public static final int miuix_appcompat_dialog_round_bg_light = 2131231672;

  public static final int miuix_appcompat_dialog_round_bg_light_common = 2131231673;

  public static final int miuix_appcompat_dialog_spinner_bg_dark = 2131231674;

  public static final int miuix_appcompat_dialog_spinner_bg_light = 2131231675;

  public static final int miuix_appcompat_dialog_title_bg_dark = 2131231676;

  public static final int miuix_appcompat_dialog_title_bg_light = 2131231677;

  public static final int miuix_appcompat_divider_line_dark = 2131231678;

  public static final int miuix_appcompat_divider_line_light = 2131231679;

  /**
   * dropdown_indicator_down and its _n and _p forms take 2131231680 to 2131231682. The bare name
   * is first because it is a prefix of the other two.
   */
  public static final int miuix_appcompat_dropdown_indicator_down = 2131231680;

  public static final int miuix_appcompat_dropdown_indicator_down_n = 2131231681;

  public static final int miuix_appcompat_dropdown_indicator_down_p = 2131231682;

  public static final int miuix_appcompat_dropdown_list_menu_item_bg_dark = 2131231683;

  public static final int miuix_appcompat_dropdown_list_menu_item_bg_light = 2131231684;

  public static final int miuix_appcompat_dropdown_listview_bg_dark = 2131231685;

  public static final int miuix_appcompat_dropdown_listview_bg_light = 2131231686;

  /**
   * edit_text_bg_dark (2131231687) and edit_text_bg_light (2131231690) are three apart, with the
   * two _dialog_ names between them.
   */
  public static final int miuix_appcompat_edit_text_bg_dark = 2131231687;

  public static final int miuix_appcompat_edit_text_bg_dialog_dark = 2131231688;

  public static final int miuix_appcompat_edit_text_bg_dialog_light = 2131231689;

  public static final int miuix_appcompat_edit_text_bg_light = 2131231690;

  public static final int miuix_appcompat_edit_text_clear_btn_dark = 2131231691;

  public static final int miuix_appcompat_edit_text_clear_btn_light = 2131231692;

  public static final int miuix_appcompat_edit_text_clear_btn_on_dark = 2131231693;

  public static final int miuix_appcompat_edit_text_clear_btn_on_light = 2131231694;

  public static final int miuix_appcompat_edit_text_pure_bg_dark = 2131231695;

  public static final int miuix_appcompat_edit_text_pure_bg_light = 2131231696;

  public static final int miuix_appcompat_edit_text_search_bg_dark = 2131231697;

  public static final int miuix_appcompat_edit_text_search_bg_light = 2131231698;

  public static final int miuix_appcompat_edit_text_search_clear_btn_dark = 2131231699;

  public static final int miuix_appcompat_edit_text_search_clear_btn_light = 2131231700;

  public static final int miuix_appcompat_edit_text_search_clear_btn_on_dark = 2131231701;

  public static final int miuix_appcompat_edit_text_search_clear_btn_on_light = 2131231702;

  public static final int miuix_appcompat_edit_text_search_dark = 2131231703;

  public static final int miuix_appcompat_edit_text_search_light = 2131231704;

  public static final int miuix_appcompat_edit_text_search_normal_dark = 2131231705;

  public static final int miuix_appcompat_edit_text_search_normal_light = 2131231706;

  public static final int miuix_appcompat_edit_text_transparent_bg_dark = 2131231707;

  public static final int miuix_appcompat_edit_text_transparent_bg_light = 2131231708;

  /**
   * The expander_ names hold 12 fields, 2131231709 to 2131231720. Every close_ name comes before
   * every open_ name, and within each set the dark/light pair comes before the normal_ and
   * pressed_ pairs.
   */
  public static final int miuix_appcompat_expander_close_dark = 2131231709;

  public static final int miuix_appcompat_expander_close_light = 2131231710;

  public static final int miuix_appcompat_expander_close_normal_dark = 2131231711;

  public static final int miuix_appcompat_expander_close_normal_light = 2131231712;

  public static final int miuix_appcompat_expander_close_pressed_dark = 2131231713;

  public static final int miuix_appcompat_expander_close_pressed_light = 2131231714;

  public static final int miuix_appcompat_expander_open_dark = 2131231715;

  public static final int miuix_appcompat_expander_open_light = 2131231716;

  public static final int miuix_appcompat_expander_open_normal_dark = 2131231717;

  public static final int miuix_appcompat_expander_open_normal_light = 2131231718;

  public static final int miuix_appcompat_expander_open_pressed_dark = 2131231719;

  public static final int miuix_appcompat_expander_open_pressed_light = 2131231720;

  public static final int miuix_appcompat_fab_empty_holder = 2131231721;

  public static final int miuix_appcompat_filter_sort_hover_bg = 2131231722;

  /**
   * The filter_sort_tab_view2_ names run 42 fields, from 2131231723 to 2131231764. An appended
   * _secondary keeps a name directly after its base. bg_dark (2131231727) is followed by
   * bg_dark_secondary (2131231728) and only then by bg_light (2131231729).
   */
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_dark = 2131231723;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_light = 2131231724;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_dark = 2131231725;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_light = 2131231726;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark = 2131231727;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark_secondary = 2131231728;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_light = 2131231729;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_light_secondary = 2131231730;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_dark = 2131231731;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_light = 2131231732;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark = 2131231733;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark_secondary =
      2131231734;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light = 2131231735;

  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light_secondary =
      2131231736;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_dark = 2131231737;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_dark =
      2131231738;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_light =
      2131231739;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_dark = 2131231740;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_light = 2131231741;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_light = 2131231742;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_dark = 2131231743;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_light = 2131231744;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark = 2131231745;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark_secondary = 2131231746;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark =
      2131231747;

  /**
   * This wrapped declaration and the _secondary names around it each take the next integer after
   * the unsuffixed name they extend. Here that gives 2131231748, directly after
   * hovered_activated_dark.
   */
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark_secondary =
      2131231748;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light =
      2131231749;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light_secondary =
      2131231750;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark = 2131231751;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark_secondary =
      2131231752;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light = 2131231753;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light_secondary =
      2131231754;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_light = 2131231755;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark = 2131231756;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark_secondary =
      2131231757;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light = 2131231758;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light_secondary =
      2131231759;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark = 2131231760;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark_secondary =
      2131231761;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light = 2131231762;

  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light_secondary =
      2131231763;

  /**
   * The only hover_ name in the view2 run sorts last (2131231764) because h follows both b and f.
   */
  public static final int miuix_appcompat_filter_sort_tab_view2_hover_normal_light_secondary =
      2131231764;

  /**
   * filter_sort_tab_view_ (2131231765 to 2131231767) follows the tab_view2_ names because the
   * underscore sorts after the digit 2. filter_sort_view2_bg_translucent and the
   * filter_sort_view_bg_ pair come next because v follows t.
   */
  public static final int miuix_appcompat_filter_sort_tab_view_bg_dark = 2131231765;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_light = 2131231766;

  public static final int miuix_appcompat_filter_sort_tab_view_bg_normal = 2131231767;

  public static final int miuix_appcompat_filter_sort_view2_bg_translucent = 2131231768;

  public static final int miuix_appcompat_filter_sort_view_bg_dark = 2131231769;

  public static final int miuix_appcompat_filter_sort_view_bg_light = 2131231770;

  public static final int miuix_appcompat_floating_action_bar_split_bg_dark = 2131231771;

  public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_dark = 2131231772;

  public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_light = 2131231773;

  public static final int miuix_appcompat_floating_action_bar_split_bg_light = 2131231774;

  public static final int miuix_appcompat_floating_action_mode_bg_dark = 2131231775;

  public static final int miuix_appcompat_floating_action_mode_bg_light = 2131231776;

  public static final int miuix_appcompat_floating_list_menu_bg_dark = 2131231777;

  public static final int miuix_appcompat_floating_list_menu_bg_light = 2131231778;

  public static final int miuix_appcompat_floating_window_bg_dark = 2131231779;

  public static final int miuix_appcompat_floating_window_bg_light = 2131231780;

  /**
   * ic_edit_text_search_with_padding (2131231784) carries no theme word. It sorts after _light
   * because w follows l, while _dark_with_padding sits between _dark and _light.
   */
  public static final int miuix_appcompat_ic_edit_text_search_dark = 2131231781;

  public static final int miuix_appcompat_ic_edit_text_search_dark_with_padding = 2131231782;

  public static final int miuix_appcompat_ic_edit_text_search_light = 2131231783;

  public static final int miuix_appcompat_ic_edit_text_search_with_padding = 2131231784;

  public static final int miuix_appcompat_ic_message_view_close_error_dark = 2131231785;

  public static final int miuix_appcompat_ic_message_view_close_error_light = 2131231786;

  public static final int miuix_appcompat_ic_message_view_close_guide_dark = 2131231787;

  public static final int miuix_appcompat_ic_message_view_close_guide_light = 2131231788;

  public static final int miuix_appcompat_ic_message_view_close_warning_dark = 2131231789;

  public static final int miuix_appcompat_ic_message_view_close_warning_light = 2131231790;

  public static final int miuix_appcompat_ic_visibility_selector_dark = 2131231791;

  public static final int miuix_appcompat_ic_visibility_selector_light = 2131231792;

  public static final int miuix_appcompat_icon_favorite_dark = 2131231793;

  public static final int miuix_appcompat_icon_favorite_light = 2131231794;

  public static final int miuix_appcompat_icon_settings_dark = 2131231795;

  public static final int miuix_appcompat_icon_settings_light = 2131231796;

  public static final int miuix_appcompat_immersion_item_bg_dark = 2131231797;

  public static final int miuix_appcompat_immersion_item_bg_light = 2131231798;

  public static final int miuix_appcompat_immersion_window_bg_dark = 2131231799;

  public static final int miuix_appcompat_immersion_window_bg_light = 2131231800;

  public static final int miuix_appcompat_intent_arrow_right = 2131231801;

  public static final int miuix_appcompat_item_press_effect_fg_dark = 2131231802;

  public static final int miuix_appcompat_item_press_effect_fg_light = 2131231803;

  /**
   * list_item_bg_dark (2131231804) and list_item_bg_light (2131231817) are 13 apart. Within the
   * dropdown_popup_ names, _dark (2131231807) and _light (2131231812) are five apart, because
   * first_ and last_ sort before light and middle_ and single_ sort after it.
   */
  public static final int miuix_appcompat_list_item_bg_dark = 2131231804;

  public static final int miuix_appcompat_list_item_bg_dialog_dark = 2131231805;

  public static final int miuix_appcompat_list_item_bg_dialog_light = 2131231806;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_dark = 2131231807;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_dark = 2131231808;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_light = 2131231809;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_dark = 2131231810;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_light = 2131231811;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_light = 2131231812;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_dark = 2131231813;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_light = 2131231814;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_dark = 2131231815;

  public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_light = 2131231816;

  public static final int miuix_appcompat_list_item_bg_light = 2131231817;

  public static final int miuix_appcompat_list_item_bg_multichoice_dark = 2131231818;

  public static final int miuix_appcompat_list_item_bg_multichoice_light = 2131231819;

  public static final int miuix_appcompat_list_item_bg_normal_dark = 2131231820;

  public static final int miuix_appcompat_list_item_bg_normal_light = 2131231821;

  public static final int miuix_appcompat_list_item_bg_pressed_dark = 2131231822;

  public static final int miuix_appcompat_list_item_bg_pressed_light = 2131231823;

  public static final int miuix_appcompat_list_item_bg_selected_dark = 2131231824;

  public static final int miuix_appcompat_list_item_bg_selected_light = 2131231825;

  public static final int miuix_appcompat_list_item_fg_dropdown_popup_dark = 2131231826;

  public static final int miuix_appcompat_list_item_fg_dropdown_popup_light = 2131231827;

  public static final int miuix_appcompat_list_item_fg_multichoice_dark = 2131231828;

  public static final int miuix_appcompat_list_item_fg_multichoice_light = 2131231829;

  public static final int miuix_appcompat_list_item_multichoice_press_effect_fg_dark = 2131231830;

  public static final int miuix_appcompat_list_item_multichoice_press_effect_fg_light = 2131231831;

  public static final int miuix_appcompat_list_menu_bg_dark = 2131231832;

  public static final int miuix_appcompat_list_menu_bg_light = 2131231833;

  /**
   * The list_popup_ names order by position word as text: first_, then item_bg, last_, middle_ and
   * single_. This places list_popup_item_bg_dark and list_popup_item_bg_light at 2131231838 and
   * 2131231839, between the first_ and last_ blocks.
   */
  public static final int miuix_appcompat_list_popup_first_item_bg_normal_dark = 2131231834;

  public static final int miuix_appcompat_list_popup_first_item_bg_normal_light = 2131231835;

  public static final int miuix_appcompat_list_popup_first_item_bg_pressed_dark = 2131231836;

  public static final int miuix_appcompat_list_popup_first_item_bg_pressed_light = 2131231837;

  public static final int miuix_appcompat_list_popup_item_bg_dark = 2131231838;

  public static final int miuix_appcompat_list_popup_item_bg_light = 2131231839;

  public static final int miuix_appcompat_list_popup_last_item_bg_normal_dark = 2131231840;

  public static final int miuix_appcompat_list_popup_last_item_bg_normal_light = 2131231841;

  public static final int miuix_appcompat_list_popup_last_item_bg_pressed_dark = 2131231842;

  public static final int miuix_appcompat_list_popup_last_item_bg_pressed_light = 2131231843;

  public static final int miuix_appcompat_list_popup_middle_item_bg_normal_dark = 2131231844;

  public static final int miuix_appcompat_list_popup_middle_item_bg_normal_light = 2131231845;

  public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_dark = 2131231846;

  public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_light = 2131231847;

  public static final int miuix_appcompat_list_popup_single_item_bg_normal_dark = 2131231848;

  public static final int miuix_appcompat_list_popup_single_item_bg_normal_light = 2131231849;

  public static final int miuix_appcompat_list_popup_single_item_bg_pressed_dark = 2131231850;

  public static final int miuix_appcompat_list_popup_single_item_bg_pressed_light = 2131231851;

  /**
   * Nine list_small_item_ fields, 2131231852 to 2131231860, all end in _light; no _dark form
   * exists under this stem.
   */
  public static final int miuix_appcompat_list_small_item_bg_light = 2131231852;

  public static final int miuix_appcompat_list_small_item_first_bg_normal_light = 2131231853;

  public static final int miuix_appcompat_list_small_item_first_bg_pressed_light = 2131231854;

  public static final int miuix_appcompat_list_small_item_last_bg_normal_light = 2131231855;

  public static final int miuix_appcompat_list_small_item_last_bg_pressed_light = 2131231856;

  public static final int miuix_appcompat_list_small_item_middle_bg_normal_light = 2131231857;

  public static final int miuix_appcompat_list_small_item_middle_bg_pressed_light = 2131231858;

  public static final int miuix_appcompat_list_small_item_single_bg_normal_light = 2131231859;

  public static final int miuix_appcompat_list_small_item_single_bg_pressed_light = 2131231860;

  public static final int miuix_appcompat_list_view_item_group_header_bg_dark = 2131231861;

  public static final int miuix_appcompat_list_view_item_group_header_bg_light = 2131231862;

  public static final int miuix_appcompat_message_view_bg_error_dark = 2131231863;

  public static final int miuix_appcompat_message_view_bg_error_light = 2131231864;

  public static final int miuix_appcompat_message_view_bg_guide_dark = 2131231865;

  public static final int miuix_appcompat_message_view_bg_guide_light = 2131231866;

  public static final int miuix_appcompat_message_view_bg_warning_dark = 2131231867;

  public static final int miuix_appcompat_message_view_bg_warning_light = 2131231868;

  public static final int miuix_appcompat_navigation_rearrange_icon = 2131231869;

  /**
   * The number_picker_ names use a bare form and a _dark form with no _light suffix. bg is
   * 2131231870 and bg_dark is 2131231871, and big_bg comes after bg_normal_dark because g sorts
   * before i at the second letter.
   */
  public static final int miuix_appcompat_number_picker_bg = 2131231870;

  public static final int miuix_appcompat_number_picker_bg_dark = 2131231871;

  public static final int miuix_appcompat_number_picker_bg_normal = 2131231872;

  public static final int miuix_appcompat_number_picker_bg_normal_dark = 2131231873;

  public static final int miuix_appcompat_number_picker_big_bg = 2131231874;

  public static final int miuix_appcompat_number_picker_big_bg_dark = 2131231875;

  public static final int miuix_appcompat_number_picker_big_bg_normal = 2131231876;

  public static final int miuix_appcompat_number_picker_big_bg_normal_dark = 2131231877;

  /**
   * Single-digit suffixes map in order to consecutive values: _1 is 2131231878 and _4 is
   * 2131231881.
   */
  public static final int miuix_appcompat_popup_mask_1 = 2131231878;

  public static final int miuix_appcompat_popup_mask_2 = 2131231879;

  public static final int miuix_appcompat_popup_mask_3 = 2131231880;

  public static final int miuix_appcompat_popup_mask_4 = 2131231881;

  public static final int miuix_appcompat_progressbar_horizontal_bg_dark = 2131231882;

  public static final int miuix_appcompat_progressbar_horizontal_bg_light = 2131231883;

  public static final int miuix_appcompat_progressbar_horizontal_dark = 2131231884;

  public static final int miuix_appcompat_progressbar_horizontal_light = 2131231885;

  public static final int miuix_appcompat_progressbar_horizontal_primary_dark = 2131231886;

  public static final int miuix_appcompat_progressbar_horizontal_primary_light = 2131231887;

  public static final int miuix_appcompat_progressbar_indeterminate_bg_dark = 2131231888;

  public static final int miuix_appcompat_progressbar_indeterminate_bg_light = 2131231889;

  public static final int miuix_appcompat_progressbar_indeterminate_circle_dark = 2131231890;

  public static final int miuix_appcompat_progressbar_indeterminate_circle_light = 2131231891;

  public static final int miuix_appcompat_progressbar_indeterminate_dark = 2131231892;

  public static final int miuix_appcompat_progressbar_indeterminate_light = 2131231893;

  /**
   * The ratingbar_ names put off before on because f sorts before n. Each star_ size pair is
   * adjacent, and the unsized star_off and star_on (2131231900 and 2131231901) fall between the
   * large_ and small_ pairs.
   */
  public static final int miuix_appcompat_ratingbar = 2131231894;

  public static final int miuix_appcompat_ratingbar_indicator = 2131231895;

  public static final int miuix_appcompat_ratingbar_indicator_large = 2131231896;

  public static final int miuix_appcompat_ratingbar_indicator_small = 2131231897;

  public static final int miuix_appcompat_ratingbar_star_large_off = 2131231898;

  public static final int miuix_appcompat_ratingbar_star_large_on = 2131231899;

  public static final int miuix_appcompat_ratingbar_star_off = 2131231900;

  public static final int miuix_appcompat_ratingbar_star_on = 2131231901;

  public static final int miuix_appcompat_ratingbar_star_small_off = 2131231902;

  public static final int miuix_appcompat_ratingbar_star_small_on = 2131231903;

  public static final int miuix_appcompat_scrollbar_thumb_vertical_dark = 2131231904;

  public static final int miuix_appcompat_scrollbar_thumb_vertical_light = 2131231905;

  public static final int miuix_appcompat_search_mode_bg_dark = 2131231906;

  public static final int miuix_appcompat_search_mode_bg_light = 2131231907;

  public static final int miuix_appcompat_search_mode_edit_text_bg_dark = 2131231908;

  public static final int miuix_appcompat_search_mode_edit_text_bg_light = 2131231909;

  public static final int miuix_appcompat_search_mode_input_bg_dark = 2131231910;

  public static final int miuix_appcompat_search_mode_input_bg_light = 2131231911;

  public static final int miuix_appcompat_search_mode_trans_bg = 2131231912;

  public static final int miuix_appcompat_seekbar_progress_bg_dark = 2131231913;

  public static final int miuix_appcompat_seekbar_progress_bg_light = 2131231914;

  public static final int miuix_appcompat_seekbar_progress_dark = 2131231915;

  public static final int miuix_appcompat_seekbar_progress_light = 2131231916;

  public static final int miuix_appcompat_settings_window_bg_dark = 2131231917;

  public static final int miuix_appcompat_settings_window_bg_light = 2131231918;

  /**
   * The sliding_btn_ names span 26 fields, 2131231919 to 2131231944. slider_off_dark (2131231927)
   * and slider_off_light (2131231930) are three apart because of the _disable_ pair, and
   * slider_on_ repeats that layout from 2131231935.
   */
  public static final int miuix_appcompat_sliding_btn_bar_off_dark = 2131231919;

  public static final int miuix_appcompat_sliding_btn_bar_off_light = 2131231920;

  public static final int miuix_appcompat_sliding_btn_bar_on_dark = 2131231921;

  public static final int miuix_appcompat_sliding_btn_bar_on_light = 2131231922;

  public static final int miuix_appcompat_sliding_btn_bg_dark = 2131231923;

  public static final int miuix_appcompat_sliding_btn_bg_light = 2131231924;

  public static final int miuix_appcompat_sliding_btn_frame_dark = 2131231925;

  public static final int miuix_appcompat_sliding_btn_frame_light = 2131231926;

  public static final int miuix_appcompat_sliding_btn_slider_off_dark = 2131231927;

  public static final int miuix_appcompat_sliding_btn_slider_off_disable_dark = 2131231928;

  public static final int miuix_appcompat_sliding_btn_slider_off_disable_light = 2131231929;

  public static final int miuix_appcompat_sliding_btn_slider_off_light = 2131231930;

  public static final int miuix_appcompat_sliding_btn_slider_off_normal_dark = 2131231931;

  public static final int miuix_appcompat_sliding_btn_slider_off_normal_light = 2131231932;

  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_dark = 2131231933;

  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_light = 2131231934;

  public static final int miuix_appcompat_sliding_btn_slider_on_dark = 2131231935;

  public static final int miuix_appcompat_sliding_btn_slider_on_disable_dark = 2131231936;

  public static final int miuix_appcompat_sliding_btn_slider_on_disable_light = 2131231937;

  public static final int miuix_appcompat_sliding_btn_slider_on_light = 2131231938;

  public static final int miuix_appcompat_sliding_btn_slider_on_normal_dark = 2131231939;

  public static final int miuix_appcompat_sliding_btn_slider_on_normal_light = 2131231940;

  public static final int miuix_appcompat_sliding_btn_slider_on_pressed_dark = 2131231941;

  public static final int miuix_appcompat_sliding_btn_slider_on_pressed_light = 2131231942;

  public static final int miuix_appcompat_sliding_btn_slider_shadow = 2131231943;

  public static final int miuix_appcompat_sliding_btn_slider_stroke_light = 2131231944;

  public static final int miuix_appcompat_spinner_bg = 2131231945;

  public static final int miuix_appcompat_spinner_bg_dark = 2131231946;

  public static final int miuix_appcompat_spinner_fg_dark = 2131231947;

  public static final int miuix_appcompat_spinner_fg_light = 2131231948;

  public static final int miuix_appcompat_spinner_popup_item_bg_dark = 2131231949;

  public static final int miuix_appcompat_spinner_popup_item_bg_light = 2131231950;

  /**
   * Each _with_border form directly follows its base: dark at 2131231951, dark_with_border at
   * 2131231952, then light and light_with_border.
   */
  public static final int miuix_appcompat_suspend_menu_bg_dark = 2131231951;

  public static final int miuix_appcompat_suspend_menu_bg_dark_with_border = 2131231952;

  public static final int miuix_appcompat_suspend_menu_bg_light = 2131231953;

  public static final int miuix_appcompat_suspend_menu_bg_light_with_border = 2131231954;

  public static final int miuix_appcompat_text_cursor_dark = 2131231955;

  public static final int miuix_appcompat_text_cursor_light = 2131231956;

  /**
   * The text_select_handle_ names give left, middle and right three entries each (dark, light,
   * mtrl_alpha), nine consecutive values from 2131231957 to 2131231965.
   */
  public static final int miuix_appcompat_text_select_handle_left_dark = 2131231957;

  public static final int miuix_appcompat_text_select_handle_left_light = 2131231958;

  public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha = 2131231959;

  public static final int miuix_appcompat_text_select_handle_middle_dark = 2131231960;

  public static final int miuix_appcompat_text_select_handle_middle_light = 2131231961;

  public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha = 2131231962;

  public static final int miuix_appcompat_text_select_handle_right_dark = 2131231963;

  public static final int miuix_appcompat_text_select_handle_right_light = 2131231964;

  public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha = 2131231965;

  /**
   * window_bg has a bare form at 2131231966 ahead of its _dark and _light forms. The _navigation_
   * and _secondary_ pairs follow, and the window_content_mask_ names come after all window_bg_
   * names because c sorts after b.
   */
  public static final int miuix_appcompat_window_bg = 2131231966;

  public static final int miuix_appcompat_window_bg_dark = 2131231967;

  public static final int miuix_appcompat_window_bg_light = 2131231968;

  public static final int miuix_appcompat_window_bg_navigation_dark = 2131231969;

  public static final int miuix_appcompat_window_bg_navigation_light = 2131231970;

  public static final int miuix_appcompat_window_bg_secondary_dark = 2131231971;

  public static final int miuix_appcompat_window_bg_secondary_light = 2131231972;

  public static final int miuix_appcompat_window_content_mask_navigation = 2131231973;

  public static final int miuix_appcompat_window_content_mask_oled = 2131231974;

  public static final int miuix_appcompat_window_dialog_bg_dark = 2131231975;

  public static final int miuix_appcompat_window_dialog_bg_light = 2131231976;

  /**
   * window_search_mask (2131231977) and window_search_mask_navigation (2131231978) end the
   * 642-field miuix_appcompat_ group.
   */
  public static final int miuix_appcompat_window_search_mask = 2131231977;

  public static final int miuix_appcompat_window_search_mask_navigation = 2131231978;

  /**
   * miuix_default_ sorts after miuix_appcompat_ because d follows a. Its five card fields take
   * 2131231979 to 2131231983.
   */
  public static final int miuix_default_card_drawable_press_fg_dark = 2131231979;

  public static final int miuix_default_card_drawable_press_fg_light = 2131231980;

  public static final int miuix_default_card_drawable_press_top_radius_fg = 2131231981;

  public static final int miuix_default_card_fg_dark = 2131231982;

  public static final int miuix_default_card_fg_light = 2131231983;

  /**
   * The miuix_ic_ names (2131231984 to 2131231987) come next because i follows d. They are
   * distinct from both the top-level ic_ names and miuix_preference_ic_ further down.
   */
  public static final int miuix_ic_omit = 2131231984;

  public static final int miuix_ic_omit_selected = 2131231985;

  public static final int miuix_ic_preference_connected_bg = 2131231986;

  public static final int miuix_ic_preference_disconnected_bg = 2131231987;

  public static final int miuix_main_preference_item_background = 2131231988;

  public static final int miuix_popup_window_list_item_fg = 2131231989;

  /**
   * The miuix_preference_ names run 54 fields, from 2131231990 to 2131232043.
   */
  public static final int miuix_preference_app_layout_background = 2131231990;

  /**
   * btn_radio_arrow_off (2131231993) falls between the dark/light arrow pair and the on_ pair,
   * because o sorts after l and "off" before "on_".
   */
  public static final int miuix_preference_btn_radio_arrow_dark = 2131231991;

  public static final int miuix_preference_btn_radio_arrow_light = 2131231992;

  public static final int miuix_preference_btn_radio_arrow_off = 2131231993;

  public static final int miuix_preference_btn_radio_arrow_on_dark = 2131231994;

  public static final int miuix_preference_btn_radio_arrow_on_light = 2131231995;

  public static final int miuix_preference_card_group_background_dark = 2131231996;

  public static final int miuix_preference_card_group_background_light = 2131231997;

  public static final int miuix_preference_card_page_background_dark = 2131231998;

  public static final int miuix_preference_card_page_background_light = 2131231999;

  /**
   * category_background has a bare form at 2131232000, then _dark, _dark_selector, _light and
   * _light_selector up to 2131232004. Each _selector form directly follows its base.
   */
  public static final int miuix_preference_category_background = 2131232000;

  public static final int miuix_preference_category_background_dark = 2131232001;

  public static final int miuix_preference_category_background_dark_selector = 2131232002;

  public static final int miuix_preference_category_background_light = 2131232003;

  public static final int miuix_preference_category_background_light_selector = 2131232004;

  /**
   * category_bg_dark (2131232005) and category_bg_light (2131232010) are five apart, with the
   * first_ and first_no_title_ pairs between them. This field is separate from
   * bluetooth_preference_category_bg_no_title_light (2131230868).
   */
  public static final int miuix_preference_category_bg_dark = 2131232005;

  public static final int miuix_preference_category_bg_first_dark = 2131232006;

  public static final int miuix_preference_category_bg_first_light = 2131232007;

  public static final int miuix_preference_category_bg_first_no_title_dark = 2131232008;

  public static final int miuix_preference_category_bg_first_no_title_light = 2131232009;

  public static final int miuix_preference_category_bg_light = 2131232010;

  public static final int miuix_preference_category_bg_no_title_dark = 2131232011;

  public static final int miuix_preference_category_bg_no_title_light = 2131232012;

  public static final int miuix_preference_comment_background = 2131232013;

  public static final int miuix_preference_divider_background = 2131232014;

  public static final int miuix_preference_first_last_divider_line_dark = 2131232015;

  public static final int miuix_preference_first_last_divider_line_light = 2131232016;

  public static final int miuix_preference_ic_bg_connect = 2131232017;

  public static final int miuix_preference_ic_connecting_translation = 2131232018;

  public static final int miuix_preference_ic_detail_connected = 2131232019;

  public static final int miuix_preference_ic_detail_disconnected_dark = 2131232020;

  public static final int miuix_preference_ic_detail_disconnected_light = 2131232021;

  public static final int miuix_preference_item_background_dark = 2131232022;

  public static final int miuix_preference_item_background_light = 2131232023;

  public static final int miuix_preference_item_bg_normal = 2131232024;

  public static final int miuix_preference_item_foreground_dark = 2131232025;

  public static final int miuix_preference_item_foreground_light = 2131232026;

  public static final int miuix_preference_item_radio_background_dark = 2131232027;

  public static final int miuix_preference_item_radio_background_light = 2131232028;

  public static final int miuix_preference_item_radio_two_state_background = 2131232029;

  public static final int miuix_preference_item_radio_two_state_bg = 2131232030;

  public static final int miuix_preference_item_seekbar_background = 2131232031;

  /**
   * navigation_item_background (2131232032) and navigation_item_bg (2131232033) are distinct
   * fields. "ba" sorts before "bg", and the fg_ and foreground_ pairs follow in that order.
   */
  public static final int miuix_preference_navigation_item_background = 2131232032;

  public static final int miuix_preference_navigation_item_bg = 2131232033;

  public static final int miuix_preference_navigation_item_fg_dark = 2131232034;

  public static final int miuix_preference_navigation_item_fg_light = 2131232035;

  public static final int miuix_preference_navigation_item_foreground_dark = 2131232036;

  public static final int miuix_preference_navigation_item_foreground_light = 2131232037;

  public static final int miuix_preference_radio_item_bg_normal = 2131232038;

  public static final int miuix_preference_seekbar_item_bg = 2131232039;

  public static final int miuix_preference_seekbar_item_bg_normal = 2131232040;

  public static final int miuix_preference_single_choice_background = 2131232041;

  public static final int miuix_preference_single_choice_foregorund_dark = 2131232042;

  public static final int miuix_preference_single_choice_foregorund_light = 2131232043;

  public static final int miuix_recyclerview_card_background_dark = 2131232044;

  public static final int miuix_recyclerview_card_background_light = 2131232045;

  public static final int miuix_recyclerview_card_item_press_fg_dark = 2131232046;

  public static final int miuix_recyclerview_card_item_press_fg_light = 2131232047;

  /**
   * The nine miuix_sbl_ fields, 2131232048 to 2131232056, group as loading_progress_,
   * simple_indicator_ and tracking_progress_ by text order.
   */
  public static final int miuix_sbl_loading_progress_bg_light = 2131232048;

  public static final int miuix_sbl_loading_progress_circle_light = 2131232049;

  public static final int miuix_sbl_loading_progress_circle_light_svg = 2131232050;

  public static final int miuix_sbl_simple_indicator_locked_body_blue = 2131232051;

  public static final int miuix_sbl_simple_indicator_locked_body_gray = 2131232052;

  public static final int miuix_sbl_simple_indicator_locked_header_blue = 2131232053;

  public static final int miuix_sbl_simple_indicator_locked_header_gray = 2131232054;

  public static final int miuix_sbl_tracking_progress_circle_bg = 2131232055;

  public static final int miuix_sbl_tracking_progress_ellipse_bg = 2131232056;

  public static final int miuix_stretchable_widget_state_collapse = 2131232057;

  public static final int miuix_stretchable_widget_state_expand = 2131232058;

  /**
   * The notification_ names hold 14 fields, 2131232059 to 2131232072. The notification_action_
   * entries come before notification_bg (2131232063) because a sorts before b.
   */
  public static final int notification_action_background = 2131232059;

  public static final int notification_action_bg = 2131232060;

  public static final int notification_action_bg_normal = 2131232061;

  public static final int notification_action_bg_pressed = 2131232062;

  public static final int notification_bg = 2131232063;

  public static final int notification_bg_low = 2131232064;

  public static final int notification_bg_low_normal = 2131232065;

  public static final int notification_bg_low_pressed = 2131232066;

  public static final int notification_bg_normal = 2131232067;

  public static final int notification_bg_normal_pressed = 2131232068;

  public static final int notification_icon_background = 2131232069;

  public static final int notification_template_icon_bg = 2131232070;

  public static final int notification_template_icon_low_bg = 2131232071;

  public static final int notification_tile_bg = 2131232072;

  /**
   * notify_panel_notification_icon_bg (2131232073) follows every notification_ name because, after
   * the shared "notif", y sorts after i.
   */
  public static final int notify_panel_notification_icon_bg = 2131232073;

  public static final int preference_list_divider_material = 2131232074;

  public static final int round_button = 2131232075;

  public static final int smallphone = 2131232076;

  public static final int statebar_connect_button = 2131232077;

  /**
   * text_background (2131232078) and text_background_clicked (2131232079) are adjacent under the
   * prefix rule. They are separate from the abc_text_ and miuix_appcompat_text_ names.
   */
  public static final int text_background = 2131232078;

  public static final int text_background_clicked = 2131232079;

  public static final int tooltip_frame_dark = 2131232080;

  public static final int tooltip_frame_light = 2131232081;

  public static final int wearable_devices_default = 2131232082;

  public static final int wearable_logo = 2131232083;

  public static final int word_photo_bg_dark = 2131232084;

  /**
   * This is the largest value, 2131232085. It leaves 2147483647 − 2131232085 = 16251562 before the
   * int maximum, so every value in the class is positive and fits in an int.
   */
  public static final int word_photo_bg_light = 2131232085;
}

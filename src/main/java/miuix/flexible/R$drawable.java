/*
 * Maps drawable resource names to fixed int ids, so Java code can name a drawable through a field
 * and hand the resulting int to Android resource lookups instead of passing a string. There are no
 * methods and no mutable state: the class only has static final constants and an empty
 * constructor, so there is no call order to respect. The values run without a gap from 0x7f08003a
 * to 0x7f080555 in the same order as the names sort, which gives 1308 distinct ids. Because each
 * field is a compile-time constant, javac copies its number into every class that reads it.
 */
package miuix.flexible;

/**
 * Declared final, and every member is static, so no instance or subclass adds anything. The dollar
 * sign is a legal Java identifier character, so this top-level name compiles as written; code
 * outside the package has to refer to it as miuix.flexible.R$drawable. A field is read as
 * R$drawable.icon and needs no object.
 */
public final class R$drawable {
    /**
     * This is the first and lowest id. Under Android's package/type/entry layout, the top byte
     * 0x7f is the application package, the next byte 0x08 is the type byte that every field here
     * shares, and the low 16 bits 0x003a give entry 58. Counting this field as k = 0, the k-th
     * field holds 0x7f08003a + k, so the ids form one unbroken run.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f08003a;
    public static final int abc_action_bar_item_background_material = 0x7f08003b;
    public static final int abc_btn_borderless_material = 0x7f08003c;
    public static final int abc_btn_check_material = 0x7f08003d;
    public static final int abc_btn_check_material_anim = 0x7f08003e;
    /**
     * The _000 and _015 suffixes are compared as text, not as numbers, but they have the same
     * width, so they still land in numeric order. Here that puts the pair at 0x7f08003f and
     * 0x7f080040 (entries 63 and 64). The low byte carries from 0x3f to 0x40 without touching the
     * 0x08 type byte.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08003f;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080040;
    public static final int abc_btn_colored_material = 0x7f080041;
    public static final int abc_btn_default_mtrl_shape = 0x7f080042;
    public static final int abc_btn_radio_material = 0x7f080043;
    public static final int abc_btn_radio_material_anim = 0x7f080044;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080045;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080046;
    /**
     * The suffixes _00001 and _00012 are both five digits wide, so text order and numeric order
     * agree. This field is k = 13, so it holds 0x7f08003a + 13 = 0x7f080047 (entry 71), and the
     * _00012 field that follows holds 0x7f080048.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080047;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080048;
    /**
     * The three abc_cab_background names share a prefix and differ only after "background_". In
     * ASCII "internal" sorts before "top", and "top_material" sorts before "top_mtrl_alpha", so
     * the three ids run 0x7f080049, 0x7f08004a and 0x7f08004b (entries 73 to 75).
     */
    public static final int abc_cab_background_internal_bg = 0x7f080049;
    public static final int abc_cab_background_top_material = 0x7f08004a;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08004b;
    public static final int abc_control_background_material = 0x7f08004c;
    public static final int abc_dialog_material_background = 0x7f08004d;
    public static final int abc_edit_text_material = 0x7f08004e;
    /**
     * This is position k = 21, so the value is 0x7f08003a + 21 = 0x7f08004f, entry 79. A reader
     * can check any field the same way: subtract 0x7f08003a from its value to get its position
     * among the fields, counting from zero.
     */
    public static final int abc_ic_ab_back_material = 0x7f08004f;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080050;
    public static final int abc_ic_clear_material = 0x7f080051;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080052;
    public static final int abc_ic_go_search_api_material = 0x7f080053;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080054;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080055;
    public static final int abc_ic_menu_overflow_material = 0x7f080056;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080057;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080058;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080059;
    public static final int abc_ic_search_api_material = 0x7f08005a;
    public static final int abc_ic_voice_search_api_material = 0x7f08005b;
    /**
     * The _dark and _light names sit next to each other here because nothing sorts between them,
     * and 'd' comes before 'l'. That gives 0x7f08005c and 0x7f08005d. Being one apart is only a
     * side effect of sorting; it is not a rule the ids keep.
     */
    public static final int abc_item_background_holo_dark = 0x7f08005c;
    public static final int abc_item_background_holo_light = 0x7f08005d;
    public static final int abc_list_divider_material = 0x7f08005e;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08005f;
    public static final int abc_list_focused_holo = 0x7f080060;
    public static final int abc_list_longpressed_holo = 0x7f080061;
    public static final int abc_list_pressed_holo_dark = 0x7f080062;
    public static final int abc_list_pressed_holo_light = 0x7f080063;
    /**
     * Long names follow the same order as short ones, character by character.
     * "transition_holo_dark" and "transition_holo_light" take entries 100 and 101 (0x64 and 0x65).
     * These two are the k = 42 and k = 43 fields.
     */
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080064;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080065;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080066;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080067;
    public static final int abc_list_selector_holo_dark = 0x7f080068;
    public static final int abc_list_selector_holo_light = 0x7f080069;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08006a;
    public static final int abc_popup_background_mtrl_mult = 0x7f08006b;
    public static final int abc_ratingbar_indicator_material = 0x7f08006c;
    public static final int abc_ratingbar_material = 0x7f08006d;
    public static final int abc_ratingbar_small_material = 0x7f08006e;
    /**
     * Among the abc_scrubber names, "control_off" sorts before "control_to_pressed" because 'o' <
     * 't' at the first character that differs, and "control" sorts before "primary" and "track".
     * That order fixes the ids 0x7f08006f through 0x7f080073.
     */
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08006f;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080070;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080071;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080072;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080073;
    public static final int abc_seekbar_thumb_material = 0x7f080074;
    public static final int abc_seekbar_tick_mark_material = 0x7f080075;
    public static final int abc_seekbar_track_material = 0x7f080076;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080077;
    public static final int abc_spinner_textfield_background_material = 0x7f080078;
    /**
     * abc_star_black_48dp is k = 63, so 0x7f08003a + 63 = 0x7f080079. abc_star_half_black_48dp
     * follows at 0x7f08007a, because "half" sorts after "black" by its first letter.
     */
    public static final int abc_star_black_48dp = 0x7f080079;
    public static final int abc_star_half_black_48dp = 0x7f08007a;
    public static final int abc_switch_thumb_material = 0x7f08007b;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08007c;
    public static final int abc_tab_indicator_material = 0x7f08007d;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08007e;
    public static final int abc_text_cursor_material = 0x7f08007f;
    /**
     * The three select-handle names sort left, middle, right, and their ids cross the low byte
     * from 0x7f to 0x80: 0x7f080080, 0x7f080081 and 0x7f080082. Since the whole int still begins
     * with 0x7f, its top bit is clear and every value here stays a positive int.
     */
    public static final int abc_text_select_handle_left_mtrl = 0x7f080080;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080081;
    public static final int abc_text_select_handle_right_mtrl = 0x7f080082;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080083;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080084;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080085;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080086;
    public static final int abc_textfield_search_material = 0x7f080087;
    /**
     * This is the last name with the abc_ prefix, at entry 0x88 = 136. The abc_ block therefore
     * spans entries 58 to 136, which is 79 fields, and it ends where "action" begins, because "ab"
     * sorts before "ac".
     */
    public static final int abc_vector_test = 0x7f080088;
    /**
     * The five action_button_search names take entries 137 to 141. The bare name comes first,
     * since a name that is a prefix of another sorts before it. Its _disable, _normal,
     * _normal_anim and _pressed forms follow at 0x7f08008a through 0x7f08008d.
     */
    public static final int action_button_search = 0x7f080089;
    public static final int action_button_search_disable = 0x7f08008a;
    public static final int action_button_search_normal = 0x7f08008b;
    public static final int action_button_search_normal_anim = 0x7f08008c;
    public static final int action_button_search_pressed = 0x7f08008d;
    /**
     * anim_loading is k = 84, giving 0x7f08008e (entry 142). It sorts before the audio_ names
     * because 'n' < 'u' at the second character.
     */
    public static final int anim_loading = 0x7f08008e;
    public static final int audio_share_images = 0x7f08008f;
    public static final int audio_switch_toast = 0x7f080090;
    /**
     * The spelling auido_ must be matched exactly by any reference, because a Java field name is
     * an exact identifier. It sorts after both audio_ fields because "aui" > "aud". That puts it
     * at 0x7f080091 (entry 145), between audio_switch_toast and bg_text_selector.
     */
    public static final int auido_switch_notification_btn = 0x7f080091;
    public static final int bg_text_selector = 0x7f080092;
    /**
     * The bluetooth_ names take entries 147 to 152 (0x93 to 0x98). Within the group, "black" <
     * "preference" < "update" < "update_rounded_rectangle" < "white", and that order gives each
     * one its position.
     */
    public static final int bluetooth_black = 0x7f080093;
    public static final int bluetooth_preference_category_bg_no_title_light = 0x7f080094;
    public static final int bluetooth_update = 0x7f080095;
    public static final int bluetooth_update_rounded_rectangle = 0x7f080096;
    public static final int bluetooth_white = 0x7f080097;
    /**
     * "bluetooth_white" sorts before "bt_preference..." because 'l' < 't' at the second character.
     * That makes this bt_ name k = 94, value 0x7f080098 (entry 152).
     */
    public static final int bt_preference_category_background_no_title = 0x7f080098;
    public static final int bt_refresh = 0x7f080099;
    public static final int bt_refresh_background = 0x7f08009a;
    /**
     * "bt_refresh_background" sorts before "btn_checkbox..." because the underscore (0x5f) is
     * smaller than 'n' (0x6e). So the btn_ block starts here at 0x7f08009b (entry 155) and runs
     * for eight fields, to 0x7f0800a2.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f08009b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08009c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08009d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08009e;
    /**
     * The radio names reuse the checkbox naming pattern, and order again splits "off",
     * "off_to_on", "on" and "on_to_off". They hold 0x7f08009f, 0x7f0800a0, 0x7f0800a1 and
     * 0x7f0800a2.
     */
    public static final int btn_radio_off_mtrl = 0x7f08009f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800a0;
    public static final int btn_radio_on_mtrl = 0x7f0800a1;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800a2;
    /**
     * The six calibrate_ fields take entries 163 to 168 (0xa3 to 0xa8) in alphabetical order:
     * background, blue_phone, ellipse, finish, pre, start.
     */
    public static final int calibrate_background = 0x7f0800a3;
    public static final int calibrate_blue_phone = 0x7f0800a4;
    public static final int calibrate_ellipse = 0x7f0800a5;
    public static final int calibrate_finish = 0x7f0800a6;
    public static final int calibrate_pre = 0x7f0800a7;
    public static final int calibrate_start = 0x7f0800a8;
    /**
     * default_small_avatar_conf is k = 111, value 0x7f0800a9 (entry 169), and earphone follows at
     * 0x7f0800aa. Neither shares a prefix with its neighbours, so each one is a block of its own.
     */
    public static final int default_small_avatar_conf = 0x7f0800a9;
    public static final int earphone = 0x7f0800aa;
    /**
     * This fc_ name begins with digits, and digits (0x30 to 0x39) sort below the underscore. So
     * fc_0000210001_0000 at 0x7f0800ab comes before fc_0000_battery_0 at 0x7f0800b2, even though
     * the second has the shorter numeric part.
     */
    public static final int fc_0000210001_0000 = 0x7f0800ab;
    public static final int fc_0000210001_0001 = 0x7f0800ac;
    public static final int fc_0000240001_0000 = 0x7f0800ad;
    public static final int fc_0000240002_0000 = 0x7f0800ae;
    public static final int fc_0000240003_0000 = 0x7f0800af;
    public static final int fc_0000240004_0000 = 0x7f0800b0;
    public static final int fc_0000240005_0000 = 0x7f0800b1;
    /**
     * The battery levels sort as text, so the order is 0, 100, 20, 40, 60, 80. fc_0000_battery_100
     * is 0x7f0800b3 and fc_0000_battery_20 is 0x7f0800b4. Code that builds an id from a level
     * cannot add an offset to fc_0000_battery_0; it has to pick the named field for each level.
     */
    public static final int fc_0000_battery_0 = 0x7f0800b2;
    public static final int fc_0000_battery_100 = 0x7f0800b3;
    public static final int fc_0000_battery_20 = 0x7f0800b4;
    public static final int fc_0000_battery_40 = 0x7f0800b5;
    public static final int fc_0000_battery_60 = 0x7f0800b6;
    public static final int fc_0000_battery_80 = 0x7f0800b7;
    /**
     * The _dark_ forms follow the plain levels because '8' (0x38) < 'd' (0x64).
     * fc_0000_battery_dark_0 is k = 126, that is 0x7f0800b8 (entry 184), and the dark levels again
     * run 0, 100, 20, 40, 60, 80.
     */
    public static final int fc_0000_battery_dark_0 = 0x7f0800b8;
    public static final int fc_0000_battery_dark_100 = 0x7f0800b9;
    public static final int fc_0000_battery_dark_20 = 0x7f0800ba;
    public static final int fc_0000_battery_dark_40 = 0x7f0800bb;
    public static final int fc_0000_battery_dark_60 = 0x7f0800bc;
    public static final int fc_0000_battery_dark_80 = 0x7f0800bd;
    /**
     * "dark_disable" lands right after dark_80 at 0x7f0800be, and the plain "disable" comes after
     * that at 0x7f0800bf. This is because "battery_da" sorts before "battery_di".
     */
    public static final int fc_0000_battery_dark_disable = 0x7f0800be;
    public static final int fc_0000_battery_disable = 0x7f0800bf;
    /**
     * The non-battery fc_0000 names (charge, default_hs_ok, empty, tws_box, tws_hs_find,
     * tws_hs_ok) take 0x7f0800c0 to 0x7f0800c5. That closes a 20-field fc_0000_ group starting at
     * 0x7f0800b2.
     */
    public static final int fc_0000_charge = 0x7f0800c0;
    public static final int fc_0000_default_hs_ok = 0x7f0800c1;
    public static final int fc_0000_empty = 0x7f0800c2;
    public static final int fc_0000_tws_box = 0x7f0800c3;
    public static final int fc_0000_tws_hs_find = 0x7f0800c4;
    public static final int fc_0000_tws_hs_ok = 0x7f0800c5;
    /**
     * fc_0001 repeats the first 15 names of fc_0000 in the same order, but it has no tws_ or empty
     * fields. Matching names are therefore exactly 20 apart, the size of the fc_0000 group:
     * battery_0 is 0x7f0800b2 versus 0x7f0800c6, and charge is 0x7f0800c0 versus 0x7f0800d4.
     */
    public static final int fc_0001_battery_0 = 0x7f0800c6;
    public static final int fc_0001_battery_100 = 0x7f0800c7;
    public static final int fc_0001_battery_20 = 0x7f0800c8;
    public static final int fc_0001_battery_40 = 0x7f0800c9;
    public static final int fc_0001_battery_60 = 0x7f0800ca;
    public static final int fc_0001_battery_80 = 0x7f0800cb;
    public static final int fc_0001_battery_dark_0 = 0x7f0800cc;
    public static final int fc_0001_battery_dark_100 = 0x7f0800cd;
    public static final int fc_0001_battery_dark_20 = 0x7f0800ce;
    public static final int fc_0001_battery_dark_40 = 0x7f0800cf;
    public static final int fc_0001_battery_dark_60 = 0x7f0800d0;
    public static final int fc_0001_battery_dark_80 = 0x7f0800d1;
    public static final int fc_0001_battery_dark_disable = 0x7f0800d2;
    public static final int fc_0001_battery_disable = 0x7f0800d3;
    public static final int fc_0001_charge = 0x7f0800d4;
    /**
     * The _1000 to _1032 suffixes are all four digits, so text order equals numeric order.
     * fc_01010200_1000+n holds 0x7f0800d5+n for n from 0 to 32; for example, n = 32 gives
     * 0x7f0800f5.
     */
    public static final int fc_01010200_1000 = 0x7f0800d5;
    public static final int fc_01010200_1001 = 0x7f0800d6;
    public static final int fc_01010200_1002 = 0x7f0800d7;
    public static final int fc_01010200_1003 = 0x7f0800d8;
    public static final int fc_01010200_1004 = 0x7f0800d9;
    public static final int fc_01010200_1005 = 0x7f0800da;
    public static final int fc_01010200_1006 = 0x7f0800db;
    public static final int fc_01010200_1007 = 0x7f0800dc;
    public static final int fc_01010200_1008 = 0x7f0800dd;
    public static final int fc_01010200_1009 = 0x7f0800de;
    public static final int fc_01010200_1010 = 0x7f0800df;
    public static final int fc_01010200_1011 = 0x7f0800e0;
    public static final int fc_01010200_1012 = 0x7f0800e1;
    public static final int fc_01010200_1013 = 0x7f0800e2;
    public static final int fc_01010200_1014 = 0x7f0800e3;
    public static final int fc_01010200_1015 = 0x7f0800e4;
    public static final int fc_01010200_1016 = 0x7f0800e5;
    public static final int fc_01010200_1017 = 0x7f0800e6;
    public static final int fc_01010200_1018 = 0x7f0800e7;
    public static final int fc_01010200_1019 = 0x7f0800e8;
    public static final int fc_01010200_1020 = 0x7f0800e9;
    public static final int fc_01010200_1021 = 0x7f0800ea;
    public static final int fc_01010200_1022 = 0x7f0800eb;
    public static final int fc_01010200_1023 = 0x7f0800ec;
    public static final int fc_01010200_1024 = 0x7f0800ed;
    public static final int fc_01010200_1025 = 0x7f0800ee;
    public static final int fc_01010200_1026 = 0x7f0800ef;
    public static final int fc_01010200_1027 = 0x7f0800f0;
    public static final int fc_01010200_1028 = 0x7f0800f1;
    public static final int fc_01010200_1029 = 0x7f0800f2;
    public static final int fc_01010200_1030 = 0x7f0800f3;
    public static final int fc_01010200_1031 = 0x7f0800f4;
    public static final int fc_01010200_1032 = 0x7f0800f5;
    /**
     * The _2000 series has 40 fields, n from 0 to 39, and fc_01010200_2000+n holds 0x7f0800f6+n.
     * The last one, _2039, is 0x7f0800f6 + 39 = 0x7f08011d.
     */
    public static final int fc_01010200_2000 = 0x7f0800f6;
    public static final int fc_01010200_2001 = 0x7f0800f7;
    public static final int fc_01010200_2002 = 0x7f0800f8;
    public static final int fc_01010200_2003 = 0x7f0800f9;
    public static final int fc_01010200_2004 = 0x7f0800fa;
    public static final int fc_01010200_2005 = 0x7f0800fb;
    public static final int fc_01010200_2006 = 0x7f0800fc;
    public static final int fc_01010200_2007 = 0x7f0800fd;
    public static final int fc_01010200_2008 = 0x7f0800fe;
    public static final int fc_01010200_2009 = 0x7f0800ff;
    /**
     * Here the entry index passes 255: _2009 is 0x7f0800ff and _2010 is 0x7f080100. The entry
     * field is 16 bits wide, so the carry stays inside it, and the 0x08 type byte is unchanged
     * across the boundary.
     */
    public static final int fc_01010200_2010 = 0x7f080100;
    public static final int fc_01010200_2011 = 0x7f080101;
    public static final int fc_01010200_2012 = 0x7f080102;
    public static final int fc_01010200_2013 = 0x7f080103;
    public static final int fc_01010200_2014 = 0x7f080104;
    public static final int fc_01010200_2015 = 0x7f080105;
    public static final int fc_01010200_2016 = 0x7f080106;
    public static final int fc_01010200_2017 = 0x7f080107;
    public static final int fc_01010200_2018 = 0x7f080108;
    public static final int fc_01010200_2019 = 0x7f080109;
    public static final int fc_01010200_2020 = 0x7f08010a;
    public static final int fc_01010200_2021 = 0x7f08010b;
    public static final int fc_01010200_2022 = 0x7f08010c;
    public static final int fc_01010200_2023 = 0x7f08010d;
    public static final int fc_01010200_2024 = 0x7f08010e;
    public static final int fc_01010200_2025 = 0x7f08010f;
    public static final int fc_01010200_2026 = 0x7f080110;
    public static final int fc_01010200_2027 = 0x7f080111;
    public static final int fc_01010200_2028 = 0x7f080112;
    public static final int fc_01010200_2029 = 0x7f080113;
    public static final int fc_01010200_2030 = 0x7f080114;
    public static final int fc_01010200_2031 = 0x7f080115;
    public static final int fc_01010200_2032 = 0x7f080116;
    public static final int fc_01010200_2033 = 0x7f080117;
    public static final int fc_01010200_2034 = 0x7f080118;
    public static final int fc_01010200_2035 = 0x7f080119;
    public static final int fc_01010200_2036 = 0x7f08011a;
    public static final int fc_01010200_2037 = 0x7f08011b;
    public static final int fc_01010200_2038 = 0x7f08011c;
    public static final int fc_01010200_2039 = 0x7f08011d;
    /**
     * The _4000 series has 38 fields. fc_01010200_4000+n holds 0x7f08011e+n for n from 0 to 37, so
     * _4037 is 0x7f080143. There is no _3000 series under this prefix, so _4000 directly follows
     * _2039.
     */
    public static final int fc_01010200_4000 = 0x7f08011e;
    public static final int fc_01010200_4001 = 0x7f08011f;
    public static final int fc_01010200_4002 = 0x7f080120;
    public static final int fc_01010200_4003 = 0x7f080121;
    public static final int fc_01010200_4004 = 0x7f080122;
    public static final int fc_01010200_4005 = 0x7f080123;
    public static final int fc_01010200_4006 = 0x7f080124;
    public static final int fc_01010200_4007 = 0x7f080125;
    public static final int fc_01010200_4008 = 0x7f080126;
    public static final int fc_01010200_4009 = 0x7f080127;
    public static final int fc_01010200_4010 = 0x7f080128;
    public static final int fc_01010200_4011 = 0x7f080129;
    public static final int fc_01010200_4012 = 0x7f08012a;
    public static final int fc_01010200_4013 = 0x7f08012b;
    public static final int fc_01010200_4014 = 0x7f08012c;
    public static final int fc_01010200_4015 = 0x7f08012d;
    public static final int fc_01010200_4016 = 0x7f08012e;
    public static final int fc_01010200_4017 = 0x7f08012f;
    public static final int fc_01010200_4018 = 0x7f080130;
    public static final int fc_01010200_4019 = 0x7f080131;
    public static final int fc_01010200_4020 = 0x7f080132;
    public static final int fc_01010200_4021 = 0x7f080133;
    public static final int fc_01010200_4022 = 0x7f080134;
    public static final int fc_01010200_4023 = 0x7f080135;
    public static final int fc_01010200_4024 = 0x7f080136;
    public static final int fc_01010200_4025 = 0x7f080137;
    public static final int fc_01010200_4026 = 0x7f080138;
    public static final int fc_01010200_4027 = 0x7f080139;
    public static final int fc_01010200_4028 = 0x7f08013a;
    public static final int fc_01010200_4029 = 0x7f08013b;
    public static final int fc_01010200_4030 = 0x7f08013c;
    public static final int fc_01010200_4031 = 0x7f08013d;
    public static final int fc_01010200_4032 = 0x7f08013e;
    public static final int fc_01010200_4033 = 0x7f08013f;
    public static final int fc_01010200_4034 = 0x7f080140;
    public static final int fc_01010200_4035 = 0x7f080141;
    public static final int fc_01010200_4036 = 0x7f080142;
    public static final int fc_01010200_4037 = 0x7f080143;
    /**
     * Letter suffixes follow all the digit suffixes because letters sort above digits. box,
     * hs_disc_l, hs_disc_r and hs_ok take 0x7f080144 to 0x7f080147, and "hs_d" precedes "hs_o".
     */
    public static final int fc_01010200_box = 0x7f080144;
    public static final int fc_01010200_hs_disc_l = 0x7f080145;
    public static final int fc_01010200_hs_disc_r = 0x7f080146;
    public static final int fc_01010200_hs_ok = 0x7f080147;
    /**
     * fc_01010201_box is the only field under its prefix, at 0x7f080148 (entry 328). It follows
     * fc_01010200_hs_ok because the prefixes differ at their last digit, '0' < '1'.
     */
    public static final int fc_01010201_box = 0x7f080148;
    /**
     * "0101200000" sorts after "01010201" because the fifth digit is '2' against '0'. This puts
     * fc_0101200000_default at 0x7f080149 (entry 329), before the fc_0101200001 block.
     */
    public static final int fc_0101200000_default = 0x7f080149;
    /**
     * fc_0101200001 has ten fields in each of its _1000, _2000 and _3000 series, with n from 0 to
     * 9. Here _1000+n holds 0x7f08014a+n, so _1009 is 0x7f080153.
     */
    public static final int fc_0101200001_1000 = 0x7f08014a;
    public static final int fc_0101200001_1001 = 0x7f08014b;
    public static final int fc_0101200001_1002 = 0x7f08014c;
    public static final int fc_0101200001_1003 = 0x7f08014d;
    public static final int fc_0101200001_1004 = 0x7f08014e;
    public static final int fc_0101200001_1005 = 0x7f08014f;
    public static final int fc_0101200001_1006 = 0x7f080150;
    public static final int fc_0101200001_1007 = 0x7f080151;
    public static final int fc_0101200001_1008 = 0x7f080152;
    public static final int fc_0101200001_1009 = 0x7f080153;
    /**
     * The _2000 series continues directly from _1009: _2000 is 0x7f080154 and _2009 is 0x7f08015d.
     */
    public static final int fc_0101200001_2000 = 0x7f080154;
    public static final int fc_0101200001_2001 = 0x7f080155;
    public static final int fc_0101200001_2002 = 0x7f080156;
    public static final int fc_0101200001_2003 = 0x7f080157;
    public static final int fc_0101200001_2004 = 0x7f080158;
    public static final int fc_0101200001_2005 = 0x7f080159;
    public static final int fc_0101200001_2006 = 0x7f08015a;
    public static final int fc_0101200001_2007 = 0x7f08015b;
    public static final int fc_0101200001_2008 = 0x7f08015c;
    public static final int fc_0101200001_2009 = 0x7f08015d;
    /**
     * _3000 to _3009 take 0x7f08015e to 0x7f080167. The next field, _3100, holds 0x7f080168, only
     * one more than _3009, because ids count names and do not follow suffix values.
     */
    public static final int fc_0101200001_3000 = 0x7f08015e;
    public static final int fc_0101200001_3001 = 0x7f08015f;
    public static final int fc_0101200001_3002 = 0x7f080160;
    public static final int fc_0101200001_3003 = 0x7f080161;
    public static final int fc_0101200001_3004 = 0x7f080162;
    public static final int fc_0101200001_3005 = 0x7f080163;
    public static final int fc_0101200001_3006 = 0x7f080164;
    public static final int fc_0101200001_3007 = 0x7f080165;
    public static final int fc_0101200001_3008 = 0x7f080166;
    public static final int fc_0101200001_3009 = 0x7f080167;
    /**
     * _3100 sits between _3009 and _4000, at 0x7f080168 (entry 360). Code must not compute its id
     * as the id of _3000 plus 100, which would give 0x7f0801c2.
     */
    public static final int fc_0101200001_3100 = 0x7f080168;
    /**
     * The _4000 series has 40 fields, so _4000+n holds 0x7f080169+n up to _4039 at 0x7f080190. It
     * is followed by _4100 at 0x7f080191.
     */
    public static final int fc_0101200001_4000 = 0x7f080169;
    public static final int fc_0101200001_4001 = 0x7f08016a;
    public static final int fc_0101200001_4002 = 0x7f08016b;
    public static final int fc_0101200001_4003 = 0x7f08016c;
    public static final int fc_0101200001_4004 = 0x7f08016d;
    public static final int fc_0101200001_4005 = 0x7f08016e;
    public static final int fc_0101200001_4006 = 0x7f08016f;
    public static final int fc_0101200001_4007 = 0x7f080170;
    public static final int fc_0101200001_4008 = 0x7f080171;
    public static final int fc_0101200001_4009 = 0x7f080172;
    public static final int fc_0101200001_4010 = 0x7f080173;
    public static final int fc_0101200001_4011 = 0x7f080174;
    public static final int fc_0101200001_4012 = 0x7f080175;
    public static final int fc_0101200001_4013 = 0x7f080176;
    public static final int fc_0101200001_4014 = 0x7f080177;
    public static final int fc_0101200001_4015 = 0x7f080178;
    public static final int fc_0101200001_4016 = 0x7f080179;
    public static final int fc_0101200001_4017 = 0x7f08017a;
    public static final int fc_0101200001_4018 = 0x7f08017b;
    public static final int fc_0101200001_4019 = 0x7f08017c;
    public static final int fc_0101200001_4020 = 0x7f08017d;
    public static final int fc_0101200001_4021 = 0x7f08017e;
    public static final int fc_0101200001_4022 = 0x7f08017f;
    public static final int fc_0101200001_4023 = 0x7f080180;
    public static final int fc_0101200001_4024 = 0x7f080181;
    public static final int fc_0101200001_4025 = 0x7f080182;
    public static final int fc_0101200001_4026 = 0x7f080183;
    public static final int fc_0101200001_4027 = 0x7f080184;
    public static final int fc_0101200001_4028 = 0x7f080185;
    public static final int fc_0101200001_4029 = 0x7f080186;
    public static final int fc_0101200001_4030 = 0x7f080187;
    public static final int fc_0101200001_4031 = 0x7f080188;
    public static final int fc_0101200001_4032 = 0x7f080189;
    public static final int fc_0101200001_4033 = 0x7f08018a;
    public static final int fc_0101200001_4034 = 0x7f08018b;
    public static final int fc_0101200001_4035 = 0x7f08018c;
    public static final int fc_0101200001_4036 = 0x7f08018d;
    public static final int fc_0101200001_4037 = 0x7f08018e;
    public static final int fc_0101200001_4038 = 0x7f08018f;
    public static final int fc_0101200001_4039 = 0x7f080190;
    public static final int fc_0101200001_4100 = 0x7f080191;
    /**
     * fc_0101200002 has a sparser layout: one _1000, _2000 and _2001, one _3000, _4000 to _4029,
     * and _4100. That is 35 fields from 0x7f080192 to 0x7f0801b4.
     */
    public static final int fc_0101200002_1000 = 0x7f080192;
    public static final int fc_0101200002_2000 = 0x7f080193;
    public static final int fc_0101200002_2001 = 0x7f080194;
    public static final int fc_0101200002_3000 = 0x7f080195;
    /**
     * For n from 0 to 29, fc_0101200002_4000+n holds 0x7f080196+n, so _4029 is 0x7f0801b3 and the
     * _4100 that follows is 0x7f0801b4.
     */
    public static final int fc_0101200002_4000 = 0x7f080196;
    public static final int fc_0101200002_4001 = 0x7f080197;
    public static final int fc_0101200002_4002 = 0x7f080198;
    public static final int fc_0101200002_4003 = 0x7f080199;
    public static final int fc_0101200002_4004 = 0x7f08019a;
    public static final int fc_0101200002_4005 = 0x7f08019b;
    public static final int fc_0101200002_4006 = 0x7f08019c;
    public static final int fc_0101200002_4007 = 0x7f08019d;
    public static final int fc_0101200002_4008 = 0x7f08019e;
    public static final int fc_0101200002_4009 = 0x7f08019f;
    public static final int fc_0101200002_4010 = 0x7f0801a0;
    public static final int fc_0101200002_4011 = 0x7f0801a1;
    public static final int fc_0101200002_4012 = 0x7f0801a2;
    public static final int fc_0101200002_4013 = 0x7f0801a3;
    public static final int fc_0101200002_4014 = 0x7f0801a4;
    public static final int fc_0101200002_4015 = 0x7f0801a5;
    public static final int fc_0101200002_4016 = 0x7f0801a6;
    public static final int fc_0101200002_4017 = 0x7f0801a7;
    public static final int fc_0101200002_4018 = 0x7f0801a8;
    public static final int fc_0101200002_4019 = 0x7f0801a9;
    public static final int fc_0101200002_4020 = 0x7f0801aa;
    public static final int fc_0101200002_4021 = 0x7f0801ab;
    public static final int fc_0101200002_4022 = 0x7f0801ac;
    public static final int fc_0101200002_4023 = 0x7f0801ad;
    public static final int fc_0101200002_4024 = 0x7f0801ae;
    public static final int fc_0101200002_4025 = 0x7f0801af;
    public static final int fc_0101200002_4026 = 0x7f0801b0;
    public static final int fc_0101200002_4027 = 0x7f0801b1;
    public static final int fc_0101200002_4028 = 0x7f0801b2;
    public static final int fc_0101200002_4029 = 0x7f0801b3;
    public static final int fc_0101200002_4100 = 0x7f0801b4;
    /**
     * fc_0101200004 has the same 35-name layout as fc_0101200002. Matching names are therefore 35
     * (0x23) apart: _1000 is 0x7f080192 versus 0x7f0801b5, and _4100 is 0x7f0801b4 versus
     * 0x7f0801d7.
     */
    public static final int fc_0101200004_1000 = 0x7f0801b5;
    public static final int fc_0101200004_2000 = 0x7f0801b6;
    public static final int fc_0101200004_2001 = 0x7f0801b7;
    public static final int fc_0101200004_3000 = 0x7f0801b8;
    public static final int fc_0101200004_4000 = 0x7f0801b9;
    public static final int fc_0101200004_4001 = 0x7f0801ba;
    public static final int fc_0101200004_4002 = 0x7f0801bb;
    public static final int fc_0101200004_4003 = 0x7f0801bc;
    public static final int fc_0101200004_4004 = 0x7f0801bd;
    public static final int fc_0101200004_4005 = 0x7f0801be;
    public static final int fc_0101200004_4006 = 0x7f0801bf;
    public static final int fc_0101200004_4007 = 0x7f0801c0;
    public static final int fc_0101200004_4008 = 0x7f0801c1;
    public static final int fc_0101200004_4009 = 0x7f0801c2;
    public static final int fc_0101200004_4010 = 0x7f0801c3;
    public static final int fc_0101200004_4011 = 0x7f0801c4;
    public static final int fc_0101200004_4012 = 0x7f0801c5;
    public static final int fc_0101200004_4013 = 0x7f0801c6;
    public static final int fc_0101200004_4014 = 0x7f0801c7;
    public static final int fc_0101200004_4015 = 0x7f0801c8;
    public static final int fc_0101200004_4016 = 0x7f0801c9;
    public static final int fc_0101200004_4017 = 0x7f0801ca;
    public static final int fc_0101200004_4018 = 0x7f0801cb;
    public static final int fc_0101200004_4019 = 0x7f0801cc;
    public static final int fc_0101200004_4020 = 0x7f0801cd;
    public static final int fc_0101200004_4021 = 0x7f0801ce;
    public static final int fc_0101200004_4022 = 0x7f0801cf;
    public static final int fc_0101200004_4023 = 0x7f0801d0;
    public static final int fc_0101200004_4024 = 0x7f0801d1;
    public static final int fc_0101200004_4025 = 0x7f0801d2;
    public static final int fc_0101200004_4026 = 0x7f0801d3;
    public static final int fc_0101200004_4027 = 0x7f0801d4;
    public static final int fc_0101200004_4028 = 0x7f0801d5;
    public static final int fc_0101200004_4029 = 0x7f0801d6;
    public static final int fc_0101200004_4100 = 0x7f0801d7;
    /**
     * fc_0101200005 has only three fields, _1000, _2000 and _3000, at 0x7f0801d8 to 0x7f0801da
     * (entries 472 to 474).
     */
    public static final int fc_0101200005_1000 = 0x7f0801d8;
    public static final int fc_0101200005_2000 = 0x7f0801d9;
    public static final int fc_0101200005_3000 = 0x7f0801da;
    /**
     * Names with a letter after "fc_" sort after every numeric fc_ name. So fc_anti_lost is
     * 0x7f0801db (entry 475), followed by cooler_default, same_account and sound_normalizer up to
     * 0x7f0801de.
     */
    public static final int fc_anti_lost = 0x7f0801db;
    public static final int fc_cooler_default = 0x7f0801dc;
    public static final int fc_same_account = 0x7f0801dd;
    public static final int fc_sound_normalizer = 0x7f0801de;
    public static final int harman = 0x7f0801df;
    /**
     * ic_arrow_down_24dp is k = 422, so 0x7f08003a + 422 = 0x7f0801e0 (entry 480). It follows the
     * single field harman because "h" < "i".
     */
    public static final int ic_arrow_down_24dp = 0x7f0801e0;
    public static final int ic_audio_switch_headset = 0x7f0801e1;
    public static final int ic_audio_switch_headset_dark = 0x7f0801e2;
    /**
     * "ble" sorts before "bt" because 'l' < 't'. The three ic_ble_ names therefore take 0x7f0801e3
     * to 0x7f0801e5 before the four ic_bt_ names at 0x7f0801e6 to 0x7f0801e9.
     */
    public static final int ic_ble_bracelet = 0x7f0801e3;
    public static final int ic_ble_mikey = 0x7f0801e4;
    public static final int ic_ble_unknown = 0x7f0801e5;
    public static final int ic_bt_bluetooth = 0x7f0801e6;
    public static final int ic_bt_bracelet = 0x7f0801e7;
    public static final int ic_bt_le_audio = 0x7f0801e8;
    public static final int ic_bt_mikey = 0x7f0801e9;
    /**
     * The field name ic_celluar has to be written with this spelling. It is 0x7f0801ea (entry
     * 490), sorted after ic_bt_mikey and before ic_contact_photo_bg.
     */
    public static final int ic_celluar = 0x7f0801ea;
    public static final int ic_contact_photo_bg = 0x7f0801eb;
    public static final int ic_contact_photo_fg = 0x7f0801ec;
    public static final int ic_contact_photo_mask = 0x7f0801ed;
    public static final int ic_default_button = 0x7f0801ee;
    /**
     * selected, selector and unselected sort as "selecte" < "selecto" < "u". That gives
     * 0x7f0801ef, 0x7f0801f0 and 0x7f0801f1.
     */
    public static final int ic_device_selected = 0x7f0801ef;
    public static final int ic_device_selector = 0x7f0801f0;
    public static final int ic_device_unselected = 0x7f0801f1;
    public static final int ic_headset_notification = 0x7f0801f2;
    public static final int ic_hotspot = 0x7f0801f3;
    /**
     * ic_launcher_background and ic_launcher_foreground are 0x7f0801f4 (entry 500) and 0x7f0801f5.
     * Any code that refers to them by field gets these exact ints compiled in.
     */
    public static final int ic_launcher_background = 0x7f0801f4;
    public static final int ic_launcher_foreground = 0x7f0801f5;
    /**
     * ic_lossless_logo precedes ic_lossless_logo_en because a name that is a prefix of another
     * sorts first. Their ids are 0x7f0801f6 and 0x7f0801f7.
     */
    public static final int ic_lossless_logo = 0x7f0801f6;
    public static final int ic_lossless_logo_en = 0x7f0801f7;
    public static final int ic_phone = 0x7f0801f8;
    public static final int ic_pressed_button = 0x7f0801f9;
    public static final int ic_stylus_and_keyboard_settings = 0x7f0801fa;
    public static final int ic_white_car = 0x7f0801fb;
    public static final int ic_white_pad = 0x7f0801fc;
    public static final int ic_white_phone = 0x7f0801fd;
    /**
     * "icon" sorts after every "ic_" name because '_' (0x5f) < 'o' (0x6f) at the third character.
     * That makes it 0x7f0801fe (entry 510).
     */
    public static final int icon = 0x7f0801fe;
    /**
     * list_item_bg_normal_dark is entry 0x1ff = 511. The next field, loading_animation, is
     * 0x7f080200, where the entry index carries into its second byte.
     */
    public static final int list_item_bg_normal_dark = 0x7f0801ff;
    public static final int loading_animation = 0x7f080200;
    public static final int lossless_harman = 0x7f080201;
    public static final int lossless_harman_en = 0x7f080202;
    /**
     * mi_home_devices_default (0x7f080203) sorts before mihome_logo (0x7f080204) because '_' < 'h'
     * at the third character.
     */
    public static final int mi_home_devices_default = 0x7f080203;
    public static final int mihome_logo = 0x7f080204;
    /**
     * This starts the miuix_action_icon_ block: 100 fields from 0x7f080205 to 0x7f080268. Most
     * names come as _dark then _light at consecutive ids, for example add_secret at 0x7f080205 and
     * 0x7f080206.
     */
    public static final int miuix_action_icon_add_secret_dark = 0x7f080205;
    public static final int miuix_action_icon_add_secret_light = 0x7f080206;
    public static final int miuix_action_icon_back_dark = 0x7f080207;
    public static final int miuix_action_icon_back_light = 0x7f080208;
    public static final int miuix_action_icon_blocklist_dark = 0x7f080209;
    public static final int miuix_action_icon_blocklist_light = 0x7f08020a;
    public static final int miuix_action_icon_cancel_dark = 0x7f08020b;
    public static final int miuix_action_icon_cancel_light = 0x7f08020c;
    public static final int miuix_action_icon_confirm_dark = 0x7f08020d;
    public static final int miuix_action_icon_confirm_light = 0x7f08020e;
    public static final int miuix_action_icon_copy_dark = 0x7f08020f;
    public static final int miuix_action_icon_copy_light = 0x7f080210;
    public static final int miuix_action_icon_cut_dark = 0x7f080211;
    public static final int miuix_action_icon_cut_light = 0x7f080212;
    public static final int miuix_action_icon_delete_dark = 0x7f080213;
    public static final int miuix_action_icon_delete_light = 0x7f080214;
    public static final int miuix_action_icon_deselect_all_dark = 0x7f080215;
    public static final int miuix_action_icon_deselect_all_light = 0x7f080216;
    public static final int miuix_action_icon_discard_dark = 0x7f080217;
    public static final int miuix_action_icon_discard_light = 0x7f080218;
    public static final int miuix_action_icon_edit_dark = 0x7f080219;
    public static final int miuix_action_icon_edit_light = 0x7f08021a;
    public static final int miuix_action_icon_edit_message_dark = 0x7f08021b;
    public static final int miuix_action_icon_edit_message_light = 0x7f08021c;
    /**
     * The favorite names break the usual one-apart pairing. favorite_dark is 0x7f08021d, but
     * favorite_light is 0x7f080220, because favorite_disable_dark and favorite_disable_light sort
     * between them. The _normal_ pair then follows at 0x7f080221 and 0x7f080222.
     */
    public static final int miuix_action_icon_favorite_dark = 0x7f08021d;
    public static final int miuix_action_icon_favorite_disable_dark = 0x7f08021e;
    public static final int miuix_action_icon_favorite_disable_light = 0x7f08021f;
    public static final int miuix_action_icon_favorite_light = 0x7f080220;
    public static final int miuix_action_icon_favorite_normal_dark = 0x7f080221;
    public static final int miuix_action_icon_favorite_normal_light = 0x7f080222;
    /**
     * The five immersion_ names (close, confirm, delete, done, more) each come as dark and light.
     * That gives ten consecutive ids from 0x7f080223 to 0x7f08022c.
     */
    public static final int miuix_action_icon_immersion_close_dark = 0x7f080223;
    public static final int miuix_action_icon_immersion_close_light = 0x7f080224;
    public static final int miuix_action_icon_immersion_confirm_dark = 0x7f080225;
    public static final int miuix_action_icon_immersion_confirm_light = 0x7f080226;
    public static final int miuix_action_icon_immersion_delete_dark = 0x7f080227;
    public static final int miuix_action_icon_immersion_delete_light = 0x7f080228;
    public static final int miuix_action_icon_immersion_done_dark = 0x7f080229;
    public static final int miuix_action_icon_immersion_done_light = 0x7f08022a;
    public static final int miuix_action_icon_immersion_more_dark = 0x7f08022b;
    public static final int miuix_action_icon_immersion_more_light = 0x7f08022c;
    public static final int miuix_action_icon_info_dark = 0x7f08022d;
    public static final int miuix_action_icon_info_light = 0x7f08022e;
    public static final int miuix_action_icon_more_dark = 0x7f08022f;
    public static final int miuix_action_icon_more_light = 0x7f080230;
    public static final int miuix_action_icon_move_dark = 0x7f080231;
    public static final int miuix_action_icon_move_light = 0x7f080232;
    /**
     * navigator_switch_dark and navigator_switch_light are 0x7f080233 and 0x7f080234. The new_
     * pair follows because "navigator" < "new" at the second letter.
     */
    public static final int miuix_action_icon_navigator_switch_dark = 0x7f080233;
    public static final int miuix_action_icon_navigator_switch_light = 0x7f080234;
    public static final int miuix_action_icon_new_dark = 0x7f080235;
    public static final int miuix_action_icon_new_light = 0x7f080236;
    public static final int miuix_action_icon_order_dark = 0x7f080237;
    public static final int miuix_action_icon_order_light = 0x7f080238;
    public static final int miuix_action_icon_paste_dark = 0x7f080239;
    public static final int miuix_action_icon_paste_light = 0x7f08023a;
    public static final int miuix_action_icon_pause_dark = 0x7f08023b;
    public static final int miuix_action_icon_pause_light = 0x7f08023c;
    public static final int miuix_action_icon_personal_dark = 0x7f08023d;
    public static final int miuix_action_icon_personal_light = 0x7f08023e;
    public static final int miuix_action_icon_play_dark = 0x7f08023f;
    public static final int miuix_action_icon_play_light = 0x7f080240;
    public static final int miuix_action_icon_redo_dark = 0x7f080241;
    public static final int miuix_action_icon_redo_light = 0x7f080242;
    public static final int miuix_action_icon_refresh_dark = 0x7f080243;
    public static final int miuix_action_icon_refresh_light = 0x7f080244;
    /**
     * The remove_ names sort after "refresh" and before "rename", because "rem" falls between
     * "ref" and "ren". remove_blocklist_dark is 0x7f080245.
     */
    public static final int miuix_action_icon_remove_blocklist_dark = 0x7f080245;
    public static final int miuix_action_icon_remove_blocklist_light = 0x7f080246;
    public static final int miuix_action_icon_remove_secret_dark = 0x7f080247;
    public static final int miuix_action_icon_remove_secret_light = 0x7f080248;
    public static final int miuix_action_icon_rename_dark = 0x7f080249;
    public static final int miuix_action_icon_rename_light = 0x7f08024a;
    public static final int miuix_action_icon_restore_dark = 0x7f08024b;
    public static final int miuix_action_icon_restore_light = 0x7f08024c;
    public static final int miuix_action_icon_save_dark = 0x7f08024d;
    public static final int miuix_action_icon_save_light = 0x7f08024e;
    public static final int miuix_action_icon_scan_dark = 0x7f08024f;
    public static final int miuix_action_icon_scan_light = 0x7f080250;
    public static final int miuix_action_icon_search_dark = 0x7f080251;
    public static final int miuix_action_icon_search_light = 0x7f080252;
    public static final int miuix_action_icon_select_all_dark = 0x7f080253;
    public static final int miuix_action_icon_select_all_light = 0x7f080254;
    public static final int miuix_action_icon_send_dark = 0x7f080255;
    public static final int miuix_action_icon_send_light = 0x7f080256;
    public static final int miuix_action_icon_settings_dark = 0x7f080257;
    public static final int miuix_action_icon_settings_light = 0x7f080258;
    public static final int miuix_action_icon_share_dark = 0x7f080259;
    public static final int miuix_action_icon_share_light = 0x7f08025a;
    public static final int miuix_action_icon_stick_dark = 0x7f08025b;
    public static final int miuix_action_icon_stick_light = 0x7f08025c;
    public static final int miuix_action_icon_undo_dark = 0x7f08025d;
    public static final int miuix_action_icon_undo_light = 0x7f08025e;
    /**
     * unfavorite repeats the favorite layout (dark, disable_dark, disable_light, light,
     * normal_dark, normal_light) at 0x7f08025f to 0x7f080264. Matching names in the two sets are
     * 0x42 apart.
     */
    public static final int miuix_action_icon_unfavorite_dark = 0x7f08025f;
    public static final int miuix_action_icon_unfavorite_disable_dark = 0x7f080260;
    public static final int miuix_action_icon_unfavorite_disable_light = 0x7f080261;
    public static final int miuix_action_icon_unfavorite_light = 0x7f080262;
    public static final int miuix_action_icon_unfavorite_normal_dark = 0x7f080263;
    public static final int miuix_action_icon_unfavorite_normal_light = 0x7f080264;
    public static final int miuix_action_icon_unstick_dark = 0x7f080265;
    public static final int miuix_action_icon_unstick_light = 0x7f080266;
    public static final int miuix_action_icon_update_dark = 0x7f080267;
    /**
     * This is the last miuix_action_icon_ field, at 0x7f080268 (entry 616). The 100-field block
     * ends because "action_icon" sorts before "appcompat".
     */
    public static final int miuix_action_icon_update_light = 0x7f080268;
    /**
     * This starts the miuix_appcompat_ block at 0x7f080269 (entry 617). The block runs to
     * 0x7f0804ea, which is 642 fields, the largest prefix group in the table.
     */
    public static final int miuix_appcompat_action_bar_back_dark = 0x7f080269;
    public static final int miuix_appcompat_action_bar_back_light = 0x7f08026a;
    public static final int miuix_appcompat_action_bar_bg_dark = 0x7f08026b;
    public static final int miuix_appcompat_action_bar_bg_light = 0x7f08026c;
    public static final int miuix_appcompat_action_bar_bg_navigation_dark = 0x7f08026d;
    public static final int miuix_appcompat_action_bar_bg_navigation_light = 0x7f08026e;
    public static final int miuix_appcompat_action_bar_embeded_tabs_bg_dark = 0x7f08026f;
    public static final int miuix_appcompat_action_bar_embeded_tabs_bg_light = 0x7f080270;
    /**
     * The bare navigator_switch name comes before its _dark and _light forms because it is a
     * prefix of both, giving 0x7f080271, 0x7f080272 and 0x7f080273. The same base-then-variants
     * order recurs elsewhere in the block.
     */
    public static final int miuix_appcompat_action_bar_navigator_switch = 0x7f080271;
    public static final int miuix_appcompat_action_bar_navigator_switch_dark = 0x7f080272;
    public static final int miuix_appcompat_action_bar_navigator_switch_light = 0x7f080273;
    public static final int miuix_appcompat_action_bar_split_bg_dark = 0x7f080274;
    public static final int miuix_appcompat_action_bar_split_bg_expanded_dark = 0x7f080275;
    public static final int miuix_appcompat_action_bar_split_bg_expanded_light = 0x7f080276;
    public static final int miuix_appcompat_action_bar_split_bg_light = 0x7f080277;
    public static final int miuix_appcompat_action_bar_split_bg_navigation_dark = 0x7f080278;
    public static final int miuix_appcompat_action_bar_split_bg_navigation_light = 0x7f080279;
    public static final int miuix_appcompat_action_bar_stack_bg_dark = 0x7f08027a;
    public static final int miuix_appcompat_action_bar_stack_bg_light = 0x7f08027b;
    public static final int miuix_appcompat_action_bar_subtitle_bg_land = 0x7f08027c;
    public static final int miuix_appcompat_action_bar_tab_bg = 0x7f08027d;
    public static final int miuix_appcompat_action_bar_title_stack_bg_dark = 0x7f08027e;
    public static final int miuix_appcompat_action_bar_title_stack_bg_light = 0x7f08027f;
    /**
     * The action_button_ names mostly come as dark and light pairs. Those with no suffix, such as
     * action_button_bg at 0x7f080282, fall wherever their letters place them.
     */
    public static final int miuix_appcompat_action_button_add_secret_dark = 0x7f080280;
    public static final int miuix_appcompat_action_button_add_secret_light = 0x7f080281;
    public static final int miuix_appcompat_action_button_bg = 0x7f080282;
    public static final int miuix_appcompat_action_button_blacklist_dark = 0x7f080283;
    public static final int miuix_appcompat_action_button_blacklist_light = 0x7f080284;
    public static final int miuix_appcompat_action_button_copy_dark = 0x7f080285;
    public static final int miuix_appcompat_action_button_copy_light = 0x7f080286;
    public static final int miuix_appcompat_action_button_cut_dark = 0x7f080287;
    public static final int miuix_appcompat_action_button_cut_light = 0x7f080288;
    public static final int miuix_appcompat_action_button_discard_dark = 0x7f080289;
    public static final int miuix_appcompat_action_button_discard_light = 0x7f08028a;
    public static final int miuix_appcompat_action_button_edit_dark = 0x7f08028b;
    public static final int miuix_appcompat_action_button_edit_light = 0x7f08028c;
    public static final int miuix_appcompat_action_button_edit_message_dark = 0x7f08028d;
    public static final int miuix_appcompat_action_button_edit_message_light = 0x7f08028e;
    public static final int miuix_appcompat_action_button_favorite_dark = 0x7f08028f;
    public static final int miuix_appcompat_action_button_favorite_light = 0x7f080290;
    /**
     * The action_button_main_ names (bg, delete, edit, new, and three new_ light variants) take
     * 0x7f080291 to 0x7f080297 between favorite_light and move_dark, because "main" sorts between
     * "favorite" and "move".
     */
    public static final int miuix_appcompat_action_button_main_bg = 0x7f080291;
    public static final int miuix_appcompat_action_button_main_delete = 0x7f080292;
    public static final int miuix_appcompat_action_button_main_edit = 0x7f080293;
    public static final int miuix_appcompat_action_button_main_new = 0x7f080294;
    public static final int miuix_appcompat_action_button_main_new_light = 0x7f080295;
    public static final int miuix_appcompat_action_button_main_new_normal_light = 0x7f080296;
    public static final int miuix_appcompat_action_button_main_new_pressed_light = 0x7f080297;
    public static final int miuix_appcompat_action_button_move_dark = 0x7f080298;
    public static final int miuix_appcompat_action_button_move_light = 0x7f080299;
    public static final int miuix_appcompat_action_button_new_dark = 0x7f08029a;
    public static final int miuix_appcompat_action_button_new_light = 0x7f08029b;
    public static final int miuix_appcompat_action_button_paste_dark = 0x7f08029c;
    public static final int miuix_appcompat_action_button_paste_light = 0x7f08029d;
    public static final int miuix_appcompat_action_button_pause_dark = 0x7f08029e;
    public static final int miuix_appcompat_action_button_pause_light = 0x7f08029f;
    public static final int miuix_appcompat_action_button_refresh_dark = 0x7f0802a0;
    public static final int miuix_appcompat_action_button_refresh_light = 0x7f0802a1;
    public static final int miuix_appcompat_action_button_remove_blacklist_dark = 0x7f0802a2;
    public static final int miuix_appcompat_action_button_remove_blacklist_light = 0x7f0802a3;
    public static final int miuix_appcompat_action_button_remove_secret_dark = 0x7f0802a4;
    public static final int miuix_appcompat_action_button_remove_secret_light = 0x7f0802a5;
    public static final int miuix_appcompat_action_button_rename_dark = 0x7f0802a6;
    public static final int miuix_appcompat_action_button_rename_light = 0x7f0802a7;
    public static final int miuix_appcompat_action_button_save_dark = 0x7f0802a8;
    public static final int miuix_appcompat_action_button_save_light = 0x7f0802a9;
    public static final int miuix_appcompat_action_button_search_dark = 0x7f0802aa;
    public static final int miuix_appcompat_action_button_search_light = 0x7f0802ab;
    public static final int miuix_appcompat_action_button_send_dark = 0x7f0802ac;
    public static final int miuix_appcompat_action_button_send_light = 0x7f0802ad;
    public static final int miuix_appcompat_action_button_setting_dark = 0x7f0802ae;
    public static final int miuix_appcompat_action_button_setting_light = 0x7f0802af;
    public static final int miuix_appcompat_action_button_share_dark = 0x7f0802b0;
    public static final int miuix_appcompat_action_button_share_light = 0x7f0802b1;
    public static final int miuix_appcompat_action_button_stick_dark = 0x7f0802b2;
    public static final int miuix_appcompat_action_button_stick_light = 0x7f0802b3;
    public static final int miuix_appcompat_action_button_unfavorite_dark = 0x7f0802b4;
    public static final int miuix_appcompat_action_button_unfavorite_light = 0x7f0802b5;
    public static final int miuix_appcompat_action_button_unstick_dark = 0x7f0802b6;
    public static final int miuix_appcompat_action_button_unstick_light = 0x7f0802b7;
    public static final int miuix_appcompat_action_button_update_dark = 0x7f0802b8;
    public static final int miuix_appcompat_action_button_update_light = 0x7f0802b9;
    /**
     * The appcompat action_icon_ set has only info, personal and search, at 0x7f0802ba to
     * 0x7f0802bf. Its ids therefore do not line up with the 100-field miuix_action_icon_ set.
     */
    public static final int miuix_appcompat_action_icon_info_dark = 0x7f0802ba;
    public static final int miuix_appcompat_action_icon_info_light = 0x7f0802bb;
    public static final int miuix_appcompat_action_icon_personal_dark = 0x7f0802bc;
    public static final int miuix_appcompat_action_icon_personal_light = 0x7f0802bd;
    public static final int miuix_appcompat_action_icon_search_dark = 0x7f0802be;
    public static final int miuix_appcompat_action_icon_search_light = 0x7f0802bf;
    /**
     * action_mode_bg_dark and action_mode_bg_light are 0x7f0802c0 and 0x7f0802c1. The _navigation_
     * pair follows at 0x7f0802c2 because "bg_d" and "bg_l" sort before "bg_n".
     */
    public static final int miuix_appcompat_action_mode_bg_dark = 0x7f0802c0;
    public static final int miuix_appcompat_action_mode_bg_light = 0x7f0802c1;
    public static final int miuix_appcompat_action_mode_bg_navigation_dark = 0x7f0802c2;
    public static final int miuix_appcompat_action_mode_bg_navigation_light = 0x7f0802c3;
    public static final int miuix_appcompat_action_mode_button_bg_dark = 0x7f0802c4;
    public static final int miuix_appcompat_action_mode_button_bg_light = 0x7f0802c5;
    /**
     * The single_ button backgrounds go disable, normal, pressed, selected, selected_pressed, each
     * as dark then light. That gives ten ids from 0x7f0802c6 to 0x7f0802cf.
     */
    public static final int miuix_appcompat_action_mode_button_bg_single_disable_dark = 0x7f0802c6;
    public static final int miuix_appcompat_action_mode_button_bg_single_disable_light = 0x7f0802c7;
    public static final int miuix_appcompat_action_mode_button_bg_single_normal_dark = 0x7f0802c8;
    public static final int miuix_appcompat_action_mode_button_bg_single_normal_light = 0x7f0802c9;
    public static final int miuix_appcompat_action_mode_button_bg_single_pressed_dark = 0x7f0802ca;
    public static final int miuix_appcompat_action_mode_button_bg_single_pressed_light = 0x7f0802cb;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_dark = 0x7f0802cc;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_light = 0x7f0802cd;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_dark = 0x7f0802ce;
    public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_light = 0x7f0802cf;
    public static final int miuix_appcompat_action_mode_button_more_dark = 0x7f0802d0;
    public static final int miuix_appcompat_action_mode_button_more_light = 0x7f0802d1;
    public static final int miuix_appcompat_action_mode_immersion_close_dark = 0x7f0802d2;
    public static final int miuix_appcompat_action_mode_immersion_close_light = 0x7f0802d3;
    public static final int miuix_appcompat_action_mode_immersion_done_dark = 0x7f0802d4;
    public static final int miuix_appcompat_action_mode_immersion_done_light = 0x7f0802d5;
    public static final int miuix_appcompat_action_mode_immersion_more_dark = 0x7f0802d6;
    public static final int miuix_appcompat_action_mode_immersion_more_light = 0x7f0802d7;
    public static final int miuix_appcompat_action_mode_split_bg_navigation_dark = 0x7f0802d8;
    public static final int miuix_appcompat_action_mode_split_bg_navigation_light = 0x7f0802d9;
    /**
     * title_button_bg_dark is 0x7f0802da, but title_button_bg_light is 0x7f0802dd, because the two
     * bg_disable_ names sort between them. The pairing gap here is three.
     */
    public static final int miuix_appcompat_action_mode_title_button_bg_dark = 0x7f0802da;
    public static final int miuix_appcompat_action_mode_title_button_bg_disable_dark = 0x7f0802db;
    public static final int miuix_appcompat_action_mode_title_button_bg_disable_light = 0x7f0802dc;
    public static final int miuix_appcompat_action_mode_title_button_bg_light = 0x7f0802dd;
    public static final int miuix_appcompat_action_mode_title_button_bg_normal_dark = 0x7f0802de;
    public static final int miuix_appcompat_action_mode_title_button_bg_normal_light = 0x7f0802df;
    public static final int miuix_appcompat_action_mode_title_button_bg_pressed_dark = 0x7f0802e0;
    public static final int miuix_appcompat_action_mode_title_button_bg_pressed_light = 0x7f0802e1;
    /**
     * The five title button actions (cancel, confirm, delete, deselect_all, select_all) each come
     * as bare, _dark, _light, which makes 15 ids from 0x7f0802e2 to 0x7f0802f0. For example,
     * select_all_light is 0x7f0802e2 + 14.
     */
    public static final int miuix_appcompat_action_mode_title_button_cancel = 0x7f0802e2;
    public static final int miuix_appcompat_action_mode_title_button_cancel_dark = 0x7f0802e3;
    public static final int miuix_appcompat_action_mode_title_button_cancel_light = 0x7f0802e4;
    public static final int miuix_appcompat_action_mode_title_button_confirm = 0x7f0802e5;
    public static final int miuix_appcompat_action_mode_title_button_confirm_dark = 0x7f0802e6;
    public static final int miuix_appcompat_action_mode_title_button_confirm_light = 0x7f0802e7;
    public static final int miuix_appcompat_action_mode_title_button_delete = 0x7f0802e8;
    public static final int miuix_appcompat_action_mode_title_button_delete_dark = 0x7f0802e9;
    public static final int miuix_appcompat_action_mode_title_button_delete_light = 0x7f0802ea;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all = 0x7f0802eb;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all_dark = 0x7f0802ec;
    public static final int miuix_appcompat_action_mode_title_button_deselect_all_light = 0x7f0802ed;
    public static final int miuix_appcompat_action_mode_title_button_select_all = 0x7f0802ee;
    public static final int miuix_appcompat_action_mode_title_button_select_all_dark = 0x7f0802ef;
    public static final int miuix_appcompat_action_mode_title_button_select_all_light = 0x7f0802f0;
    /**
     * title_default_button_bg follows the same shape as title_button_bg (dark, disable pair,
     * light, normal pair, pressed pair) over eight ids from 0x7f0802f1. Matching names in the two
     * sets are 0x17 apart.
     */
    public static final int miuix_appcompat_action_mode_title_default_button_bg_dark = 0x7f0802f1;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_dark = 0x7f0802f2;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_light = 0x7f0802f3;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_light = 0x7f0802f4;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_dark = 0x7f0802f5;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_light = 0x7f0802f6;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_dark = 0x7f0802f7;
    public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_light = 0x7f0802f8;
    /**
     * action_tab_badge is 0x7f0802f9 (entry 761). The alphabet_indexer names then take 0x7f0802fa
     * to 0x7f0802fd.
     */
    public static final int miuix_appcompat_action_tab_badge = 0x7f0802f9;
    public static final int miuix_appcompat_alphabet_indexer_bg = 0x7f0802fa;
    public static final int miuix_appcompat_alphabet_indexer_bg_dark = 0x7f0802fb;
    public static final int miuix_appcompat_alphabet_indexer_overlay_dark = 0x7f0802fc;
    public static final int miuix_appcompat_alphabet_indexer_overlay_light = 0x7f0802fd;
    /**
     * "view2" sorts before "view_" because '2' (0x32) < '_' (0x5f). So the six tab_view2 arrows
     * take 0x7f0802fe to 0x7f080303, and tab_view_dark follows at 0x7f080304.
     */
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_dark = 0x7f0802fe;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_light = 0x7f0802ff;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_dark = 0x7f080300;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_light = 0x7f080301;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_dark = 0x7f080302;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_light = 0x7f080303;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view_dark = 0x7f080304;
    public static final int miuix_appcompat_arrow_filter_sort_tab_view_light = 0x7f080305;
    /**
     * The arrow_popup_ names cover bg, bottom_left, bottom_middle and bottom_right, then left,
     * right, and the three top_ positions, each dark and light. That gives 18 ids from 0x7f080306
     * to 0x7f080317.
     */
    public static final int miuix_appcompat_arrow_popup_bg_dark = 0x7f080306;
    public static final int miuix_appcompat_arrow_popup_bg_light = 0x7f080307;
    public static final int miuix_appcompat_arrow_popup_bottom_left_dark = 0x7f080308;
    public static final int miuix_appcompat_arrow_popup_bottom_left_light = 0x7f080309;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_dark = 0x7f08030a;
    public static final int miuix_appcompat_arrow_popup_bottom_middle_light = 0x7f08030b;
    public static final int miuix_appcompat_arrow_popup_bottom_right_dark = 0x7f08030c;
    public static final int miuix_appcompat_arrow_popup_bottom_right_light = 0x7f08030d;
    public static final int miuix_appcompat_arrow_popup_left_dark = 0x7f08030e;
    public static final int miuix_appcompat_arrow_popup_left_light = 0x7f08030f;
    public static final int miuix_appcompat_arrow_popup_right_dark = 0x7f080310;
    public static final int miuix_appcompat_arrow_popup_right_light = 0x7f080311;
    public static final int miuix_appcompat_arrow_popup_top_left_dark = 0x7f080312;
    public static final int miuix_appcompat_arrow_popup_top_left_light = 0x7f080313;
    public static final int miuix_appcompat_arrow_popup_top_middle_dark = 0x7f080314;
    public static final int miuix_appcompat_arrow_popup_top_middle_light = 0x7f080315;
    public static final int miuix_appcompat_arrow_popup_top_right_dark = 0x7f080316;
    public static final int miuix_appcompat_arrow_popup_top_right_light = 0x7f080317;
    /**
     * arrow_right, arrow_up_down and arrow_up_down_integrated take 0x7f080318 to 0x7f08031a.
     * "arrow_r" and "arrow_u" both sort after "arrow_p".
     */
    public static final int miuix_appcompat_arrow_right = 0x7f080318;
    public static final int miuix_appcompat_arrow_up_down = 0x7f080319;
    public static final int miuix_appcompat_arrow_up_down_integrated = 0x7f08031a;
    public static final int miuix_appcompat_auto_complete_text_input_background = 0x7f08031b;
    public static final int miuix_appcompat_auto_complete_text_popup_background = 0x7f08031c;
    public static final int miuix_appcompat_badge_drawable = 0x7f08031d;
    /**
     * The dialog_foreground names sort as bare, dark, dark_p1 to dark_p3, light, light_p1 to
     * light_p3. The bare name is 0x7f08031e and light_p3 is 0x7f080326, nine ids in all.
     */
    public static final int miuix_appcompat_btn_bg_dialog_foreground = 0x7f08031e;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark = 0x7f08031f;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p1 = 0x7f080320;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p2 = 0x7f080321;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p3 = 0x7f080322;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light = 0x7f080323;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p1 = 0x7f080324;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p2 = 0x7f080325;
    public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p3 = 0x7f080326;
    /**
     * The btn_bg_rect names come as dark and light, then normal_ and pressed_ pairs, at 0x7f080327
     * to 0x7f08032c. The alphabet keeps the pressed pair last.
     */
    public static final int miuix_appcompat_btn_bg_rect_dark = 0x7f080327;
    public static final int miuix_appcompat_btn_bg_rect_light = 0x7f080328;
    public static final int miuix_appcompat_btn_bg_rect_normal_dark = 0x7f080329;
    public static final int miuix_appcompat_btn_bg_rect_normal_light = 0x7f08032a;
    public static final int miuix_appcompat_btn_bg_rect_pressed_dark = 0x7f08032b;
    public static final int miuix_appcompat_btn_bg_rect_pressed_light = 0x7f08032c;
    /**
     * Each btn_bg_warn variant has plain, _common and _smooth forms, as in warn_dark at
     * 0x7f08032d, warn_dark_common at 0x7f08032e and warn_dark_smooth at 0x7f08032f. The light
     * forms follow at 0x7f080330.
     */
    public static final int miuix_appcompat_btn_bg_warn_dark = 0x7f08032d;
    public static final int miuix_appcompat_btn_bg_warn_dark_common = 0x7f08032e;
    public static final int miuix_appcompat_btn_bg_warn_dark_smooth = 0x7f08032f;
    public static final int miuix_appcompat_btn_bg_warn_light = 0x7f080330;
    public static final int miuix_appcompat_btn_bg_warn_light_common = 0x7f080331;
    public static final int miuix_appcompat_btn_bg_warn_light_smooth = 0x7f080332;
    public static final int miuix_appcompat_btn_bg_warn_single_disable_dark = 0x7f080333;
    public static final int miuix_appcompat_btn_bg_warn_single_disable_light = 0x7f080334;
    public static final int miuix_appcompat_btn_bg_warn_single_normal_dark = 0x7f080335;
    public static final int miuix_appcompat_btn_bg_warn_single_normal_light = 0x7f080336;
    public static final int miuix_appcompat_btn_bg_warn_single_pressed_dark = 0x7f080337;
    public static final int miuix_appcompat_btn_bg_warn_single_pressed_light = 0x7f080338;
    /**
     * btn_checkbox_dark (0x7f080339) and btn_checkbox_light (0x7f080346) are 13 apart, because the
     * ten dialog_ names and the two expand_ names all sort between "checkbox_d" and "checkbox_l".
     */
    public static final int miuix_appcompat_btn_checkbox_dark = 0x7f080339;
    public static final int miuix_appcompat_btn_checkbox_dialog_dark = 0x7f08033a;
    public static final int miuix_appcompat_btn_checkbox_dialog_light = 0x7f08033b;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_dark = 0x7f08033c;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_light = 0x7f08033d;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_dark = 0x7f08033e;
    public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_light = 0x7f08033f;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_dark = 0x7f080340;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_light = 0x7f080341;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_dark = 0x7f080342;
    public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_light = 0x7f080343;
    public static final int miuix_appcompat_btn_checkbox_expand_dark = 0x7f080344;
    public static final int miuix_appcompat_btn_checkbox_expand_light = 0x7f080345;
    public static final int miuix_appcompat_btn_checkbox_light = 0x7f080346;
    public static final int miuix_appcompat_btn_checkbox_off_disabled_dark = 0x7f080347;
    public static final int miuix_appcompat_btn_checkbox_off_disabled_light = 0x7f080348;
    public static final int miuix_appcompat_btn_checkbox_off_normal_dark = 0x7f080349;
    public static final int miuix_appcompat_btn_checkbox_off_normal_light = 0x7f08034a;
    public static final int miuix_appcompat_btn_checkbox_off_to_on_dark = 0x7f08034b;
    public static final int miuix_appcompat_btn_checkbox_off_to_on_light = 0x7f08034c;
    public static final int miuix_appcompat_btn_checkbox_on_disabled_dark = 0x7f08034d;
    public static final int miuix_appcompat_btn_checkbox_on_disabled_light = 0x7f08034e;
    public static final int miuix_appcompat_btn_checkbox_on_normal_dark = 0x7f08034f;
    public static final int miuix_appcompat_btn_checkbox_on_normal_light = 0x7f080350;
    public static final int miuix_appcompat_btn_checkbox_on_to_off_dark = 0x7f080351;
    public static final int miuix_appcompat_btn_checkbox_on_to_off_light = 0x7f080352;
    /**
     * inline_accent_bg follows the warn layout: dark, dark_common, dark_smooth, light,
     * light_common, light_smooth at 0x7f080353 to 0x7f080358.
     */
    public static final int miuix_appcompat_btn_inline_accent_bg_dark = 0x7f080353;
    public static final int miuix_appcompat_btn_inline_accent_bg_dark_common = 0x7f080354;
    public static final int miuix_appcompat_btn_inline_accent_bg_dark_smooth = 0x7f080355;
    public static final int miuix_appcompat_btn_inline_accent_bg_light = 0x7f080356;
    public static final int miuix_appcompat_btn_inline_accent_bg_light_common = 0x7f080357;
    public static final int miuix_appcompat_btn_inline_accent_bg_light_smooth = 0x7f080358;
    public static final int miuix_appcompat_btn_inline_add_dark = 0x7f080359;
    public static final int miuix_appcompat_btn_inline_add_light = 0x7f08035a;
    public static final int miuix_appcompat_btn_inline_add_normal_dark = 0x7f08035b;
    public static final int miuix_appcompat_btn_inline_add_normal_light = 0x7f08035c;
    public static final int miuix_appcompat_btn_inline_add_pressed_dark = 0x7f08035d;
    public static final int miuix_appcompat_btn_inline_add_pressed_light = 0x7f08035e;
    public static final int miuix_appcompat_btn_inline_bg_dark = 0x7f08035f;
    public static final int miuix_appcompat_btn_inline_bg_dark_common = 0x7f080360;
    public static final int miuix_appcompat_btn_inline_bg_dark_smooth = 0x7f080361;
    public static final int miuix_appcompat_btn_inline_bg_light = 0x7f080362;
    public static final int miuix_appcompat_btn_inline_bg_light_common = 0x7f080363;
    public static final int miuix_appcompat_btn_inline_bg_light_smooth = 0x7f080364;
    public static final int miuix_appcompat_btn_inline_delete_dark = 0x7f080365;
    public static final int miuix_appcompat_btn_inline_delete_light = 0x7f080366;
    public static final int miuix_appcompat_btn_inline_delete_normal_dark = 0x7f080367;
    public static final int miuix_appcompat_btn_inline_delete_normal_light = 0x7f080368;
    public static final int miuix_appcompat_btn_inline_delete_pressed_dark = 0x7f080369;
    public static final int miuix_appcompat_btn_inline_delete_pressed_light = 0x7f08036a;
    /**
     * detail, expand and shrink each use an eight-name pattern (dark, disable_dark, disable_light,
     * light, normal pair, pressed pair). detail starts at 0x7f08036b, expand at 0x7f080373 and
     * shrink at 0x7f08037d.
     */
    public static final int miuix_appcompat_btn_inline_detail_dark = 0x7f08036b;
    public static final int miuix_appcompat_btn_inline_detail_disable_dark = 0x7f08036c;
    public static final int miuix_appcompat_btn_inline_detail_disable_light = 0x7f08036d;
    public static final int miuix_appcompat_btn_inline_detail_light = 0x7f08036e;
    public static final int miuix_appcompat_btn_inline_detail_normal_dark = 0x7f08036f;
    public static final int miuix_appcompat_btn_inline_detail_normal_light = 0x7f080370;
    public static final int miuix_appcompat_btn_inline_detail_pressed_dark = 0x7f080371;
    public static final int miuix_appcompat_btn_inline_detail_pressed_light = 0x7f080372;
    public static final int miuix_appcompat_btn_inline_expand_dark = 0x7f080373;
    public static final int miuix_appcompat_btn_inline_expand_disable_dark = 0x7f080374;
    public static final int miuix_appcompat_btn_inline_expand_disable_light = 0x7f080375;
    public static final int miuix_appcompat_btn_inline_expand_light = 0x7f080376;
    public static final int miuix_appcompat_btn_inline_expand_normal_dark = 0x7f080377;
    public static final int miuix_appcompat_btn_inline_expand_normal_light = 0x7f080378;
    public static final int miuix_appcompat_btn_inline_expand_pressed_dark = 0x7f080379;
    public static final int miuix_appcompat_btn_inline_expand_pressed_light = 0x7f08037a;
    public static final int miuix_appcompat_btn_inline_fg_dark = 0x7f08037b;
    public static final int miuix_appcompat_btn_inline_fg_light = 0x7f08037c;
    public static final int miuix_appcompat_btn_inline_shrink_dark = 0x7f08037d;
    public static final int miuix_appcompat_btn_inline_shrink_disable_dark = 0x7f08037e;
    public static final int miuix_appcompat_btn_inline_shrink_disable_light = 0x7f08037f;
    public static final int miuix_appcompat_btn_inline_shrink_light = 0x7f080380;
    public static final int miuix_appcompat_btn_inline_shrink_normal_dark = 0x7f080381;
    public static final int miuix_appcompat_btn_inline_shrink_normal_light = 0x7f080382;
    public static final int miuix_appcompat_btn_inline_shrink_pressed_dark = 0x7f080383;
    public static final int miuix_appcompat_btn_inline_shrink_pressed_light = 0x7f080384;
    /**
     * btn_radio_arrow comes first at 0x7f080385, since "arrow" sorts before "dark". It is followed
     * by arrow_off at 0x7f080386 and then the radio dark and light names.
     */
    public static final int miuix_appcompat_btn_radio_arrow = 0x7f080385;
    public static final int miuix_appcompat_btn_radio_arrow_off = 0x7f080386;
    public static final int miuix_appcompat_btn_radio_dark = 0x7f080387;
    public static final int miuix_appcompat_btn_radio_light = 0x7f080388;
    public static final int miuix_appcompat_btn_radio_off_disabled_dark = 0x7f080389;
    public static final int miuix_appcompat_btn_radio_off_disabled_light = 0x7f08038a;
    public static final int miuix_appcompat_btn_radio_off_normal_dark = 0x7f08038b;
    public static final int miuix_appcompat_btn_radio_off_normal_light = 0x7f08038c;
    public static final int miuix_appcompat_btn_radio_off_to_on_dark = 0x7f08038d;
    public static final int miuix_appcompat_btn_radio_off_to_on_light = 0x7f08038e;
    /**
     * radio_on_dark (0x7f08038f) sorts before radio_on_disabled_dark (0x7f080390) because "on_da"
     * < "on_di". radio_on_light comes later, at 0x7f080392.
     */
    public static final int miuix_appcompat_btn_radio_on_dark = 0x7f08038f;
    public static final int miuix_appcompat_btn_radio_on_disabled_dark = 0x7f080390;
    public static final int miuix_appcompat_btn_radio_on_disabled_light = 0x7f080391;
    public static final int miuix_appcompat_btn_radio_on_light = 0x7f080392;
    public static final int miuix_appcompat_btn_radio_on_normal_dark = 0x7f080393;
    public static final int miuix_appcompat_btn_radio_on_normal_light = 0x7f080394;
    public static final int miuix_appcompat_btn_radio_on_to_off_dark = 0x7f080395;
    public static final int miuix_appcompat_btn_radio_on_to_off_light = 0x7f080396;
    /**
     * coloured_btn_fg_dark and coloured_btn_fg_light are 0x7f080397 and 0x7f080398, just before
     * the context_menu pair. "col" sorts before "con".
     */
    public static final int miuix_appcompat_coloured_btn_fg_dark = 0x7f080397;
    public static final int miuix_appcompat_coloured_btn_fg_light = 0x7f080398;
    public static final int miuix_appcompat_context_menu_separate_item_bg_dark = 0x7f080399;
    public static final int miuix_appcompat_context_menu_separate_item_bg_light = 0x7f08039a;
    public static final int miuix_appcompat_default_btn_fg_dark = 0x7f08039b;
    public static final int miuix_appcompat_default_btn_fg_light = 0x7f08039c;
    public static final int miuix_appcompat_default_btn_radio_arrow_on = 0x7f08039d;
    public static final int miuix_appcompat_default_ic_invisible_dark = 0x7f08039e;
    public static final int miuix_appcompat_default_ic_invisible_light = 0x7f08039f;
    public static final int miuix_appcompat_default_ic_visible_dark = 0x7f0803a0;
    public static final int miuix_appcompat_default_ic_visible_light = 0x7f0803a1;
    /**
     * The dialog_bg names again take the plain/_common/_smooth forms for dark and light, at
     * 0x7f0803a2 to 0x7f0803a7. dialog_default_btn_bg then repeats that six-name pattern twice,
     * once plain and once _primary.
     */
    public static final int miuix_appcompat_dialog_bg_dark = 0x7f0803a2;
    public static final int miuix_appcompat_dialog_bg_dark_common = 0x7f0803a3;
    public static final int miuix_appcompat_dialog_bg_dark_smooth = 0x7f0803a4;
    public static final int miuix_appcompat_dialog_bg_light = 0x7f0803a5;
    public static final int miuix_appcompat_dialog_bg_light_common = 0x7f0803a6;
    public static final int miuix_appcompat_dialog_bg_light_smooth = 0x7f0803a7;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark = 0x7f0803a8;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark_common = 0x7f0803a9;
    public static final int miuix_appcompat_dialog_default_btn_bg_dark_smooth = 0x7f0803aa;
    public static final int miuix_appcompat_dialog_default_btn_bg_light = 0x7f0803ab;
    public static final int miuix_appcompat_dialog_default_btn_bg_light_common = 0x7f0803ac;
    public static final int miuix_appcompat_dialog_default_btn_bg_light_smooth = 0x7f0803ad;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark = 0x7f0803ae;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_common = 0x7f0803af;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_smooth = 0x7f0803b0;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light = 0x7f0803b1;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_common = 0x7f0803b2;
    public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_smooth = 0x7f0803b3;
    public static final int miuix_appcompat_dialog_list_menu_item_bg_dark = 0x7f0803b4;
    public static final int miuix_appcompat_dialog_list_menu_item_bg_light = 0x7f0803b5;
    /**
     * dialog_round_bg has only plain and _common forms, with no _smooth. So its four ids,
     * 0x7f0803b6 to 0x7f0803b9, do not mirror the six-name dialog_bg pattern.
     */
    public static final int miuix_appcompat_dialog_round_bg_dark = 0x7f0803b6;
    public static final int miuix_appcompat_dialog_round_bg_dark_common = 0x7f0803b7;
    public static final int miuix_appcompat_dialog_round_bg_light = 0x7f0803b8;
    public static final int miuix_appcompat_dialog_round_bg_light_common = 0x7f0803b9;
    public static final int miuix_appcompat_dialog_spinner_bg_dark = 0x7f0803ba;
    public static final int miuix_appcompat_dialog_spinner_bg_light = 0x7f0803bb;
    public static final int miuix_appcompat_dialog_title_bg_dark = 0x7f0803bc;
    public static final int miuix_appcompat_dialog_title_bg_light = 0x7f0803bd;
    public static final int miuix_appcompat_divider_line_dark = 0x7f0803be;
    public static final int miuix_appcompat_divider_line_light = 0x7f0803bf;
    /**
     * dropdown_indicator_down is followed by its _n and _p forms at 0x7f0803c0, 0x7f0803c1 and
     * 0x7f0803c2. These suffixes are single letters, so they sort by that letter.
     */
    public static final int miuix_appcompat_dropdown_indicator_down = 0x7f0803c0;
    public static final int miuix_appcompat_dropdown_indicator_down_n = 0x7f0803c1;
    public static final int miuix_appcompat_dropdown_indicator_down_p = 0x7f0803c2;
    public static final int miuix_appcompat_dropdown_list_menu_item_bg_dark = 0x7f0803c3;
    public static final int miuix_appcompat_dropdown_list_menu_item_bg_light = 0x7f0803c4;
    public static final int miuix_appcompat_dropdown_listview_bg_dark = 0x7f0803c5;
    public static final int miuix_appcompat_dropdown_listview_bg_light = 0x7f0803c6;
    /**
     * The edit_text_ names run from bg_dark at 0x7f0803c7 to transparent_bg_light at 0x7f0803dc,
     * 22 fields. "bg_dialog" sits between bg_dark and bg_light because "bg_da" < "bg_di" < "bg_l".
     */
    public static final int miuix_appcompat_edit_text_bg_dark = 0x7f0803c7;
    public static final int miuix_appcompat_edit_text_bg_dialog_dark = 0x7f0803c8;
    public static final int miuix_appcompat_edit_text_bg_dialog_light = 0x7f0803c9;
    public static final int miuix_appcompat_edit_text_bg_light = 0x7f0803ca;
    public static final int miuix_appcompat_edit_text_clear_btn_dark = 0x7f0803cb;
    public static final int miuix_appcompat_edit_text_clear_btn_light = 0x7f0803cc;
    public static final int miuix_appcompat_edit_text_clear_btn_on_dark = 0x7f0803cd;
    public static final int miuix_appcompat_edit_text_clear_btn_on_light = 0x7f0803ce;
    public static final int miuix_appcompat_edit_text_pure_bg_dark = 0x7f0803cf;
    public static final int miuix_appcompat_edit_text_pure_bg_light = 0x7f0803d0;
    public static final int miuix_appcompat_edit_text_search_bg_dark = 0x7f0803d1;
    public static final int miuix_appcompat_edit_text_search_bg_light = 0x7f0803d2;
    public static final int miuix_appcompat_edit_text_search_clear_btn_dark = 0x7f0803d3;
    public static final int miuix_appcompat_edit_text_search_clear_btn_light = 0x7f0803d4;
    public static final int miuix_appcompat_edit_text_search_clear_btn_on_dark = 0x7f0803d5;
    public static final int miuix_appcompat_edit_text_search_clear_btn_on_light = 0x7f0803d6;
    public static final int miuix_appcompat_edit_text_search_dark = 0x7f0803d7;
    public static final int miuix_appcompat_edit_text_search_light = 0x7f0803d8;
    public static final int miuix_appcompat_edit_text_search_normal_dark = 0x7f0803d9;
    public static final int miuix_appcompat_edit_text_search_normal_light = 0x7f0803da;
    public static final int miuix_appcompat_edit_text_transparent_bg_dark = 0x7f0803db;
    public static final int miuix_appcompat_edit_text_transparent_bg_light = 0x7f0803dc;
    /**
     * expander close and open each use the bare/normal/pressed pattern in dark and light, six ids
     * each. close starts at 0x7f0803dd and open at 0x7f0803e3.
     */
    public static final int miuix_appcompat_expander_close_dark = 0x7f0803dd;
    public static final int miuix_appcompat_expander_close_light = 0x7f0803de;
    public static final int miuix_appcompat_expander_close_normal_dark = 0x7f0803df;
    public static final int miuix_appcompat_expander_close_normal_light = 0x7f0803e0;
    public static final int miuix_appcompat_expander_close_pressed_dark = 0x7f0803e1;
    public static final int miuix_appcompat_expander_close_pressed_light = 0x7f0803e2;
    public static final int miuix_appcompat_expander_open_dark = 0x7f0803e3;
    public static final int miuix_appcompat_expander_open_light = 0x7f0803e4;
    public static final int miuix_appcompat_expander_open_normal_dark = 0x7f0803e5;
    public static final int miuix_appcompat_expander_open_normal_light = 0x7f0803e6;
    public static final int miuix_appcompat_expander_open_pressed_dark = 0x7f0803e7;
    public static final int miuix_appcompat_expander_open_pressed_light = 0x7f0803e8;
    /**
     * fab_empty_holder is entry 0x3e9 = 1001. filter_sort_hover_bg at 0x7f0803ea comes before the
     * tab_view2 backgrounds because "filter_sort_h" < "filter_sort_t".
     */
    public static final int miuix_appcompat_fab_empty_holder = 0x7f0803e9;
    public static final int miuix_appcompat_filter_sort_hover_bg = 0x7f0803ea;
    /**
     * bg_blur_normal and bg_blur_selected take four ids from 0x7f0803eb. The plain bg_dark at
     * 0x7f0803ef sorts after them because "bg_b" < "bg_d".
     */
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_dark = 0x7f0803eb;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_light = 0x7f0803ec;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_dark = 0x7f0803ed;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_light = 0x7f0803ee;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark = 0x7f0803ef;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark_secondary = 0x7f0803f0;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_light = 0x7f0803f1;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_light_secondary = 0x7f0803f2;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_dark = 0x7f0803f3;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_light = 0x7f0803f4;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark = 0x7f0803f5;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark_secondary = 0x7f0803f6;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light = 0x7f0803f7;
    public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light_secondary = 0x7f0803f8;
    /**
     * fg_blur_dark is 0x7f0803f9. Its hovered, hovered_activated and pressed variants sort between
     * fg_blur_dark and fg_blur_light, so fg_blur_light lands at 0x7f0803fe.
     */
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_dark = 0x7f0803f9;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_dark = 0x7f0803fa;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_light = 0x7f0803fb;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_dark = 0x7f0803fc;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_light = 0x7f0803fd;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_light = 0x7f0803fe;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_dark = 0x7f0803ff;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_light = 0x7f080400;
    /**
     * fg_dark (0x7f080401) is followed by fg_dark_secondary (0x7f080402), because a name that is a
     * prefix of another sorts first. The hovered_ and normal_ forms then each appear as dark,
     * dark_secondary, light, light_secondary.
     */
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark = 0x7f080401;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark_secondary = 0x7f080402;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark = 0x7f080403;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark_secondary = 0x7f080404;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light = 0x7f080405;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light_secondary = 0x7f080406;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark = 0x7f080407;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark_secondary = 0x7f080408;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light = 0x7f080409;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light_secondary = 0x7f08040a;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_light = 0x7f08040b;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark = 0x7f08040c;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark_secondary = 0x7f08040d;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light = 0x7f08040e;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light_secondary = 0x7f08040f;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark = 0x7f080410;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark_secondary = 0x7f080411;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light = 0x7f080412;
    public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light_secondary = 0x7f080413;
    /**
     * The single hover_normal_light_secondary field sits after all the fg_ names at 0x7f080414
     * (entry 1044), because "ho" sorts after "fg".
     */
    public static final int miuix_appcompat_filter_sort_tab_view2_hover_normal_light_secondary = 0x7f080414;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_dark = 0x7f080415;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_light = 0x7f080416;
    public static final int miuix_appcompat_filter_sort_tab_view_bg_normal = 0x7f080417;
    public static final int miuix_appcompat_filter_sort_view2_bg_translucent = 0x7f080418;
    public static final int miuix_appcompat_filter_sort_view_bg_dark = 0x7f080419;
    public static final int miuix_appcompat_filter_sort_view_bg_light = 0x7f08041a;
    /**
     * The floating_action_bar_split_bg set (dark, expanded pair, light) takes 0x7f08041b to
     * 0x7f08041e. The floating_ names that follow end with floating_window_bg_light at 0x7f080424.
     */
    public static final int miuix_appcompat_floating_action_bar_split_bg_dark = 0x7f08041b;
    public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_dark = 0x7f08041c;
    public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_light = 0x7f08041d;
    public static final int miuix_appcompat_floating_action_bar_split_bg_light = 0x7f08041e;
    public static final int miuix_appcompat_floating_action_mode_bg_dark = 0x7f08041f;
    public static final int miuix_appcompat_floating_action_mode_bg_light = 0x7f080420;
    public static final int miuix_appcompat_floating_list_menu_bg_dark = 0x7f080421;
    public static final int miuix_appcompat_floating_list_menu_bg_light = 0x7f080422;
    public static final int miuix_appcompat_floating_window_bg_dark = 0x7f080423;
    public static final int miuix_appcompat_floating_window_bg_light = 0x7f080424;
    /**
     * The search icons are ic_edit_text_search_dark, dark_with_padding, light, and a with_padding
     * form without a dark/light suffix. That gives four ids, 0x7f080425 to 0x7f080428, with no
     * light_with_padding among them.
     */
    public static final int miuix_appcompat_ic_edit_text_search_dark = 0x7f080425;
    public static final int miuix_appcompat_ic_edit_text_search_dark_with_padding = 0x7f080426;
    public static final int miuix_appcompat_ic_edit_text_search_light = 0x7f080427;
    public static final int miuix_appcompat_ic_edit_text_search_with_padding = 0x7f080428;
    /**
     * The ic_message_view_close_ icons come as error, guide and warning, each dark then light, at
     * 0x7f080429 to 0x7f08042e. message_view_bg later repeats the same three kinds from
     * 0x7f080477.
     */
    public static final int miuix_appcompat_ic_message_view_close_error_dark = 0x7f080429;
    public static final int miuix_appcompat_ic_message_view_close_error_light = 0x7f08042a;
    public static final int miuix_appcompat_ic_message_view_close_guide_dark = 0x7f08042b;
    public static final int miuix_appcompat_ic_message_view_close_guide_light = 0x7f08042c;
    public static final int miuix_appcompat_ic_message_view_close_warning_dark = 0x7f08042d;
    public static final int miuix_appcompat_ic_message_view_close_warning_light = 0x7f08042e;
    public static final int miuix_appcompat_ic_visibility_selector_dark = 0x7f08042f;
    public static final int miuix_appcompat_ic_visibility_selector_light = 0x7f080430;
    /**
     * icon_favorite and icon_settings pairs take 0x7f080431 to 0x7f080434. The bare "icon_" names
     * sort after "ic_" names because '_' < 'o'.
     */
    public static final int miuix_appcompat_icon_favorite_dark = 0x7f080431;
    public static final int miuix_appcompat_icon_favorite_light = 0x7f080432;
    public static final int miuix_appcompat_icon_settings_dark = 0x7f080433;
    public static final int miuix_appcompat_icon_settings_light = 0x7f080434;
    /**
     * immersion_item_bg and immersion_window_bg pairs take 0x7f080435 to 0x7f080438.
     * intent_arrow_right follows at 0x7f080439.
     */
    public static final int miuix_appcompat_immersion_item_bg_dark = 0x7f080435;
    public static final int miuix_appcompat_immersion_item_bg_light = 0x7f080436;
    public static final int miuix_appcompat_immersion_window_bg_dark = 0x7f080437;
    public static final int miuix_appcompat_immersion_window_bg_light = 0x7f080438;
    public static final int miuix_appcompat_intent_arrow_right = 0x7f080439;
    public static final int miuix_appcompat_item_press_effect_fg_dark = 0x7f08043a;
    public static final int miuix_appcompat_item_press_effect_fg_light = 0x7f08043b;
    /**
     * list_item_bg_dark (0x7f08043c) and list_item_bg_light (0x7f080449) are 13 apart, because the
     * dialog_ and dropdown_popup_ names sort between them.
     */
    public static final int miuix_appcompat_list_item_bg_dark = 0x7f08043c;
    public static final int miuix_appcompat_list_item_bg_dialog_dark = 0x7f08043d;
    public static final int miuix_appcompat_list_item_bg_dialog_light = 0x7f08043e;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_dark = 0x7f08043f;
    /**
     * dropdown_popup first, last, middle and single each come as dark and light, with the bare
     * dark and light names at 0x7f08043f and 0x7f080444. Order is alphabetical, not positional:
     * middle sorts after last.
     */
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_dark = 0x7f080440;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_light = 0x7f080441;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_dark = 0x7f080442;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_light = 0x7f080443;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_light = 0x7f080444;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_dark = 0x7f080445;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_light = 0x7f080446;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_dark = 0x7f080447;
    public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_light = 0x7f080448;
    public static final int miuix_appcompat_list_item_bg_light = 0x7f080449;
    public static final int miuix_appcompat_list_item_bg_multichoice_dark = 0x7f08044a;
    public static final int miuix_appcompat_list_item_bg_multichoice_light = 0x7f08044b;
    public static final int miuix_appcompat_list_item_bg_normal_dark = 0x7f08044c;
    public static final int miuix_appcompat_list_item_bg_normal_light = 0x7f08044d;
    public static final int miuix_appcompat_list_item_bg_pressed_dark = 0x7f08044e;
    public static final int miuix_appcompat_list_item_bg_pressed_light = 0x7f08044f;
    public static final int miuix_appcompat_list_item_bg_selected_dark = 0x7f080450;
    public static final int miuix_appcompat_list_item_bg_selected_light = 0x7f080451;
    public static final int miuix_appcompat_list_item_fg_dropdown_popup_dark = 0x7f080452;
    public static final int miuix_appcompat_list_item_fg_dropdown_popup_light = 0x7f080453;
    public static final int miuix_appcompat_list_item_fg_multichoice_dark = 0x7f080454;
    public static final int miuix_appcompat_list_item_fg_multichoice_light = 0x7f080455;
    public static final int miuix_appcompat_list_item_multichoice_press_effect_fg_dark = 0x7f080456;
    public static final int miuix_appcompat_list_item_multichoice_press_effect_fg_light = 0x7f080457;
    public static final int miuix_appcompat_list_menu_bg_dark = 0x7f080458;
    public static final int miuix_appcompat_list_menu_bg_light = 0x7f080459;
    /**
     * list_popup follows the same first/last/middle/single order as the dropdown names, but each
     * position has normal and pressed forms. first_item_bg_normal_dark is 0x7f08045a.
     */
    public static final int miuix_appcompat_list_popup_first_item_bg_normal_dark = 0x7f08045a;
    public static final int miuix_appcompat_list_popup_first_item_bg_normal_light = 0x7f08045b;
    public static final int miuix_appcompat_list_popup_first_item_bg_pressed_dark = 0x7f08045c;
    public static final int miuix_appcompat_list_popup_first_item_bg_pressed_light = 0x7f08045d;
    public static final int miuix_appcompat_list_popup_item_bg_dark = 0x7f08045e;
    public static final int miuix_appcompat_list_popup_item_bg_light = 0x7f08045f;
    public static final int miuix_appcompat_list_popup_last_item_bg_normal_dark = 0x7f080460;
    public static final int miuix_appcompat_list_popup_last_item_bg_normal_light = 0x7f080461;
    public static final int miuix_appcompat_list_popup_last_item_bg_pressed_dark = 0x7f080462;
    public static final int miuix_appcompat_list_popup_last_item_bg_pressed_light = 0x7f080463;
    public static final int miuix_appcompat_list_popup_middle_item_bg_normal_dark = 0x7f080464;
    public static final int miuix_appcompat_list_popup_middle_item_bg_normal_light = 0x7f080465;
    public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_dark = 0x7f080466;
    public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_light = 0x7f080467;
    public static final int miuix_appcompat_list_popup_single_item_bg_normal_dark = 0x7f080468;
    public static final int miuix_appcompat_list_popup_single_item_bg_normal_light = 0x7f080469;
    public static final int miuix_appcompat_list_popup_single_item_bg_pressed_dark = 0x7f08046a;
    public static final int miuix_appcompat_list_popup_single_item_bg_pressed_light = 0x7f08046b;
    /**
     * list_small_item has only light forms, nine ids from 0x7f08046c to 0x7f080474. The bare
     * _bg_light name comes before the position-specific ones.
     */
    public static final int miuix_appcompat_list_small_item_bg_light = 0x7f08046c;
    public static final int miuix_appcompat_list_small_item_first_bg_normal_light = 0x7f08046d;
    public static final int miuix_appcompat_list_small_item_first_bg_pressed_light = 0x7f08046e;
    public static final int miuix_appcompat_list_small_item_last_bg_normal_light = 0x7f08046f;
    public static final int miuix_appcompat_list_small_item_last_bg_pressed_light = 0x7f080470;
    public static final int miuix_appcompat_list_small_item_middle_bg_normal_light = 0x7f080471;
    public static final int miuix_appcompat_list_small_item_middle_bg_pressed_light = 0x7f080472;
    public static final int miuix_appcompat_list_small_item_single_bg_normal_light = 0x7f080473;
    public static final int miuix_appcompat_list_small_item_single_bg_pressed_light = 0x7f080474;
    public static final int miuix_appcompat_list_view_item_group_header_bg_dark = 0x7f080475;
    public static final int miuix_appcompat_list_view_item_group_header_bg_light = 0x7f080476;
    /**
     * message_view_bg error, guide and warning, each dark then light, take 0x7f080477 to
     * 0x7f08047c. This mirrors the order of the close icons above.
     */
    public static final int miuix_appcompat_message_view_bg_error_dark = 0x7f080477;
    public static final int miuix_appcompat_message_view_bg_error_light = 0x7f080478;
    public static final int miuix_appcompat_message_view_bg_guide_dark = 0x7f080479;
    public static final int miuix_appcompat_message_view_bg_guide_light = 0x7f08047a;
    public static final int miuix_appcompat_message_view_bg_warning_dark = 0x7f08047b;
    public static final int miuix_appcompat_message_view_bg_warning_light = 0x7f08047c;
    public static final int miuix_appcompat_navigation_rearrange_icon = 0x7f08047d;
    /**
     * number_picker_bg and number_picker_big_bg each have bare, _dark, _normal and _normal_dark
     * forms, at 0x7f08047e to 0x7f080481 and 0x7f080482 to 0x7f080485. "bg" sorts before "big".
     */
    public static final int miuix_appcompat_number_picker_bg = 0x7f08047e;
    public static final int miuix_appcompat_number_picker_bg_dark = 0x7f08047f;
    public static final int miuix_appcompat_number_picker_bg_normal = 0x7f080480;
    public static final int miuix_appcompat_number_picker_bg_normal_dark = 0x7f080481;
    public static final int miuix_appcompat_number_picker_big_bg = 0x7f080482;
    public static final int miuix_appcompat_number_picker_big_bg_dark = 0x7f080483;
    public static final int miuix_appcompat_number_picker_big_bg_normal = 0x7f080484;
    public static final int miuix_appcompat_number_picker_big_bg_normal_dark = 0x7f080485;
    /**
     * popup_mask_1 to popup_mask_4 have one-digit suffixes, so popup_mask_n holds 0x7f080485 + n.
     * For example, popup_mask_3 is 0x7f080488.
     */
    public static final int miuix_appcompat_popup_mask_1 = 0x7f080486;
    public static final int miuix_appcompat_popup_mask_2 = 0x7f080487;
    public static final int miuix_appcompat_popup_mask_3 = 0x7f080488;
    public static final int miuix_appcompat_popup_mask_4 = 0x7f080489;
    /**
     * The horizontal progress bar names (bg, plain, primary, each dark and light) take 0x7f08048a
     * to 0x7f08048f. The indeterminate ones follow from 0x7f080490.
     */
    public static final int miuix_appcompat_progressbar_horizontal_bg_dark = 0x7f08048a;
    public static final int miuix_appcompat_progressbar_horizontal_bg_light = 0x7f08048b;
    public static final int miuix_appcompat_progressbar_horizontal_dark = 0x7f08048c;
    public static final int miuix_appcompat_progressbar_horizontal_light = 0x7f08048d;
    public static final int miuix_appcompat_progressbar_horizontal_primary_dark = 0x7f08048e;
    public static final int miuix_appcompat_progressbar_horizontal_primary_light = 0x7f08048f;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_dark = 0x7f080490;
    public static final int miuix_appcompat_progressbar_indeterminate_bg_light = 0x7f080491;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_dark = 0x7f080492;
    public static final int miuix_appcompat_progressbar_indeterminate_circle_light = 0x7f080493;
    public static final int miuix_appcompat_progressbar_indeterminate_dark = 0x7f080494;
    public static final int miuix_appcompat_progressbar_indeterminate_light = 0x7f080495;
    /**
     * ratingbar and its indicator forms take 0x7f080496 to 0x7f080499. The star_ names follow,
     * with large, plain and small each as off then on.
     */
    public static final int miuix_appcompat_ratingbar = 0x7f080496;
    public static final int miuix_appcompat_ratingbar_indicator = 0x7f080497;
    public static final int miuix_appcompat_ratingbar_indicator_large = 0x7f080498;
    public static final int miuix_appcompat_ratingbar_indicator_small = 0x7f080499;
    public static final int miuix_appcompat_ratingbar_star_large_off = 0x7f08049a;
    public static final int miuix_appcompat_ratingbar_star_large_on = 0x7f08049b;
    public static final int miuix_appcompat_ratingbar_star_off = 0x7f08049c;
    public static final int miuix_appcompat_ratingbar_star_on = 0x7f08049d;
    public static final int miuix_appcompat_ratingbar_star_small_off = 0x7f08049e;
    public static final int miuix_appcompat_ratingbar_star_small_on = 0x7f08049f;
    /**
     * scrollbar_thumb_vertical_dark and _light are 0x7f0804a0 and 0x7f0804a1 (entries 1184 and
     * 1185). The search_mode names follow.
     */
    public static final int miuix_appcompat_scrollbar_thumb_vertical_dark = 0x7f0804a0;
    public static final int miuix_appcompat_scrollbar_thumb_vertical_light = 0x7f0804a1;
    /**
     * The search_mode names go bg, edit_text_bg, input_bg, each dark then light, then trans_bg at
     * 0x7f0804a8.
     */
    public static final int miuix_appcompat_search_mode_bg_dark = 0x7f0804a2;
    public static final int miuix_appcompat_search_mode_bg_light = 0x7f0804a3;
    public static final int miuix_appcompat_search_mode_edit_text_bg_dark = 0x7f0804a4;
    public static final int miuix_appcompat_search_mode_edit_text_bg_light = 0x7f0804a5;
    public static final int miuix_appcompat_search_mode_input_bg_dark = 0x7f0804a6;
    public static final int miuix_appcompat_search_mode_input_bg_light = 0x7f0804a7;
    public static final int miuix_appcompat_search_mode_trans_bg = 0x7f0804a8;
    /**
     * seekbar_progress_bg_dark (0x7f0804a9) sorts before seekbar_progress_dark (0x7f0804ab)
     * because "progress_b" < "progress_d".
     */
    public static final int miuix_appcompat_seekbar_progress_bg_dark = 0x7f0804a9;
    public static final int miuix_appcompat_seekbar_progress_bg_light = 0x7f0804aa;
    public static final int miuix_appcompat_seekbar_progress_dark = 0x7f0804ab;
    public static final int miuix_appcompat_seekbar_progress_light = 0x7f0804ac;
    public static final int miuix_appcompat_settings_window_bg_dark = 0x7f0804ad;
    public static final int miuix_appcompat_settings_window_bg_light = 0x7f0804ae;
    /**
     * The sliding_btn names start with the bar off and on pairs, then bg and frame, at 0x7f0804af
     * to 0x7f0804b6. After them come the slider_ names.
     */
    public static final int miuix_appcompat_sliding_btn_bar_off_dark = 0x7f0804af;
    public static final int miuix_appcompat_sliding_btn_bar_off_light = 0x7f0804b0;
    public static final int miuix_appcompat_sliding_btn_bar_on_dark = 0x7f0804b1;
    public static final int miuix_appcompat_sliding_btn_bar_on_light = 0x7f0804b2;
    public static final int miuix_appcompat_sliding_btn_bg_dark = 0x7f0804b3;
    public static final int miuix_appcompat_sliding_btn_bg_light = 0x7f0804b4;
    public static final int miuix_appcompat_sliding_btn_frame_dark = 0x7f0804b5;
    public static final int miuix_appcompat_sliding_btn_frame_light = 0x7f0804b6;
    /**
     * slider_off and slider_on each use an eight-name pattern (dark, disable pair, light, normal
     * pair, pressed pair). off starts at 0x7f0804b7 and on at 0x7f0804bf, so matching names are
     * eight apart.
     */
    public static final int miuix_appcompat_sliding_btn_slider_off_dark = 0x7f0804b7;
    public static final int miuix_appcompat_sliding_btn_slider_off_disable_dark = 0x7f0804b8;
    public static final int miuix_appcompat_sliding_btn_slider_off_disable_light = 0x7f0804b9;
    public static final int miuix_appcompat_sliding_btn_slider_off_light = 0x7f0804ba;
    public static final int miuix_appcompat_sliding_btn_slider_off_normal_dark = 0x7f0804bb;
    public static final int miuix_appcompat_sliding_btn_slider_off_normal_light = 0x7f0804bc;
    public static final int miuix_appcompat_sliding_btn_slider_off_pressed_dark = 0x7f0804bd;
    public static final int miuix_appcompat_sliding_btn_slider_off_pressed_light = 0x7f0804be;
    public static final int miuix_appcompat_sliding_btn_slider_on_dark = 0x7f0804bf;
    public static final int miuix_appcompat_sliding_btn_slider_on_disable_dark = 0x7f0804c0;
    public static final int miuix_appcompat_sliding_btn_slider_on_disable_light = 0x7f0804c1;
    public static final int miuix_appcompat_sliding_btn_slider_on_light = 0x7f0804c2;
    public static final int miuix_appcompat_sliding_btn_slider_on_normal_dark = 0x7f0804c3;
    public static final int miuix_appcompat_sliding_btn_slider_on_normal_light = 0x7f0804c4;
    public static final int miuix_appcompat_sliding_btn_slider_on_pressed_dark = 0x7f0804c5;
    public static final int miuix_appcompat_sliding_btn_slider_on_pressed_light = 0x7f0804c6;
    /**
     * slider_shadow (0x7f0804c7) has no dark or light form. slider_stroke_light (0x7f0804c8) has
     * no dark twin, so neither fits the pairing pattern.
     */
    public static final int miuix_appcompat_sliding_btn_slider_shadow = 0x7f0804c7;
    public static final int miuix_appcompat_sliding_btn_slider_stroke_light = 0x7f0804c8;
    /**
     * spinner_bg and spinner_bg_dark are 0x7f0804c9 and 0x7f0804ca. The fg pair and popup_item_bg
     * pair follow at 0x7f0804cb to 0x7f0804ce.
     */
    public static final int miuix_appcompat_spinner_bg = 0x7f0804c9;
    public static final int miuix_appcompat_spinner_bg_dark = 0x7f0804ca;
    public static final int miuix_appcompat_spinner_fg_dark = 0x7f0804cb;
    public static final int miuix_appcompat_spinner_fg_light = 0x7f0804cc;
    public static final int miuix_appcompat_spinner_popup_item_bg_dark = 0x7f0804cd;
    public static final int miuix_appcompat_spinner_popup_item_bg_light = 0x7f0804ce;
    /**
     * suspend_menu_bg has dark, dark_with_border, light, light_with_border at 0x7f0804cf to
     * 0x7f0804d2. Each plain form precedes its _with_border form.
     */
    public static final int miuix_appcompat_suspend_menu_bg_dark = 0x7f0804cf;
    public static final int miuix_appcompat_suspend_menu_bg_dark_with_border = 0x7f0804d0;
    public static final int miuix_appcompat_suspend_menu_bg_light = 0x7f0804d1;
    public static final int miuix_appcompat_suspend_menu_bg_light_with_border = 0x7f0804d2;
    /**
     * text_cursor_dark and text_cursor_light are 0x7f0804d3 and 0x7f0804d4. The select handles
     * follow from 0x7f0804d5.
     */
    public static final int miuix_appcompat_text_cursor_dark = 0x7f0804d3;
    public static final int miuix_appcompat_text_cursor_light = 0x7f0804d4;
    /**
     * Each handle position (left, middle, right) has dark, light and mtrl_alpha forms, which makes
     * nine ids. left starts at 0x7f0804d5, middle at 0x7f0804d8 and right at 0x7f0804db, so
     * positions are three apart.
     */
    public static final int miuix_appcompat_text_select_handle_left_dark = 0x7f0804d5;
    public static final int miuix_appcompat_text_select_handle_left_light = 0x7f0804d6;
    public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha = 0x7f0804d7;
    public static final int miuix_appcompat_text_select_handle_middle_dark = 0x7f0804d8;
    public static final int miuix_appcompat_text_select_handle_middle_light = 0x7f0804d9;
    public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha = 0x7f0804da;
    public static final int miuix_appcompat_text_select_handle_right_dark = 0x7f0804db;
    public static final int miuix_appcompat_text_select_handle_right_light = 0x7f0804dc;
    public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha = 0x7f0804dd;
    /**
     * window_bg has a bare name at 0x7f0804de, then dark and light, then navigation and secondary
     * pairs up to 0x7f0804e4.
     */
    public static final int miuix_appcompat_window_bg = 0x7f0804de;
    public static final int miuix_appcompat_window_bg_dark = 0x7f0804df;
    public static final int miuix_appcompat_window_bg_light = 0x7f0804e0;
    public static final int miuix_appcompat_window_bg_navigation_dark = 0x7f0804e1;
    public static final int miuix_appcompat_window_bg_navigation_light = 0x7f0804e2;
    public static final int miuix_appcompat_window_bg_secondary_dark = 0x7f0804e3;
    public static final int miuix_appcompat_window_bg_secondary_light = 0x7f0804e4;
    /**
     * The window masks are content_mask_navigation, content_mask_oled, dialog_bg pair, search_mask
     * and search_mask_navigation, ending at 0x7f0804ea. That closes the 642-field appcompat block.
     */
    public static final int miuix_appcompat_window_content_mask_navigation = 0x7f0804e5;
    public static final int miuix_appcompat_window_content_mask_oled = 0x7f0804e6;
    public static final int miuix_appcompat_window_dialog_bg_dark = 0x7f0804e7;
    public static final int miuix_appcompat_window_dialog_bg_light = 0x7f0804e8;
    /**
     * window_search_mask is entry 0x4e9 = 1257. Its _navigation form at 0x7f0804ea is the highest
     * appcompat id.
     */
    public static final int miuix_appcompat_window_search_mask = 0x7f0804e9;
    public static final int miuix_appcompat_window_search_mask_navigation = 0x7f0804ea;
    /**
     * miuix_default_card sorts after miuix_appcompat because 'd' > 'a'. Its five fields take
     * 0x7f0804eb to 0x7f0804ef.
     */
    public static final int miuix_default_card_drawable_press_fg_dark = 0x7f0804eb;
    public static final int miuix_default_card_drawable_press_fg_light = 0x7f0804ec;
    public static final int miuix_default_card_drawable_press_top_radius_fg = 0x7f0804ed;
    public static final int miuix_default_card_fg_dark = 0x7f0804ee;
    public static final int miuix_default_card_fg_light = 0x7f0804ef;
    /**
     * miuix_ic_omit and miuix_ic_omit_selected are 0x7f0804f0 and 0x7f0804f1. The preference
     * connected and disconnected backgrounds follow.
     */
    public static final int miuix_ic_omit = 0x7f0804f0;
    public static final int miuix_ic_omit_selected = 0x7f0804f1;
    public static final int miuix_ic_preference_connected_bg = 0x7f0804f2;
    public static final int miuix_ic_preference_disconnected_bg = 0x7f0804f3;
    /**
     * miuix_main_preference_item_background is 0x7f0804f4, and popup_window_list_item_fg follows
     * at 0x7f0804f5. Both are single fields between the ic_ and preference_ groups.
     */
    public static final int miuix_main_preference_item_background = 0x7f0804f4;
    public static final int miuix_popup_window_list_item_fg = 0x7f0804f5;
    /**
     * This starts the miuix_preference_ names at 0x7f0804f6 (entry 1270). They run to
     * single_choice_foregorund_light at 0x7f08052b.
     */
    public static final int miuix_preference_app_layout_background = 0x7f0804f6;
    public static final int miuix_preference_btn_radio_arrow_dark = 0x7f0804f7;
    public static final int miuix_preference_btn_radio_arrow_light = 0x7f0804f8;
    public static final int miuix_preference_btn_radio_arrow_off = 0x7f0804f9;
    public static final int miuix_preference_btn_radio_arrow_on_dark = 0x7f0804fa;
    public static final int miuix_preference_btn_radio_arrow_on_light = 0x7f0804fb;
    /**
     * card_group_background and card_page_background each come as dark then light, at 0x7f0804fc
     * to 0x7f0804ff.
     */
    public static final int miuix_preference_card_group_background_dark = 0x7f0804fc;
    public static final int miuix_preference_card_group_background_light = 0x7f0804fd;
    public static final int miuix_preference_card_page_background_dark = 0x7f0804fe;
    public static final int miuix_preference_card_page_background_light = 0x7f0804ff;
    /**
     * category_background is entry 0x500 = 1280, where the entry index passes another multiple of
     * 256. It is followed by dark, dark_selector, light and light_selector.
     */
    public static final int miuix_preference_category_background = 0x7f080500;
    public static final int miuix_preference_category_background_dark = 0x7f080501;
    public static final int miuix_preference_category_background_dark_selector = 0x7f080502;
    public static final int miuix_preference_category_background_light = 0x7f080503;
    public static final int miuix_preference_category_background_light_selector = 0x7f080504;
    /**
     * The category_bg names (dark, first variants, light, no_title variants) take 0x7f080505 to
     * 0x7f08050c. category_bg_light lands after the four first_ names.
     */
    public static final int miuix_preference_category_bg_dark = 0x7f080505;
    public static final int miuix_preference_category_bg_first_dark = 0x7f080506;
    public static final int miuix_preference_category_bg_first_light = 0x7f080507;
    public static final int miuix_preference_category_bg_first_no_title_dark = 0x7f080508;
    public static final int miuix_preference_category_bg_first_no_title_light = 0x7f080509;
    public static final int miuix_preference_category_bg_light = 0x7f08050a;
    public static final int miuix_preference_category_bg_no_title_dark = 0x7f08050b;
    public static final int miuix_preference_category_bg_no_title_light = 0x7f08050c;
    public static final int miuix_preference_comment_background = 0x7f08050d;
    public static final int miuix_preference_divider_background = 0x7f08050e;
    public static final int miuix_preference_first_last_divider_line_dark = 0x7f08050f;
    public static final int miuix_preference_first_last_divider_line_light = 0x7f080510;
    /**
     * The ic_ names in this group sort as bg_connect, connecting_translation, detail_connected,
     * then detail_disconnected dark and light, at 0x7f080511 to 0x7f080515.
     */
    public static final int miuix_preference_ic_bg_connect = 0x7f080511;
    public static final int miuix_preference_ic_connecting_translation = 0x7f080512;
    public static final int miuix_preference_ic_detail_connected = 0x7f080513;
    public static final int miuix_preference_ic_detail_disconnected_dark = 0x7f080514;
    public static final int miuix_preference_ic_detail_disconnected_light = 0x7f080515;
    /**
     * The item_ names run from background_dark at 0x7f080516 to seekbar_background at 0x7f08051f.
     * The radio_ forms sit between foreground and seekbar.
     */
    public static final int miuix_preference_item_background_dark = 0x7f080516;
    public static final int miuix_preference_item_background_light = 0x7f080517;
    public static final int miuix_preference_item_bg_normal = 0x7f080518;
    public static final int miuix_preference_item_foreground_dark = 0x7f080519;
    public static final int miuix_preference_item_foreground_light = 0x7f08051a;
    public static final int miuix_preference_item_radio_background_dark = 0x7f08051b;
    public static final int miuix_preference_item_radio_background_light = 0x7f08051c;
    public static final int miuix_preference_item_radio_two_state_background = 0x7f08051d;
    public static final int miuix_preference_item_radio_two_state_bg = 0x7f08051e;
    public static final int miuix_preference_item_seekbar_background = 0x7f08051f;
    /**
     * navigation_item_background and navigation_item_bg are 0x7f080520 and 0x7f080521. The fg and
     * foreground pairs follow, with "fg" before "foreground" because 'g' < 'o'.
     */
    public static final int miuix_preference_navigation_item_background = 0x7f080520;
    public static final int miuix_preference_navigation_item_bg = 0x7f080521;
    public static final int miuix_preference_navigation_item_fg_dark = 0x7f080522;
    public static final int miuix_preference_navigation_item_fg_light = 0x7f080523;
    public static final int miuix_preference_navigation_item_foreground_dark = 0x7f080524;
    public static final int miuix_preference_navigation_item_foreground_light = 0x7f080525;
    public static final int miuix_preference_radio_item_bg_normal = 0x7f080526;
    public static final int miuix_preference_seekbar_item_bg = 0x7f080527;
    public static final int miuix_preference_seekbar_item_bg_normal = 0x7f080528;
    /**
     * The spelling "foregorund" in the next two names has to be matched exactly by references.
     * single_choice_background is 0x7f080529, and those two follow at 0x7f08052a and 0x7f08052b.
     */
    public static final int miuix_preference_single_choice_background = 0x7f080529;
    public static final int miuix_preference_single_choice_foregorund_dark = 0x7f08052a;
    public static final int miuix_preference_single_choice_foregorund_light = 0x7f08052b;
    /**
     * miuix_recyclerview_card sorts after miuix_preference because 'r' > 'p'. Its four ids are
     * 0x7f08052c to 0x7f08052f.
     */
    public static final int miuix_recyclerview_card_background_dark = 0x7f08052c;
    public static final int miuix_recyclerview_card_background_light = 0x7f08052d;
    public static final int miuix_recyclerview_card_item_press_fg_dark = 0x7f08052e;
    public static final int miuix_recyclerview_card_item_press_fg_light = 0x7f08052f;
    /**
     * The miuix_sbl_ names cover loading_progress, simple_indicator_locked and tracking_progress,
     * taking 0x7f080530 to 0x7f080538.
     */
    public static final int miuix_sbl_loading_progress_bg_light = 0x7f080530;
    public static final int miuix_sbl_loading_progress_circle_light = 0x7f080531;
    public static final int miuix_sbl_loading_progress_circle_light_svg = 0x7f080532;
    public static final int miuix_sbl_simple_indicator_locked_body_blue = 0x7f080533;
    public static final int miuix_sbl_simple_indicator_locked_body_gray = 0x7f080534;
    public static final int miuix_sbl_simple_indicator_locked_header_blue = 0x7f080535;
    public static final int miuix_sbl_simple_indicator_locked_header_gray = 0x7f080536;
    public static final int miuix_sbl_tracking_progress_circle_bg = 0x7f080537;
    public static final int miuix_sbl_tracking_progress_ellipse_bg = 0x7f080538;
    /**
     * stretchable_widget_state_collapse and _expand are 0x7f080539 and 0x7f08053a, the last ids
     * with the miuix_ prefix.
     */
    public static final int miuix_stretchable_widget_state_collapse = 0x7f080539;
    public static final int miuix_stretchable_widget_state_expand = 0x7f08053a;
    /**
     * notification_action_background is 0x7f08053b. The notification_ names run to
     * notification_tile_bg at 0x7f080548, and "action_bg" sorts after "action_background" because
     * 'g' > 'a'.
     */
    public static final int notification_action_background = 0x7f08053b;
    public static final int notification_action_bg = 0x7f08053c;
    public static final int notification_action_bg_normal = 0x7f08053d;
    public static final int notification_action_bg_pressed = 0x7f08053e;
    public static final int notification_bg = 0x7f08053f;
    public static final int notification_bg_low = 0x7f080540;
    public static final int notification_bg_low_normal = 0x7f080541;
    public static final int notification_bg_low_pressed = 0x7f080542;
    public static final int notification_bg_normal = 0x7f080543;
    public static final int notification_bg_normal_pressed = 0x7f080544;
    public static final int notification_icon_background = 0x7f080545;
    public static final int notification_template_icon_bg = 0x7f080546;
    public static final int notification_template_icon_low_bg = 0x7f080547;
    public static final int notification_tile_bg = 0x7f080548;
    /**
     * "notify" sorts after "notification" because 'y' > 'i' at the sixth character. That puts
     * notify_panel_notification_icon_bg at 0x7f080549.
     */
    public static final int notify_panel_notification_icon_bg = 0x7f080549;
    /**
     * preference_list_divider_material (0x7f08054a) has no miuix_ prefix, so it sorts among the
     * lowercase single names near the end rather than with the miuix_preference_ group.
     */
    public static final int preference_list_divider_material = 0x7f08054a;
    public static final int round_button = 0x7f08054b;
    public static final int smallphone = 0x7f08054c;
    public static final int statebar_connect_button = 0x7f08054d;
    public static final int text_background = 0x7f08054e;
    public static final int text_background_clicked = 0x7f08054f;
    /**
     * tooltip_frame_dark and tooltip_frame_light are 0x7f080550 and 0x7f080551. The wearable_ and
     * word_photo_ pairs after them close the table.
     */
    public static final int tooltip_frame_dark = 0x7f080550;
    public static final int tooltip_frame_light = 0x7f080551;
    public static final int wearable_devices_default = 0x7f080552;
    public static final int wearable_logo = 0x7f080553;
    public static final int word_photo_bg_dark = 0x7f080554;
    /**
     * This is the last and highest id, 0x7f080555, entry 1365. From the first entry, 58, that is
     * 1365 - 58 + 1 = 1308 fields, and every value between the two is used exactly once.
     */
    public static final int word_photo_bg_light = 0x7f080555;

    /**
     * This is a public no-argument constructor with an empty body. An instance carries no state,
     * since every field above is static and read through the class name.
     */
    public R$drawable() {
    }
}

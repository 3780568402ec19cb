/*
 * Maps 1308 drawable names to fixed int resource IDs, one public static final int per name, with
 * no methods, no mutable state and no call order to respect. Every value shares the upper half
 * 0x7F08. Read from top to bottom, the names rise in ASCII order and the values rise by exactly
 * one per field, from 0x7F08003A to 0x7F080555. Any numeric relation between two fields therefore
 * follows only from where their names fall in that text order. An int of this form is what Android
 * drawable lookups such as Resources.getDrawable(int) take.
 */
package miuix.miuixbasewidget;

/**
 * Holds only constants. The class is final, so it cannot be subclassed, and it declares no
 * constructor, so Java supplies an implicit public no-argument one whose instances would carry no
 * state. Each field is initialised with a literal, which makes it a compile-time constant. javac
 * copies such a number into every class that reads it, so those callers must be recompiled when a
 * value here changes, or they keep the old number. The same property lets these names serve as
 * case labels in a switch.
 */
public final class R$drawable {
  /**
   * Smallest ID in the class. Under the standard Android resource ID layout, 0x7F08003A splits
   * into package byte 0x7F, type byte 0x08 and entry index 0x003A, which is 58. Only the entry
   * index differs between fields here. Because each following field is one higher, the field k
   * places below this one holds 0x7F08003A + k. For k = 8 that gives 0x7F080042, which is
   * abc_btn_default_mtrl_shape, as declared a few fields further down.
   */
  public static final int abc_ab_share_pack_mtrl_alpha=0x7F08003A;
  /**
   * Every value in the class is above 0x7F000000, so none equals 0, the value Android uses as
   * Resources.ID_NULL for no resource. None is negative either, because the top bit of 0x7F is
   * clear. Code that keeps 0 as its marker for an absent drawable ID therefore cannot clash with
   * any field here.
   */
  public static final int abc_action_bar_item_background_material=0x7F08003B;
  public static final int abc_btn_borderless_material=0x7F08003C;
  public static final int abc_btn_check_material=0x7F08003D;
  public static final int abc_btn_check_material_anim=0x7F08003E;
  /**
   * The suffixes 000 and 015 have the same width, so their text order matches their numeric order:
   * _000 is 0x7F08003F and _015 is the next ID, 0x7F080040. A name sorts before any longer name
   * that starts with it. That is why the bare abc_btn_check_material (0x7F08003D) precedes its
   * _anim form (0x7F08003E).
   */
  public static final int abc_btn_check_to_on_mtrl_000=0x7F08003F;
  public static final int abc_btn_check_to_on_mtrl_015=0x7F080040;
  public static final int abc_btn_colored_material=0x7F080041;
  public static final int abc_btn_default_mtrl_shape=0x7F080042;
  /**
   * The radio names repeat the four-name check pattern at a distance of six.
   * abc_btn_check_material is 0x7F08003D and abc_btn_radio_material is 0x7F080043, and the _anim,
   * _to_on_mtrl_000 and _to_on_mtrl_015 pairs keep that gap of 6. The gap exists because four
   * check names plus abc_btn_colored_material and abc_btn_default_mtrl_shape sort between the two
   * bare names. Adding or removing a name in that span would change it.
   */
  public static final int abc_btn_radio_material=0x7F080043;
  public static final int abc_btn_radio_material_anim=0x7F080044;
  public static final int abc_btn_radio_to_on_mtrl_000=0x7F080045;
  public static final int abc_btn_radio_to_on_mtrl_015=0x7F080046;
  /**
   * The five-digit suffixes 00001 and 00012 land on adjacent IDs, 0x7F080047 and 0x7F080048. No
   * field ends in 00002, so adding one to the first reaches the name ending in 00012.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001=0x7F080047;
  public static final int abc_btn_switch_to_on_mtrl_00012=0x7F080048;
  /**
   * The three cab names follow text order. internal_bg precedes top_material because 'i' sorts
   * before 't'. top_material precedes top_mtrl_alpha because, after the shared m, 'a' sorts before
   * 't'. That gives 0x7F080049, 0x7F08004A and 0x7F08004B in turn.
   */
  public static final int abc_cab_background_internal_bg=0x7F080049;
  public static final int abc_cab_background_top_material=0x7F08004A;
  public static final int abc_cab_background_top_mtrl_alpha=0x7F08004B;
  public static final int abc_control_background_material=0x7F08004C;
  public static final int abc_dialog_material_background=0x7F08004D;
  public static final int abc_edit_text_material=0x7F08004E;
  /**
   * Subtracting two IDs from this class cannot overflow an int, because all of them lie between
   * 0x7F08003A and 0x7F080555, so any difference is at most 1307. For example,
   * abc_ic_search_api_material minus this field is 0x5A - 0x4F = 11, and 11 is also how many
   * fields apart the two are.
   */
  public static final int abc_ic_ab_back_material=0x7F08004F;
  public static final int abc_ic_arrow_drop_right_black_24dp=0x7F080050;
  public static final int abc_ic_clear_material=0x7F080051;
  public static final int abc_ic_commit_search_api_mtrl_alpha=0x7F080052;
  public static final int abc_ic_go_search_api_material=0x7F080053;
  /**
   * The six abc_ic_menu_ names hold 0x7F080054 through 0x7F080059 in the text order copy, cut,
   * overflow, paste, selectall, share. That order comes from their spelling alone, so an offset
   * from the copy field reaches share at +5.
   */
  public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7F080054;
  public static final int abc_ic_menu_cut_mtrl_alpha=0x7F080055;
  public static final int abc_ic_menu_overflow_material=0x7F080056;
  public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7F080057;
  public static final int abc_ic_menu_selectall_mtrl_alpha=0x7F080058;
  public static final int abc_ic_menu_share_mtrl_alpha=0x7F080059;
  public static final int abc_ic_search_api_material=0x7F08005A;
  public static final int abc_ic_voice_search_api_material=0x7F08005B;
  /**
   * When two names differ only in a final dark or light, the dark one sorts first, since 'd'
   * precedes 'l', and it gets the smaller ID. Here holo_dark is 0x7F08005C and holo_light is
   * 0x7F08005D. Whether such a pair is adjacent depends on no other name sorting between them.
   */
  public static final int abc_item_background_holo_dark=0x7F08005C;
  public static final int abc_item_background_holo_light=0x7F08005D;
  public static final int abc_list_divider_material=0x7F08005E;
  public static final int abc_list_divider_mtrl_alpha=0x7F08005F;
  /**
   * focused, longpressed and pressed sort in that order because f < l < p. The two pressed names
   * then split on dark and light, so the four IDs run 0x7F080060 to 0x7F080063.
   */
  public static final int abc_list_focused_holo=0x7F080060;
  public static final int abc_list_longpressed_holo=0x7F080061;
  public static final int abc_list_pressed_holo_dark=0x7F080062;
  public static final int abc_list_pressed_holo_light=0x7F080063;
  /**
   * These two names share everything up to the final dark or light, so they are adjacent at
   * 0x7F080064 and 0x7F080065. The disabled pair and the plain holo pair that follow are adjacent
   * for the same reason. Each pair's light value is its dark value plus one.
   */
  public static final int abc_list_selector_background_transition_holo_dark=0x7F080064;
  public static final int abc_list_selector_background_transition_holo_light=0x7F080065;
  public static final int abc_list_selector_disabled_holo_dark=0x7F080066;
  public static final int abc_list_selector_disabled_holo_light=0x7F080067;
  public static final int abc_list_selector_holo_dark=0x7F080068;
  public static final int abc_list_selector_holo_light=0x7F080069;
  public static final int abc_menu_hardkey_panel_mtrl_mult=0x7F08006A;
  public static final int abc_popup_background_mtrl_mult=0x7F08006B;
  /**
   * The three ratingbar names sort indicator, material, small, since i < m < s. Their IDs are
   * 0x7F08006C, 0x7F08006D and 0x7F08006E.
   */
  public static final int abc_ratingbar_indicator_material=0x7F08006C;
  public static final int abc_ratingbar_material=0x7F08006D;
  public static final int abc_ratingbar_small_material=0x7F08006E;
  public static final int abc_scrubber_control_off_mtrl_alpha=0x7F08006F;
  /**
   * The scrubber names run from 0x7F08006F to 0x7F080073. The equal-width suffixes _000 and _005
   * keep numeric order at 0x7F080070 and 0x7F080071, and control_off sorts before control_to
   * because 'o' precedes 't'.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7F080070;
  public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7F080071;
  public static final int abc_scrubber_primary_mtrl_alpha=0x7F080072;
  public static final int abc_scrubber_track_mtrl_alpha=0x7F080073;
  /**
   * The three seekbar names sort thumb, tick_mark, track. At the second letter 'h' precedes 'i',
   * and at the third 'i' precedes 'r', which gives 0x7F080074, 0x7F080075 and 0x7F080076.
   */
  public static final int abc_seekbar_thumb_material=0x7F080074;
  public static final int abc_seekbar_tick_mark_material=0x7F080075;
  public static final int abc_seekbar_track_material=0x7F080076;
  public static final int abc_spinner_mtrl_am_alpha=0x7F080077;
  public static final int abc_spinner_textfield_background_material=0x7F080078;
  /**
   * abc_star_black_48dp sorts before abc_star_half_black_48dp because 'b' precedes 'h'. The two
   * hold 0x7F080079 and 0x7F08007A.
   */
  public static final int abc_star_black_48dp=0x7F080079;
  public static final int abc_star_half_black_48dp=0x7F08007A;
  public static final int abc_switch_thumb_material=0x7F08007B;
  public static final int abc_switch_track_mtrl_alpha=0x7F08007C;
  public static final int abc_tab_indicator_material=0x7F08007D;
  public static final int abc_tab_indicator_mtrl_alpha=0x7F08007E;
  public static final int abc_text_cursor_material=0x7F08007F;
  /**
   * left, middle and right land on consecutive IDs 0x7F080080 to 0x7F080082 because l < m < r. The
   * order of the IDs reflects spelling, not position on screen.
   */
  public static final int abc_text_select_handle_left_mtrl=0x7F080080;
  public static final int abc_text_select_handle_middle_mtrl=0x7F080081;
  public static final int abc_text_select_handle_right_mtrl=0x7F080082;
  /**
   * Every abc_text_ name sorts before every abc_textfield_ name because '_' (0x5F) precedes 'f'
   * (0x66). So the last select handle, 0x7F080082, is directly followed by
   * abc_textfield_activated_mtrl_alpha at 0x7F080083.
   */
  public static final int abc_textfield_activated_mtrl_alpha=0x7F080083;
  public static final int abc_textfield_default_mtrl_alpha=0x7F080084;
  public static final int abc_textfield_search_activated_mtrl_alpha=0x7F080085;
  public static final int abc_textfield_search_default_mtrl_alpha=0x7F080086;
  public static final int abc_textfield_search_material=0x7F080087;
  /**
   * Last name beginning abc_, at entry index 0x88 = 136. The next field, action_button_search,
   * takes 0x7F080089 because "abc" sorts before "act".
   */
  public static final int abc_vector_test=0x7F080088;
  /**
   * The bare action_button_search sorts before every name that extends it, so it has the smallest
   * of the five IDs, 0x7F080089. The extended names follow as _disable at 0x8A, _normal at 0x8B,
   * _normal_anim at 0x8C and _pressed at 0x8D.
   */
  public static final int action_button_search=0x7F080089;
  public static final int action_button_search_disable=0x7F08008A;
  public static final int action_button_search_normal=0x7F08008B;
  public static final int action_button_search_normal_anim=0x7F08008C;
  public static final int action_button_search_pressed=0x7F08008D;
  public static final int anim_loading=0x7F08008E;
  public static final int audio_share_images=0x7F08008F;
  public static final int audio_switch_toast=0x7F080090;
  /**
   * auido_switch_notification_btn follows audio_switch_toast because comparison goes letter by
   * letter, and at the fourth letter 'i' follows 'd'. It holds 0x7F080091. A search for names
   * starting with audio_ does not find it.
   */
  public static final int auido_switch_notification_btn=0x7F080091;
  public static final int bg_text_selector=0x7F080092;
  /**
   * bluetooth_black is 0x7F080093 and bluetooth_white is 0x7F080097. They are four apart because
   * the preference, update and update_rounded_rectangle names sort between them.
   */
  public static final int bluetooth_black=0x7F080093;
  public static final int bluetooth_preference_category_bg_no_title_light=0x7F080094;
  public static final int bluetooth_update=0x7F080095;
  public static final int bluetooth_update_rounded_rectangle=0x7F080096;
  public static final int bluetooth_white=0x7F080097;
  public static final int bt_preference_category_background_no_title=0x7F080098;
  /**
   * Every bt_ name sorts before every btn_ name because '_' (0x5F) precedes 'n' (0x6E). So
   * bt_refresh_background at 0x7F08009A is directly followed by btn_checkbox_checked_mtrl at
   * 0x7F08009B.
   */
  public static final int bt_refresh=0x7F080099;
  public static final int bt_refresh_background=0x7F08009A;
  /**
   * The four btn_checkbox_ names run checked_mtrl, checked_to_unchecked, unchecked_mtrl,
   * unchecked_to_checked at 0x7F08009B to 0x7F08009E. A name sorts before its own longer
   * extensions, so checked_mtrl comes first.
   */
  public static final int btn_checkbox_checked_mtrl=0x7F08009B;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=0x7F08009C;
  public static final int btn_checkbox_unchecked_mtrl=0x7F08009D;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=0x7F08009E;
  /**
   * The btn_radio_ group also has four fields, starting four above the checkbox group:
   * btn_radio_off_mtrl is 0x7F08009F against 0x7F08009B. The names pair up only by position in
   * text order, off before on.
   */
  public static final int btn_radio_off_mtrl=0x7F08009F;
  public static final int btn_radio_off_to_on_mtrl_animation=0x7F0800A0;
  public static final int btn_radio_on_mtrl=0x7F0800A1;
  public static final int btn_radio_on_to_off_mtrl_animation=0x7F0800A2;
  /**
   * The six calibrate_ IDs 0x7F0800A3 to 0x7F0800A8 follow spelling: background, blue_phone,
   * ellipse, finish, pre, start. calibrate_pre (0xA7) therefore comes after calibrate_finish
   * (0xA6), whatever the words suggest.
   */
  public static final int calibrate_background=0x7F0800A3;
  public static final int calibrate_blue_phone=0x7F0800A4;
  public static final int calibrate_ellipse=0x7F0800A5;
  public static final int calibrate_finish=0x7F0800A6;
  public static final int calibrate_pre=0x7F0800A7;
  public static final int calibrate_start=0x7F0800A8;
  public static final int default_small_avatar_conf=0x7F0800A9;
  public static final int earphone=0x7F0800AA;
  /**
   * Names compare character by character, and the digit '2' (0x32) precedes '_' (0x5F). So
   * fc_0000210001_0000 at 0x7F0800AB sorts before fc_0000_battery_0 at 0x7F0800B2, even though its
   * name is longer.
   */
  public static final int fc_0000210001_0000=0x7F0800AB;
  public static final int fc_0000210001_0001=0x7F0800AC;
  /**
   * The middle numbers 240001 to 240005 each have one field ending _0000, at 0x7F0800AD to
   * 0x7F0800B1. So fc_0000240001_0000 + (n - 1) is the field with middle number 24000n for n from
   * 1 to 5.
   */
  public static final int fc_0000240001_0000=0x7F0800AD;
  public static final int fc_0000240002_0000=0x7F0800AE;
  public static final int fc_0000240003_0000=0x7F0800AF;
  public static final int fc_0000240004_0000=0x7F0800B0;
  public static final int fc_0000240005_0000=0x7F0800B1;
  /**
   * Text order puts _100 between _0 and _20: _0 is 0xB2, _100 0xB3, _20 0xB4, _40 0xB5, _60 0xB6
   * and _80 0xB7. Worked example: fc_0000_battery_0 + level / 20 gives 0xB3 for level 20, which is
   * _100 rather than _20. For level 100 it gives 0xB7, which is _80. Mapping a number to one of
   * these fields has to name each field instead of adding an offset.
   */
  public static final int fc_0000_battery_0=0x7F0800B2;
  public static final int fc_0000_battery_100=0x7F0800B3;
  public static final int fc_0000_battery_20=0x7F0800B4;
  public static final int fc_0000_battery_40=0x7F0800B5;
  public static final int fc_0000_battery_60=0x7F0800B6;
  public static final int fc_0000_battery_80=0x7F0800B7;
  /**
   * The dark run repeats the six level suffixes exactly six IDs above the plain run. For example,
   * fc_0000_battery_dark_40 is 0xBB and fc_0000_battery_40 is 0xB5, a difference of 6. The _100
   * quirk of text order applies here too: dark_100 (0xB9) sits between dark_0 and dark_20.
   */
  public static final int fc_0000_battery_dark_0=0x7F0800B8;
  public static final int fc_0000_battery_dark_100=0x7F0800B9;
  public static final int fc_0000_battery_dark_20=0x7F0800BA;
  public static final int fc_0000_battery_dark_40=0x7F0800BB;
  public static final int fc_0000_battery_dark_60=0x7F0800BC;
  public static final int fc_0000_battery_dark_80=0x7F0800BD;
  /**
   * dark_disable at 0xBE directly precedes battery_disable at 0xBF, because "da" sorts before
   * "di". So the plain disable field lies after the whole dark run, not six below dark_disable.
   */
  public static final int fc_0000_battery_dark_disable=0x7F0800BE;
  public static final int fc_0000_battery_disable=0x7F0800BF;
  /**
   * After the battery names come charge, default_hs_ok, empty, tws_box, tws_hs_find and tws_hs_ok,
   * at 0xC0 to 0xC5 in text order. tws_box precedes tws_hs_ because 'b' sorts before 'h'.
   */
  public static final int fc_0000_charge=0x7F0800C0;
  public static final int fc_0000_default_hs_ok=0x7F0800C1;
  public static final int fc_0000_empty=0x7F0800C2;
  public static final int fc_0000_tws_box=0x7F0800C3;
  public static final int fc_0000_tws_hs_find=0x7F0800C4;
  public static final int fc_0000_tws_hs_ok=0x7F0800C5;
  /**
   * The fc_0001_ group has the same fifteen names as the fc_0000_ battery fields plus charge, and
   * each lies exactly 20 IDs higher. Worked example: fc_0000_battery_disable is 0xBF and
   * fc_0001_battery_disable is 0xD3, and 0xBF + 0x14 = 0xD3. The same holds for charge, 0xC0 to
   * 0xD4.
   */
  public static final int fc_0001_battery_0=0x7F0800C6;
  public static final int fc_0001_battery_100=0x7F0800C7;
  public static final int fc_0001_battery_20=0x7F0800C8;
  public static final int fc_0001_battery_40=0x7F0800C9;
  public static final int fc_0001_battery_60=0x7F0800CA;
  public static final int fc_0001_battery_80=0x7F0800CB;
  public static final int fc_0001_battery_dark_0=0x7F0800CC;
  public static final int fc_0001_battery_dark_100=0x7F0800CD;
  public static final int fc_0001_battery_dark_20=0x7F0800CE;
  public static final int fc_0001_battery_dark_40=0x7F0800CF;
  public static final int fc_0001_battery_dark_60=0x7F0800D0;
  public static final int fc_0001_battery_dark_80=0x7F0800D1;
  public static final int fc_0001_battery_dark_disable=0x7F0800D2;
  public static final int fc_0001_battery_disable=0x7F0800D3;
  public static final int fc_0001_charge=0x7F0800D4;
  /**
   * Thirty-three consecutive IDs, 0xD5 to 0xF5. Equal-width four-digit suffixes keep text order
   * equal to numeric order. So fc_0101200 0_1000 + k equals the field with suffix 1000 + k for k
   * from 0 to 32. For k = 17 that is 0xD5 + 0x11 = 0xE6, fc_01010200_1017. For k = 33 it is 0xF6,
   * fc_01010200_2000.
   */
  public static final int fc_01010200_1000=0x7F0800D5;
  public static final int fc_01010200_1001=0x7F0800D6;
  public static final int fc_01010200_1002=0x7F0800D7;
  public static final int fc_01010200_1003=0x7F0800D8;
  public static final int fc_01010200_1004=0x7F0800D9;
  public static final int fc_01010200_1005=0x7F0800DA;
  public static final int fc_01010200_1006=0x7F0800DB;
  public static final int fc_01010200_1007=0x7F0800DC;
  public static final int fc_01010200_1008=0x7F0800DD;
  public static final int fc_01010200_1009=0x7F0800DE;
  public static final int fc_01010200_1010=0x7F0800DF;
  public static final int fc_01010200_1011=0x7F0800E0;
  public static final int fc_01010200_1012=0x7F0800E1;
  public static final int fc_01010200_1013=0x7F0800E2;
  public static final int fc_01010200_1014=0x7F0800E3;
  public static final int fc_01010200_1015=0x7F0800E4;
  public static final int fc_01010200_1016=0x7F0800E5;
  public static final int fc_01010200_1017=0x7F0800E6;
  public static final int fc_01010200_1018=0x7F0800E7;
  public static final int fc_01010200_1019=0x7F0800E8;
  public static final int fc_01010200_1020=0x7F0800E9;
  public static final int fc_01010200_1021=0x7F0800EA;
  public static final int fc_01010200_1022=0x7F0800EB;
  public static final int fc_01010200_1023=0x7F0800EC;
  public static final int fc_01010200_1024=0x7F0800ED;
  public static final int fc_01010200_1025=0x7F0800EE;
  public static final int fc_01010200_1026=0x7F0800EF;
  public static final int fc_01010200_1027=0x7F0800F0;
  public static final int fc_01010200_1028=0x7F0800F1;
  public static final int fc_01010200_1029=0x7F0800F2;
  public static final int fc_01010200_1030=0x7F0800F3;
  public static final int fc_01010200_1031=0x7F0800F4;
  public static final int fc_01010200_1032=0x7F0800F5;
  /**
   * Forty consecutive IDs, 0xF6 to 0x11D, for suffixes 2000 to 2039. Worked example:
   * fc_01010200_2000 + 25 = 0x10F, which is fc_01010200_2025. Suffix 2039 at 0x11D is directly
   * followed by 4000 at 0x11E, so adding 40 reaches fc_01010200_4000.
   */
  public static final int fc_01010200_2000=0x7F0800F6;
  public static final int fc_01010200_2001=0x7F0800F7;
  public static final int fc_01010200_2002=0x7F0800F8;
  public static final int fc_01010200_2003=0x7F0800F9;
  public static final int fc_01010200_2004=0x7F0800FA;
  public static final int fc_01010200_2005=0x7F0800FB;
  public static final int fc_01010200_2006=0x7F0800FC;
  public static final int fc_01010200_2007=0x7F0800FD;
  public static final int fc_01010200_2008=0x7F0800FE;
  public static final int fc_01010200_2009=0x7F0800FF;
  public static final int fc_01010200_2010=0x7F080100;
  public static final int fc_01010200_2011=0x7F080101;
  public static final int fc_01010200_2012=0x7F080102;
  public static final int fc_01010200_2013=0x7F080103;
  public static final int fc_01010200_2014=0x7F080104;
  public static final int fc_01010200_2015=0x7F080105;
  public static final int fc_01010200_2016=0x7F080106;
  public static final int fc_01010200_2017=0x7F080107;
  public static final int fc_01010200_2018=0x7F080108;
  public static final int fc_01010200_2019=0x7F080109;
  public static final int fc_01010200_2020=0x7F08010A;
  public static final int fc_01010200_2021=0x7F08010B;
  public static final int fc_01010200_2022=0x7F08010C;
  public static final int fc_01010200_2023=0x7F08010D;
  public static final int fc_01010200_2024=0x7F08010E;
  public static final int fc_01010200_2025=0x7F08010F;
  public static final int fc_01010200_2026=0x7F080110;
  public static final int fc_01010200_2027=0x7F080111;
  public static final int fc_01010200_2028=0x7F080112;
  public static final int fc_01010200_2029=0x7F080113;
  public static final int fc_01010200_2030=0x7F080114;
  public static final int fc_01010200_2031=0x7F080115;
  public static final int fc_01010200_2032=0x7F080116;
  public static final int fc_01010200_2033=0x7F080117;
  public static final int fc_01010200_2034=0x7F080118;
  public static final int fc_01010200_2035=0x7F080119;
  public static final int fc_01010200_2036=0x7F08011A;
  public static final int fc_01010200_2037=0x7F08011B;
  public static final int fc_01010200_2038=0x7F08011C;
  public static final int fc_01010200_2039=0x7F08011D;
  /**
   * Thirty-eight consecutive IDs, 0x11E to 0x143, for suffixes 4000 to 4037. Worked example:
   * fc_01010200_4000 + 30 = 0x13C, fc_01010200_4030. One step past 4037 lands on fc_01010200_box,
   * not on a numbered field.
   */
  public static final int fc_01010200_4000=0x7F08011E;
  public static final int fc_01010200_4001=0x7F08011F;
  public static final int fc_01010200_4002=0x7F080120;
  public static final int fc_01010200_4003=0x7F080121;
  public static final int fc_01010200_4004=0x7F080122;
  public static final int fc_01010200_4005=0x7F080123;
  public static final int fc_01010200_4006=0x7F080124;
  public static final int fc_01010200_4007=0x7F080125;
  public static final int fc_01010200_4008=0x7F080126;
  public static final int fc_01010200_4009=0x7F080127;
  public static final int fc_01010200_4010=0x7F080128;
  public static final int fc_01010200_4011=0x7F080129;
  public static final int fc_01010200_4012=0x7F08012A;
  public static final int fc_01010200_4013=0x7F08012B;
  public static final int fc_01010200_4014=0x7F08012C;
  public static final int fc_01010200_4015=0x7F08012D;
  public static final int fc_01010200_4016=0x7F08012E;
  public static final int fc_01010200_4017=0x7F08012F;
  public static final int fc_01010200_4018=0x7F080130;
  public static final int fc_01010200_4019=0x7F080131;
  public static final int fc_01010200_4020=0x7F080132;
  public static final int fc_01010200_4021=0x7F080133;
  public static final int fc_01010200_4022=0x7F080134;
  public static final int fc_01010200_4023=0x7F080135;
  public static final int fc_01010200_4024=0x7F080136;
  public static final int fc_01010200_4025=0x7F080137;
  public static final int fc_01010200_4026=0x7F080138;
  public static final int fc_01010200_4027=0x7F080139;
  public static final int fc_01010200_4028=0x7F08013A;
  public static final int fc_01010200_4029=0x7F08013B;
  public static final int fc_01010200_4030=0x7F08013C;
  public static final int fc_01010200_4031=0x7F08013D;
  public static final int fc_01010200_4032=0x7F08013E;
  public static final int fc_01010200_4033=0x7F08013F;
  public static final int fc_01010200_4034=0x7F080140;
  public static final int fc_01010200_4035=0x7F080141;
  public static final int fc_01010200_4036=0x7F080142;
  public static final int fc_01010200_4037=0x7F080143;
  /**
   * The lettered suffixes box, hs_disc_l, hs_disc_r and hs_ok sort after every numbered one
   * because digits precede lowercase letters. They hold 0x144 to 0x147.
   */
  public static final int fc_01010200_box=0x7F080144;
  public static final int fc_01010200_hs_disc_l=0x7F080145;
  public static final int fc_01010200_hs_disc_r=0x7F080146;
  public static final int fc_01010200_hs_ok=0x7F080147;
  /**
   * fc_01010201_box sorts before fc_0101200000_default because, at the fifth digit after fc_, '0'
   * precedes '2'. That gives 0x148 and 0x149, even though the second name has more digits.
   */
  public static final int fc_01010201_box=0x7F080148;
  public static final int fc_0101200000_default=0x7F080149;
  /**
   * Suffixes 1000 to 1009 hold 0x14A to 0x153. The next field, at 0x154, is 2000, not 1010. So
   * fc_0101200001_1000 + k matches suffix 1000 + k only for k from 0 to 9.
   */
  public static final int fc_0101200001_1000=0x7F08014A;
  public static final int fc_0101200001_1001=0x7F08014B;
  public static final int fc_0101200001_1002=0x7F08014C;
  public static final int fc_0101200001_1003=0x7F08014D;
  public static final int fc_0101200001_1004=0x7F08014E;
  public static final int fc_0101200001_1005=0x7F08014F;
  public static final int fc_0101200001_1006=0x7F080150;
  public static final int fc_0101200001_1007=0x7F080151;
  public static final int fc_0101200001_1008=0x7F080152;
  public static final int fc_0101200001_1009=0x7F080153;
  public static final int fc_0101200001_2000=0x7F080154;
  public static final int fc_0101200001_2001=0x7F080155;
  public static final int fc_0101200001_2002=0x7F080156;
  public static final int fc_0101200001_2003=0x7F080157;
  public static final int fc_0101200001_2004=0x7F080158;
  public static final int fc_0101200001_2005=0x7F080159;
  public static final int fc_0101200001_2006=0x7F08015A;
  public static final int fc_0101200001_2007=0x7F08015B;
  public static final int fc_0101200001_2008=0x7F08015C;
  public static final int fc_0101200001_2009=0x7F08015D;
  /**
   * Suffixes 3000 to 3009 hold 0x15E to 0x167, and the next field is 3100 at 0x168. Worked
   * example: fc_0101200001_3000 + 10 = 0x168, which is the 3100 field rather than any 3010.
   */
  public static final int fc_0101200001_3000=0x7F08015E;
  public static final int fc_0101200001_3001=0x7F08015F;
  public static final int fc_0101200001_3002=0x7F080160;
  public static final int fc_0101200001_3003=0x7F080161;
  public static final int fc_0101200001_3004=0x7F080162;
  public static final int fc_0101200001_3005=0x7F080163;
  public static final int fc_0101200001_3006=0x7F080164;
  public static final int fc_0101200001_3007=0x7F080165;
  public static final int fc_0101200001_3008=0x7F080166;
  public static final int fc_0101200001_3009=0x7F080167;
  public static final int fc_0101200001_3100=0x7F080168;
  /**
   * Suffixes 4000 to 4039 fill 0x169 to 0x190, forty IDs, and 4100 follows at 0x191. Worked
   * example: fc_0101200001_4000 + 39 = 0x190, suffix 4039. Adding 40 reaches 4100.
   */
  public static final int fc_0101200001_4000=0x7F080169;
  public static final int fc_0101200001_4001=0x7F08016A;
  public static final int fc_0101200001_4002=0x7F08016B;
  public static final int fc_0101200001_4003=0x7F08016C;
  public static final int fc_0101200001_4004=0x7F08016D;
  public static final int fc_0101200001_4005=0x7F08016E;
  public static final int fc_0101200001_4006=0x7F08016F;
  public static final int fc_0101200001_4007=0x7F080170;
  public static final int fc_0101200001_4008=0x7F080171;
  public static final int fc_0101200001_4009=0x7F080172;
  public static final int fc_0101200001_4010=0x7F080173;
  public static final int fc_0101200001_4011=0x7F080174;
  public static final int fc_0101200001_4012=0x7F080175;
  public static final int fc_0101200001_4013=0x7F080176;
  public static final int fc_0101200001_4014=0x7F080177;
  public static final int fc_0101200001_4015=0x7F080178;
  public static final int fc_0101200001_4016=0x7F080179;
  public static final int fc_0101200001_4017=0x7F08017A;
  public static final int fc_0101200001_4018=0x7F08017B;
  public static final int fc_0101200001_4019=0x7F08017C;
  public static final int fc_0101200001_4020=0x7F08017D;
  public static final int fc_0101200001_4021=0x7F08017E;
  public static final int fc_0101200001_4022=0x7F08017F;
  public static final int fc_0101200001_4023=0x7F080180;
  public static final int fc_0101200001_4024=0x7F080181;
  public static final int fc_0101200001_4025=0x7F080182;
  public static final int fc_0101200001_4026=0x7F080183;
  public static final int fc_0101200001_4027=0x7F080184;
  public static final int fc_0101200001_4028=0x7F080185;
  public static final int fc_0101200001_4029=0x7F080186;
  public static final int fc_0101200001_4030=0x7F080187;
  public static final int fc_0101200001_4031=0x7F080188;
  public static final int fc_0101200001_4032=0x7F080189;
  public static final int fc_0101200001_4033=0x7F08018A;
  public static final int fc_0101200001_4034=0x7F08018B;
  public static final int fc_0101200001_4035=0x7F08018C;
  public static final int fc_0101200001_4036=0x7F08018D;
  public static final int fc_0101200001_4037=0x7F08018E;
  public static final int fc_0101200001_4038=0x7F08018F;
  public static final int fc_0101200001_4039=0x7F080190;
  public static final int fc_0101200001_4100=0x7F080191;
  /**
   * The fc_0101200002_ group has 35 fields: 1000 at 0x192, 2000 and 2001 at 0x193 and 0x194, 3000
   * at 0x195, 4000 to 4029 at 0x196 to 0x1B3, and 4100 at 0x1B4. Only 2000 and 2001 are adjacent
   * in the 2000 range.
   */
  public static final int fc_0101200002_1000=0x7F080192;
  public static final int fc_0101200002_2000=0x7F080193;
  public static final int fc_0101200002_2001=0x7F080194;
  public static final int fc_0101200002_3000=0x7F080195;
  public static final int fc_0101200002_4000=0x7F080196;
  public static final int fc_0101200002_4001=0x7F080197;
  public static final int fc_0101200002_4002=0x7F080198;
  public static final int fc_0101200002_4003=0x7F080199;
  public static final int fc_0101200002_4004=0x7F08019A;
  public static final int fc_0101200002_4005=0x7F08019B;
  public static final int fc_0101200002_4006=0x7F08019C;
  public static final int fc_0101200002_4007=0x7F08019D;
  public static final int fc_0101200002_4008=0x7F08019E;
  public static final int fc_0101200002_4009=0x7F08019F;
  public static final int fc_0101200002_4010=0x7F0801A0;
  public static final int fc_0101200002_4011=0x7F0801A1;
  public static final int fc_0101200002_4012=0x7F0801A2;
  public static final int fc_0101200002_4013=0x7F0801A3;
  public static final int fc_0101200002_4014=0x7F0801A4;
  public static final int fc_0101200002_4015=0x7F0801A5;
  public static final int fc_0101200002_4016=0x7F0801A6;
  public static final int fc_0101200002_4017=0x7F0801A7;
  public static final int fc_0101200002_4018=0x7F0801A8;
  public static final int fc_0101200002_4019=0x7F0801A9;
  public static final int fc_0101200002_4020=0x7F0801AA;
  public static final int fc_0101200002_4021=0x7F0801AB;
  public static final int fc_0101200002_4022=0x7F0801AC;
  public static final int fc_0101200002_4023=0x7F0801AD;
  public static final int fc_0101200002_4024=0x7F0801AE;
  public static final int fc_0101200002_4025=0x7F0801AF;
  public static final int fc_0101200002_4026=0x7F0801B0;
  public static final int fc_0101200002_4027=0x7F0801B1;
  public static final int fc_0101200002_4028=0x7F0801B2;
  public static final int fc_0101200002_4029=0x7F0801B3;
  public static final int fc_0101200002_4100=0x7F0801B4;
  /**
   * The fc_0101200004_ group has the same 35 suffixes as fc_0101200002_, and each field lies
   * exactly 35 IDs higher. Worked example: fc_0101200002_4100 is 0x1B4 and fc_0101200004_4100 is
   * 0x1D7, and 0x1B4 + 0x23 = 0x1D7.
   */
  public static final int fc_0101200004_1000=0x7F0801B5;
  public static final int fc_0101200004_2000=0x7F0801B6;
  public static final int fc_0101200004_2001=0x7F0801B7;
  public static final int fc_0101200004_3000=0x7F0801B8;
  public static final int fc_0101200004_4000=0x7F0801B9;
  public static final int fc_0101200004_4001=0x7F0801BA;
  public static final int fc_0101200004_4002=0x7F0801BB;
  public static final int fc_0101200004_4003=0x7F0801BC;
  public static final int fc_0101200004_4004=0x7F0801BD;
  public static final int fc_0101200004_4005=0x7F0801BE;
  public static final int fc_0101200004_4006=0x7F0801BF;
  public static final int fc_0101200004_4007=0x7F0801C0;
  public static final int fc_0101200004_4008=0x7F0801C1;
  public static final int fc_0101200004_4009=0x7F0801C2;
  public static final int fc_0101200004_4010=0x7F0801C3;
  public static final int fc_0101200004_4011=0x7F0801C4;
  public static final int fc_0101200004_4012=0x7F0801C5;
  public static final int fc_0101200004_4013=0x7F0801C6;
  public static final int fc_0101200004_4014=0x7F0801C7;
  public static final int fc_0101200004_4015=0x7F0801C8;
  public static final int fc_0101200004_4016=0x7F0801C9;
  public static final int fc_0101200004_4017=0x7F0801CA;
  public static final int fc_0101200004_4018=0x7F0801CB;
  public static final int fc_0101200004_4019=0x7F0801CC;
  public static final int fc_0101200004_4020=0x7F0801CD;
  public static final int fc_0101200004_4021=0x7F0801CE;
  public static final int fc_0101200004_4022=0x7F0801CF;
  public static final int fc_0101200004_4023=0x7F0801D0;
  public static final int fc_0101200004_4024=0x7F0801D1;
  public static final int fc_0101200004_4025=0x7F0801D2;
  public static final int fc_0101200004_4026=0x7F0801D3;
  public static final int fc_0101200004_4027=0x7F0801D4;
  public static final int fc_0101200004_4028=0x7F0801D5;
  public static final int fc_0101200004_4029=0x7F0801D6;
  public static final int fc_0101200004_4100=0x7F0801D7;
  /**
   * The three fc_0101200005_ suffixes 1000, 2000 and 3000 are adjacent, 0x1D8 to 0x1DA. Here,
   * unlike the wider groups, 1000 + 1 is 2000.
   */
  public static final int fc_0101200005_1000=0x7F0801D8;
  public static final int fc_0101200005_2000=0x7F0801D9;
  public static final int fc_0101200005_3000=0x7F0801DA;
  /**
   * Every fc_ name starting with a digit sorts before these lettered ones, because digits precede
   * lowercase letters. The lettered names anti_lost, cooler_default, same_account and
   * sound_normalizer hold 0x1DB to 0x1DE in that text order.
   */
  public static final int fc_anti_lost=0x7F0801DB;
  public static final int fc_cooler_default=0x7F0801DC;
  public static final int fc_same_account=0x7F0801DD;
  public static final int fc_sound_normalizer=0x7F0801DE;
  public static final int harman=0x7F0801DF;
  public static final int ic_arrow_down_24dp=0x7F0801E0;
  /**
   * The bare ic_audio_switch_headset (0x1E1) precedes its _dark form (0x1E2), because a name sorts
   * before its own longer extensions.
   */
  public static final int ic_audio_switch_headset=0x7F0801E1;
  public static final int ic_audio_switch_headset_dark=0x7F0801E2;
  /**
   * The ic_ble_ names precede the ic_bt_ names because 'l' sorts before 't'. Gaps between
   * like-named fields differ: ic_bt_bracelet minus ic_ble_bracelet is 0x1E7 - 0x1E3 = 4, while
   * ic_bt_mikey minus ic_ble_mikey is 0x1E9 - 0x1E4 = 5. The difference arises because
   * ic_bt_le_audio sorts between bracelet and mikey.
   */
  public static final int ic_ble_bracelet=0x7F0801E3;
  public static final int ic_ble_mikey=0x7F0801E4;
  public static final int ic_ble_unknown=0x7F0801E5;
  public static final int ic_bt_bluetooth=0x7F0801E6;
  public static final int ic_bt_bracelet=0x7F0801E7;
  public static final int ic_bt_le_audio=0x7F0801E8;
  public static final int ic_bt_mikey=0x7F0801E9;
  public static final int ic_celluar=0x7F0801EA;
  /**
   * The suffixes bg, fg and mask take 0x1EB, 0x1EC and 0x1ED in text order.
   */
  public static final int ic_contact_photo_bg=0x7F0801EB;
  public static final int ic_contact_photo_fg=0x7F0801EC;
  public static final int ic_contact_photo_mask=0x7F0801ED;
  public static final int ic_default_button=0x7F0801EE;
  /**
   * selected, selector and unselected sort in that order: "selecte" precedes "selecto", and 's'
   * precedes 'u'. That gives 0x1EF, 0x1F0 and 0x1F1.
   */
  public static final int ic_device_selected=0x7F0801EF;
  public static final int ic_device_selector=0x7F0801F0;
  public static final int ic_device_unselected=0x7F0801F1;
  public static final int ic_headset_notification=0x7F0801F2;
  public static final int ic_hotspot=0x7F0801F3;
  public static final int ic_launcher_background=0x7F0801F4;
  public static final int ic_launcher_foreground=0x7F0801F5;
  /**
   * Each _en name directly follows its base name: ic_lossless_logo is 0x1F6 and
   * ic_lossless_logo_en is 0x1F7. The pair lossless_harman and lossless_harman_en repeats this at
   * 0x201 and 0x202.
   */
  public static final int ic_lossless_logo=0x7F0801F6;
  public static final int ic_lossless_logo_en=0x7F0801F7;
  public static final int ic_phone=0x7F0801F8;
  public static final int ic_pressed_button=0x7F0801F9;
  public static final int ic_stylus_and_keyboard_settings=0x7F0801FA;
  public static final int ic_white_car=0x7F0801FB;
  public static final int ic_white_pad=0x7F0801FC;
  public static final int ic_white_phone=0x7F0801FD;
  /**
   * icon sorts after every ic_ name because '_' (0x5F) precedes 'o' (0x6F). So ic_white_phone at
   * 0x1FD is followed by icon at 0x1FE.
   */
  public static final int icon=0x7F0801FE;
  public static final int list_item_bg_normal_dark=0x7F0801FF;
  /**
   * The entry index passes from 0x1FF to 0x200 here. The carry stays inside the low 16 bits: the
   * highest index in the class is 0x555, well below 0xFFFF, so adding one to any field keeps the
   * 0x7F08 prefix.
   */
  public static final int loading_animation=0x7F080200;
  public static final int lossless_harman=0x7F080201;
  public static final int lossless_harman_en=0x7F080202;
  /**
   * mi_home_devices_default sorts before mihome_logo because '_' precedes 'h'. That gives 0x203
   * and 0x204, directly before the miuix_ names.
   */
  public static final int mi_home_devices_default=0x7F080203;
  public static final int mihome_logo=0x7F080204;
  /**
   * Most miuix_action_icon_ names come in pairs whose _light value is the _dark value plus one, as
   * add_secret shows with 0x205 and 0x206. The 100 fields from here to update_light at 0x268 keep
   * this pattern except where a longer name sorts inside a pair.
   */
  public static final int miuix_action_icon_add_secret_dark=0x7F080205;
  public static final int miuix_action_icon_add_secret_light=0x7F080206;
  public static final int miuix_action_icon_back_dark=0x7F080207;
  public static final int miuix_action_icon_back_light=0x7F080208;
  public static final int miuix_action_icon_blocklist_dark=0x7F080209;
  public static final int miuix_action_icon_blocklist_light=0x7F08020A;
  public static final int miuix_action_icon_cancel_dark=0x7F08020B;
  public static final int miuix_action_icon_cancel_light=0x7F08020C;
  public static final int miuix_action_icon_confirm_dark=0x7F08020D;
  public static final int miuix_action_icon_confirm_light=0x7F08020E;
  public static final int miuix_action_icon_copy_dark=0x7F08020F;
  public static final int miuix_action_icon_copy_light=0x7F080210;
  public static final int miuix_action_icon_cut_dark=0x7F080211;
  public static final int miuix_action_icon_cut_light=0x7F080212;
  public static final int miuix_action_icon_delete_dark=0x7F080213;
  public static final int miuix_action_icon_delete_light=0x7F080214;
  public static final int miuix_action_icon_deselect_all_dark=0x7F080215;
  public static final int miuix_action_icon_deselect_all_light=0x7F080216;
  public static final int miuix_action_icon_discard_dark=0x7F080217;
  public static final int miuix_action_icon_discard_light=0x7F080218;
  /**
   * edit_light (0x21A) still directly follows edit_dark (0x219), because "edit_l" sorts before
   * "edit_m". The edit_message pair therefore starts after it, at 0x21B and 0x21C.
   */
  public static final int miuix_action_icon_edit_dark=0x7F080219;
  public static final int miuix_action_icon_edit_light=0x7F08021A;
  public static final int miuix_action_icon_edit_message_dark=0x7F08021B;
  public static final int miuix_action_icon_edit_message_light=0x7F08021C;
  /**
   * One of the exceptions to the plus-one pairs: favorite_disable_dark and favorite_disable_light
   * sort between favorite_dark (0x21D) and favorite_light (0x220). So favorite_light minus
   * favorite_dark is 3, while the disable and normal pairs stay adjacent.
   */
  public static final int miuix_action_icon_favorite_dark=0x7F08021D;
  public static final int miuix_action_icon_favorite_disable_dark=0x7F08021E;
  public static final int miuix_action_icon_favorite_disable_light=0x7F08021F;
  public static final int miuix_action_icon_favorite_light=0x7F080220;
  public static final int miuix_action_icon_favorite_normal_dark=0x7F080221;
  public static final int miuix_action_icon_favorite_normal_light=0x7F080222;
  /**
   * The five immersion_ names close, confirm, delete, done and more fill 0x223 to 0x22C as
   * dark/light pairs. delete precedes done because 'e' sorts before 'o'.
   */
  public static final int miuix_action_icon_immersion_close_dark=0x7F080223;
  public static final int miuix_action_icon_immersion_close_light=0x7F080224;
  public static final int miuix_action_icon_immersion_confirm_dark=0x7F080225;
  public static final int miuix_action_icon_immersion_confirm_light=0x7F080226;
  public static final int miuix_action_icon_immersion_delete_dark=0x7F080227;
  public static final int miuix_action_icon_immersion_delete_light=0x7F080228;
  public static final int miuix_action_icon_immersion_done_dark=0x7F080229;
  public static final int miuix_action_icon_immersion_done_light=0x7F08022A;
  public static final int miuix_action_icon_immersion_more_dark=0x7F08022B;
  public static final int miuix_action_icon_immersion_more_light=0x7F08022C;
  public static final int miuix_action_icon_info_dark=0x7F08022D;
  public static final int miuix_action_icon_info_light=0x7F08022E;
  public static final int miuix_action_icon_more_dark=0x7F08022F;
  public static final int miuix_action_icon_more_light=0x7F080230;
  public static final int miuix_action_icon_move_dark=0x7F080231;
  public static final int miuix_action_icon_move_light=0x7F080232;
  public static final int miuix_action_icon_navigator_switch_dark=0x7F080233;
  public static final int miuix_action_icon_navigator_switch_light=0x7F080234;
  public static final int miuix_action_icon_new_dark=0x7F080235;
  public static final int miuix_action_icon_new_light=0x7F080236;
  public static final int miuix_action_icon_order_dark=0x7F080237;
  public static final int miuix_action_icon_order_light=0x7F080238;
  public static final int miuix_action_icon_paste_dark=0x7F080239;
  public static final int miuix_action_icon_paste_light=0x7F08023A;
  public static final int miuix_action_icon_pause_dark=0x7F08023B;
  public static final int miuix_action_icon_pause_light=0x7F08023C;
  public static final int miuix_action_icon_personal_dark=0x7F08023D;
  public static final int miuix_action_icon_personal_light=0x7F08023E;
  public static final int miuix_action_icon_play_dark=0x7F08023F;
  public static final int miuix_action_icon_play_light=0x7F080240;
  public static final int miuix_action_icon_redo_dark=0x7F080241;
  public static final int miuix_action_icon_redo_light=0x7F080242;
  public static final int miuix_action_icon_refresh_dark=0x7F080243;
  public static final int miuix_action_icon_refresh_light=0x7F080244;
  /**
   * remove_blocklist, remove_secret, rename and restore sort in that order because "rem" < "ren" <
   * "res". Their dark fields are 0x245, 0x247, 0x249 and 0x24B.
   */
  public static final int miuix_action_icon_remove_blocklist_dark=0x7F080245;
  public static final int miuix_action_icon_remove_blocklist_light=0x7F080246;
  public static final int miuix_action_icon_remove_secret_dark=0x7F080247;
  public static final int miuix_action_icon_remove_secret_light=0x7F080248;
  public static final int miuix_action_icon_rename_dark=0x7F080249;
  public static final int miuix_action_icon_rename_light=0x7F08024A;
  public static final int miuix_action_icon_restore_dark=0x7F08024B;
  public static final int miuix_action_icon_restore_light=0x7F08024C;
  public static final int miuix_action_icon_save_dark=0x7F08024D;
  public static final int miuix_action_icon_save_light=0x7F08024E;
  public static final int miuix_action_icon_scan_dark=0x7F08024F;
  public static final int miuix_action_icon_scan_light=0x7F080250;
  public static final int miuix_action_icon_search_dark=0x7F080251;
  public static final int miuix_action_icon_search_light=0x7F080252;
  /**
   * select_all, send and settings sort by their third letter, l < n < t. Their dark fields are
   * 0x253, 0x255 and 0x257.
   */
  public static final int miuix_action_icon_select_all_dark=0x7F080253;
  public static final int miuix_action_icon_select_all_light=0x7F080254;
  public static final int miuix_action_icon_send_dark=0x7F080255;
  public static final int miuix_action_icon_send_light=0x7F080256;
  public static final int miuix_action_icon_settings_dark=0x7F080257;
  public static final int miuix_action_icon_settings_light=0x7F080258;
  public static final int miuix_action_icon_share_dark=0x7F080259;
  public static final int miuix_action_icon_share_light=0x7F08025A;
  public static final int miuix_action_icon_stick_dark=0x7F08025B;
  public static final int miuix_action_icon_stick_light=0x7F08025C;
  public static final int miuix_action_icon_undo_dark=0x7F08025D;
  public static final int miuix_action_icon_undo_light=0x7F08025E;
  /**
   * This pair repeats the favorite layout: unfavorite_dark is 0x25F and unfavorite_light is 0x262,
   * three apart, because both disable fields sort between them.
   */
  public static final int miuix_action_icon_unfavorite_dark=0x7F08025F;
  public static final int miuix_action_icon_unfavorite_disable_dark=0x7F080260;
  public static final int miuix_action_icon_unfavorite_disable_light=0x7F080261;
  public static final int miuix_action_icon_unfavorite_light=0x7F080262;
  public static final int miuix_action_icon_unfavorite_normal_dark=0x7F080263;
  public static final int miuix_action_icon_unfavorite_normal_light=0x7F080264;
  public static final int miuix_action_icon_unstick_dark=0x7F080265;
  public static final int miuix_action_icon_unstick_light=0x7F080266;
  public static final int miuix_action_icon_update_dark=0x7F080267;
  public static final int miuix_action_icon_update_light=0x7F080268;
  /**
   * Every miuix_action_ name precedes every miuix_appcompat_ name because 'c' sorts before 'p'. So
   * update_light at 0x268 is followed by action_bar_back_dark at 0x269. In the bg group, bg_light
   * (0x26C) comes before bg_navigation_dark (0x26D) because 'l' precedes 'n'.
   */
  public static final int miuix_appcompat_action_bar_back_dark=0x7F080269;
  public static final int miuix_appcompat_action_bar_back_light=0x7F08026A;
  public static final int miuix_appcompat_action_bar_bg_dark=0x7F08026B;
  public static final int miuix_appcompat_action_bar_bg_light=0x7F08026C;
  public static final int miuix_appcompat_action_bar_bg_navigation_dark=0x7F08026D;
  public static final int miuix_appcompat_action_bar_bg_navigation_light=0x7F08026E;
  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_dark=0x7F08026F;
  public static final int miuix_appcompat_action_bar_embeded_tabs_bg_light=0x7F080270;
  /**
   * Bare name, then _dark, then _light: 0x271, 0x272 and 0x273. The dark field is the bare field
   * plus one and the light field is the bare field plus two.
   */
  public static final int miuix_appcompat_action_bar_navigator_switch=0x7F080271;
  public static final int miuix_appcompat_action_bar_navigator_switch_dark=0x7F080272;
  public static final int miuix_appcompat_action_bar_navigator_switch_light=0x7F080273;
  /**
   * split_bg_dark is 0x274 and split_bg_light is 0x277, three apart, because the two expanded
   * names sort between them. The navigation pair after them is adjacent at 0x278 and 0x279.
   */
  public static final int miuix_appcompat_action_bar_split_bg_dark=0x7F080274;
  public static final int miuix_appcompat_action_bar_split_bg_expanded_dark=0x7F080275;
  public static final int miuix_appcompat_action_bar_split_bg_expanded_light=0x7F080276;
  public static final int miuix_appcompat_action_bar_split_bg_light=0x7F080277;
  public static final int miuix_appcompat_action_bar_split_bg_navigation_dark=0x7F080278;
  public static final int miuix_appcompat_action_bar_split_bg_navigation_light=0x7F080279;
  /**
   * stack, subtitle, tab and title sort as "st" < "su" < "ta" < "ti". That places the single
   * subtitle_bg_land and tab_bg fields at 0x27C and 0x27D, between the stack and title pairs.
   */
  public static final int miuix_appcompat_action_bar_stack_bg_dark=0x7F08027A;
  public static final int miuix_appcompat_action_bar_stack_bg_light=0x7F08027B;
  public static final int miuix_appcompat_action_bar_subtitle_bg_land=0x7F08027C;
  public static final int miuix_appcompat_action_bar_tab_bg=0x7F08027D;
  public static final int miuix_appcompat_action_bar_title_stack_bg_dark=0x7F08027E;
  public static final int miuix_appcompat_action_bar_title_stack_bg_light=0x7F08027F;
  public static final int miuix_appcompat_action_button_add_secret_dark=0x7F080280;
  public static final int miuix_appcompat_action_button_add_secret_light=0x7F080281;
  /**
   * action_button_bg lands between add_secret_light (0x281) and blacklist_dark (0x283), because
   * "bg" sorts after "add" and before "bl". It holds 0x282.
   */
  public static final int miuix_appcompat_action_button_bg=0x7F080282;
  public static final int miuix_appcompat_action_button_blacklist_dark=0x7F080283;
  public static final int miuix_appcompat_action_button_blacklist_light=0x7F080284;
  public static final int miuix_appcompat_action_button_copy_dark=0x7F080285;
  public static final int miuix_appcompat_action_button_copy_light=0x7F080286;
  public static final int miuix_appcompat_action_button_cut_dark=0x7F080287;
  public static final int miuix_appcompat_action_button_cut_light=0x7F080288;
  public static final int miuix_appcompat_action_button_discard_dark=0x7F080289;
  public static final int miuix_appcompat_action_button_discard_light=0x7F08028A;
  public static final int miuix_appcompat_action_button_edit_dark=0x7F08028B;
  public static final int miuix_appcompat_action_button_edit_light=0x7F08028C;
  public static final int miuix_appcompat_action_button_edit_message_dark=0x7F08028D;
  public static final int miuix_appcompat_action_button_edit_message_light=0x7F08028E;
  public static final int miuix_appcompat_action_button_favorite_dark=0x7F08028F;
  public static final int miuix_appcompat_action_button_favorite_light=0x7F080290;
  /**
   * The main_ names run bg, delete, edit, new at 0x291 to 0x294. The bare main_new then precedes
   * its three extensions _light, _normal_light and _pressed_light, at 0x295 to 0x297.
   */
  public static final int miuix_appcompat_action_button_main_bg=0x7F080291;
  public static final int miuix_appcompat_action_button_main_delete=0x7F080292;
  public static final int miuix_appcompat_action_button_main_edit=0x7F080293;
  public static final int miuix_appcompat_action_button_main_new=0x7F080294;
  public static final int miuix_appcompat_action_button_main_new_light=0x7F080295;
  public static final int miuix_appcompat_action_button_main_new_normal_light=0x7F080296;
  public static final int miuix_appcompat_action_button_main_new_pressed_light=0x7F080297;
  public static final int miuix_appcompat_action_button_move_dark=0x7F080298;
  public static final int miuix_appcompat_action_button_move_light=0x7F080299;
  public static final int miuix_appcompat_action_button_new_dark=0x7F08029A;
  public static final int miuix_appcompat_action_button_new_light=0x7F08029B;
  public static final int miuix_appcompat_action_button_paste_dark=0x7F08029C;
  public static final int miuix_appcompat_action_button_paste_light=0x7F08029D;
  public static final int miuix_appcompat_action_button_pause_dark=0x7F08029E;
  public static final int miuix_appcompat_action_button_pause_light=0x7F08029F;
  public static final int miuix_appcompat_action_button_refresh_dark=0x7F0802A0;
  public static final int miuix_appcompat_action_button_refresh_light=0x7F0802A1;
  public static final int miuix_appcompat_action_button_remove_blacklist_dark=0x7F0802A2;
  public static final int miuix_appcompat_action_button_remove_blacklist_light=0x7F0802A3;
  public static final int miuix_appcompat_action_button_remove_secret_dark=0x7F0802A4;
  public static final int miuix_appcompat_action_button_remove_secret_light=0x7F0802A5;
  public static final int miuix_appcompat_action_button_rename_dark=0x7F0802A6;
  public static final int miuix_appcompat_action_button_rename_light=0x7F0802A7;
  public static final int miuix_appcompat_action_button_save_dark=0x7F0802A8;
  public static final int miuix_appcompat_action_button_save_light=0x7F0802A9;
  public static final int miuix_appcompat_action_button_search_dark=0x7F0802AA;
  public static final int miuix_appcompat_action_button_search_light=0x7F0802AB;
  public static final int miuix_appcompat_action_button_send_dark=0x7F0802AC;
  public static final int miuix_appcompat_action_button_send_light=0x7F0802AD;
  public static final int miuix_appcompat_action_button_setting_dark=0x7F0802AE;
  public static final int miuix_appcompat_action_button_setting_light=0x7F0802AF;
  public static final int miuix_appcompat_action_button_share_dark=0x7F0802B0;
  public static final int miuix_appcompat_action_button_share_light=0x7F0802B1;
  public static final int miuix_appcompat_action_button_stick_dark=0x7F0802B2;
  public static final int miuix_appcompat_action_button_stick_light=0x7F0802B3;
  public static final int miuix_appcompat_action_button_unfavorite_dark=0x7F0802B4;
  public static final int miuix_appcompat_action_button_unfavorite_light=0x7F0802B5;
  public static final int miuix_appcompat_action_button_unstick_dark=0x7F0802B6;
  public static final int miuix_appcompat_action_button_unstick_light=0x7F0802B7;
  public static final int miuix_appcompat_action_button_update_dark=0x7F0802B8;
  public static final int miuix_appcompat_action_button_update_light=0x7F0802B9;
  /**
   * Every action_icon_ name sorts after every action_button_ name because 'i' follows 'b'. So
   * update_light at 0x2B9 is directly followed by action_icon_info_dark at 0x2BA.
   */
  public static final int miuix_appcompat_action_icon_info_dark=0x7F0802BA;
  public static final int miuix_appcompat_action_icon_info_light=0x7F0802BB;
  public static final int miuix_appcompat_action_icon_personal_dark=0x7F0802BC;
  public static final int miuix_appcompat_action_icon_personal_light=0x7F0802BD;
  public static final int miuix_appcompat_action_icon_search_dark=0x7F0802BE;
  public static final int miuix_appcompat_action_icon_search_light=0x7F0802BF;
  /**
   * bg_dark and bg_light are adjacent at 0x2C0 and 0x2C1. The navigation pair follows at 0x2C2 and
   * 0x2C3, because bg_light sorts before bg_navigation.
   */
  public static final int miuix_appcompat_action_mode_bg_dark=0x7F0802C0;
  public static final int miuix_appcompat_action_mode_bg_light=0x7F0802C1;
  public static final int miuix_appcompat_action_mode_bg_navigation_dark=0x7F0802C2;
  public static final int miuix_appcompat_action_mode_bg_navigation_light=0x7F0802C3;
  public static final int miuix_appcompat_action_mode_button_bg_dark=0x7F0802C4;
  public static final int miuix_appcompat_action_mode_button_bg_light=0x7F0802C5;
  /**
   * Five single_ states, disable, normal, pressed, selected and selected_pressed, each have a
   * dark/light pair in text order. They run from 0x2C6 to 0x2CF, and selected precedes
   * selected_pressed because a name sorts before its own extensions.
   */
  public static final int miuix_appcompat_action_mode_button_bg_single_disable_dark=0x7F0802C6;
  public static final int miuix_appcompat_action_mode_button_bg_single_disable_light=0x7F0802C7;
  public static final int miuix_appcompat_action_mode_button_bg_single_normal_dark=0x7F0802C8;
  public static final int miuix_appcompat_action_mode_button_bg_single_normal_light=0x7F0802C9;
  public static final int miuix_appcompat_action_mode_button_bg_single_pressed_dark=0x7F0802CA;
  public static final int miuix_appcompat_action_mode_button_bg_single_pressed_light=0x7F0802CB;
  public static final int miuix_appcompat_action_mode_button_bg_single_selected_dark=0x7F0802CC;
  public static final int miuix_appcompat_action_mode_button_bg_single_selected_light=0x7F0802CD;
  public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_dark=0x7F0802CE;
  public static final int miuix_appcompat_action_mode_button_bg_single_selected_pressed_light=0x7F0802CF;
  public static final int miuix_appcompat_action_mode_button_more_dark=0x7F0802D0;
  public static final int miuix_appcompat_action_mode_button_more_light=0x7F0802D1;
  public static final int miuix_appcompat_action_mode_immersion_close_dark=0x7F0802D2;
  public static final int miuix_appcompat_action_mode_immersion_close_light=0x7F0802D3;
  public static final int miuix_appcompat_action_mode_immersion_done_dark=0x7F0802D4;
  public static final int miuix_appcompat_action_mode_immersion_done_light=0x7F0802D5;
  public static final int miuix_appcompat_action_mode_immersion_more_dark=0x7F0802D6;
  public static final int miuix_appcompat_action_mode_immersion_more_light=0x7F0802D7;
  public static final int miuix_appcompat_action_mode_split_bg_navigation_dark=0x7F0802D8;
  public static final int miuix_appcompat_action_mode_split_bg_navigation_light=0x7F0802D9;
  /**
   * An eight-field shape: bg_dark 0x2DA, two disable fields, bg_light 0x2DD, then normal and
   * pressed pairs. bg_light minus bg_dark is 3 because the disable pair sorts between them.
   */
  public static final int miuix_appcompat_action_mode_title_button_bg_dark=0x7F0802DA;
  public static final int miuix_appcompat_action_mode_title_button_bg_disable_dark=0x7F0802DB;
  public static final int miuix_appcompat_action_mode_title_button_bg_disable_light=0x7F0802DC;
  public static final int miuix_appcompat_action_mode_title_button_bg_light=0x7F0802DD;
  public static final int miuix_appcompat_action_mode_title_button_bg_normal_dark=0x7F0802DE;
  public static final int miuix_appcompat_action_mode_title_button_bg_normal_light=0x7F0802DF;
  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_dark=0x7F0802E0;
  public static final int miuix_appcompat_action_mode_title_button_bg_pressed_light=0x7F0802E1;
  /**
   * Five triples of bare name, _dark and _light, for cancel, confirm, delete, deselect_all and
   * select_all. They fill 0x2E2 to 0x2F0. Within each triple the dark field is the bare field plus
   * 1 and the light field is the bare field plus 2. For example, select_all is 0x2EE and
   * select_all_light is 0x2F0.
   */
  public static final int miuix_appcompat_action_mode_title_button_cancel=0x7F0802E2;
  public static final int miuix_appcompat_action_mode_title_button_cancel_dark=0x7F0802E3;
  public static final int miuix_appcompat_action_mode_title_button_cancel_light=0x7F0802E4;
  public static final int miuix_appcompat_action_mode_title_button_confirm=0x7F0802E5;
  public static final int miuix_appcompat_action_mode_title_button_confirm_dark=0x7F0802E6;
  public static final int miuix_appcompat_action_mode_title_button_confirm_light=0x7F0802E7;
  public static final int miuix_appcompat_action_mode_title_button_delete=0x7F0802E8;
  public static final int miuix_appcompat_action_mode_title_button_delete_dark=0x7F0802E9;
  public static final int miuix_appcompat_action_mode_title_button_delete_light=0x7F0802EA;
  public static final int miuix_appcompat_action_mode_title_button_deselect_all=0x7F0802EB;
  public static final int miuix_appcompat_action_mode_title_button_deselect_all_dark=0x7F0802EC;
  public static final int miuix_appcompat_action_mode_title_button_deselect_all_light=0x7F0802ED;
  public static final int miuix_appcompat_action_mode_title_button_select_all=0x7F0802EE;
  public static final int miuix_appcompat_action_mode_title_button_select_all_dark=0x7F0802EF;
  public static final int miuix_appcompat_action_mode_title_button_select_all_light=0x7F0802F0;
  /**
   * The default_button_bg names repeat the eight-field shape of title_button_bg exactly 23 IDs
   * higher. Worked example: title_button_bg_pressed_light is 0x2E1, and 0x2E1 + 23 = 0x2F8, which
   * is title_default_button_bg_pressed_light.
   */
  public static final int miuix_appcompat_action_mode_title_default_button_bg_dark=0x7F0802F1;
  public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_dark=0x7F0802F2;
  public static final int miuix_appcompat_action_mode_title_default_button_bg_disable_light=0x7F0802F3;
  public static final int miuix_appcompat_action_mode_title_default_button_bg_light=0x7F0802F4;
  public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_dark=0x7F0802F5;
  public static final int miuix_appcompat_action_mode_title_default_button_bg_normal_light=0x7F0802F6;
  public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_dark=0x7F0802F7;
  public static final int miuix_appcompat_action_mode_title_default_button_bg_pressed_light=0x7F0802F8;
  /**
   * action_tab_badge sorts after every action_mode_ name because 't' follows 'm'. It takes 0x2F9,
   * just before the alphabet_ names.
   */
  public static final int miuix_appcompat_action_tab_badge=0x7F0802F9;
  /**
   * The bare alphabet_indexer_bg (0x2FA) precedes bg_dark (0x2FB). The overlay pair follows at
   * 0x2FC and 0x2FD, since "bg" sorts before "ov".
   */
  public static final int miuix_appcompat_alphabet_indexer_bg=0x7F0802FA;
  public static final int miuix_appcompat_alphabet_indexer_bg_dark=0x7F0802FB;
  public static final int miuix_appcompat_alphabet_indexer_overlay_dark=0x7F0802FC;
  public static final int miuix_appcompat_alphabet_indexer_overlay_light=0x7F0802FD;
  /**
   * Every tab_view2 name sorts before tab_view_dark because '2' (0x32) precedes '_' (0x5F). The
   * six view2 fields take 0x2FE to 0x303, and view_dark and view_light follow at 0x304 and 0x305.
   */
  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_dark=0x7F0802FE;
  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_activated_light=0x7F0802FF;
  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_dark=0x7F080300;
  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_light=0x7F080301;
  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_dark=0x7F080302;
  public static final int miuix_appcompat_arrow_filter_sort_tab_view2_normal_light=0x7F080303;
  public static final int miuix_appcompat_arrow_filter_sort_tab_view_dark=0x7F080304;
  public static final int miuix_appcompat_arrow_filter_sort_tab_view_light=0x7F080305;
  /**
   * Nine arrow_popup_ names each have a dark field directly followed by its light field, filling
   * 0x306 to 0x317. The order bg, bottom_left, bottom_middle, bottom_right, left, right, top_left,
   * top_middle, top_right comes purely from spelling.
   */
  public static final int miuix_appcompat_arrow_popup_bg_dark=0x7F080306;
  public static final int miuix_appcompat_arrow_popup_bg_light=0x7F080307;
  public static final int miuix_appcompat_arrow_popup_bottom_left_dark=0x7F080308;
  public static final int miuix_appcompat_arrow_popup_bottom_left_light=0x7F080309;
  public static final int miuix_appcompat_arrow_popup_bottom_middle_dark=0x7F08030A;
  public static final int miuix_appcompat_arrow_popup_bottom_middle_light=0x7F08030B;
  public static final int miuix_appcompat_arrow_popup_bottom_right_dark=0x7F08030C;
  public static final int miuix_appcompat_arrow_popup_bottom_right_light=0x7F08030D;
  public static final int miuix_appcompat_arrow_popup_left_dark=0x7F08030E;
  public static final int miuix_appcompat_arrow_popup_left_light=0x7F08030F;
  public static final int miuix_appcompat_arrow_popup_right_dark=0x7F080310;
  public static final int miuix_appcompat_arrow_popup_right_light=0x7F080311;
  public static final int miuix_appcompat_arrow_popup_top_left_dark=0x7F080312;
  public static final int miuix_appcompat_arrow_popup_top_left_light=0x7F080313;
  public static final int miuix_appcompat_arrow_popup_top_middle_dark=0x7F080314;
  public static final int miuix_appcompat_arrow_popup_top_middle_light=0x7F080315;
  public static final int miuix_appcompat_arrow_popup_top_right_dark=0x7F080316;
  public static final int miuix_appcompat_arrow_popup_top_right_light=0x7F080317;
  /**
   * arrow_right at 0x318 comes before arrow_up_down at 0x319, and up_down comes before its
   * _integrated extension at 0x31A. auto_complete_ follows at 0x31B because 'r' precedes 'u'.
   */
  public static final int miuix_appcompat_arrow_right=0x7F080318;
  public static final int miuix_appcompat_arrow_up_down=0x7F080319;
  public static final int miuix_appcompat_arrow_up_down_integrated=0x7F08031A;
  public static final int miuix_appcompat_auto_complete_text_input_background=0x7F08031B;
  public static final int miuix_appcompat_auto_complete_text_popup_background=0x7F08031C;
  public static final int miuix_appcompat_badge_drawable=0x7F08031D;
  /**
   * The bare foreground field at 0x31E is followed by _dark, _dark_p1 to _dark_p3, _light and
   * _light_p1 to _light_p3. Each light_pN is the matching dark_pN plus 4; for example, dark_p2 is
   * 0x321 and light_p2 is 0x325.
   */
  public static final int miuix_appcompat_btn_bg_dialog_foreground=0x7F08031E;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark=0x7F08031F;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p1=0x7F080320;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p2=0x7F080321;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_dark_p3=0x7F080322;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_light=0x7F080323;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p1=0x7F080324;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p2=0x7F080325;
  public static final int miuix_appcompat_btn_bg_dialog_foreground_light_p3=0x7F080326;
  /**
   * rect_dark at 0x327 and rect_light at 0x328 are adjacent. The normal and pressed pairs follow
   * at 0x329 to 0x32C, because "rect_d" and "rect_l" sort before "rect_n" and "rect_p".
   */
  public static final int miuix_appcompat_btn_bg_rect_dark=0x7F080327;
  public static final int miuix_appcompat_btn_bg_rect_light=0x7F080328;
  public static final int miuix_appcompat_btn_bg_rect_normal_dark=0x7F080329;
  public static final int miuix_appcompat_btn_bg_rect_normal_light=0x7F08032A;
  public static final int miuix_appcompat_btn_bg_rect_pressed_dark=0x7F08032B;
  public static final int miuix_appcompat_btn_bg_rect_pressed_light=0x7F08032C;
  /**
   * warn_dark, _common and _smooth at 0x32D to 0x32F are mirrored by warn_light and its two
   * extensions at 0x330 to 0x332, so each light form is its dark form plus 3. The single_ disable,
   * normal and pressed pairs continue at 0x333 to 0x338.
   */
  public static final int miuix_appcompat_btn_bg_warn_dark=0x7F08032D;
  public static final int miuix_appcompat_btn_bg_warn_dark_common=0x7F08032E;
  public static final int miuix_appcompat_btn_bg_warn_dark_smooth=0x7F08032F;
  public static final int miuix_appcompat_btn_bg_warn_light=0x7F080330;
  public static final int miuix_appcompat_btn_bg_warn_light_common=0x7F080331;
  public static final int miuix_appcompat_btn_bg_warn_light_smooth=0x7F080332;
  public static final int miuix_appcompat_btn_bg_warn_single_disable_dark=0x7F080333;
  public static final int miuix_appcompat_btn_bg_warn_single_disable_light=0x7F080334;
  public static final int miuix_appcompat_btn_bg_warn_single_normal_dark=0x7F080335;
  public static final int miuix_appcompat_btn_bg_warn_single_normal_light=0x7F080336;
  public static final int miuix_appcompat_btn_bg_warn_single_pressed_dark=0x7F080337;
  public static final int miuix_appcompat_btn_bg_warn_single_pressed_light=0x7F080338;
  /**
   * checkbox_dark is 0x339 but checkbox_light is 0x346, 13 apart. All the checkbox_dialog_ names
   * and the checkbox_expand_dark field sort between them, since "da" < "di" < "ex" < "li".
   */
  public static final int miuix_appcompat_btn_checkbox_dark=0x7F080339;
  public static final int miuix_appcompat_btn_checkbox_dialog_dark=0x7F08033A;
  public static final int miuix_appcompat_btn_checkbox_dialog_light=0x7F08033B;
  public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_dark=0x7F08033C;
  public static final int miuix_appcompat_btn_checkbox_dialog_off_disabled_light=0x7F08033D;
  public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_dark=0x7F08033E;
  public static final int miuix_appcompat_btn_checkbox_dialog_off_normal_light=0x7F08033F;
  public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_dark=0x7F080340;
  public static final int miuix_appcompat_btn_checkbox_dialog_on_disabled_light=0x7F080341;
  public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_dark=0x7F080342;
  public static final int miuix_appcompat_btn_checkbox_dialog_on_normal_light=0x7F080343;
  public static final int miuix_appcompat_btn_checkbox_expand_dark=0x7F080344;
  public static final int miuix_appcompat_btn_checkbox_expand_light=0x7F080345;
  public static final int miuix_appcompat_btn_checkbox_light=0x7F080346;
  public static final int miuix_appcompat_btn_checkbox_off_disabled_dark=0x7F080347;
  public static final int miuix_appcompat_btn_checkbox_off_disabled_light=0x7F080348;
  public static final int miuix_appcompat_btn_checkbox_off_normal_dark=0x7F080349;
  public static final int miuix_appcompat_btn_checkbox_off_normal_light=0x7F08034A;
  public static final int miuix_appcompat_btn_checkbox_off_to_on_dark=0x7F08034B;
  public static final int miuix_appcompat_btn_checkbox_off_to_on_light=0x7F08034C;
  public static final int miuix_appcompat_btn_checkbox_on_disabled_dark=0x7F08034D;
  public static final int miuix_appcompat_btn_checkbox_on_disabled_light=0x7F08034E;
  public static final int miuix_appcompat_btn_checkbox_on_normal_dark=0x7F08034F;
  public static final int miuix_appcompat_btn_checkbox_on_normal_light=0x7F080350;
  public static final int miuix_appcompat_btn_checkbox_on_to_off_dark=0x7F080351;
  public static final int miuix_appcompat_btn_checkbox_on_to_off_light=0x7F080352;
  /**
   * The accent_bg group has the same dark, dark_common, dark_smooth, light, light_common,
   * light_smooth shape as the warn group. It occupies 0x353 to 0x358, and each light form is its
   * dark form plus 3.
   */
  public static final int miuix_appcompat_btn_inline_accent_bg_dark=0x7F080353;
  public static final int miuix_appcompat_btn_inline_accent_bg_dark_common=0x7F080354;
  public static final int miuix_appcompat_btn_inline_accent_bg_dark_smooth=0x7F080355;
  public static final int miuix_appcompat_btn_inline_accent_bg_light=0x7F080356;
  public static final int miuix_appcompat_btn_inline_accent_bg_light_common=0x7F080357;
  public static final int miuix_appcompat_btn_inline_accent_bg_light_smooth=0x7F080358;
  public static final int miuix_appcompat_btn_inline_add_dark=0x7F080359;
  public static final int miuix_appcompat_btn_inline_add_light=0x7F08035A;
  public static final int miuix_appcompat_btn_inline_add_normal_dark=0x7F08035B;
  public static final int miuix_appcompat_btn_inline_add_normal_light=0x7F08035C;
  public static final int miuix_appcompat_btn_inline_add_pressed_dark=0x7F08035D;
  public static final int miuix_appcompat_btn_inline_add_pressed_light=0x7F08035E;
  /**
   * inline_bg repeats the accent_bg six-field shape exactly 12 IDs higher, at 0x35F to 0x364.
   * Worked example: accent_bg_light_smooth is 0x358, and 0x358 + 12 = 0x364, bg_light_smooth.
   */
  public static final int miuix_appcompat_btn_inline_bg_dark=0x7F08035F;
  public static final int miuix_appcompat_btn_inline_bg_dark_common=0x7F080360;
  public static final int miuix_appcompat_btn_inline_bg_dark_smooth=0x7F080361;
  public static final int miuix_appcompat_btn_inline_bg_light=0x7F080362;
  public static final int miuix_appcompat_btn_inline_bg_light_common=0x7F080363;
  public static final int miuix_appcompat_btn_inline_bg_light_smooth=0x7F080364;
  /**
   * The delete fields repeat the six-field add shape of bare dark, bare light, normal pair and
   * pressed pair, 12 IDs higher: add_dark is 0x359 and delete_dark is 0x365.
   */
  public static final int miuix_appcompat_btn_inline_delete_dark=0x7F080365;
  public static final int miuix_appcompat_btn_inline_delete_light=0x7F080366;
  public static final int miuix_appcompat_btn_inline_delete_normal_dark=0x7F080367;
  public static final int miuix_appcompat_btn_inline_delete_normal_light=0x7F080368;
  public static final int miuix_appcompat_btn_inline_delete_pressed_dark=0x7F080369;
  public static final int miuix_appcompat_btn_inline_delete_pressed_light=0x7F08036A;
  /**
   * detail, expand and shrink each have an eight-field shape of bare dark, two disable fields,
   * bare light, normal pair and pressed pair. expand_dark is detail_dark + 8 (0x36B to 0x373).
   * shrink_dark is expand_dark + 10 (0x373 to 0x37D), because the inline_fg pair at 0x37B and
   * 0x37C sorts between them.
   */
  public static final int miuix_appcompat_btn_inline_detail_dark=0x7F08036B;
  public static final int miuix_appcompat_btn_inline_detail_disable_dark=0x7F08036C;
  public static final int miuix_appcompat_btn_inline_detail_disable_light=0x7F08036D;
  public static final int miuix_appcompat_btn_inline_detail_light=0x7F08036E;
  public static final int miuix_appcompat_btn_inline_detail_normal_dark=0x7F08036F;
  public static final int miuix_appcompat_btn_inline_detail_normal_light=0x7F080370;
  public static final int miuix_appcompat_btn_inline_detail_pressed_dark=0x7F080371;
  public static final int miuix_appcompat_btn_inline_detail_pressed_light=0x7F080372;
  public static final int miuix_appcompat_btn_inline_expand_dark=0x7F080373;
  public static final int miuix_appcompat_btn_inline_expand_disable_dark=0x7F080374;
  public static final int miuix_appcompat_btn_inline_expand_disable_light=0x7F080375;
  public static final int miuix_appcompat_btn_inline_expand_light=0x7F080376;
  public static final int miuix_appcompat_btn_inline_expand_normal_dark=0x7F080377;
  public static final int miuix_appcompat_btn_inline_expand_normal_light=0x7F080378;
  public static final int miuix_appcompat_btn_inline_expand_pressed_dark=0x7F080379;
  public static final int miuix_appcompat_btn_inline_expand_pressed_light=0x7F08037A;
  public static final int miuix_appcompat_btn_inline_fg_dark=0x7F08037B;
  public static final int miuix_appcompat_btn_inline_fg_light=0x7F08037C;
  public static final int miuix_appcompat_btn_inline_shrink_dark=0x7F08037D;
  public static final int miuix_appcompat_btn_inline_shrink_disable_dark=0x7F08037E;
  public static final int miuix_appcompat_btn_inline_shrink_disable_light=0x7F08037F;
  public static final int miuix_appcompat_btn_inline_shrink_light=0x7F080380;
  public static final int miuix_appcompat_btn_inline_shrink_normal_dark=0x7F080381;
  public static final int miuix_appcompat_btn_inline_shrink_normal_light=0x7F080382;
  public static final int miuix_appcompat_btn_inline_shrink_pressed_dark=0x7F080383;
  public static final int miuix_appcompat_btn_inline_shrink_pressed_light=0x7F080384;
  /**
   * radio_dark (0x387) and radio_light (0x388) are adjacent. radio_on_dark (0x38F) and
   * radio_on_light (0x392) are three apart, because the two on_disabled fields sort between them.
   * The bare radio_arrow (0x385) and radio_arrow_off (0x386) come first because "ar" sorts before
   * "da".
   */
  public static final int miuix_appcompat_btn_radio_arrow=0x7F080385;
  public static final int miuix_appcompat_btn_radio_arrow_off=0x7F080386;
  public static final int miuix_appcompat_btn_radio_dark=0x7F080387;
  public static final int miuix_appcompat_btn_radio_light=0x7F080388;
  public static final int miuix_appcompat_btn_radio_off_disabled_dark=0x7F080389;
  public static final int miuix_appcompat_btn_radio_off_disabled_light=0x7F08038A;
  public static final int miuix_appcompat_btn_radio_off_normal_dark=0x7F08038B;
  public static final int miuix_appcompat_btn_radio_off_normal_light=0x7F08038C;
  public static final int miuix_appcompat_btn_radio_off_to_on_dark=0x7F08038D;
  public static final int miuix_appcompat_btn_radio_off_to_on_light=0x7F08038E;
  public static final int miuix_appcompat_btn_radio_on_dark=0x7F08038F;
  public static final int miuix_appcompat_btn_radio_on_disabled_dark=0x7F080390;
  public static final int miuix_appcompat_btn_radio_on_disabled_light=0x7F080391;
  public static final int miuix_appcompat_btn_radio_on_light=0x7F080392;
  public static final int miuix_appcompat_btn_radio_on_normal_dark=0x7F080393;
  public static final int miuix_appcompat_btn_radio_on_normal_light=0x7F080394;
  public static final int miuix_appcompat_btn_radio_on_to_off_dark=0x7F080395;
  public static final int miuix_appcompat_btn_radio_on_to_off_light=0x7F080396;
  /**
   * coloured_, context_menu_ and default_ names sort by their second letter, 'o' in both of the
   * first two, then by later letters, giving 0x397 to 0x3A1. The default_btn_radio_arrow_on field
   * at 0x39D sits alone between the default_btn_fg pair and the invisible pair.
   */
  public static final int miuix_appcompat_coloured_btn_fg_dark=0x7F080397;
  public static final int miuix_appcompat_coloured_btn_fg_light=0x7F080398;
  public static final int miuix_appcompat_context_menu_separate_item_bg_dark=0x7F080399;
  public static final int miuix_appcompat_context_menu_separate_item_bg_light=0x7F08039A;
  public static final int miuix_appcompat_default_btn_fg_dark=0x7F08039B;
  public static final int miuix_appcompat_default_btn_fg_light=0x7F08039C;
  public static final int miuix_appcompat_default_btn_radio_arrow_on=0x7F08039D;
  public static final int miuix_appcompat_default_ic_invisible_dark=0x7F08039E;
  public static final int miuix_appcompat_default_ic_invisible_light=0x7F08039F;
  public static final int miuix_appcompat_default_ic_visible_dark=0x7F0803A0;
  public static final int miuix_appcompat_default_ic_visible_light=0x7F0803A1;
  /**
   * dialog_bg uses the same six-field common/smooth shape as the button groups above, at 0x3A2 to
   * 0x3A7. Each light form is its dark form plus 3.
   */
  public static final int miuix_appcompat_dialog_bg_dark=0x7F0803A2;
  public static final int miuix_appcompat_dialog_bg_dark_common=0x7F0803A3;
  public static final int miuix_appcompat_dialog_bg_dark_smooth=0x7F0803A4;
  public static final int miuix_appcompat_dialog_bg_light=0x7F0803A5;
  public static final int miuix_appcompat_dialog_bg_light_common=0x7F0803A6;
  public static final int miuix_appcompat_dialog_bg_light_smooth=0x7F0803A7;
  /**
   * default_btn_bg and default_btn_bg_primary each use the six-field shape, at 0x3A8 to 0x3AD and
   * 0x3AE to 0x3B3. The primary names sort after every plain one because "primary" follows "light"
   * in text order, so each primary field is its plain counterpart plus 6.
   */
  public static final int miuix_appcompat_dialog_default_btn_bg_dark=0x7F0803A8;
  public static final int miuix_appcompat_dialog_default_btn_bg_dark_common=0x7F0803A9;
  public static final int miuix_appcompat_dialog_default_btn_bg_dark_smooth=0x7F0803AA;
  public static final int miuix_appcompat_dialog_default_btn_bg_light=0x7F0803AB;
  public static final int miuix_appcompat_dialog_default_btn_bg_light_common=0x7F0803AC;
  public static final int miuix_appcompat_dialog_default_btn_bg_light_smooth=0x7F0803AD;
  public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark=0x7F0803AE;
  public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_common=0x7F0803AF;
  public static final int miuix_appcompat_dialog_default_btn_bg_primary_dark_smooth=0x7F0803B0;
  public static final int miuix_appcompat_dialog_default_btn_bg_primary_light=0x7F0803B1;
  public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_common=0x7F0803B2;
  public static final int miuix_appcompat_dialog_default_btn_bg_primary_light_smooth=0x7F0803B3;
  public static final int miuix_appcompat_dialog_list_menu_item_bg_dark=0x7F0803B4;
  public static final int miuix_appcompat_dialog_list_menu_item_bg_light=0x7F0803B5;
  /**
   * round_bg has only _common extensions, so its shape is four fields, not six. round_bg_light
   * (0x3B8) is round_bg_dark (0x3B6) plus 2, not plus 3 as in the groups that also have _smooth.
   */
  public static final int miuix_appcompat_dialog_round_bg_dark=0x7F0803B6;
  public static final int miuix_appcompat_dialog_round_bg_dark_common=0x7F0803B7;
  public static final int miuix_appcompat_dialog_round_bg_light=0x7F0803B8;
  public static final int miuix_appcompat_dialog_round_bg_light_common=0x7F0803B9;
  public static final int miuix_appcompat_dialog_spinner_bg_dark=0x7F0803BA;
  public static final int miuix_appcompat_dialog_spinner_bg_light=0x7F0803BB;
  public static final int miuix_appcompat_dialog_title_bg_dark=0x7F0803BC;
  public static final int miuix_appcompat_dialog_title_bg_light=0x7F0803BD;
  public static final int miuix_appcompat_divider_line_dark=0x7F0803BE;
  public static final int miuix_appcompat_divider_line_light=0x7F0803BF;
  /**
   * The bare dropdown_indicator_down precedes _n and _p, giving 0x3C0, 0x3C1 and 0x3C2.
   */
  public static final int miuix_appcompat_dropdown_indicator_down=0x7F0803C0;
  public static final int miuix_appcompat_dropdown_indicator_down_n=0x7F0803C1;
  public static final int miuix_appcompat_dropdown_indicator_down_p=0x7F0803C2;
  public static final int miuix_appcompat_dropdown_list_menu_item_bg_dark=0x7F0803C3;
  public static final int miuix_appcompat_dropdown_list_menu_item_bg_light=0x7F0803C4;
  public static final int miuix_appcompat_dropdown_listview_bg_dark=0x7F0803C5;
  public static final int miuix_appcompat_dropdown_listview_bg_light=0x7F0803C6;
  /**
   * edit_text_bg_dark is 0x3C7 and edit_text_bg_light is 0x3CA. The two bg_dialog fields sort
   * between them because "di" precedes "li".
   */
  public static final int miuix_appcompat_edit_text_bg_dark=0x7F0803C7;
  public static final int miuix_appcompat_edit_text_bg_dialog_dark=0x7F0803C8;
  public static final int miuix_appcompat_edit_text_bg_dialog_light=0x7F0803C9;
  public static final int miuix_appcompat_edit_text_bg_light=0x7F0803CA;
  public static final int miuix_appcompat_edit_text_clear_btn_dark=0x7F0803CB;
  public static final int miuix_appcompat_edit_text_clear_btn_light=0x7F0803CC;
  public static final int miuix_appcompat_edit_text_clear_btn_on_dark=0x7F0803CD;
  public static final int miuix_appcompat_edit_text_clear_btn_on_light=0x7F0803CE;
  public static final int miuix_appcompat_edit_text_pure_bg_dark=0x7F0803CF;
  public static final int miuix_appcompat_edit_text_pure_bg_light=0x7F0803D0;
  public static final int miuix_appcompat_edit_text_search_bg_dark=0x7F0803D1;
  public static final int miuix_appcompat_edit_text_search_bg_light=0x7F0803D2;
  /**
   * search_clear_btn repeats the four-field clear_btn shape of dark, light, on_dark and on_light
   * exactly 8 IDs higher: clear_btn_dark is 0x3CB and search_clear_btn_dark is 0x3D3.
   */
  public static final int miuix_appcompat_edit_text_search_clear_btn_dark=0x7F0803D3;
  public static final int miuix_appcompat_edit_text_search_clear_btn_light=0x7F0803D4;
  public static final int miuix_appcompat_edit_text_search_clear_btn_on_dark=0x7F0803D5;
  public static final int miuix_appcompat_edit_text_search_clear_btn_on_light=0x7F0803D6;
  public static final int miuix_appcompat_edit_text_search_dark=0x7F0803D7;
  public static final int miuix_appcompat_edit_text_search_light=0x7F0803D8;
  public static final int miuix_appcompat_edit_text_search_normal_dark=0x7F0803D9;
  public static final int miuix_appcompat_edit_text_search_normal_light=0x7F0803DA;
  public static final int miuix_appcompat_edit_text_transparent_bg_dark=0x7F0803DB;
  public static final int miuix_appcompat_edit_text_transparent_bg_light=0x7F0803DC;
  /**
   * expander_open repeats all six expander_close suffixes exactly 6 IDs higher. Worked example:
   * close_pressed_light is 0x3E2 and open_pressed_light is 0x3E8.
   */
  public static final int miuix_appcompat_expander_close_dark=0x7F0803DD;
  public static final int miuix_appcompat_expander_close_light=0x7F0803DE;
  public static final int miuix_appcompat_expander_close_normal_dark=0x7F0803DF;
  public static final int miuix_appcompat_expander_close_normal_light=0x7F0803E0;
  public static final int miuix_appcompat_expander_close_pressed_dark=0x7F0803E1;
  public static final int miuix_appcompat_expander_close_pressed_light=0x7F0803E2;
  public static final int miuix_appcompat_expander_open_dark=0x7F0803E3;
  public static final int miuix_appcompat_expander_open_light=0x7F0803E4;
  public static final int miuix_appcompat_expander_open_normal_dark=0x7F0803E5;
  public static final int miuix_appcompat_expander_open_normal_light=0x7F0803E6;
  public static final int miuix_appcompat_expander_open_pressed_dark=0x7F0803E7;
  public static final int miuix_appcompat_expander_open_pressed_light=0x7F0803E8;
  /**
   * fab_empty_holder and filter_sort_hover_bg precede the tab_view2 names because "fa" < "fi" and
   * "sort_h" < "sort_t". They take 0x3E9 and 0x3EA.
   */
  public static final int miuix_appcompat_fab_empty_holder=0x7F0803E9;
  public static final int miuix_appcompat_filter_sort_hover_bg=0x7F0803EA;
  /**
   * The four bg_blur_ fields come first, at 0x3EB to 0x3EE, because "bl" sorts before "da". Among
   * the rest, each _secondary field directly follows its base: bg_dark is 0x3EF and
   * bg_dark_secondary is 0x3F0.
   */
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_dark=0x7F0803EB;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_normal_light=0x7F0803EC;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_dark=0x7F0803ED;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_blur_selected_light=0x7F0803EE;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark=0x7F0803EF;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_dark_secondary=0x7F0803F0;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_light=0x7F0803F1;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_light_secondary=0x7F0803F2;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_dark=0x7F0803F3;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_normal_light=0x7F0803F4;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark=0x7F0803F5;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_dark_secondary=0x7F0803F6;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light=0x7F0803F7;
  public static final int miuix_appcompat_filter_sort_tab_view2_bg_selected_light_secondary=0x7F0803F8;
  /**
   * fg_blur_dark is 0x3F9 but fg_blur_light is 0x3FE, five apart, because the four blur_hovered
   * fields sort between them.
   */
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_dark=0x7F0803F9;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_dark=0x7F0803FA;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_activated_light=0x7F0803FB;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_dark=0x7F0803FC;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_hovered_light=0x7F0803FD;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_light=0x7F0803FE;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_dark=0x7F0803FF;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_blur_pressed_light=0x7F080400;
  /**
   * Each _secondary field directly follows its base, for example hovered_dark at 0x407 and
   * hovered_dark_secondary at 0x408. fg_light at 0x40B is therefore 10 above fg_dark at 0x401.
   */
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark=0x7F080401;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_dark_secondary=0x7F080402;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark=0x7F080403;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_dark_secondary=0x7F080404;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light=0x7F080405;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_activated_light_secondary=0x7F080406;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark=0x7F080407;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_dark_secondary=0x7F080408;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light=0x7F080409;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_hovered_light_secondary=0x7F08040A;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_light=0x7F08040B;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark=0x7F08040C;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_dark_secondary=0x7F08040D;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light=0x7F08040E;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_normal_light_secondary=0x7F08040F;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark=0x7F080410;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_dark_secondary=0x7F080411;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light=0x7F080412;
  public static final int miuix_appcompat_filter_sort_tab_view2_fg_pressed_light_secondary=0x7F080413;
  /**
   * hover_normal_light_secondary follows every fg_ name because "fg" sorts before "ho". It takes
   * 0x414.
   */
  public static final int miuix_appcompat_filter_sort_tab_view2_hover_normal_light_secondary=0x7F080414;
  /**
   * The tab_view_ names follow the tab_view2 names, since '2' precedes '_'. view2_bg_translucent
   * at 0x418 sits between tab_view_bg_normal (0x417) and view_bg_dark (0x419), because "sort_t" <
   * "sort_v" and "view2" < "view_".
   */
  public static final int miuix_appcompat_filter_sort_tab_view_bg_dark=0x7F080415;
  public static final int miuix_appcompat_filter_sort_tab_view_bg_light=0x7F080416;
  public static final int miuix_appcompat_filter_sort_tab_view_bg_normal=0x7F080417;
  public static final int miuix_appcompat_filter_sort_view2_bg_translucent=0x7F080418;
  public static final int miuix_appcompat_filter_sort_view_bg_dark=0x7F080419;
  public static final int miuix_appcompat_filter_sort_view_bg_light=0x7F08041A;
  /**
   * Four floating_ groups in text order, action_bar_split, action_mode, list_menu and window, take
   * 0x41B to 0x424. split_bg_dark and split_bg_light are three apart because the expanded pair
   * sorts between them.
   */
  public static final int miuix_appcompat_floating_action_bar_split_bg_dark=0x7F08041B;
  public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_dark=0x7F08041C;
  public static final int miuix_appcompat_floating_action_bar_split_bg_expanded_light=0x7F08041D;
  public static final int miuix_appcompat_floating_action_bar_split_bg_light=0x7F08041E;
  public static final int miuix_appcompat_floating_action_mode_bg_dark=0x7F08041F;
  public static final int miuix_appcompat_floating_action_mode_bg_light=0x7F080420;
  public static final int miuix_appcompat_floating_list_menu_bg_dark=0x7F080421;
  public static final int miuix_appcompat_floating_list_menu_bg_light=0x7F080422;
  public static final int miuix_appcompat_floating_window_bg_dark=0x7F080423;
  public static final int miuix_appcompat_floating_window_bg_light=0x7F080424;
  /**
   * The order is dark, dark_with_padding, light, with_padding, at 0x425 to 0x428. So the
   * with_padding field without dark is not next to dark_with_padding.
   */
  public static final int miuix_appcompat_ic_edit_text_search_dark=0x7F080425;
  public static final int miuix_appcompat_ic_edit_text_search_dark_with_padding=0x7F080426;
  public static final int miuix_appcompat_ic_edit_text_search_light=0x7F080427;
  public static final int miuix_appcompat_ic_edit_text_search_with_padding=0x7F080428;
  /**
   * error, guide and warning pairs fill 0x429 to 0x42E in text order, with each light field one
   * above its dark field.
   */
  public static final int miuix_appcompat_ic_message_view_close_error_dark=0x7F080429;
  public static final int miuix_appcompat_ic_message_view_close_error_light=0x7F08042A;
  public static final int miuix_appcompat_ic_message_view_close_guide_dark=0x7F08042B;
  public static final int miuix_appcompat_ic_message_view_close_guide_light=0x7F08042C;
  public static final int miuix_appcompat_ic_message_view_close_warning_dark=0x7F08042D;
  public static final int miuix_appcompat_ic_message_view_close_warning_light=0x7F08042E;
  /**
   * The visibility_selector, icon_favorite, icon_settings, immersion_item_bg and
   * immersion_window_bg pairs each keep light equal to dark plus 1, from 0x42F to 0x438. The
   * single intent_arrow_right field at 0x439 comes before item_press_effect_fg at 0x43A.
   */
  public static final int miuix_appcompat_ic_visibility_selector_dark=0x7F08042F;
  public static final int miuix_appcompat_ic_visibility_selector_light=0x7F080430;
  public static final int miuix_appcompat_icon_favorite_dark=0x7F080431;
  public static final int miuix_appcompat_icon_favorite_light=0x7F080432;
  public static final int miuix_appcompat_icon_settings_dark=0x7F080433;
  public static final int miuix_appcompat_icon_settings_light=0x7F080434;
  public static final int miuix_appcompat_immersion_item_bg_dark=0x7F080435;
  public static final int miuix_appcompat_immersion_item_bg_light=0x7F080436;
  public static final int miuix_appcompat_immersion_window_bg_dark=0x7F080437;
  public static final int miuix_appcompat_immersion_window_bg_light=0x7F080438;
  public static final int miuix_appcompat_intent_arrow_right=0x7F080439;
  public static final int miuix_appcompat_item_press_effect_fg_dark=0x7F08043A;
  public static final int miuix_appcompat_item_press_effect_fg_light=0x7F08043B;
  /**
   * list_item_bg_dark is 0x43C and list_item_bg_light is 0x449, 13 apart, because the dialog and
   * dropdown_popup names sort between them. Within dropdown_popup, the bare dark (0x43F) and bare
   * light (0x444) are five apart, with the first and last pairs between them.
   */
  public static final int miuix_appcompat_list_item_bg_dark=0x7F08043C;
  public static final int miuix_appcompat_list_item_bg_dialog_dark=0x7F08043D;
  public static final int miuix_appcompat_list_item_bg_dialog_light=0x7F08043E;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_dark=0x7F08043F;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_dark=0x7F080440;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_first_light=0x7F080441;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_dark=0x7F080442;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_last_light=0x7F080443;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_light=0x7F080444;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_dark=0x7F080445;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_middle_light=0x7F080446;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_dark=0x7F080447;
  public static final int miuix_appcompat_list_item_bg_dropdown_popup_single_light=0x7F080448;
  public static final int miuix_appcompat_list_item_bg_light=0x7F080449;
  public static final int miuix_appcompat_list_item_bg_multichoice_dark=0x7F08044A;
  public static final int miuix_appcompat_list_item_bg_multichoice_light=0x7F08044B;
  public static final int miuix_appcompat_list_item_bg_normal_dark=0x7F08044C;
  public static final int miuix_appcompat_list_item_bg_normal_light=0x7F08044D;
  public static final int miuix_appcompat_list_item_bg_pressed_dark=0x7F08044E;
  public static final int miuix_appcompat_list_item_bg_pressed_light=0x7F08044F;
  public static final int miuix_appcompat_list_item_bg_selected_dark=0x7F080450;
  public static final int miuix_appcompat_list_item_bg_selected_light=0x7F080451;
  /**
   * The fg_ names sort after every bg_ name, and fg_dropdown_popup precedes fg_multichoice. The
   * four pairs from here to list_menu_bg span 0x452 to 0x459.
   */
  public static final int miuix_appcompat_list_item_fg_dropdown_popup_dark=0x7F080452;
  public static final int miuix_appcompat_list_item_fg_dropdown_popup_light=0x7F080453;
  public static final int miuix_appcompat_list_item_fg_multichoice_dark=0x7F080454;
  public static final int miuix_appcompat_list_item_fg_multichoice_light=0x7F080455;
  public static final int miuix_appcompat_list_item_multichoice_press_effect_fg_dark=0x7F080456;
  public static final int miuix_appcompat_list_item_multichoice_press_effect_fg_light=0x7F080457;
  public static final int miuix_appcompat_list_menu_bg_dark=0x7F080458;
  public static final int miuix_appcompat_list_menu_bg_light=0x7F080459;
  /**
   * list_popup_item_bg at 0x45E and 0x45F sits between the first_ fields and the last_ fields,
   * because 'i' falls between 'f' and 'l'. Each position has normal then pressed, and within each,
   * dark then light.
   */
  public static final int miuix_appcompat_list_popup_first_item_bg_normal_dark=0x7F08045A;
  public static final int miuix_appcompat_list_popup_first_item_bg_normal_light=0x7F08045B;
  public static final int miuix_appcompat_list_popup_first_item_bg_pressed_dark=0x7F08045C;
  public static final int miuix_appcompat_list_popup_first_item_bg_pressed_light=0x7F08045D;
  public static final int miuix_appcompat_list_popup_item_bg_dark=0x7F08045E;
  public static final int miuix_appcompat_list_popup_item_bg_light=0x7F08045F;
  public static final int miuix_appcompat_list_popup_last_item_bg_normal_dark=0x7F080460;
  public static final int miuix_appcompat_list_popup_last_item_bg_normal_light=0x7F080461;
  public static final int miuix_appcompat_list_popup_last_item_bg_pressed_dark=0x7F080462;
  public static final int miuix_appcompat_list_popup_last_item_bg_pressed_light=0x7F080463;
  public static final int miuix_appcompat_list_popup_middle_item_bg_normal_dark=0x7F080464;
  public static final int miuix_appcompat_list_popup_middle_item_bg_normal_light=0x7F080465;
  public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_dark=0x7F080466;
  public static final int miuix_appcompat_list_popup_middle_item_bg_pressed_light=0x7F080467;
  public static final int miuix_appcompat_list_popup_single_item_bg_normal_dark=0x7F080468;
  public static final int miuix_appcompat_list_popup_single_item_bg_normal_light=0x7F080469;
  public static final int miuix_appcompat_list_popup_single_item_bg_pressed_dark=0x7F08046A;
  public static final int miuix_appcompat_list_popup_single_item_bg_pressed_light=0x7F08046B;
  /**
   * Nine list_small_item fields carry only _light. The bare bg_light at 0x46C comes first, then
   * normal and pressed for first, last, middle and single, at 0x46D to 0x474.
   */
  public static final int miuix_appcompat_list_small_item_bg_light=0x7F08046C;
  public static final int miuix_appcompat_list_small_item_first_bg_normal_light=0x7F08046D;
  public static final int miuix_appcompat_list_small_item_first_bg_pressed_light=0x7F08046E;
  public static final int miuix_appcompat_list_small_item_last_bg_normal_light=0x7F08046F;
  public static final int miuix_appcompat_list_small_item_last_bg_pressed_light=0x7F080470;
  public static final int miuix_appcompat_list_small_item_middle_bg_normal_light=0x7F080471;
  public static final int miuix_appcompat_list_small_item_middle_bg_pressed_light=0x7F080472;
  public static final int miuix_appcompat_list_small_item_single_bg_normal_light=0x7F080473;
  public static final int miuix_appcompat_list_small_item_single_bg_pressed_light=0x7F080474;
  public static final int miuix_appcompat_list_view_item_group_header_bg_dark=0x7F080475;
  public static final int miuix_appcompat_list_view_item_group_header_bg_light=0x7F080476;
  /**
   * The message_view_bg run repeats the six close-icon suffixes, error, guide and warning in
   * dark/light pairs, exactly 78 IDs higher. Worked example: close_error_dark is 0x429, and 0x429
   * + 0x4E = 0x477, bg_error_dark.
   */
  public static final int miuix_appcompat_message_view_bg_error_dark=0x7F080477;
  public static final int miuix_appcompat_message_view_bg_error_light=0x7F080478;
  public static final int miuix_appcompat_message_view_bg_guide_dark=0x7F080479;
  public static final int miuix_appcompat_message_view_bg_guide_light=0x7F08047A;
  public static final int miuix_appcompat_message_view_bg_warning_dark=0x7F08047B;
  public static final int miuix_appcompat_message_view_bg_warning_light=0x7F08047C;
  public static final int miuix_appcompat_navigation_rearrange_icon=0x7F08047D;
  /**
   * bg, bg_dark, bg_normal and bg_normal_dark come before big_bg and its extensions, because "bg"
   * sorts before "bi". That gives 0x47E to 0x481 and then 0x482 to 0x485.
   */
  public static final int miuix_appcompat_number_picker_bg=0x7F08047E;
  public static final int miuix_appcompat_number_picker_bg_dark=0x7F08047F;
  public static final int miuix_appcompat_number_picker_bg_normal=0x7F080480;
  public static final int miuix_appcompat_number_picker_bg_normal_dark=0x7F080481;
  public static final int miuix_appcompat_number_picker_big_bg=0x7F080482;
  public static final int miuix_appcompat_number_picker_big_bg_dark=0x7F080483;
  public static final int miuix_appcompat_number_picker_big_bg_normal=0x7F080484;
  public static final int miuix_appcompat_number_picker_big_bg_normal_dark=0x7F080485;
  /**
   * Four adjacent IDs, 0x486 to 0x489. So popup_mask_1 + (n - 1) is popup_mask_n for n from 1 to
   * 4.
   */
  public static final int miuix_appcompat_popup_mask_1=0x7F080486;
  public static final int miuix_appcompat_popup_mask_2=0x7F080487;
  public static final int miuix_appcompat_popup_mask_3=0x7F080488;
  public static final int miuix_appcompat_popup_mask_4=0x7F080489;
  /**
   * horizontal_bg, horizontal and horizontal_primary, then indeterminate_bg, indeterminate_circle
   * and indeterminate, each as a dark/light pair from 0x48A to 0x495. The bare "horizontal" pair
   * comes after "horizontal_bg" because "bg_" precedes "da".
   */
  public static final int miuix_appcompat_progressbar_horizontal_bg_dark=0x7F08048A;
  public static final int miuix_appcompat_progressbar_horizontal_bg_light=0x7F08048B;
  public static final int miuix_appcompat_progressbar_horizontal_dark=0x7F08048C;
  public static final int miuix_appcompat_progressbar_horizontal_light=0x7F08048D;
  public static final int miuix_appcompat_progressbar_horizontal_primary_dark=0x7F08048E;
  public static final int miuix_appcompat_progressbar_horizontal_primary_light=0x7F08048F;
  public static final int miuix_appcompat_progressbar_indeterminate_bg_dark=0x7F080490;
  public static final int miuix_appcompat_progressbar_indeterminate_bg_light=0x7F080491;
  public static final int miuix_appcompat_progressbar_indeterminate_circle_dark=0x7F080492;
  public static final int miuix_appcompat_progressbar_indeterminate_circle_light=0x7F080493;
  public static final int miuix_appcompat_progressbar_indeterminate_dark=0x7F080494;
  public static final int miuix_appcompat_progressbar_indeterminate_light=0x7F080495;
  /**
   * The bare ratingbar (0x496) precedes indicator and its _large and _small forms (0x497 to
   * 0x499).
   */
  public static final int miuix_appcompat_ratingbar=0x7F080496;
  public static final int miuix_appcompat_ratingbar_indicator=0x7F080497;
  public static final int miuix_appcompat_ratingbar_indicator_large=0x7F080498;
  public static final int miuix_appcompat_ratingbar_indicator_small=0x7F080499;
  /**
   * In each star pair, off precedes on because 'f' sorts before 'n'. star_large_ precedes star_off
   * because "l" sorts before "o", and star_small_ comes last, so the IDs run 0x49A to 0x49F.
   */
  public static final int miuix_appcompat_ratingbar_star_large_off=0x7F08049A;
  public static final int miuix_appcompat_ratingbar_star_large_on=0x7F08049B;
  public static final int miuix_appcompat_ratingbar_star_off=0x7F08049C;
  public static final int miuix_appcompat_ratingbar_star_on=0x7F08049D;
  public static final int miuix_appcompat_ratingbar_star_small_off=0x7F08049E;
  public static final int miuix_appcompat_ratingbar_star_small_on=0x7F08049F;
  /**
   * scrollbar_thumb_vertical and the four search_mode_ groups run 0x4A0 to 0x4A8. trans_bg is the
   * only single field among them, at 0x4A8.
   */
  public static final int miuix_appcompat_scrollbar_thumb_vertical_dark=0x7F0804A0;
  public static final int miuix_appcompat_scrollbar_thumb_vertical_light=0x7F0804A1;
  public static final int miuix_appcompat_search_mode_bg_dark=0x7F0804A2;
  public static final int miuix_appcompat_search_mode_bg_light=0x7F0804A3;
  public static final int miuix_appcompat_search_mode_edit_text_bg_dark=0x7F0804A4;
  public static final int miuix_appcompat_search_mode_edit_text_bg_light=0x7F0804A5;
  public static final int miuix_appcompat_search_mode_input_bg_dark=0x7F0804A6;
  public static final int miuix_appcompat_search_mode_input_bg_light=0x7F0804A7;
  public static final int miuix_appcompat_search_mode_trans_bg=0x7F0804A8;
  public static final int miuix_appcompat_seekbar_progress_bg_dark=0x7F0804A9;
  public static final int miuix_appcompat_seekbar_progress_bg_light=0x7F0804AA;
  public static final int miuix_appcompat_seekbar_progress_dark=0x7F0804AB;
  public static final int miuix_appcompat_seekbar_progress_light=0x7F0804AC;
  public static final int miuix_appcompat_settings_window_bg_dark=0x7F0804AD;
  public static final int miuix_appcompat_settings_window_bg_light=0x7F0804AE;
  /**
   * bar_off, bar_on, bg and frame pairs take 0x4AF to 0x4B6. bar_ sorts before bg because 'a'
   * precedes 'g'.
   */
  public static final int miuix_appcompat_sliding_btn_bar_off_dark=0x7F0804AF;
  public static final int miuix_appcompat_sliding_btn_bar_off_light=0x7F0804B0;
  public static final int miuix_appcompat_sliding_btn_bar_on_dark=0x7F0804B1;
  public static final int miuix_appcompat_sliding_btn_bar_on_light=0x7F0804B2;
  public static final int miuix_appcompat_sliding_btn_bg_dark=0x7F0804B3;
  public static final int miuix_appcompat_sliding_btn_bg_light=0x7F0804B4;
  public static final int miuix_appcompat_sliding_btn_frame_dark=0x7F0804B5;
  public static final int miuix_appcompat_sliding_btn_frame_light=0x7F0804B6;
  /**
   * The slider_on run repeats all eight slider_off suffixes exactly 8 IDs higher. Worked example:
   * off_pressed_light is 0x4BE and on_pressed_light is 0x4C6. slider_shadow (0x4C7) and
   * slider_stroke_light (0x4C8) follow because "on" < "sh" < "st".
   */
  public static final int miuix_appcompat_sliding_btn_slider_off_dark=0x7F0804B7;
  public static final int miuix_appcompat_sliding_btn_slider_off_disable_dark=0x7F0804B8;
  public static final int miuix_appcompat_sliding_btn_slider_off_disable_light=0x7F0804B9;
  public static final int miuix_appcompat_sliding_btn_slider_off_light=0x7F0804BA;
  public static final int miuix_appcompat_sliding_btn_slider_off_normal_dark=0x7F0804BB;
  public static final int miuix_appcompat_sliding_btn_slider_off_normal_light=0x7F0804BC;
  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_dark=0x7F0804BD;
  public static final int miuix_appcompat_sliding_btn_slider_off_pressed_light=0x7F0804BE;
  public static final int miuix_appcompat_sliding_btn_slider_on_dark=0x7F0804BF;
  public static final int miuix_appcompat_sliding_btn_slider_on_disable_dark=0x7F0804C0;
  public static final int miuix_appcompat_sliding_btn_slider_on_disable_light=0x7F0804C1;
  public static final int miuix_appcompat_sliding_btn_slider_on_light=0x7F0804C2;
  public static final int miuix_appcompat_sliding_btn_slider_on_normal_dark=0x7F0804C3;
  public static final int miuix_appcompat_sliding_btn_slider_on_normal_light=0x7F0804C4;
  public static final int miuix_appcompat_sliding_btn_slider_on_pressed_dark=0x7F0804C5;
  public static final int miuix_appcompat_sliding_btn_slider_on_pressed_light=0x7F0804C6;
  public static final int miuix_appcompat_sliding_btn_slider_shadow=0x7F0804C7;
  public static final int miuix_appcompat_sliding_btn_slider_stroke_light=0x7F0804C8;
  /**
   * The bare spinner_bg (0x4C9) precedes spinner_bg_dark (0x4CA). The fg and popup_item pairs
   * follow at 0x4CB to 0x4CE.
   */
  public static final int miuix_appcompat_spinner_bg=0x7F0804C9;
  public static final int miuix_appcompat_spinner_bg_dark=0x7F0804CA;
  public static final int miuix_appcompat_spinner_fg_dark=0x7F0804CB;
  public static final int miuix_appcompat_spinner_fg_light=0x7F0804CC;
  public static final int miuix_appcompat_spinner_popup_item_bg_dark=0x7F0804CD;
  public static final int miuix_appcompat_spinner_popup_item_bg_light=0x7F0804CE;
  /**
   * Each _with_border field directly follows its base: dark at 0x4CF, dark_with_border at 0x4D0,
   * light at 0x4D1, light_with_border at 0x4D2.
   */
  public static final int miuix_appcompat_suspend_menu_bg_dark=0x7F0804CF;
  public static final int miuix_appcompat_suspend_menu_bg_dark_with_border=0x7F0804D0;
  public static final int miuix_appcompat_suspend_menu_bg_light=0x7F0804D1;
  public static final int miuix_appcompat_suspend_menu_bg_light_with_border=0x7F0804D2;
  public static final int miuix_appcompat_text_cursor_dark=0x7F0804D3;
  public static final int miuix_appcompat_text_cursor_light=0x7F0804D4;
  /**
   * Each handle position, left, middle and right, has dark, light and mtrl_alpha in that order.
   * The same suffix in the next position is therefore 3 higher, for example left_dark at 0x4D5 and
   * middle_dark at 0x4D8.
   */
  public static final int miuix_appcompat_text_select_handle_left_dark=0x7F0804D5;
  public static final int miuix_appcompat_text_select_handle_left_light=0x7F0804D6;
  public static final int miuix_appcompat_text_select_handle_left_mtrl_alpha=0x7F0804D7;
  public static final int miuix_appcompat_text_select_handle_middle_dark=0x7F0804D8;
  public static final int miuix_appcompat_text_select_handle_middle_light=0x7F0804D9;
  public static final int miuix_appcompat_text_select_handle_middle_mtrl_alpha=0x7F0804DA;
  public static final int miuix_appcompat_text_select_handle_right_dark=0x7F0804DB;
  public static final int miuix_appcompat_text_select_handle_right_light=0x7F0804DC;
  public static final int miuix_appcompat_text_select_handle_right_mtrl_alpha=0x7F0804DD;
  /**
   * The bare window_bg (0x4DE) is followed by its dark, light, navigation and secondary forms, up
   * to 0x4E4. The window_content_mask, window_dialog_bg and window_search_mask fields continue to
   * 0x4EA.
   */
  public static final int miuix_appcompat_window_bg=0x7F0804DE;
  public static final int miuix_appcompat_window_bg_dark=0x7F0804DF;
  public static final int miuix_appcompat_window_bg_light=0x7F0804E0;
  public static final int miuix_appcompat_window_bg_navigation_dark=0x7F0804E1;
  public static final int miuix_appcompat_window_bg_navigation_light=0x7F0804E2;
  public static final int miuix_appcompat_window_bg_secondary_dark=0x7F0804E3;
  public static final int miuix_appcompat_window_bg_secondary_light=0x7F0804E4;
  public static final int miuix_appcompat_window_content_mask_navigation=0x7F0804E5;
  public static final int miuix_appcompat_window_content_mask_oled=0x7F0804E6;
  public static final int miuix_appcompat_window_dialog_bg_dark=0x7F0804E7;
  public static final int miuix_appcompat_window_dialog_bg_light=0x7F0804E8;
  public static final int miuix_appcompat_window_search_mask=0x7F0804E9;
  public static final int miuix_appcompat_window_search_mask_navigation=0x7F0804EA;
  /**
   * The press_fg pair, press_top_radius_fg and the plain fg pair run 0x4EB to 0x4EF.
   * drawable_press sorts before fg because 'd' precedes 'f'.
   */
  public static final int miuix_default_card_drawable_press_fg_dark=0x7F0804EB;
  public static final int miuix_default_card_drawable_press_fg_light=0x7F0804EC;
  public static final int miuix_default_card_drawable_press_top_radius_fg=0x7F0804ED;
  public static final int miuix_default_card_fg_dark=0x7F0804EE;
  public static final int miuix_default_card_fg_light=0x7F0804EF;
  /**
   * ic_omit precedes ic_omit_selected, and ic_preference_connected_bg precedes disconnected_bg.
   * That gives 0x4F0 to 0x4F3.
   */
  public static final int miuix_ic_omit=0x7F0804F0;
  public static final int miuix_ic_omit_selected=0x7F0804F1;
  public static final int miuix_ic_preference_connected_bg=0x7F0804F2;
  public static final int miuix_ic_preference_disconnected_bg=0x7F0804F3;
  public static final int miuix_main_preference_item_background=0x7F0804F4;
  public static final int miuix_popup_window_list_item_fg=0x7F0804F5;
  public static final int miuix_preference_app_layout_background=0x7F0804F6;
  /**
   * The arrow names run dark, light, off, on_dark, on_light, at 0x4F7 to 0x4FB. off sorts before
   * on_ because 'f' precedes 'n'.
   */
  public static final int miuix_preference_btn_radio_arrow_dark=0x7F0804F7;
  public static final int miuix_preference_btn_radio_arrow_light=0x7F0804F8;
  public static final int miuix_preference_btn_radio_arrow_off=0x7F0804F9;
  public static final int miuix_preference_btn_radio_arrow_on_dark=0x7F0804FA;
  public static final int miuix_preference_btn_radio_arrow_on_light=0x7F0804FB;
  public static final int miuix_preference_card_group_background_dark=0x7F0804FC;
  public static final int miuix_preference_card_group_background_light=0x7F0804FD;
  public static final int miuix_preference_card_page_background_dark=0x7F0804FE;
  public static final int miuix_preference_card_page_background_light=0x7F0804FF;
  /**
   * The bare category_background (0x500) comes first, and each _selector field directly follows
   * its base: dark at 0x501, dark_selector at 0x502, light at 0x503, light_selector at 0x504.
   */
  public static final int miuix_preference_category_background=0x7F080500;
  public static final int miuix_preference_category_background_dark=0x7F080501;
  public static final int miuix_preference_category_background_dark_selector=0x7F080502;
  public static final int miuix_preference_category_background_light=0x7F080503;
  public static final int miuix_preference_category_background_light_selector=0x7F080504;
  /**
   * category_bg_dark is 0x505 and category_bg_light is 0x50A, five apart, because the four
   * bg_first_ fields sort between them. The no_title pair follows light at 0x50B and 0x50C.
   */
  public static final int miuix_preference_category_bg_dark=0x7F080505;
  public static final int miuix_preference_category_bg_first_dark=0x7F080506;
  public static final int miuix_preference_category_bg_first_light=0x7F080507;
  public static final int miuix_preference_category_bg_first_no_title_dark=0x7F080508;
  public static final int miuix_preference_category_bg_first_no_title_light=0x7F080509;
  public static final int miuix_preference_category_bg_light=0x7F08050A;
  public static final int miuix_preference_category_bg_no_title_dark=0x7F08050B;
  public static final int miuix_preference_category_bg_no_title_light=0x7F08050C;
  public static final int miuix_preference_comment_background=0x7F08050D;
  public static final int miuix_preference_divider_background=0x7F08050E;
  public static final int miuix_preference_first_last_divider_line_dark=0x7F08050F;
  public static final int miuix_preference_first_last_divider_line_light=0x7F080510;
  /**
   * ic_bg_connect, ic_connecting_translation, ic_detail_connected and the detail_disconnected pair
   * run 0x511 to 0x515. "bg" < "co" < "de", and "connected" precedes "disconnected".
   */
  public static final int miuix_preference_ic_bg_connect=0x7F080511;
  public static final int miuix_preference_ic_connecting_translation=0x7F080512;
  public static final int miuix_preference_ic_detail_connected=0x7F080513;
  public static final int miuix_preference_ic_detail_disconnected_dark=0x7F080514;
  public static final int miuix_preference_ic_detail_disconnected_light=0x7F080515;
  /**
   * item_background, item_bg_normal, item_foreground and item_radio_ names sort by the letters
   * after item_, from 0x516 to 0x51E. two_state_background (0x51D) precedes two_state_bg (0x51E)
   * because "ba" sorts before "bg".
   */
  public static final int miuix_preference_item_background_dark=0x7F080516;
  public static final int miuix_preference_item_background_light=0x7F080517;
  public static final int miuix_preference_item_bg_normal=0x7F080518;
  public static final int miuix_preference_item_foreground_dark=0x7F080519;
  public static final int miuix_preference_item_foreground_light=0x7F08051A;
  public static final int miuix_preference_item_radio_background_dark=0x7F08051B;
  public static final int miuix_preference_item_radio_background_light=0x7F08051C;
  public static final int miuix_preference_item_radio_two_state_background=0x7F08051D;
  public static final int miuix_preference_item_radio_two_state_bg=0x7F08051E;
  public static final int miuix_preference_item_seekbar_background=0x7F08051F;
  /**
   * navigation_item_background (0x520) precedes navigation_item_bg (0x521), and the fg pair
   * (0x522, 0x523) precedes the foreground pair (0x524, 0x525), because 'g' sorts before 'o'.
   */
  public static final int miuix_preference_navigation_item_background=0x7F080520;
  public static final int miuix_preference_navigation_item_bg=0x7F080521;
  public static final int miuix_preference_navigation_item_fg_dark=0x7F080522;
  public static final int miuix_preference_navigation_item_fg_light=0x7F080523;
  public static final int miuix_preference_navigation_item_foreground_dark=0x7F080524;
  public static final int miuix_preference_navigation_item_foreground_light=0x7F080525;
  /**
   * radio_item_bg_normal, the two seekbar_item fields, single_choice_background and its two
   * foregorund fields run 0x526 to 0x52B.
   */
  public static final int miuix_preference_radio_item_bg_normal=0x7F080526;
  public static final int miuix_preference_seekbar_item_bg=0x7F080527;
  public static final int miuix_preference_seekbar_item_bg_normal=0x7F080528;
  public static final int miuix_preference_single_choice_background=0x7F080529;
  public static final int miuix_preference_single_choice_foregorund_dark=0x7F08052A;
  public static final int miuix_preference_single_choice_foregorund_light=0x7F08052B;
  /**
   * Two recyclerview card pairs, card_background and card_item_press_fg, at 0x52C to 0x52F, with
   * light one above dark in each.
   */
  public static final int miuix_recyclerview_card_background_dark=0x7F08052C;
  public static final int miuix_recyclerview_card_background_light=0x7F08052D;
  public static final int miuix_recyclerview_card_item_press_fg_dark=0x7F08052E;
  public static final int miuix_recyclerview_card_item_press_fg_light=0x7F08052F;
  /**
   * The nine miuix_sbl_ fields run 0x530 to 0x538. circle_light_svg directly follows circle_light
   * as its extension, and within the locked indicator names, blue precedes gray for both body and
   * header.
   */
  public static final int miuix_sbl_loading_progress_bg_light=0x7F080530;
  public static final int miuix_sbl_loading_progress_circle_light=0x7F080531;
  public static final int miuix_sbl_loading_progress_circle_light_svg=0x7F080532;
  public static final int miuix_sbl_simple_indicator_locked_body_blue=0x7F080533;
  public static final int miuix_sbl_simple_indicator_locked_body_gray=0x7F080534;
  public static final int miuix_sbl_simple_indicator_locked_header_blue=0x7F080535;
  public static final int miuix_sbl_simple_indicator_locked_header_gray=0x7F080536;
  public static final int miuix_sbl_tracking_progress_circle_bg=0x7F080537;
  public static final int miuix_sbl_tracking_progress_ellipse_bg=0x7F080538;
  /**
   * collapse and expand are adjacent at 0x539 and 0x53A. These are the last miuix_ fields before
   * the notification_ names.
   */
  public static final int miuix_stretchable_widget_state_collapse=0x7F080539;
  public static final int miuix_stretchable_widget_state_expand=0x7F08053A;
  /**
   * notification_action_background (0x53B) precedes notification_action_bg (0x53C) because "ba"
   * sorts before "bg". The bare notification_bg (0x53F) then precedes its low and normal
   * extensions.
   */
  public static final int notification_action_background=0x7F08053B;
  public static final int notification_action_bg=0x7F08053C;
  public static final int notification_action_bg_normal=0x7F08053D;
  public static final int notification_action_bg_pressed=0x7F08053E;
  public static final int notification_bg=0x7F08053F;
  public static final int notification_bg_low=0x7F080540;
  public static final int notification_bg_low_normal=0x7F080541;
  public static final int notification_bg_low_pressed=0x7F080542;
  public static final int notification_bg_normal=0x7F080543;
  public static final int notification_bg_normal_pressed=0x7F080544;
  public static final int notification_icon_background=0x7F080545;
  public static final int notification_template_icon_bg=0x7F080546;
  public static final int notification_template_icon_low_bg=0x7F080547;
  public static final int notification_tile_bg=0x7F080548;
  /**
   * notify_panel_notification_icon_bg follows every notification_ name because at the sixth letter
   * 'y' follows 'i'. It takes 0x549.
   */
  public static final int notify_panel_notification_icon_bg=0x7F080549;
  public static final int preference_list_divider_material=0x7F08054A;
  public static final int round_button=0x7F08054B;
  public static final int smallphone=0x7F08054C;
  public static final int statebar_connect_button=0x7F08054D;
  public static final int text_background=0x7F08054E;
  public static final int text_background_clicked=0x7F08054F;
  public static final int tooltip_frame_dark=0x7F080550;
  public static final int tooltip_frame_light=0x7F080551;
  public static final int wearable_devices_default=0x7F080552;
  public static final int wearable_logo=0x7F080553;
  public static final int word_photo_bg_dark=0x7F080554;
  /**
   * Largest ID in the class, 0x7F080555, entry index 1365. The first field has index 58, and 1365
   * - 58 + 1 = 1308, the number of fields declared. Strictly increasing values therefore leave no
   * gaps and no two fields sharing a value.
   */
  public static final int word_photo_bg_light=0x7F080555;
}

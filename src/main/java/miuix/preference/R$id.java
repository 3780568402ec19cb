/*
 * Maps 700 names to int resource IDs in the miuix.preference package, with one public static final
 * int per name, so Java code can name a view or item id instead of writing its number. The class
 * has no methods and no mutable state, and each field is read directly through the class name. All
 * values share the high half 0x7f0a and differ only in the low 16 bits, which count up by one from
 * 0x0000 to 0x02bb in the order the names are sorted. Each field is a compile-time constant, so
 * javac copies its value into every class that reads it, and a changed value only reaches code
 * that is compiled again.
 */
package miuix.preference;

/**
 * Declared final and holding only constants, so no subclass can add or shadow ids. The dollar sign
 * is part of the class name as written, and references spell it the same way, as in R$id.title.
 */
public final class R$id {

    /**
     * Names are ordered by raw character code, not dictionary order, so every all-uppercase name
     * comes first: 'A' to 'Z' are 0x41 to 0x5A and sort ahead of 'a' at 0x61. ALT is the first
     * name, so it gets entry 0x0000 and the full value 0x7f0a0000.
     */
    public static final int ALT = 0x7f0a0000;

    /**
     * Under the Android resource ID layout 0xPPTTEEEE, CTRL's value 0x7f0a0001 splits into three
     * parts. The package byte is 0x7f, which the build tools give to an app's own resources. The
     * type byte is 0x0a, which every field here shares, and the entry is 0x0001.
     */
    public static final int CTRL = 0x7f0a0001;

    /**
     * The top byte 0x7f is below 0x80, so the int sign bit is clear and every value here is
     * positive. FUNCTION, for example, is 0x7f0a0002 = 127*16777216 + 10*65536 + 2 = 2131361794.
     * No field can equal 0 or View.NO_ID, which is -1, so a test for either never mistakes one of
     * these ids for no id.
     */
    public static final int FUNCTION = 0x7f0a0002;

    /**
     * Each value is a constant expression, so it can be a case label in a switch over an int id.
     * Java rejects two equal labels in one switch, and that cannot happen with these fields
     * because no two share an entry index.
     */
    public static final int META = 0x7f0a0003;

    /**
     * An underscore inside an uppercase name does not move it out of the uppercase run. NO_DEBUG
     * at 0x0004 is placed by its first letter 'N' against META and SHIFT; the underscore only
     * matters when two names agree up to it.
     */
    public static final int NO_DEBUG = 0x7f0a0004;

    public static final int SHIFT = 0x7f0a0005;

    /**
     * SHOW_ALL, SHOW_PATH and SHOW_PROGRESS agree through the underscore and are then ordered by
     * what follows: 'A' before 'P'. SHOW_PATH then precedes SHOW_PROGRESS because 'A' (0x41) is
     * below 'R' (0x52) at the character after the P. SHIFT comes before all three since 'I' is
     * below 'O'.
     */
    public static final int SHOW_ALL = 0x7f0a0006;

    public static final int SHOW_PATH = 0x7f0a0007;

    public static final int SHOW_PROGRESS = 0x7f0a0008;

    /**
     * SYM is the last uppercase name, at entry 0x0009. Exactly ten uppercase constants, 0x0000
     * through 0x0009, come before the lowercase run that aaa opens at 0x000a.
     */
    public static final int SYM = 0x7f0a0009;

    public static final int aaa = 0x7f0a000a;

    public static final int accelerate = 0x7f0a000b;

    public static final int accessibility_action_clickable_span = 0x7f0a000c;

    public static final int accessibility_custom_action_0 = 0x7f0a000d;

    public static final int accessibility_custom_action_1 = 0x7f0a000e;

    /**
     * The numbered names sort as strings, not as numbers, so _10 follows _1 rather than _2,
     * because '0' (0x30) is compared before length matters. That puts _1 at 0x7f0a000e and _10 at
     * 0x7f0a000f. An id here can't be found by adding its suffix to the value of _0.
     */
    public static final int accessibility_custom_action_10 = 0x7f0a000f;

    public static final int accessibility_custom_action_11 = 0x7f0a0010;

    public static final int accessibility_custom_action_12 = 0x7f0a0011;

    public static final int accessibility_custom_action_13 = 0x7f0a0012;

    public static final int accessibility_custom_action_14 = 0x7f0a0013;

    public static final int accessibility_custom_action_15 = 0x7f0a0014;

    public static final int accessibility_custom_action_16 = 0x7f0a0015;

    public static final int accessibility_custom_action_17 = 0x7f0a0016;

    public static final int accessibility_custom_action_18 = 0x7f0a0017;

    public static final int accessibility_custom_action_19 = 0x7f0a0018;

    /**
     * _2 sits at entry 0x0019 only because all ten names _10 to _19 sort before it. The suffixes
     * 20 to 29 follow it in the same way, ahead of _3 at 0x0024.
     */
    public static final int accessibility_custom_action_2 = 0x7f0a0019;

    public static final int accessibility_custom_action_20 = 0x7f0a001a;

    public static final int accessibility_custom_action_21 = 0x7f0a001b;

    public static final int accessibility_custom_action_22 = 0x7f0a001c;

    public static final int accessibility_custom_action_23 = 0x7f0a001d;

    public static final int accessibility_custom_action_24 = 0x7f0a001e;

    public static final int accessibility_custom_action_25 = 0x7f0a001f;

    public static final int accessibility_custom_action_26 = 0x7f0a0020;

    public static final int accessibility_custom_action_27 = 0x7f0a0021;

    public static final int accessibility_custom_action_28 = 0x7f0a0022;

    public static final int accessibility_custom_action_29 = 0x7f0a0023;

    public static final int accessibility_custom_action_3 = 0x7f0a0024;

    /**
     * Only _30 and _31 lie between _3 and _4, since no suffix above 31 exists here. That is why _4
     * lands at 0x0027, three entries after _3 at 0x0024.
     */
    public static final int accessibility_custom_action_30 = 0x7f0a0025;

    public static final int accessibility_custom_action_31 = 0x7f0a0026;

    public static final int accessibility_custom_action_4 = 0x7f0a0027;

    public static final int accessibility_custom_action_5 = 0x7f0a0028;

    public static final int accessibility_custom_action_6 = 0x7f0a0029;

    public static final int accessibility_custom_action_7 = 0x7f0a002a;

    public static final int accessibility_custom_action_8 = 0x7f0a002b;

    /**
     * With _9 at 0x002c, the 32 suffixes 0 to 31 fill entries 0x000d to 0x002c without a gap: 0x2c
     * - 0x0d + 1 = 44 - 13 + 1 = 32.
     */
    public static final int accessibility_custom_action_9 = 0x7f0a002c;

    /**
     * Digits sort before uppercase letters ('0' is 0x30, 'B' is 0x42), so action0 precedes
     * actionBar and the other camelCase action names.
     */
    public static final int action0 = 0x7f0a002d;

    public static final int actionBar = 0x7f0a002e;

    public static final int actionDown = 0x7f0a002f;

    public static final int actionDownUp = 0x7f0a0030;

    public static final int actionUp = 0x7f0a0031;

    /**
     * '_' is 0x5F, above every uppercase letter, so each camelCase name such as actionUp
     * (0x7f0a0031) sorts before the underscore names that start here at 0x7f0a0032. actionBar at
     * 0x7f0a002e and action_bar are two different ids, so a view given one is not matched by a
     * lookup with the other.
     */
    public static final int action_bar = 0x7f0a0032;

    public static final int action_bar_activity_content = 0x7f0a0033;

    public static final int action_bar_collapse_container = 0x7f0a0034;

    public static final int action_bar_collapse_tab_container = 0x7f0a0035;

    public static final int action_bar_container = 0x7f0a0036;

    public static final int action_bar_expand_container = 0x7f0a0037;

    public static final int action_bar_movable_container = 0x7f0a0038;

    public static final int action_bar_movable_tab_container = 0x7f0a0039;

    public static final int action_bar_overlay_bg = 0x7f0a003a;

    public static final int action_bar_overlay_floating_root = 0x7f0a003b;

    public static final int action_bar_overlay_layout = 0x7f0a003c;

    public static final int action_bar_root = 0x7f0a003d;

    public static final int action_bar_spinner = 0x7f0a003e;

    public static final int action_bar_subtitle = 0x7f0a003f;

    public static final int action_bar_subtitle_expand = 0x7f0a0040;

    public static final int action_bar_title = 0x7f0a0041;

    public static final int action_bar_title_expand = 0x7f0a0042;

    public static final int action_container = 0x7f0a0043;

    public static final int action_context_bar = 0x7f0a0044;

    public static final int action_context_bar_vs = 0x7f0a0045;

    public static final int action_divider = 0x7f0a0046;

    public static final int action_image = 0x7f0a0047;

    public static final int action_menu_divider = 0x7f0a0048;

    public static final int action_menu_item_child_icon = 0x7f0a0049;

    public static final int action_menu_item_child_text = 0x7f0a004a;

    public static final int action_menu_presenter = 0x7f0a004b;

    public static final int action_mode_bar = 0x7f0a004c;

    public static final int action_mode_bar_stub = 0x7f0a004d;

    public static final int action_mode_close_button = 0x7f0a004e;

    public static final int action_text = 0x7f0a004f;

    /**
     * '_' is below every lowercase letter ('s' is 0x73), so all 30 action_ names come before
     * actions. Those names fill entries 0x0032 to 0x004f, and 0x4f - 0x32 + 1 = 79 - 50 + 1 = 30.
     */
    public static final int actions = 0x7f0a0050;

    public static final int activity_chooser_view_content = 0x7f0a0051;

    public static final int add = 0x7f0a0052;

    public static final int add_action_button = 0x7f0a0053;

    public static final int alertTitle = 0x7f0a0054;

    public static final int aligned = 0x7f0a0055;

    public static final int allStates = 0x7f0a0056;

    public static final int always = 0x7f0a0057;

    public static final int amPm = 0x7f0a0058;

    public static final int androidx_window_activity_scope = 0x7f0a0059;

    public static final int angle = 0x7f0a005a;

    public static final int anim_preference_connecting = 0x7f0a005b;

    public static final int animateToEnd = 0x7f0a005c;

    public static final int animateToStart = 0x7f0a005d;

    public static final int antiClockwise = 0x7f0a005e;

    public static final int anticipate = 0x7f0a005f;

    public static final int area_comment = 0x7f0a0060;

    public static final int area_comment2 = 0x7f0a0061;

    public static final int area_content = 0x7f0a0062;

    public static final int area_content2 = 0x7f0a0063;

    public static final int area_end = 0x7f0a0064;

    public static final int area_end2 = 0x7f0a0065;

    public static final int area_head = 0x7f0a0066;

    public static final int area_head2 = 0x7f0a0067;

    public static final int area_item1 = 0x7f0a0068;

    public static final int area_item2 = 0x7f0a0069;

    public static final int area_item3 = 0x7f0a006a;

    public static final int area_status = 0x7f0a006b;

    public static final int area_text_button = 0x7f0a006c;

    public static final int area_title = 0x7f0a006d;

    public static final int area_title_comment = 0x7f0a006e;

    public static final int area_title_comment2 = 0x7f0a006f;

    public static final int arrow = 0x7f0a0070;

    public static final int arrow_right = 0x7f0a0071;

    public static final int asConfigured = 0x7f0a0072;

    public static final int async = 0x7f0a0073;

    public static final int audioRelayContent = 0x7f0a0074;

    public static final int audioRelayDialog = 0x7f0a0075;

    public static final int audioRelayTitle = 0x7f0a0076;

    public static final int audioSwitchnotification = 0x7f0a0077;

    public static final int audio_share_connecting = 0x7f0a0078;

    public static final int audio_share_image = 0x7f0a0079;

    public static final int audio_share_message = 0x7f0a007a;

    public static final int audio_share_title = 0x7f0a007b;

    public static final int audioswitchtost = 0x7f0a007c;

    public static final int auto = 0x7f0a007d;

    public static final int autoComplete = 0x7f0a007e;

    public static final int autoCompleteToEnd = 0x7f0a007f;

    public static final int autoCompleteToStart = 0x7f0a0080;

    public static final int autoContent = 0x7f0a0081;

    public static final int autoDetail = 0x7f0a0082;

    /**
     * autoContent (0x7f0a0081) and auto_content (0x7f0a0083) differ only in spelling, yet they are
     * distinct ids two entries apart, with autoDetail between them. autoDetail and auto_detail
     * pair up the same way. Both spellings compile, so only the exact one matching the other side
     * of a lookup refers to the intended item.
     */
    public static final int auto_content = 0x7f0a0083;

    public static final int auto_detail = 0x7f0a0084;

    public static final int barrier = 0x7f0a0085;

    public static final int baseline = 0x7f0a0086;

    public static final int bbbb = 0x7f0a0087;

    public static final int beginOnFirstDraw = 0x7f0a0088;

    public static final int beginning = 0x7f0a0089;

    public static final int bestChoice = 0x7f0a008a;

    public static final int big_base_content = 0x7f0a008b;

    public static final int blankLeftIcon = 0x7f0a008c;

    public static final int blocking = 0x7f0a008d;

    public static final int body = 0x7f0a008e;

    public static final int both = 0x7f0a008f;

    public static final int bottom = 0x7f0a0090;

    public static final int bounce = 0x7f0a0091;

    public static final int bounceBoth = 0x7f0a0092;

    public static final int bounceEnd = 0x7f0a0093;

    public static final int bounceStart = 0x7f0a0094;

    public static final int boxBatteryImageText = 0x7f0a0095;

    public static final int boxBatteryInfo = 0x7f0a0096;

    public static final int btn_back = 0x7f0a0097;

    public static final int btn_install_all_deferred = 0x7f0a0098;

    public static final int btn_install_all_now = 0x7f0a0099;

    public static final int btn_load_assets = 0x7f0a009a;

    public static final int btn_load_hello = 0x7f0a009b;

    public static final int btn_load_java = 0x7f0a009c;

    public static final int btn_load_native = 0x7f0a009d;

    public static final int btn_scan = 0x7f0a009e;

    public static final int btn_uninstall_all_deferred = 0x7f0a009f;

    public static final int button = 0x7f0a00a0;

    public static final int button1 = 0x7f0a00a1;

    public static final int button2 = 0x7f0a00a2;

    public static final int button3 = 0x7f0a00a3;

    public static final int button4 = 0x7f0a00a4;

    public static final int buttonGroup = 0x7f0a00a5;

    public static final int buttonPanel = 0x7f0a00a6;

    /**
     * The run from button to button_groups shows the sort bands in order. The bare prefix comes
     * first, then the digits of button1 to button4 (0x30s), then the uppercase of buttonGroup and
     * buttonPanel (0x40s), then '_' (0x5F).
     */
    public static final int button_groups = 0x7f0a00a7;

    public static final int button_line = 0x7f0a00a8;

    public static final int button_scroll_view = 0x7f0a00a9;

    public static final int cache_measures = 0x7f0a00aa;

    public static final int callMeasure = 0x7f0a00ab;

    public static final int cancel = 0x7f0a00ac;

    public static final int carryVelocity = 0x7f0a00ad;

    public static final int center = 0x7f0a00ae;

    public static final int center_vertical = 0x7f0a00af;

    public static final int chain = 0x7f0a00b0;

    public static final int chain2 = 0x7f0a00b1;

    public static final int chains = 0x7f0a00b2;

    public static final int checkbox = 0x7f0a00b3;

    public static final int checkboxPanel = 0x7f0a00b4;

    public static final int checkbox_state_checked = 0x7f0a00b5;

    public static final int checkbox_state_normal = 0x7f0a00b6;

    public static final int checkbox_stub = 0x7f0a00b7;

    public static final int checked = 0x7f0a00b8;

    public static final int checkmark = 0x7f0a00b9;

    public static final int chronometer = 0x7f0a00ba;

    public static final int clear_action_button = 0x7f0a00bb;

    public static final int clockwise = 0x7f0a00bc;

    public static final int close = 0x7f0a00bd;

    public static final int closest = 0x7f0a00be;

    public static final int collapse = 0x7f0a00bf;

    public static final int collapseActionView = 0x7f0a00c0;

    public static final int comment = 0x7f0a00c1;

    public static final int compact = 0x7f0a00c2;

    public static final int connect_time = 0x7f0a00c3;

    public static final int constraint = 0x7f0a00c4;

    public static final int container = 0x7f0a00c5;

    public static final int content = 0x7f0a00c6;

    public static final int contentPanel = 0x7f0a00c7;

    public static final int contentView = 0x7f0a00c8;

    public static final int content_container = 0x7f0a00c9;

    public static final int content_mask = 0x7f0a00ca;

    public static final int content_mask_splitanim = 0x7f0a00cb;

    public static final int content_mask_vs = 0x7f0a00cc;

    public static final int content_wrapper = 0x7f0a00cd;

    public static final int contextInfo = 0x7f0a00ce;

    public static final int continuousVelocity = 0x7f0a00cf;

    public static final int cos = 0x7f0a00d0;

    public static final int currentState = 0x7f0a00d1;

    public static final int custom = 0x7f0a00d2;

    public static final int customPanel = 0x7f0a00d3;

    public static final int customize_container = 0x7f0a00d4;

    public static final int datePicker = 0x7f0a00d5;

    public static final int datePickerContainer = 0x7f0a00d6;

    public static final int datePickerLunar = 0x7f0a00d7;

    public static final int dateTimePicker = 0x7f0a00d8;

    public static final int dateTimePickerContainer = 0x7f0a00d9;

    public static final int datetime_picker = 0x7f0a00da;

    public static final int day = 0x7f0a00db;

    public static final int decelerate = 0x7f0a00dc;

    public static final int decelerateAndComplete = 0x7f0a00dd;

    public static final int decline_button = 0x7f0a00de;

    public static final int decor_content_parent = 0x7f0a00df;

    public static final int default_activity_button = 0x7f0a00e0;

    public static final int deltaRelative = 0x7f0a00e1;

    public static final int dependency_ordering = 0x7f0a00e2;

    public static final int detail_msg_text = 0x7f0a00e3;

    public static final int device_list_view = 0x7f0a00e4;

    public static final int devices_list = 0x7f0a00e5;

    public static final int dex = 0x7f0a00e6;

    public static final int dialog = 0x7f0a00e7;

    public static final int dialog_button = 0x7f0a00e8;

    public static final int dialog_dim_bg = 0x7f0a00e9;

    public static final int dialog_divider = 0x7f0a00ea;

    public static final int dialog_root_view = 0x7f0a00eb;

    public static final int dialog_title = 0x7f0a00ec;

    public static final int dimensions = 0x7f0a00ed;

    public static final int direct = 0x7f0a00ee;

    public static final int disableHome = 0x7f0a00ef;

    public static final int disableIntraAutoTransition = 0x7f0a00f0;

    public static final int disablePostScroll = 0x7f0a00f1;

    public static final int disableScroll = 0x7f0a00f2;

    public static final int divider = 0x7f0a00f3;

    public static final int doneImage = 0x7f0a00f4;

    public static final int donecontent = 0x7f0a00f5;

    public static final int donediscription = 0x7f0a00f6;

    public static final int downloadImage = 0x7f0a00f7;

    public static final int dragAnticlockwise = 0x7f0a00f8;

    public static final int dragClockwise = 0x7f0a00f9;

    public static final int dragDown = 0x7f0a00fa;

    public static final int dragEnd = 0x7f0a00fb;

    public static final int dragLeft = 0x7f0a00fc;

    public static final int dragRight = 0x7f0a00fd;

    public static final int dragStart = 0x7f0a00fe;

    public static final int dragUp = 0x7f0a00ff;

    /**
     * dragUp holds entry 0x00ff = 255, and dropdown carries to 0x0100 = 256. The entry field is 16
     * bits wide, so the carry stays inside it and the type byte remains 0x0a. That field could
     * reach 0xffff before touching the type byte, far above the 0x02bb used here.
     */
    public static final int dropdown = 0x7f0a0100;

    public static final int dynamic_column_fixed_cell = 0x7f0a0101;

    public static final int dynamic_column_fixed_spacing = 0x7f0a0102;

    public static final int dynamic_column_fixed_spacing_full = 0x7f0a0103;

    public static final int easeIn = 0x7f0a0104;

    public static final int easeInOut = 0x7f0a0105;

    public static final int easeOut = 0x7f0a0106;

    public static final int east = 0x7f0a0107;

    public static final int edit_query = 0x7f0a0108;

    public static final int edittext_container = 0x7f0a0109;

    public static final int end = 0x7f0a010a;

    public static final int expand = 0x7f0a010b;

    public static final int expand_activities_button = 0x7f0a010c;

    public static final int expanded_menu = 0x7f0a010d;

    public static final int extra_custom_layout = 0x7f0a010e;

    public static final int extra_custom_layout_vs = 0x7f0a010f;

    public static final int finish = 0x7f0a0110;

    public static final int fixed_column = 0x7f0a0111;

    public static final int flip = 0x7f0a0112;

    public static final int forever = 0x7f0a0113;

    public static final int fragment_container_view_tag = 0x7f0a0114;

    public static final int frost = 0x7f0a0115;

    public static final int fw = 0x7f0a0116;

    public static final int ghost_view = 0x7f0a0117;

    public static final int ghost_view_holder = 0x7f0a0118;

    public static final int gone = 0x7f0a0119;

    public static final int graph = 0x7f0a011a;

    public static final int graph_wrap = 0x7f0a011b;

    public static final int groupButton = 0x7f0a011c;

    public static final int groupConnectIgnore = 0x7f0a011d;

    public static final int groupConnectSuccess = 0x7f0a011e;

    public static final int groupDialog = 0x7f0a011f;

    public static final int groupTitle = 0x7f0a0120;

    public static final int group_divider = 0x7f0a0121;

    public static final int group_priority = 0x7f0a0122;

    public static final int grouping = 0x7f0a0123;

    public static final int groups = 0x7f0a0124;

    public static final int half = 0x7f0a0125;

    public static final int harman = 0x7f0a0126;

    public static final int headsetBatteryImage = 0x7f0a0127;

    public static final int headsetBatteryInfo = 0x7f0a0128;

    public static final int headsetBatteryLImageText = 0x7f0a0129;

    public static final int headsetBatteryRImageText = 0x7f0a012a;

    public static final int headsetLBatteryInfo = 0x7f0a012b;

    public static final int headsetRBatteryInfo = 0x7f0a012c;

    public static final int height = 0x7f0a012d;

    public static final int hide_split_action_bar = 0x7f0a012e;

    public static final int home = 0x7f0a012f;

    public static final int homeAsUp = 0x7f0a0130;

    public static final int honorRequest = 0x7f0a0131;

    public static final int horizontal = 0x7f0a0132;

    /**
     * A name that extends another sorts directly after it when no other name falls between them.
     * horizontal is 0x7f0a0132 and horizontal_only is 0x7f0a0133, and vertical and vertical_only
     * repeat the pattern at 0x029e and 0x029f.
     */
    public static final int horizontal_only = 0x7f0a0133;

    public static final int hour = 0x7f0a0134;

    public static final int huge = 0x7f0a0135;

    public static final int icon = 0x7f0a0136;

    public static final int icon_frame = 0x7f0a0137;

    public static final int icon_group = 0x7f0a0138;

    public static final int ifRoom = 0x7f0a0139;

    public static final int ignore = 0x7f0a013a;

    public static final int ignoreRequest = 0x7f0a013b;

    public static final int image = 0x7f0a013c;

    public static final int imageConnectFirstTimeLayout = 0x7f0a013d;

    public static final int imageFindHeadsetLayout = 0x7f0a013e;

    public static final int imageViewBox = 0x7f0a013f;

    public static final int imageViewBoxBattery = 0x7f0a0140;

    public static final int imageViewBoxCharge = 0x7f0a0141;

    public static final int imageViewBoxLayout = 0x7f0a0142;

    public static final int imageViewFindHeadset = 0x7f0a0143;

    public static final int imageViewFindHeadsetBackGround = 0x7f0a0144;

    public static final int imageViewHeadset = 0x7f0a0145;

    public static final int imageViewHeadsetBattery = 0x7f0a0146;

    public static final int imageViewHeadsetBox = 0x7f0a0147;

    public static final int imageViewHeadsetCharge = 0x7f0a0148;

    public static final int imageViewHeadsetLBattery = 0x7f0a0149;

    public static final int imageViewHeadsetLCharge = 0x7f0a014a;

    public static final int imageViewHeadsetLayout = 0x7f0a014b;

    public static final int imageViewHeadsetRBattery = 0x7f0a014c;

    public static final int imageViewHeadsetRCharge = 0x7f0a014d;

    public static final int image_bg = 0x7f0a014e;

    public static final int immediateStop = 0x7f0a014f;

    public static final int included = 0x7f0a0150;

    public static final int indicate = 0x7f0a0151;

    public static final int indicator_container = 0x7f0a0152;

    public static final int indicator_locked_body = 0x7f0a0153;

    public static final int indicator_locked_header = 0x7f0a0154;

    public static final int info = 0x7f0a0155;

    public static final int installed = 0x7f0a0156;

    public static final int instructions = 0x7f0a0157;

    public static final int invalid = 0x7f0a0158;

    public static final int invisible = 0x7f0a0159;

    public static final int italic = 0x7f0a015a;

    public static final int item_touch_helper_previous_elevation = 0x7f0a015b;

    public static final int jumpToEnd = 0x7f0a015c;

    public static final int jumpToStart = 0x7f0a015d;

    public static final int label = 0x7f0a015e;

    public static final int landscape = 0x7f0a015f;

    public static final int large = 0x7f0a0160;

    public static final int layout = 0x7f0a0161;

    public static final int layout_content = 0x7f0a0162;

    public static final int layout_gravity = 0x7f0a0163;

    public static final int left = 0x7f0a0164;

    public static final int legacy = 0x7f0a0165;

    public static final int lib = 0x7f0a0166;

    public static final int line1 = 0x7f0a0167;

    public static final int line3 = 0x7f0a0168;

    public static final int linear = 0x7f0a0169;

    public static final int listMode = 0x7f0a016a;

    public static final int list_item = 0x7f0a016b;

    public static final int loadingBox = 0x7f0a016c;

    public static final int loading_progress = 0x7f0a016d;

    public static final int loading_progress_up = 0x7f0a016e;

    public static final int loadinglayout = 0x7f0a016f;

    public static final int locale = 0x7f0a0170;

    public static final int lossless_harman = 0x7f0a0171;

    public static final int lossless_harman_en = 0x7f0a0172;

    public static final int ltr = 0x7f0a0173;

    public static final int lunarModePanel = 0x7f0a0174;

    public static final int lunarText = 0x7f0a0175;

    public static final int lunar_button = 0x7f0a0176;

    public static final int lunar_layout = 0x7f0a0177;

    /**
     * lunarText (0x7f0a0175) and lunar_text (0x7f0a0178) are separate ids three entries apart,
     * with lunar_button and lunar_layout between them. Swapping one spelling for the other
     * therefore refers to a different item without any compile error.
     */
    public static final int lunar_text = 0x7f0a0178;

    public static final int main_content = 0x7f0a0179;

    public static final int main_title = 0x7f0a017a;

    public static final int make_call_image = 0x7f0a017b;

    public static final int marginBottom = 0x7f0a017c;

    public static final int marginEnd = 0x7f0a017d;

    public static final int marginStart = 0x7f0a017e;

    public static final int marginTop = 0x7f0a017f;

    public static final int match_constraint = 0x7f0a0180;

    public static final int match_parent = 0x7f0a0181;

    public static final int message = 0x7f0a0182;

    public static final int message_container = 0x7f0a0183;

    public static final int messagedetail = 0x7f0a0184;

    public static final int middle = 0x7f0a0185;

    public static final int minute = 0x7f0a0186;

    public static final int mirrored_text_group = 0x7f0a0187;

    /**
     * The 22 names beginning miuix_ fill one unbroken run from 0x0188 to 0x019d, and 0x19d - 0x188
     * + 1 = 413 - 392 + 1 = 22. They group together only because of the shared prefix.
     * mirrored_text_group comes just before them since 'r' (0x72) is below 'u' (0x75) at the third
     * character.
     */
    public static final int miuix_action_end_menu_group = 0x7f0a0188;

    public static final int miuix_action_end_menu_presenter = 0x7f0a0189;

    /**
     * A value whose top byte is 0x7f meets the rule in View.setTag(int, Object), which throws
     * IllegalArgumentException when key >>> 24 is below 2. Here 0x7f0a018a >>> 24 is 127, and
     * every field in this class shares that top byte.
     */
    public static final int miuix_animation_tag_foreground_color = 0x7f0a018a;

    public static final int miuix_animation_tag_hover_set_translation_x = 0x7f0a018b;

    public static final int miuix_animation_tag_init_layout = 0x7f0a018c;

    public static final int miuix_animation_tag_is_dragging = 0x7f0a018d;

    public static final int miuix_animation_tag_listview_pos = 0x7f0a018e;

    public static final int miuix_animation_tag_set_height = 0x7f0a018f;

    public static final int miuix_animation_tag_set_width = 0x7f0a0190;

    public static final int miuix_animation_tag_touch_listener = 0x7f0a0191;

    public static final int miuix_animation_tag_view_hover_corners = 0x7f0a0192;

    public static final int miuix_animation_tag_view_touch_corners = 0x7f0a0193;

    public static final int miuix_animation_tag_view_touch_padding_rect = 0x7f0a0194;

    public static final int miuix_animation_tag_view_touch_rect = 0x7f0a0195;

    public static final int miuix_animation_tag_view_touch_rect_gravity = 0x7f0a0196;

    public static final int miuix_animation_tag_view_touch_rect_location_mode = 0x7f0a0197;

    public static final int miuix_animation_tag_view_touch_rect_offset_x = 0x7f0a0198;

    public static final int miuix_animation_tag_view_touch_rect_offset_y = 0x7f0a0199;

    public static final int miuix_appcompat_floating_window_index = 0x7f0a019a;

    public static final int miuix_appcompat_is_floating_window_anim_over = 0x7f0a019b;

    public static final int miuix_appcompat_navigator_switch_presenter = 0x7f0a019c;

    public static final int miuix_preference_navigation = 0x7f0a019d;

    public static final int month = 0x7f0a019e;

    public static final int more = 0x7f0a019f;

    public static final int motion_base = 0x7f0a01a0;

    public static final int multiply = 0x7f0a01a1;

    public static final int navigator_switch = 0x7f0a01a2;

    public static final int navigator_switch_inner = 0x7f0a01a3;

    public static final int never = 0x7f0a01a4;

    public static final int neverCompleteToEnd = 0x7f0a01a5;

    public static final int neverCompleteToStart = 0x7f0a01a6;

    public static final int noState = 0x7f0a01a7;

    public static final int node_priority = 0x7f0a01a8;

    public static final int none = 0x7f0a01a9;

    public static final int normal = 0x7f0a01aa;

    public static final int north = 0x7f0a01ab;

    public static final int notification_background = 0x7f0a01ac;

    public static final int notification_main_column = 0x7f0a01ad;

    public static final int notification_main_column_container = 0x7f0a01ae;

    public static final int number_picker_input = 0x7f0a01af;

    public static final int off = 0x7f0a01b0;

    public static final int ok_button = 0x7f0a01b1;

    public static final int on = 0x7f0a01b2;

    public static final int onInterceptTouchReturnSwipe = 0x7f0a01b3;

    public static final int oneThird = 0x7f0a01b4;

    public static final int opaque = 0x7f0a01b5;

    public static final int optional = 0x7f0a01b6;

    public static final int ota_btn = 0x7f0a01b7;

    public static final int otainfos1 = 0x7f0a01b8;

    public static final int otainfos2 = 0x7f0a01b9;

    public static final int overshoot = 0x7f0a01ba;

    public static final int packed = 0x7f0a01bb;

    public static final int parent = 0x7f0a01bc;

    public static final int parentPanel = 0x7f0a01bd;

    public static final int parentRelative = 0x7f0a01be;

    public static final int parent_matrix = 0x7f0a01bf;

    public static final int path = 0x7f0a01c0;

    public static final int pathRelative = 0x7f0a01c1;

    public static final int percent = 0x7f0a01c2;

    public static final int phoneIcon = 0x7f0a01c3;

    public static final int pickers = 0x7f0a01c4;

    public static final int popup_arrow = 0x7f0a01c5;

    public static final int portrait = 0x7f0a01c6;

    public static final int position = 0x7f0a01c7;

    public static final int postLayout = 0x7f0a01c8;

    public static final int preference_container = 0x7f0a01c9;

    public static final int preference_detail = 0x7f0a01ca;

    public static final int preference_highlighted = 0x7f0a01cb;

    /**
     * preference_container, preference_detail and preference_highlighted all come before
     * preferences_detail. At the eleventh character, '_' (0x5F) is below 's' (0x73), so the
     * singular prefix with an underscore sorts first.
     */
    public static final int preferences_detail = 0x7f0a01cc;

    public static final int preferences_header = 0x7f0a01cd;

    public static final int preferences_sliding_pane_layout = 0x7f0a01ce;

    public static final int prepare = 0x7f0a01cf;

    public static final int prepareImage = 0x7f0a01d0;

    public static final int preparecontent = 0x7f0a01d1;

    public static final int preparediscription = 0x7f0a01d2;

    public static final int progress_bar = 0x7f0a01d3;

    public static final int progress_bar_groups = 0x7f0a01d4;

    public static final int progress_circular = 0x7f0a01d5;

    public static final int progress_horizontal = 0x7f0a01d6;

    public static final int progress_percent = 0x7f0a01d7;

    public static final int progress_text = 0x7f0a01d8;

    public static final int properPaddingViewGroup = 0x7f0a01d9;

    public static final int qigsaw_installer_progress = 0x7f0a01da;

    public static final int qigsaw_installer_status = 0x7f0a01db;

    public static final int radio = 0x7f0a01dc;

    public static final int ratio = 0x7f0a01dd;

    public static final int rectangles = 0x7f0a01de;

    public static final int recycler_view = 0x7f0a01df;

    public static final int refresh_anim = 0x7f0a01e0;

    public static final int refresh_anim_bg = 0x7f0a01e1;

    public static final int refresh_frame = 0x7f0a01e2;

    public static final int refresh_frame_layout = 0x7f0a01e3;

    public static final int refresh_text = 0x7f0a01e4;

    public static final int remove_action_button = 0x7f0a01e5;

    public static final int replace_device_button = 0x7f0a01e6;

    public static final int res = 0x7f0a01e7;

    public static final int reverseSawtooth = 0x7f0a01e8;

    /**
     * Paired names are placed by spelling alone. left is 0x7f0a0164 (356) and right is 0x7f0a01e9
     * (489), 133 entries apart, so one id of a pair can't be computed from its partner.
     */
    public static final int right = 0x7f0a01e9;

    public static final int right_icon = 0x7f0a01ea;

    public static final int right_side = 0x7f0a01eb;

    public static final int rootView = 0x7f0a01ec;

    public static final int rtl = 0x7f0a01ed;

    public static final int sample_user_cancel = 0x7f0a01ee;

    public static final int sample_user_confirm = 0x7f0a01ef;

    public static final int sample_user_conformation_tv = 0x7f0a01f0;

    public static final int save_non_transition_alpha = 0x7f0a01f1;

    public static final int save_overlay_view = 0x7f0a01f2;

    public static final int sawtooth = 0x7f0a01f3;

    public static final int screen = 0x7f0a01f4;

    public static final int scrollIndicatorDown = 0x7f0a01f5;

    public static final int scrollIndicatorUp = 0x7f0a01f6;

    public static final int scrollView = 0x7f0a01f7;

    /**
     * Java identifiers are case sensitive, so scrollView (0x7f0a01f7) and scrollview (0x7f0a01f8)
     * are two separate fields with two separate values. 'V' (0x56) sorts before 'v' (0x76), which
     * fixes their order.
     */
    public static final int scrollview = 0x7f0a01f8;

    /**
     * searchActionMode_customFrameLayout sorts ahead of every search_ name because its seventh
     * character 'A' (0x41) is below '_' (0x5F). Its own later underscore plays no part in that
     * placement.
     */
    public static final int searchActionMode_customFrameLayout = 0x7f0a01f9;

    public static final int search_badge = 0x7f0a01fa;

    public static final int search_bar = 0x7f0a01fb;

    public static final int search_button = 0x7f0a01fc;

    public static final int search_close_btn = 0x7f0a01fd;

    public static final int search_container = 0x7f0a01fe;

    public static final int search_edit_frame = 0x7f0a01ff;

    /**
     * search_go_btn takes entry 0x0200 = 512, so exactly 512 names sort before it. For any field,
     * the low 16 bits equal the number of names ahead of it.
     */
    public static final int search_go_btn = 0x7f0a0200;

    public static final int search_mag_icon = 0x7f0a0201;

    public static final int search_mask = 0x7f0a0202;

    public static final int search_mask_vs = 0x7f0a0203;

    public static final int search_mode_stub = 0x7f0a0204;

    public static final int search_panel = 0x7f0a0205;

    public static final int search_plate = 0x7f0a0206;

    public static final int search_src_text = 0x7f0a0207;

    public static final int search_text_cancel = 0x7f0a0208;

    public static final int search_voice_btn = 0x7f0a0209;

    public static final int seekbar = 0x7f0a020a;

    public static final int seekbar_background_semicircle = 0x7f0a020b;

    public static final int seekbar_value = 0x7f0a020c;

    public static final int select = 0x7f0a020d;

    public static final int select_dialog_listview = 0x7f0a020e;

    public static final int separate_item_menu = 0x7f0a020f;

    public static final int set_action_button_icon = 0x7f0a0210;

    public static final int set_action_button_visibility = 0x7f0a0211;

    public static final int shape_preference_connected = 0x7f0a0212;

    public static final int shape_preference_disconnected = 0x7f0a0213;

    public static final int sharedValueSet = 0x7f0a0214;

    public static final int sharedValueUnset = 0x7f0a0215;

    public static final int shortcut = 0x7f0a0216;

    public static final int showCustom = 0x7f0a0217;

    public static final int showHome = 0x7f0a0218;

    public static final int showTitle = 0x7f0a0219;

    public static final int show_split_action_bar = 0x7f0a021a;

    public static final int sin = 0x7f0a021b;

    public static final int skipped = 0x7f0a021c;

    public static final int sliding_drawer_handle = 0x7f0a021d;

    public static final int small = 0x7f0a021e;

    public static final int south = 0x7f0a021f;

    public static final int spacer = 0x7f0a0220;

    public static final int spacious = 0x7f0a0221;

    public static final int special_effects_controller_view_tag = 0x7f0a0222;

    public static final int spinner = 0x7f0a0223;

    public static final int spinner_dropdown_container = 0x7f0a0224;

    public static final int spline = 0x7f0a0225;

    public static final int splitActionBar = 0x7f0a0226;

    public static final int split_action_bar = 0x7f0a0227;

    public static final int split_action_bar_vs = 0x7f0a0228;

    public static final int split_anim_content_mask = 0x7f0a0229;

    public static final int spread = 0x7f0a022a;

    public static final int spread_inside = 0x7f0a022b;

    public static final int spring = 0x7f0a022c;

    public static final int spring_back = 0x7f0a022d;

    public static final int springbackView = 0x7f0a022e;

    public static final int square = 0x7f0a022f;

    public static final int src_atop = 0x7f0a0230;

    public static final int src_in = 0x7f0a0231;

    public static final int src_over = 0x7f0a0232;

    public static final int standard = 0x7f0a0233;

    public static final int start = 0x7f0a0234;

    public static final int startBackGround = 0x7f0a0235;

    public static final int startHorizontal = 0x7f0a0236;

    public static final int startVertical = 0x7f0a0237;

    public static final int start_button = 0x7f0a0238;

    public static final int start_text = 0x7f0a0239;

    public static final int startdiscription = 0x7f0a023a;

    public static final int state_image = 0x7f0a023b;

    public static final int staticLayout = 0x7f0a023c;

    public static final int staticPostLayout = 0x7f0a023d;

    public static final int status_bar_latest_event_content = 0x7f0a023e;

    public static final int stop = 0x7f0a023f;

    public static final int sub_content = 0x7f0a0240;

    public static final int sub_title = 0x7f0a0241;

    public static final int submenuarrow = 0x7f0a0242;

    public static final int submit_area = 0x7f0a0243;

    public static final int supportScrollUp = 0x7f0a0244;

    public static final int suspension = 0x7f0a0245;

    public static final int switchWidget = 0x7f0a0246;

    public static final int tabMode = 0x7f0a0247;

    /**
     * The tag_ names take 17 consecutive entries, 0x0248 through 0x0258. They sit after tabMode
     * because '_' (0x5F) is below 'g' at the fourth character.
     */
    public static final int tag_accessibility_actions = 0x7f0a0248;

    public static final int tag_accessibility_clickable_spans = 0x7f0a0249;

    public static final int tag_accessibility_heading = 0x7f0a024a;

    public static final int tag_accessibility_pane_title = 0x7f0a024b;

    public static final int tag_alphabet_indexer_item = 0x7f0a024c;

    public static final int tag_on_apply_window_listener = 0x7f0a024d;

    public static final int tag_on_receive_content_listener = 0x7f0a024e;

    public static final int tag_on_receive_content_mime_types = 0x7f0a024f;

    public static final int tag_popup_menu_item = 0x7f0a0250;

    public static final int tag_screen_reader_focusable = 0x7f0a0251;

    public static final int tag_spinner_dropdown_view = 0x7f0a0252;

    public static final int tag_spinner_dropdown_view_double_line = 0x7f0a0253;

    public static final int tag_state_description = 0x7f0a0254;

    public static final int tag_transition_group = 0x7f0a0255;

    public static final int tag_unhandled_key_event_manager = 0x7f0a0256;

    public static final int tag_unhandled_key_listeners = 0x7f0a0257;

    public static final int tag_window_insets_animation_callback = 0x7f0a0258;

    public static final int text = 0x7f0a0259;

    public static final int text2 = 0x7f0a025a;

    public static final int textAlign = 0x7f0a025b;

    public static final int textCharacters = 0x7f0a025c;

    public static final int textConnectingLayout = 0x7f0a025d;

    public static final int textNewFetureAntiLost = 0x7f0a025e;

    public static final int textNewFetureSameAccount = 0x7f0a025f;

    public static final int textNewFetureSoudNormalizer = 0x7f0a0260;

    public static final int textSpacerNoButtons = 0x7f0a0261;

    public static final int textSpacerNoTitle = 0x7f0a0262;

    public static final int textTitle = 0x7f0a0263;

    public static final int textView = 0x7f0a0264;

    public static final int textViewBox = 0x7f0a0265;

    public static final int textViewBoxBattery = 0x7f0a0266;

    public static final int textViewBoxBatteryPercent = 0x7f0a0267;

    public static final int textViewDeviceAddress = 0x7f0a0268;

    public static final int textViewDeviceName = 0x7f0a0269;

    public static final int textViewHeadset = 0x7f0a026a;

    public static final int textViewHeadsetBattery = 0x7f0a026b;

    public static final int textViewHeadsetBatteryPercent = 0x7f0a026c;

    public static final int textViewHeadsetBatteryTable = 0x7f0a026d;

    public static final int textViewHeadsetL = 0x7f0a026e;

    public static final int textViewHeadsetLBatteryPercent = 0x7f0a026f;

    public static final int textViewHeadsetR = 0x7f0a0270;

    public static final int textViewHeadsetRBatteryPercent = 0x7f0a0271;

    public static final int textViewIgnoreTips = 0x7f0a0272;

    /**
     * text_group follows textViewIgnoreTips, the last of the 24 camelCase names from textAlign on,
     * because '_' outranks every uppercase letter. text2 sits ahead of all of them at 0x7f0a025a,
     * since the digit '2' sorts below uppercase letters.
     */
    public static final int text_group = 0x7f0a0273;

    public static final int text_right = 0x7f0a0274;

    public static final int tic = 0x7f0a0275;

    public static final int time = 0x7f0a0276;

    public static final int timePicker = 0x7f0a0277;

    public static final int timePickerLayout = 0x7f0a0278;

    /**
     * Every field satisfies (v >>> 16) == 0x7f0a and (v & 0xffff) <= 0x02bb. For title, 0x7f0a0279
     * >>> 16 gives 0x7f0a, and 0x7f0a0279 & 0xffff gives 0x0279 = 2*256 + 7*16 + 9 = 633, which is
     * within range.
     */
    public static final int title = 0x7f0a0279;

    public static final int titleDividerNoCustom = 0x7f0a027a;

    public static final int title_layout = 0x7f0a027b;

    public static final int title_template = 0x7f0a027c;

    public static final int toggle = 0x7f0a027d;

    public static final int top = 0x7f0a027e;

    public static final int topPanel = 0x7f0a027f;

    public static final int top_bar = 0x7f0a0280;

    public static final int top_line = 0x7f0a0281;

    public static final int top_view = 0x7f0a0282;

    public static final int tracking_progress = 0x7f0a0283;

    public static final int tracking_progress_label = 0x7f0a0284;

    public static final int tracking_progress_up = 0x7f0a0285;

    public static final int tracking_progress_up_container = 0x7f0a0286;

    public static final int tracking_progress_up_label = 0x7f0a0287;

    public static final int transitionToEnd = 0x7f0a0288;

    public static final int transitionToStart = 0x7f0a0289;

    public static final int transition_current_scene = 0x7f0a028a;

    public static final int transition_layout_save = 0x7f0a028b;

    public static final int transition_position = 0x7f0a028c;

    public static final int transition_scene_layoutid_cache = 0x7f0a028d;

    public static final int transition_transform = 0x7f0a028e;

    public static final int transparentDark = 0x7f0a028f;

    public static final int transparentLight = 0x7f0a0290;

    public static final int triangle = 0x7f0a0291;

    public static final int tv_content = 0x7f0a0292;

    public static final int tv_device_name = 0x7f0a0293;

    public static final int twoThird = 0x7f0a0294;

    /**
     * checked is 0x7f0a00b8 and unchecked is 0x7f0a0295, far apart because placement follows
     * spelling, not meaning. No numeric relation between two ids here says anything about how the
     * items they name relate.
     */
    public static final int unchecked = 0x7f0a0295;

    public static final int uniform = 0x7f0a0296;

    public static final int up = 0x7f0a0297;

    public static final int useLogo = 0x7f0a0298;

    public static final int user_cancel = 0x7f0a0299;

    public static final int user_confirm = 0x7f0a029a;

    public static final int user_conformation_tv = 0x7f0a029b;

    public static final int version = 0x7f0a029c;

    public static final int versioninfo = 0x7f0a029d;

    public static final int vertical = 0x7f0a029e;

    public static final int vertical_only = 0x7f0a029f;

    /**
     * view_auxiliary and view_auxiliary2 to view_auxiliary5 take five consecutive entries, 0x02a0
     * to 0x02a4. The bare name comes first because a string that is a prefix of another sorts
     * before it. The single-digit suffixes then happen to match entry order, unlike the two-digit
     * accessibility names.
     */
    public static final int view_auxiliary = 0x7f0a02a0;

    public static final int view_auxiliary2 = 0x7f0a02a1;

    public static final int view_auxiliary3 = 0x7f0a02a2;

    public static final int view_auxiliary4 = 0x7f0a02a3;

    public static final int view_auxiliary5 = 0x7f0a02a4;

    public static final int view_pager = 0x7f0a02a5;

    public static final int view_transition = 0x7f0a02a6;

    public static final int view_tree_lifecycle_owner = 0x7f0a02a7;

    public static final int view_tree_saved_state_registry_owner = 0x7f0a02a8;

    public static final int view_tree_view_model_store_owner = 0x7f0a02a9;

    public static final int visible = 0x7f0a02aa;

    public static final int visible_removing_fragment_view_tag = 0x7f0a02ab;

    public static final int west = 0x7f0a02ac;

    public static final int wide = 0x7f0a02ad;

    public static final int width = 0x7f0a02ae;

    public static final int withText = 0x7f0a02af;

    public static final int working = 0x7f0a02b0;

    public static final int workingBackGround = 0x7f0a02b1;

    public static final int workingBluePhone = 0x7f0a02b2;

    public static final int workingEllipse = 0x7f0a02b3;

    public static final int workingcontent = 0x7f0a02b4;

    public static final int workingdiscription = 0x7f0a02b5;

    public static final int wrap = 0x7f0a02b6;

    public static final int wrap_content = 0x7f0a02b7;

    public static final int wrap_content_constrained = 0x7f0a02b8;

    public static final int x_left = 0x7f0a02b9;

    public static final int x_right = 0x7f0a02ba;

    /**
     * year is last, at entry 0x02bb = 2*256 + 11*16 + 11 = 699. The class therefore holds 700
     * fields at entries 0 through 699, none skipped and none repeated, which makes every value
     * unique.
     */
    public static final int year = 0x7f0a02bb;
}

/*
 * Holds a fixed table of named int ids, each a public static final constant of one final class
 * with no methods and no mutable state. The 700 values run without gaps from 2131361792 to
 * 2131362491, each exactly one higher than the constant above it. The names follow plain
 * character-code order: digits come before capitals, capitals before the underscore, and the
 * underscore before lower-case letters. Because every value is a compile-time constant, code that
 * reads one gets the number copied in when it is compiled rather than loading it from here at run
 * time.
 */
package miuix.springback;

/**
 * The class is final and holds only static constants, so it carries no instance state and cannot
 * be subclassed. Reading one of these fields does not run the class's static initialisation,
 * because a static final int with a constant initializer is a constant variable whose value is
 * fixed at compile time. For maintenance this means that editing a number here has no effect on
 * already compiled classes that use it until they are rebuilt, since each holds its own copy.
 */
public final class R$id {
    /**
     * This first constant is the base of the sequence. Every later value equals 2131361792 plus
     * its distance from this entry: SHIFT, five entries down, is 2131361797, and year, the last of
     * 700 entries, is 2131361792 + 699 = 2131362491. Inserting a name anywhere while keeping the
     * run gap-free and sorted moves every following value up by one, and already compiled users
     * keep the old numbers.
     */
    public static final int ALT = 2131361792;
    public static final int CTRL = 2131361793;
    public static final int FUNCTION = 2131361794;
    public static final int META = 2131361795;
    public static final int NO_DEBUG = 2131361796;
    public static final int SHIFT = 2131361797;
    public static final int SHOW_ALL = 2131361798;
    public static final int SHOW_PATH = 2131361799;
    public static final int SHOW_PROGRESS = 2131361800;
    /**
     * The all-capital names ALT through SYM fill the first ten values, 2131361792 to 2131361801.
     * They sit ahead of every lower-case name because capitals have lower character codes, so the
     * lower-case run begins right after SYM at 2131361802.
     */
    public static final int SYM = 2131361801;
    public static final int aaa = 2131361802;
    public static final int accelerate = 2131361803;
    public static final int accessibility_action_clickable_span = 2131361804;
    /**
     * The 32 numbered accessibility_custom_action entries are ordered as text, not as numbers, so
     * _10 through _19 sit between _1 and _2. The suffix therefore cannot be added to _0 to reach a
     * value: _0 is 2131361805 and _1 is 2131361806, but _2 is 2131361817 and _9 is 2131361836. A
     * lookup by index has to list the fields in numeric order rather than compute _0 + n.
     */
    public static final int accessibility_custom_action_0 = 2131361805;
    public static final int accessibility_custom_action_1 = 2131361806;
    public static final int accessibility_custom_action_10 = 2131361807;
    public static final int accessibility_custom_action_11 = 2131361808;
    public static final int accessibility_custom_action_12 = 2131361809;
    public static final int accessibility_custom_action_13 = 2131361810;
    public static final int accessibility_custom_action_14 = 2131361811;
    public static final int accessibility_custom_action_15 = 2131361812;
    public static final int accessibility_custom_action_16 = 2131361813;
    public static final int accessibility_custom_action_17 = 2131361814;
    public static final int accessibility_custom_action_18 = 2131361815;
    public static final int accessibility_custom_action_19 = 2131361816;
    /**
     * This entry lands eleven slots after _1 (2131361817 − 2131361806 = 11) because the ten
     * two-digit names _10 to _19 sort between them. The same text ordering puts _20 to _29 between
     * _2 and _3.
     */
    public static final int accessibility_custom_action_2 = 2131361817;
    public static final int accessibility_custom_action_20 = 2131361818;
    public static final int accessibility_custom_action_21 = 2131361819;
    public static final int accessibility_custom_action_22 = 2131361820;
    public static final int accessibility_custom_action_23 = 2131361821;
    public static final int accessibility_custom_action_24 = 2131361822;
    public static final int accessibility_custom_action_25 = 2131361823;
    public static final int accessibility_custom_action_26 = 2131361824;
    public static final int accessibility_custom_action_27 = 2131361825;
    public static final int accessibility_custom_action_28 = 2131361826;
    public static final int accessibility_custom_action_29 = 2131361827;
    public static final int accessibility_custom_action_3 = 2131361828;
    public static final int accessibility_custom_action_30 = 2131361829;
    public static final int accessibility_custom_action_31 = 2131361830;
    public static final int accessibility_custom_action_4 = 2131361831;
    public static final int accessibility_custom_action_5 = 2131361832;
    public static final int accessibility_custom_action_6 = 2131361833;
    public static final int accessibility_custom_action_7 = 2131361834;
    public static final int accessibility_custom_action_8 = 2131361835;
    public static final int accessibility_custom_action_9 = 2131361836;
    public static final int action0 = 2131361837;
    /**
     * actionBar (2131361838) and action_bar (2131361842) differ only in letter case and an
     * underscore, yet they are separate constants with separate values. The three names between
     * them, actionDown, actionDownUp and actionUp, sort there because capital letters come before
     * the underscore. Using one name where the other was meant yields a different id, not a
     * compile error.
     */
    public static final int actionBar = 2131361838;
    public static final int actionDown = 2131361839;
    public static final int actionDownUp = 2131361840;
    public static final int actionUp = 2131361841;
    public static final int action_bar = 2131361842;
    public static final int action_bar_activity_content = 2131361843;
    public static final int action_bar_collapse_container = 2131361844;
    public static final int action_bar_collapse_tab_container = 2131361845;
    public static final int action_bar_container = 2131361846;
    public static final int action_bar_expand_container = 2131361847;
    public static final int action_bar_movable_container = 2131361848;
    public static final int action_bar_movable_tab_container = 2131361849;
    public static final int action_bar_overlay_bg = 2131361850;
    public static final int action_bar_overlay_floating_root = 2131361851;
    public static final int action_bar_overlay_layout = 2131361852;
    public static final int action_bar_root = 2131361853;
    public static final int action_bar_spinner = 2131361854;
    public static final int action_bar_subtitle = 2131361855;
    public static final int action_bar_subtitle_expand = 2131361856;
    public static final int action_bar_title = 2131361857;
    public static final int action_bar_title_expand = 2131361858;
    public static final int action_container = 2131361859;
    public static final int action_context_bar = 2131361860;
    public static final int action_context_bar_vs = 2131361861;
    public static final int action_divider = 2131361862;
    public static final int action_image = 2131361863;
    public static final int action_menu_divider = 2131361864;
    public static final int action_menu_item_child_icon = 2131361865;
    public static final int action_menu_item_child_text = 2131361866;
    public static final int action_menu_presenter = 2131361867;
    public static final int action_mode_bar = 2131361868;
    public static final int action_mode_bar_stub = 2131361869;
    public static final int action_mode_close_button = 2131361870;
    public static final int action_text = 2131361871;
    public static final int actions = 2131361872;
    public static final int activity_chooser_view_content = 2131361873;
    public static final int add = 2131361874;
    public static final int add_action_button = 2131361875;
    public static final int alertTitle = 2131361876;
    public static final int aligned = 2131361877;
    public static final int allStates = 2131361878;
    public static final int always = 2131361879;
    public static final int amPm = 2131361880;
    public static final int androidx_window_activity_scope = 2131361881;
    public static final int angle = 2131361882;
    public static final int anim_preference_connecting = 2131361883;
    public static final int animateToEnd = 2131361884;
    public static final int animateToStart = 2131361885;
    public static final int antiClockwise = 2131361886;
    public static final int anticipate = 2131361887;
    /**
     * Each area_ name with a 2 suffix sits directly after its base name, because no other name
     * sorts between them. So area_comment2 = area_comment + 1 = 2131361889, and the same +1 step
     * holds for area_content2, area_end2 and area_head2.
     */
    public static final int area_comment = 2131361888;
    public static final int area_comment2 = 2131361889;
    public static final int area_content = 2131361890;
    public static final int area_content2 = 2131361891;
    public static final int area_end = 2131361892;
    public static final int area_end2 = 2131361893;
    public static final int area_head = 2131361894;
    public static final int area_head2 = 2131361895;
    /**
     * area_item1 to area_item3 are consecutive, so area_item3 = area_item1 + 2 = 2131361898. This
     * arithmetic holds only while no new name sorts between them.
     */
    public static final int area_item1 = 2131361896;
    public static final int area_item2 = 2131361897;
    public static final int area_item3 = 2131361898;
    public static final int area_status = 2131361899;
    public static final int area_text_button = 2131361900;
    public static final int area_title = 2131361901;
    public static final int area_title_comment = 2131361902;
    public static final int area_title_comment2 = 2131361903;
    public static final int arrow = 2131361904;
    public static final int arrow_right = 2131361905;
    public static final int asConfigured = 2131361906;
    public static final int async = 2131361907;
    public static final int audioRelayContent = 2131361908;
    public static final int audioRelayDialog = 2131361909;
    public static final int audioRelayTitle = 2131361910;
    public static final int audioSwitchnotification = 2131361911;
    public static final int audio_share_connecting = 2131361912;
    public static final int audio_share_image = 2131361913;
    public static final int audio_share_message = 2131361914;
    public static final int audio_share_title = 2131361915;
    public static final int audioswitchtost = 2131361916;
    public static final int auto = 2131361917;
    public static final int autoComplete = 2131361918;
    public static final int autoCompleteToEnd = 2131361919;
    public static final int autoCompleteToStart = 2131361920;
    /**
     * autoContent (2131361921) and auto_content (2131361923) differ only in case and an
     * underscore, yet they hold different numbers. The same split holds for autoDetail
     * (2131361922) and auto_detail (2131361924). The camel-case pair sorts first because a capital
     * letter comes before the underscore.
     */
    public static final int autoContent = 2131361921;
    public static final int autoDetail = 2131361922;
    public static final int auto_content = 2131361923;
    public static final int auto_detail = 2131361924;
    public static final int barrier = 2131361925;
    public static final int baseline = 2131361926;
    public static final int bbbb = 2131361927;
    public static final int beginOnFirstDraw = 2131361928;
    public static final int beginning = 2131361929;
    public static final int bestChoice = 2131361930;
    public static final int big_base_content = 2131361931;
    public static final int blankLeftIcon = 2131361932;
    public static final int blocking = 2131361933;
    public static final int body = 2131361934;
    public static final int both = 2131361935;
    public static final int bottom = 2131361936;
    public static final int bounce = 2131361937;
    public static final int bounceBoth = 2131361938;
    public static final int bounceEnd = 2131361939;
    public static final int bounceStart = 2131361940;
    public static final int boxBatteryImageText = 2131361941;
    public static final int boxBatteryInfo = 2131361942;
    public static final int btn_back = 2131361943;
    public static final int btn_install_all_deferred = 2131361944;
    public static final int btn_install_all_now = 2131361945;
    public static final int btn_load_assets = 2131361946;
    public static final int btn_load_hello = 2131361947;
    public static final int btn_load_java = 2131361948;
    public static final int btn_load_native = 2131361949;
    public static final int btn_scan = 2131361950;
    public static final int btn_uninstall_all_deferred = 2131361951;
    /**
     * button through button4 run consecutively from 2131361952, so buttonN equals button + N for N
     * from 1 to 4; for example, button4 = 2131361956. buttonGroup follows at 2131361957 because
     * the digits sort before capital G.
     */
    public static final int button = 2131361952;
    public static final int button1 = 2131361953;
    public static final int button2 = 2131361954;
    public static final int button3 = 2131361955;
    public static final int button4 = 2131361956;
    public static final int buttonGroup = 2131361957;
    public static final int buttonPanel = 2131361958;
    public static final int button_groups = 2131361959;
    public static final int button_line = 2131361960;
    public static final int button_scroll_view = 2131361961;
    public static final int cache_measures = 2131361962;
    public static final int callMeasure = 2131361963;
    public static final int cancel = 2131361964;
    public static final int carryVelocity = 2131361965;
    public static final int center = 2131361966;
    public static final int center_vertical = 2131361967;
    /**
     * chain2 directly follows chain, going from 2131361968 to 2131361969. chains comes next at
     * 2131361970 because the digit 2 sorts before the letter s.
     */
    public static final int chain = 2131361968;
    public static final int chain2 = 2131361969;
    public static final int chains = 2131361970;
    public static final int checkbox = 2131361971;
    public static final int checkboxPanel = 2131361972;
    public static final int checkbox_state_checked = 2131361973;
    public static final int checkbox_state_normal = 2131361974;
    public static final int checkbox_stub = 2131361975;
    public static final int checked = 2131361976;
    public static final int checkmark = 2131361977;
    public static final int chronometer = 2131361978;
    public static final int clear_action_button = 2131361979;
    public static final int clockwise = 2131361980;
    public static final int close = 2131361981;
    public static final int closest = 2131361982;
    public static final int collapse = 2131361983;
    public static final int collapseActionView = 2131361984;
    public static final int comment = 2131361985;
    public static final int compact = 2131361986;
    public static final int connect_time = 2131361987;
    public static final int constraint = 2131361988;
    public static final int container = 2131361989;
    public static final int content = 2131361990;
    public static final int contentPanel = 2131361991;
    public static final int contentView = 2131361992;
    public static final int content_container = 2131361993;
    public static final int content_mask = 2131361994;
    public static final int content_mask_splitanim = 2131361995;
    public static final int content_mask_vs = 2131361996;
    public static final int content_wrapper = 2131361997;
    public static final int contextInfo = 2131361998;
    public static final int continuousVelocity = 2131361999;
    public static final int cos = 2131362000;
    public static final int currentState = 2131362001;
    public static final int custom = 2131362002;
    public static final int customPanel = 2131362003;
    public static final int customize_container = 2131362004;
    public static final int datePicker = 2131362005;
    public static final int datePickerContainer = 2131362006;
    public static final int datePickerLunar = 2131362007;
    /**
     * dateTimePicker (2131362008) and datetime_picker (2131362010) are different constants.
     * dateTimePickerContainer sits between them because capital T sorts before lower-case t, which
     * places every dateTime name ahead of every datetime name.
     */
    public static final int dateTimePicker = 2131362008;
    public static final int dateTimePickerContainer = 2131362009;
    public static final int datetime_picker = 2131362010;
    public static final int day = 2131362011;
    public static final int decelerate = 2131362012;
    public static final int decelerateAndComplete = 2131362013;
    public static final int decline_button = 2131362014;
    public static final int decor_content_parent = 2131362015;
    public static final int default_activity_button = 2131362016;
    public static final int deltaRelative = 2131362017;
    public static final int dependency_ordering = 2131362018;
    public static final int detail_msg_text = 2131362019;
    public static final int device_list_view = 2131362020;
    public static final int devices_list = 2131362021;
    public static final int dex = 2131362022;
    public static final int dialog = 2131362023;
    public static final int dialog_button = 2131362024;
    public static final int dialog_dim_bg = 2131362025;
    public static final int dialog_divider = 2131362026;
    public static final int dialog_root_view = 2131362027;
    public static final int dialog_title = 2131362028;
    public static final int dimensions = 2131362029;
    public static final int direct = 2131362030;
    public static final int disableHome = 2131362031;
    public static final int disableIntraAutoTransition = 2131362032;
    public static final int disablePostScroll = 2131362033;
    public static final int disableScroll = 2131362034;
    public static final int divider = 2131362035;
    public static final int doneImage = 2131362036;
    public static final int donecontent = 2131362037;
    public static final int donediscription = 2131362038;
    public static final int downloadImage = 2131362039;
    public static final int dragAnticlockwise = 2131362040;
    public static final int dragClockwise = 2131362041;
    public static final int dragDown = 2131362042;
    public static final int dragEnd = 2131362043;
    public static final int dragLeft = 2131362044;
    public static final int dragRight = 2131362045;
    public static final int dragStart = 2131362046;
    public static final int dragUp = 2131362047;
    public static final int dropdown = 2131362048;
    public static final int dynamic_column_fixed_cell = 2131362049;
    public static final int dynamic_column_fixed_spacing = 2131362050;
    public static final int dynamic_column_fixed_spacing_full = 2131362051;
    public static final int easeIn = 2131362052;
    public static final int easeInOut = 2131362053;
    public static final int easeOut = 2131362054;
    /**
     * Direction-like names are not grouped together; each sits at its own place in the sort. east
     * is 2131362055, north is 2131362219, south is 2131362335 and west is 2131362476, so no fixed
     * offset links them.
     */
    public static final int east = 2131362055;
    public static final int edit_query = 2131362056;
    public static final int edittext_container = 2131362057;
    public static final int end = 2131362058;
    public static final int expand = 2131362059;
    public static final int expand_activities_button = 2131362060;
    public static final int expanded_menu = 2131362061;
    public static final int extra_custom_layout = 2131362062;
    public static final int extra_custom_layout_vs = 2131362063;
    public static final int finish = 2131362064;
    public static final int fixed_column = 2131362065;
    public static final int flip = 2131362066;
    public static final int forever = 2131362067;
    public static final int fragment_container_view_tag = 2131362068;
    public static final int frost = 2131362069;
    public static final int fw = 2131362070;
    public static final int ghost_view = 2131362071;
    public static final int ghost_view_holder = 2131362072;
    public static final int gone = 2131362073;
    public static final int graph = 2131362074;
    public static final int graph_wrap = 2131362075;
    public static final int groupButton = 2131362076;
    public static final int groupConnectIgnore = 2131362077;
    public static final int groupConnectSuccess = 2131362078;
    public static final int groupDialog = 2131362079;
    public static final int groupTitle = 2131362080;
    public static final int group_divider = 2131362081;
    public static final int group_priority = 2131362082;
    public static final int grouping = 2131362083;
    public static final int groups = 2131362084;
    public static final int half = 2131362085;
    public static final int harman = 2131362086;
    public static final int headsetBatteryImage = 2131362087;
    public static final int headsetBatteryInfo = 2131362088;
    public static final int headsetBatteryLImageText = 2131362089;
    public static final int headsetBatteryRImageText = 2131362090;
    public static final int headsetLBatteryInfo = 2131362091;
    public static final int headsetRBatteryInfo = 2131362092;
    public static final int height = 2131362093;
    public static final int hide_split_action_bar = 2131362094;
    public static final int home = 2131362095;
    public static final int homeAsUp = 2131362096;
    public static final int honorRequest = 2131362097;
    public static final int horizontal = 2131362098;
    public static final int horizontal_only = 2131362099;
    public static final int hour = 2131362100;
    public static final int huge = 2131362101;
    public static final int icon = 2131362102;
    public static final int icon_frame = 2131362103;
    public static final int icon_group = 2131362104;
    public static final int ifRoom = 2131362105;
    public static final int ignore = 2131362106;
    public static final int ignoreRequest = 2131362107;
    public static final int image = 2131362108;
    public static final int imageConnectFirstTimeLayout = 2131362109;
    public static final int imageFindHeadsetLayout = 2131362110;
    public static final int imageViewBox = 2131362111;
    public static final int imageViewBoxBattery = 2131362112;
    public static final int imageViewBoxCharge = 2131362113;
    public static final int imageViewBoxLayout = 2131362114;
    public static final int imageViewFindHeadset = 2131362115;
    public static final int imageViewFindHeadsetBackGround = 2131362116;
    public static final int imageViewHeadset = 2131362117;
    public static final int imageViewHeadsetBattery = 2131362118;
    public static final int imageViewHeadsetBox = 2131362119;
    public static final int imageViewHeadsetCharge = 2131362120;
    /**
     * imageViewHeadsetLBattery (2131362121) and imageViewHeadsetRBattery (2131362124) are three
     * apart, not adjacent. imageViewHeadsetLCharge and imageViewHeadsetLayout sort between them,
     * since capital C comes before lower-case a, and then R follows. Pairing the L and R ids by a
     * fixed offset of one would pick the wrong constant.
     */
    public static final int imageViewHeadsetLBattery = 2131362121;
    public static final int imageViewHeadsetLCharge = 2131362122;
    public static final int imageViewHeadsetLayout = 2131362123;
    public static final int imageViewHeadsetRBattery = 2131362124;
    public static final int imageViewHeadsetRCharge = 2131362125;
    public static final int image_bg = 2131362126;
    public static final int immediateStop = 2131362127;
    public static final int included = 2131362128;
    public static final int indicate = 2131362129;
    public static final int indicator_container = 2131362130;
    public static final int indicator_locked_body = 2131362131;
    public static final int indicator_locked_header = 2131362132;
    public static final int info = 2131362133;
    public static final int installed = 2131362134;
    public static final int instructions = 2131362135;
    public static final int invalid = 2131362136;
    public static final int invisible = 2131362137;
    public static final int italic = 2131362138;
    public static final int item_touch_helper_previous_elevation = 2131362139;
    public static final int jumpToEnd = 2131362140;
    public static final int jumpToStart = 2131362141;
    public static final int label = 2131362142;
    public static final int landscape = 2131362143;
    public static final int large = 2131362144;
    public static final int layout = 2131362145;
    public static final int layout_content = 2131362146;
    public static final int layout_gravity = 2131362147;
    public static final int left = 2131362148;
    public static final int legacy = 2131362149;
    public static final int lib = 2131362150;
    /**
     * line1 and line3 are adjacent and the table has no line2, so line3 = line1 + 1 = 2131362152,
     * not line1 + 2. linear follows line3 because digits sort before letters.
     */
    public static final int line1 = 2131362151;
    public static final int line3 = 2131362152;
    public static final int linear = 2131362153;
    public static final int listMode = 2131362154;
    public static final int list_item = 2131362155;
    public static final int loadingBox = 2131362156;
    public static final int loading_progress = 2131362157;
    public static final int loading_progress_up = 2131362158;
    public static final int loadinglayout = 2131362159;
    public static final int locale = 2131362160;
    public static final int lossless_harman = 2131362161;
    public static final int lossless_harman_en = 2131362162;
    public static final int ltr = 2131362163;
    public static final int lunarModePanel = 2131362164;
    /**
     * lunarText (2131362165) and lunar_text (2131362168) are separate constants three apart.
     * lunar_button and lunar_layout sort between them, after the camel-case name, because the
     * underscore has a higher code than any capital.
     */
    public static final int lunarText = 2131362165;
    public static final int lunar_button = 2131362166;
    public static final int lunar_layout = 2131362167;
    public static final int lunar_text = 2131362168;
    public static final int main_content = 2131362169;
    public static final int main_title = 2131362170;
    public static final int make_call_image = 2131362171;
    public static final int marginBottom = 2131362172;
    public static final int marginEnd = 2131362173;
    public static final int marginStart = 2131362174;
    public static final int marginTop = 2131362175;
    public static final int match_constraint = 2131362176;
    public static final int match_parent = 2131362177;
    public static final int message = 2131362178;
    public static final int message_container = 2131362179;
    public static final int messagedetail = 2131362180;
    public static final int middle = 2131362181;
    public static final int minute = 2131362182;
    public static final int mirrored_text_group = 2131362183;
    public static final int miuix_action_end_menu_group = 2131362184;
    public static final int miuix_action_end_menu_presenter = 2131362185;
    /**
     * The sixteen entries whose names contain animation_tag occupy 2131362186 to 2131362201 in one
     * unbroken block, held together by their shared prefix. A new name with that prefix would land
     * inside the block and push every later value up by one; month, currently 2131362206, would
     * become 2131362207.
     */
    public static final int miuix_animation_tag_foreground_color = 2131362186;
    public static final int miuix_animation_tag_hover_set_translation_x = 2131362187;
    public static final int miuix_animation_tag_init_layout = 2131362188;
    public static final int miuix_animation_tag_is_dragging = 2131362189;
    public static final int miuix_animation_tag_listview_pos = 2131362190;
    public static final int miuix_animation_tag_set_height = 2131362191;
    public static final int miuix_animation_tag_set_width = 2131362192;
    public static final int miuix_animation_tag_touch_listener = 2131362193;
    public static final int miuix_animation_tag_view_hover_corners = 2131362194;
    public static final int miuix_animation_tag_view_touch_corners = 2131362195;
    public static final int miuix_animation_tag_view_touch_padding_rect = 2131362196;
    public static final int miuix_animation_tag_view_touch_rect = 2131362197;
    public static final int miuix_animation_tag_view_touch_rect_gravity = 2131362198;
    public static final int miuix_animation_tag_view_touch_rect_location_mode = 2131362199;
    public static final int miuix_animation_tag_view_touch_rect_offset_x = 2131362200;
    public static final int miuix_animation_tag_view_touch_rect_offset_y = 2131362201;
    public static final int miuix_appcompat_floating_window_index = 2131362202;
    public static final int miuix_appcompat_is_floating_window_anim_over = 2131362203;
    public static final int miuix_appcompat_navigator_switch_presenter = 2131362204;
    public static final int miuix_preference_navigation = 2131362205;
    public static final int month = 2131362206;
    public static final int more = 2131362207;
    public static final int motion_base = 2131362208;
    public static final int multiply = 2131362209;
    public static final int navigator_switch = 2131362210;
    public static final int navigator_switch_inner = 2131362211;
    public static final int never = 2131362212;
    public static final int neverCompleteToEnd = 2131362213;
    public static final int neverCompleteToStart = 2131362214;
    public static final int noState = 2131362215;
    public static final int node_priority = 2131362216;
    public static final int none = 2131362217;
    public static final int normal = 2131362218;
    public static final int north = 2131362219;
    public static final int notification_background = 2131362220;
    public static final int notification_main_column = 2131362221;
    public static final int notification_main_column_container = 2131362222;
    public static final int number_picker_input = 2131362223;
    /**
     * off (2131362224) and on (2131362226) are distinct values with ok_button between them. No two
     * constants in this table share a value, so any set of them can appear together as case labels
     * in one switch without a duplicate-label error. Because they are constant variables, they are
     * valid case labels in the first place.
     */
    public static final int off = 2131362224;
    public static final int ok_button = 2131362225;
    public static final int on = 2131362226;
    public static final int onInterceptTouchReturnSwipe = 2131362227;
    public static final int oneThird = 2131362228;
    public static final int opaque = 2131362229;
    public static final int optional = 2131362230;
    public static final int ota_btn = 2131362231;
    public static final int otainfos1 = 2131362232;
    public static final int otainfos2 = 2131362233;
    public static final int overshoot = 2131362234;
    public static final int packed = 2131362235;
    public static final int parent = 2131362236;
    public static final int parentPanel = 2131362237;
    public static final int parentRelative = 2131362238;
    public static final int parent_matrix = 2131362239;
    public static final int path = 2131362240;
    public static final int pathRelative = 2131362241;
    public static final int percent = 2131362242;
    public static final int phoneIcon = 2131362243;
    public static final int pickers = 2131362244;
    public static final int popup_arrow = 2131362245;
    public static final int portrait = 2131362246;
    public static final int position = 2131362247;
    public static final int postLayout = 2131362248;
    public static final int preference_container = 2131362249;
    public static final int preference_detail = 2131362250;
    public static final int preference_highlighted = 2131362251;
    public static final int preferences_detail = 2131362252;
    public static final int preferences_header = 2131362253;
    public static final int preferences_sliding_pane_layout = 2131362254;
    public static final int prepare = 2131362255;
    public static final int prepareImage = 2131362256;
    public static final int preparecontent = 2131362257;
    public static final int preparediscription = 2131362258;
    public static final int progress_bar = 2131362259;
    public static final int progress_bar_groups = 2131362260;
    public static final int progress_circular = 2131362261;
    public static final int progress_horizontal = 2131362262;
    public static final int progress_percent = 2131362263;
    public static final int progress_text = 2131362264;
    public static final int properPaddingViewGroup = 2131362265;
    public static final int qigsaw_installer_progress = 2131362266;
    public static final int qigsaw_installer_status = 2131362267;
    public static final int radio = 2131362268;
    public static final int ratio = 2131362269;
    public static final int rectangles = 2131362270;
    public static final int recycler_view = 2131362271;
    public static final int refresh_anim = 2131362272;
    public static final int refresh_anim_bg = 2131362273;
    public static final int refresh_frame = 2131362274;
    public static final int refresh_frame_layout = 2131362275;
    public static final int refresh_text = 2131362276;
    public static final int remove_action_button = 2131362277;
    public static final int replace_device_button = 2131362278;
    public static final int res = 2131362279;
    public static final int reverseSawtooth = 2131362280;
    public static final int right = 2131362281;
    public static final int right_icon = 2131362282;
    public static final int right_side = 2131362283;
    public static final int rootView = 2131362284;
    public static final int rtl = 2131362285;
    public static final int sample_user_cancel = 2131362286;
    public static final int sample_user_confirm = 2131362287;
    public static final int sample_user_conformation_tv = 2131362288;
    public static final int save_non_transition_alpha = 2131362289;
    public static final int save_overlay_view = 2131362290;
    public static final int sawtooth = 2131362291;
    public static final int screen = 2131362292;
    public static final int scrollIndicatorDown = 2131362293;
    public static final int scrollIndicatorUp = 2131362294;
    /**
     * scrollView (2131362295) and scrollview (2131362296) differ only in the case of one letter.
     * They are adjacent but distinct fields, and capital V sorting before lower-case v fixes their
     * order.
     */
    public static final int scrollView = 2131362295;
    public static final int scrollview = 2131362296;
    public static final int searchActionMode_customFrameLayout = 2131362297;
    public static final int search_badge = 2131362298;
    public static final int search_bar = 2131362299;
    public static final int search_button = 2131362300;
    public static final int search_close_btn = 2131362301;
    public static final int search_container = 2131362302;
    public static final int search_edit_frame = 2131362303;
    public static final int search_go_btn = 2131362304;
    public static final int search_mag_icon = 2131362305;
    public static final int search_mask = 2131362306;
    public static final int search_mask_vs = 2131362307;
    public static final int search_mode_stub = 2131362308;
    public static final int search_panel = 2131362309;
    public static final int search_plate = 2131362310;
    public static final int search_src_text = 2131362311;
    public static final int search_text_cancel = 2131362312;
    public static final int search_voice_btn = 2131362313;
    public static final int seekbar = 2131362314;
    public static final int seekbar_background_semicircle = 2131362315;
    public static final int seekbar_value = 2131362316;
    public static final int select = 2131362317;
    public static final int select_dialog_listview = 2131362318;
    public static final int separate_item_menu = 2131362319;
    public static final int set_action_button_icon = 2131362320;
    public static final int set_action_button_visibility = 2131362321;
    public static final int shape_preference_connected = 2131362322;
    public static final int shape_preference_disconnected = 2131362323;
    public static final int sharedValueSet = 2131362324;
    public static final int sharedValueUnset = 2131362325;
    public static final int shortcut = 2131362326;
    public static final int showCustom = 2131362327;
    public static final int showHome = 2131362328;
    public static final int showTitle = 2131362329;
    public static final int show_split_action_bar = 2131362330;
    public static final int sin = 2131362331;
    public static final int skipped = 2131362332;
    public static final int sliding_drawer_handle = 2131362333;
    public static final int small = 2131362334;
    public static final int south = 2131362335;
    public static final int spacer = 2131362336;
    public static final int spacious = 2131362337;
    public static final int special_effects_controller_view_tag = 2131362338;
    public static final int spinner = 2131362339;
    public static final int spinner_dropdown_container = 2131362340;
    public static final int spline = 2131362341;
    /**
     * splitActionBar (2131362342) and split_action_bar (2131362343) are different constants one
     * apart. split_action_bar_vs takes the next value, 2131362344, because a name that is a prefix
     * of another sorts first.
     */
    public static final int splitActionBar = 2131362342;
    public static final int split_action_bar = 2131362343;
    public static final int split_action_bar_vs = 2131362344;
    public static final int split_anim_content_mask = 2131362345;
    public static final int spread = 2131362346;
    public static final int spread_inside = 2131362347;
    public static final int spring = 2131362348;
    public static final int spring_back = 2131362349;
    public static final int springbackView = 2131362350;
    public static final int square = 2131362351;
    public static final int src_atop = 2131362352;
    public static final int src_in = 2131362353;
    public static final int src_over = 2131362354;
    public static final int standard = 2131362355;
    public static final int start = 2131362356;
    public static final int startBackGround = 2131362357;
    public static final int startHorizontal = 2131362358;
    public static final int startVertical = 2131362359;
    public static final int start_button = 2131362360;
    public static final int start_text = 2131362361;
    public static final int startdiscription = 2131362362;
    public static final int state_image = 2131362363;
    public static final int staticLayout = 2131362364;
    public static final int staticPostLayout = 2131362365;
    public static final int status_bar_latest_event_content = 2131362366;
    public static final int stop = 2131362367;
    public static final int sub_content = 2131362368;
    public static final int sub_title = 2131362369;
    public static final int submenuarrow = 2131362370;
    public static final int submit_area = 2131362371;
    public static final int supportScrollUp = 2131362372;
    public static final int suspension = 2131362373;
    public static final int switchWidget = 2131362374;
    public static final int tabMode = 2131362375;
    /**
     * The seventeen tag_ entries run unbroken from tag_accessibility_actions at 2131362376 to
     * tag_window_insets_animation_callback at 2131362392. As elsewhere in the table, each value is
     * distinct, so any two of them never compare equal.
     */
    public static final int tag_accessibility_actions = 2131362376;
    public static final int tag_accessibility_clickable_spans = 2131362377;
    public static final int tag_accessibility_heading = 2131362378;
    public static final int tag_accessibility_pane_title = 2131362379;
    public static final int tag_alphabet_indexer_item = 2131362380;
    public static final int tag_on_apply_window_listener = 2131362381;
    public static final int tag_on_receive_content_listener = 2131362382;
    public static final int tag_on_receive_content_mime_types = 2131362383;
    public static final int tag_popup_menu_item = 2131362384;
    public static final int tag_screen_reader_focusable = 2131362385;
    public static final int tag_spinner_dropdown_view = 2131362386;
    public static final int tag_spinner_dropdown_view_double_line = 2131362387;
    public static final int tag_state_description = 2131362388;
    public static final int tag_transition_group = 2131362389;
    public static final int tag_unhandled_key_event_manager = 2131362390;
    public static final int tag_unhandled_key_listeners = 2131362391;
    public static final int tag_window_insets_animation_callback = 2131362392;
    /**
     * text and text2 are adjacent at 2131362393 and 2131362394. textAlign follows because the
     * digit 2 sorts before capital A.
     */
    public static final int text = 2131362393;
    public static final int text2 = 2131362394;
    public static final int textAlign = 2131362395;
    public static final int textCharacters = 2131362396;
    public static final int textConnectingLayout = 2131362397;
    public static final int textNewFetureAntiLost = 2131362398;
    public static final int textNewFetureSameAccount = 2131362399;
    public static final int textNewFetureSoudNormalizer = 2131362400;
    public static final int textSpacerNoButtons = 2131362401;
    public static final int textSpacerNoTitle = 2131362402;
    public static final int textTitle = 2131362403;
    /**
     * Every textView name comes before text_group. text_group lands right after
     * textViewIgnoreTips, going from 2131362418 to 2131362419, because the underscore has a higher
     * character code than any capital letter.
     */
    public static final int textView = 2131362404;
    public static final int textViewBox = 2131362405;
    public static final int textViewBoxBattery = 2131362406;
    public static final int textViewBoxBatteryPercent = 2131362407;
    public static final int textViewDeviceAddress = 2131362408;
    public static final int textViewDeviceName = 2131362409;
    public static final int textViewHeadset = 2131362410;
    public static final int textViewHeadsetBattery = 2131362411;
    public static final int textViewHeadsetBatteryPercent = 2131362412;
    public static final int textViewHeadsetBatteryTable = 2131362413;
    public static final int textViewHeadsetL = 2131362414;
    public static final int textViewHeadsetLBatteryPercent = 2131362415;
    public static final int textViewHeadsetR = 2131362416;
    public static final int textViewHeadsetRBatteryPercent = 2131362417;
    public static final int textViewIgnoreTips = 2131362418;
    public static final int text_group = 2131362419;
    public static final int text_right = 2131362420;
    public static final int tic = 2131362421;
    public static final int time = 2131362422;
    public static final int timePicker = 2131362423;
    public static final int timePickerLayout = 2131362424;
    public static final int title = 2131362425;
    public static final int titleDividerNoCustom = 2131362426;
    public static final int title_layout = 2131362427;
    public static final int title_template = 2131362428;
    public static final int toggle = 2131362429;
    public static final int top = 2131362430;
    public static final int topPanel = 2131362431;
    public static final int top_bar = 2131362432;
    public static final int top_line = 2131362433;
    public static final int top_view = 2131362434;
    public static final int tracking_progress = 2131362435;
    public static final int tracking_progress_label = 2131362436;
    public static final int tracking_progress_up = 2131362437;
    public static final int tracking_progress_up_container = 2131362438;
    public static final int tracking_progress_up_label = 2131362439;
    public static final int transitionToEnd = 2131362440;
    public static final int transitionToStart = 2131362441;
    public static final int transition_current_scene = 2131362442;
    public static final int transition_layout_save = 2131362443;
    public static final int transition_position = 2131362444;
    public static final int transition_scene_layoutid_cache = 2131362445;
    public static final int transition_transform = 2131362446;
    public static final int transparentDark = 2131362447;
    public static final int transparentLight = 2131362448;
    public static final int triangle = 2131362449;
    public static final int tv_content = 2131362450;
    public static final int tv_device_name = 2131362451;
    public static final int twoThird = 2131362452;
    public static final int unchecked = 2131362453;
    public static final int uniform = 2131362454;
    public static final int up = 2131362455;
    public static final int useLogo = 2131362456;
    public static final int user_cancel = 2131362457;
    public static final int user_confirm = 2131362458;
    public static final int user_conformation_tv = 2131362459;
    public static final int version = 2131362460;
    public static final int versioninfo = 2131362461;
    public static final int vertical = 2131362462;
    public static final int vertical_only = 2131362463;
    /**
     * view_auxiliary through view_auxiliary5 are consecutive, and there is no view_auxiliary1. So
     * view_auxiliary5 = view_auxiliary + 4 = 2131362468, not + 5.
     */
    public static final int view_auxiliary = 2131362464;
    public static final int view_auxiliary2 = 2131362465;
    public static final int view_auxiliary3 = 2131362466;
    public static final int view_auxiliary4 = 2131362467;
    public static final int view_auxiliary5 = 2131362468;
    public static final int view_pager = 2131362469;
    public static final int view_transition = 2131362470;
    public static final int view_tree_lifecycle_owner = 2131362471;
    public static final int view_tree_saved_state_registry_owner = 2131362472;
    public static final int view_tree_view_model_store_owner = 2131362473;
    public static final int visible = 2131362474;
    public static final int visible_removing_fragment_view_tag = 2131362475;
    public static final int west = 2131362476;
    public static final int wide = 2131362477;
    public static final int width = 2131362478;
    public static final int withText = 2131362479;
    public static final int working = 2131362480;
    public static final int workingBackGround = 2131362481;
    public static final int workingBluePhone = 2131362482;
    public static final int workingEllipse = 2131362483;
    public static final int workingcontent = 2131362484;
    public static final int workingdiscription = 2131362485;
    public static final int wrap = 2131362486;
    /**
     * wrap_content (2131362487) and wrap_content_constrained (2131362488) are neighbours because a
     * name that is a prefix of another sorts directly before it when nothing else shares the
     * prefix.
     */
    public static final int wrap_content = 2131362487;
    public static final int wrap_content_constrained = 2131362488;
    public static final int x_left = 2131362489;
    public static final int x_right = 2131362490;
    /**
     * year is the last and largest value, 2131362491. The whole table stays below
     * Integer.MAX_VALUE (2147483647) by 16121156, so continuing the run by one per new name cannot
     * overflow an int until that many more values are added.
     */
    public static final int year = 2131362491;
}

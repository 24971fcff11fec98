/*
 * Maps names to integer identifiers as public static final int fields. Fields assigned on their
 * declaration line are compile-time constants, copied into each class that reads them when that
 * class is compiled; the rest are blank finals set by the static block and read from ViewIds at
 * run time. Related names often share runs of consecutive numbers, but each value is its own
 * literal and no field is derived from another.
 */
package us.evveno.android.common;

/**
 * The class declares no methods, so changing a value means editing one literal and, for an inline
 * constant, recompiling each class that reads it.
 */
public final class ViewIds {
    /**
     * An inline value such as 2131558642 here is a constant expression and can be a case label in
     * a switch over an id, which the blank finals below cannot.
     */
    public static final int action = 2131558642;
    public static final int action0 = 2131558660;
    public static final int action_bar = 2131558505;
    public static final int action_bar_activity_content = 2131558404;
    public static final int action_bar_container = 2131558504;
    public static final int action_bar_root = 2131558500;
    public static final int action_bar_spinner = 2131558403;
    public static final int action_bar_subtitle = 2131558474;
    public static final int action_bar_title = 2131558473;
    public static final int action_context_bar = 2131558506;
    public static final int action_divider = 2131558664;
    public static final int action_menu_divider = 2131558406;
    public static final int action_menu_presenter = 2131558407;
    public static final int action_mode_bar = 2131558502;
    public static final int action_mode_bar_stub = 2131558501;
    public static final int action_mode_close_button = 2131558475;
    public static final int activity_chooser_view_content = 2131558476;
    /**
     * adBanner, adContainer and adView are blank finals; their static-block values, 2131558520,
     * 2131558525 and 2131558524, put adView one below adContainer although it is declared after
     * it.
     */
    public static final int adBanner;
    public static final int adContainer;
    public static final int adView;
    /**
     * add is assigned 2131558646 in the static block, just above libraryPager at 2131558645 rather
     * than near the other a-names.
     */
    public static final int add;
    public static final int adjust_height = 2131558417;
    public static final int adjust_width = 2131558418;
    public static final int after = 2131558469;
    public static final int alertTitle = 2131558488;
    public static final int always = 2131558435;
    /**
     * app_toolbar at 2131558526 and copy_toolbar at 2131558531 are blank finals, while
     * toolbar_container, declared far below, is an inline constant at 2131558530 between them.
     */
    public static final int app_toolbar;
    public static final int auto = 2131558414;
    public static final int before = 2131558470;
    public static final int beginning = 2131558440;
    public static final int bottom = 2131558448;
    public static final int buttonDelete = 2131558601;
    /**
     * buttonError, 2131558540, opens a consecutive run up to feedbackButtons4 at 2131558558 that
     * covers the comments, reply, email, expression, screenshot and feedback entries spread
     * through this list.
     */
    public static final int buttonError;
    public static final int buttonExpand = 2131558599;
    public static final int buttonPanel = 2131558483;
    public static final int cancel_action = 2131558661;
    public static final int center = 2131558446;
    public static final int center_horizontal = 2131558449;
    public static final int center_vertical = 2131558450;
    public static final int checkbox = 2131558497;
    public static final int chronometer = 2131558667;
    public static final int clip_horizontal = 2131558451;
    public static final int clip_vertical = 2131558452;
    public static final int collapseActionView = 2131558436;
    public static final int commentsEdit;
    public static final int commentsLabel = 2131558544;
    public static final int constantLayout = 2131558625;
    public static final int contentPanel = 2131558489;
    public static final int copy_toolbar;
    public static final int custom = 2131558495;
    public static final int customPanel = 2131558494;
    public static final int dark = 2131558415;
    public static final int decor_content_parent = 2131558503;
    public static final int default_activity_button = 2131558479;
    public static final int design_menu_item_action_area = 2131558538;
    public static final int design_menu_item_action_area_stub = 2131558537;
    public static final int design_menu_item_text = 2131558536;
    public static final int design_navigation_view = 2131558535;
    public static final int details;
    public static final int disableHome = 2131558424;
    public static final int drawerView;
    public static final int duplicate = 2131558471;
    public static final int edit_query = 2131558507;
    public static final int emailEdit;
    public static final int end = 2131558441;
    public static final int end_padder = 2131558672;
    public static final int enterAlways = 2131558459;
    public static final int enterAlwaysCollapsed = 2131558460;
    public static final int exitUntilCollapsed = 2131558461;
    public static final int expand_activities_button = 2131558477;
    public static final int expanded_menu = 2131558496;
    /**
     * exprText at 2131558600 and expressionText at 2131558549 are different ids despite the
     * similar names; exprText is a constant and expressionText comes from the static block.
     */
    public static final int exprText = 2131558600;
    public static final int expressionLabel = 2131558548;
    public static final int expressionLayout = 2131558633;
    public static final int expressionText;
    /**
     * In the feedback run, feedback_success is 2131558552 with feedbackSuccessText at 2131558553,
     * and feedback_error is 2131558555 with feedbackErrorText and feedbackErrorReason at
     * 2131558556 and 2131558557.
     */
    public static final int feedbackButtons2 = 2131558554;
    public static final int feedbackButtons4 = 2131558558;
    public static final int feedbackErrorReason;
    public static final int feedbackErrorText = 2131558556;
    public static final int feedbackStatusText;
    public static final int feedbackSuccessText = 2131558553;
    public static final int feedback_error;
    public static final int feedback_form;
    public static final int feedback_status;
    public static final int feedback_success;
    /**
     * fileLabel, fileText and fileSelect are 2131558687, 2131558688 and 2131558689, and the folder
     * trio continues at 2131558690 to 2131558692; of these six only the two labels are inline
     * constants.
     */
    public static final int fileLabel = 2131558687;
    public static final int fileSelect;
    public static final int fileText;
    public static final int fill = 2131558447;
    public static final int fill_horizontal = 2131558453;
    public static final int fill_vertical = 2131558454;
    public static final int fixed = 2131558444;
    public static final int folderLabel = 2131558690;
    public static final int folderSelect;
    public static final int folderText;
    public static final int functionLayout = 2131558634;
    public static final int functionTestLayout = 2131558638;
    public static final int home = 2131558401;
    public static final int homeAsUp = 2131558425;
    public static final int icon = 2131558481;
    public static final int icon_only = 2131558411;
    public static final int ifRoom = 2131558437;
    public static final int image = 2131558478;
    public static final int infix = 2131558466;
    public static final int infixlinebreakstyle = 2131558472;
    public static final int info = 2131558671;
    public static final int inputLayout = 2131558598;
    public static final int item_touch_helper_previous_elevation = 2131558400;
    /**
     * kbd_math, keyboardLayout and keyboardDrawer hold 2131558602, 2131558603 and 2131558604, with
     * drawerView next at 2131558605; kbd_math and keyboardLayout get their values from the static
     * block.
     */
    public static final int kbd_math;
    public static final int keyboardDrawer = 2131558604;
    public static final int keyboardLayout;
    /**
     * The switches are 2131558617 for keyboardSwitch09, 2131558618 for keyboardSwitchAz and
     * 2131558619 for keyboardSwitchAo, so value order differs from declaration order;
     * keyboardSwitchView sits just below at 2131558616.
     */
    public static final int keyboardSwitch09 = 2131558617;
    public static final int keyboardSwitchAo = 2131558619;
    public static final int keyboardSwitchAz = 2131558618;
    public static final int keyboardSwitchView;
    public static final int laterButton = 2131558678;
    public static final int left = 2131558455;
    /**
     * Every lib field is a blank final; their values run from libName at 2131558626 to
     * libArgLayout at 2131558640, interleaved with expressionLayout, functionLayout and
     * functionTestLayout, inline constants at 2131558633, 2131558634 and 2131558638.
     */
    public static final int libArgLayout;
    public static final int libArgName;
    public static final int libArgValue;
    public static final int libArguments;
    public static final int libDescription;
    public static final int libExpand;
    public static final int libExpanded;
    public static final int libExpression;
    public static final int libName;
    public static final int libParameters;
    public static final int libSubscript;
    /**
     * libraryLayout, tabLayout and libraryPager are 2131558643, 2131558644 and 2131558645,
     * declared in a different order from their values.
     */
    public static final int libraryLayout;
    public static final int libraryPager;
    public static final int light = 2131558416;
    public static final int line1 = 2131558665;
    public static final int line3 = 2131558669;
    public static final int listMode = 2131558421;
    public static final int list_item = 2131558480;
    public static final int loadLayout = 2131558657;
    public static final int mathView;
    public static final int media_actions = 2131558663;
    /**
     * The menu entries run from menuActions at 2131558710 to menuRate at 2131558714, then menuHelp
     * 2131558723, menuSettings 2131558724 and menuSend 2131558726; menuActions, menuLoad, menuSave
     * and menuSend are blank finals, the others constants.
     */
    public static final int menuActions;
    /**
     * menuFeedback is 2131558713, a different number from options_feedback in MenuIds at
     * 2131755011, so the two fields are not interchangeable.
     */
    public static final int menuFeedback = 2131558713;
    public static final int menuHelp = 2131558723;
    public static final int menuLoad;
    public static final int menuRate = 2131558714;
    public static final int menuSave;
    public static final int menuSend;
    public static final int menuSettings = 2131558724;
    public static final int middle = 2131558442;
    public static final int mini = 2131558443;
    public static final int multiply = 2131558430;
    public static final int navigation_header_container = 2131558534;
    public static final int never = 2131558438;
    public static final int neverButton = 2131558677;
    public static final int none = 2131558419;
    public static final int normal = 2131558422;
    public static final int okButton = 2131558651;
    public static final int overwriteCheck = 2131558658;
    public static final int parallax = 2131558464;
    public static final int parentPanel = 2131558485;
    public static final int pin = 2131558465;
    public static final int postfix = 2131558467;
    public static final int prefix = 2131558468;
    /**
     * progressView, set in the static block to 2131558674, falls between warning at 2131558673 and
     * rate_app at 2131558675.
     */
    public static final int progressView;
    public static final int progress_circular = 2131558408;
    public static final int progress_horizontal = 2131558409;
    public static final int radio = 2131558499;
    public static final int rateButtons = 2131558676;
    public static final int rate_app = 2131558675;
    public static final int replyLabel = 2131558546;
    public static final int reportLayout = 2131558679;
    public static final int right = 2131558456;
    public static final int saveLayout = 2131558680;
    public static final int screen = 2131558431;
    public static final int screenshotImage;
    public static final int screenshotLabel = 2131558550;
    public static final int scroll = 2131558462;
    public static final int scrollIndicatorDown = 2131558493;
    public static final int scrollIndicatorUp = 2131558490;
    public static final int scrollView = 2131558491;
    public static final int scrollable = 2131558445;
    public static final int search_badge = 2131558509;
    public static final int search_bar = 2131558508;
    public static final int search_button = 2131558510;
    public static final int search_close_btn = 2131558515;
    public static final int search_edit_frame = 2131558511;
    public static final int search_go_btn = 2131558517;
    public static final int search_mag_icon = 2131558512;
    public static final int search_plate = 2131558513;
    public static final int search_src_text = 2131558514;
    public static final int search_voice_btn = 2131558518;
    public static final int select_dialog_listview = 2131558519;
    public static final int shortcut = 2131558498;
    public static final int showCustom = 2131558426;
    public static final int showHome = 2131558427;
    public static final int showTitle = 2131558428;
    public static final int snackbar_action = 2131558533;
    public static final int snackbar_text = 2131558532;
    public static final int snap = 2131558463;
    public static final int spacer = 2131558484;
    public static final int split_action_bar = 2131558405;
    public static final int src_atop = 2131558432;
    public static final int src_in = 2131558433;
    public static final int src_over = 2131558434;
    public static final int standard = 2131558412;
    public static final int start = 2131558457;
    public static final int status_bar_latest_event_content = 2131558662;
    public static final int submit_area = 2131558516;
    public static final int tabLayout;
    public static final int tabMode = 2131558423;
    public static final int text = 2131558670;
    public static final int text2 = 2131558668;
    public static final int textSpacerNoButtons = 2131558492;
    public static final int time = 2131558666;
    public static final int title = 2131558482;
    public static final int title_template = 2131558487;
    /**
     * titles, 2131558641, closes the lib run one above libArgLayout at 2131558640.
     */
    public static final int titles;
    public static final int toolbar_container = 2131558530;
    public static final int top = 2131558458;
    public static final int topPanel = 2131558486;
    public static final int up = 2131558402;
    public static final int useLogo = 2131558429;
    public static final int view_offset_helper = 2131558410;
    public static final int warning = 2131558673;
    public static final int wide = 2131558413;
    public static final int withText = 2131558439;
    /**
     * workspace1 to workspace9 hold consecutive values, so workspaceN equals workspace1 plus N
     * minus 1, e.g. workspace5 is 2131558607 + 4 = 2131558611; each is a separate literal, so this
     * holds only while all nine are kept in step.
     */
    public static final int workspace1 = 2131558607;
    public static final int workspace2 = 2131558608;
    public static final int workspace3 = 2131558609;
    public static final int workspace4 = 2131558610;
    public static final int workspace5 = 2131558611;
    public static final int workspace6 = 2131558612;
    public static final int workspace7 = 2131558613;
    public static final int workspace8 = 2131558614;
    public static final int workspace9 = 2131558615;
    /**
     * workspaceSwitchView is assigned 2131558606 in the static block, one below workspace1.
     */
    public static final int workspaceSwitchView;
    public static final int wrap_content = 2131558420;

    static {
        // Each blank final above must be assigned exactly once here or compilation fails; the
        // statement order, which puts drawerView and progressView among the file entries, does not
        // matter because no assignment reads another field.
        adBanner = 2131558520;
        adContainer = 2131558525;
        adView = 2131558524;
        add = 2131558646;
        app_toolbar = 2131558526;
        buttonError = 2131558540;
        commentsEdit = 2131558545;
        copy_toolbar = 2131558531;
        details = 2131558632;
        emailEdit = 2131558547;
        expressionText = 2131558549;
        feedbackErrorReason = 2131558557;
        feedbackStatusText = 2131558542;
        feedback_error = 2131558555;
        feedback_form = 2131558543;
        feedback_status = 2131558541;
        feedback_success = 2131558552;
        fileSelect = 2131558689;
        fileText = 2131558688;
        folderSelect = 2131558692;
        folderText = 2131558691;
        drawerView = 2131558605;
        progressView = 2131558674;
        keyboardLayout = 2131558603;
        screenshotImage = 2131558551;
        mathView = 2131558659;
        workspaceSwitchView = 2131558606;
        kbd_math = 2131558602;
        keyboardSwitchView = 2131558616;
        menuActions = 2131558710;
        menuLoad = 2131558711;
        menuSave = 2131558712;
        menuSend = 2131558726;
        libArgLayout = 2131558640;
        libArgName = 2131558636;
        libArgValue = 2131558637;
        libArguments = 2131558639;
        libDescription = 2131558630;
        libExpand = 2131558628;
        libExpanded = 2131558629;
        libExpression = 2131558631;
        libName = 2131558626;
        libParameters = 2131558635;
        libSubscript = 2131558627;
        libraryLayout = 2131558643;
        libraryPager = 2131558645;
        tabLayout = 2131558644;
        titles = 2131558641;
    }
}

/*
 * Gathers named int constants for views and menu entries, with no methods and no state beyond
 * these values. Many fields take a literal in their declaration and so are compile-time constants
 * that the compiler copies into every class reading them. The rest are declared blank and each
 * gets its single assignment in the static initializer at the end, which makes them run-time
 * values set when the class is initialized. The split matters to callers: only inline fields can
 * be case labels in a switch, and only blank ones pick up a changed value without recompiling
 * their readers.
 */
package us.evveno.android;

public final class ViewIds {
    /**
     * Declaration order follows the names, not the values: action is 2131558642 while action0 is
     * 2131558660. The value of a new entry therefore cannot be inferred from where it is placed.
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
    public static final int adBanner = 2131558520;
    public static final int adContainer = 2131558525;
    public static final int adView = 2131558524;
    public static final int add = 2131558646;
    public static final int adjust_height = 2131558417;
    public static final int adjust_width = 2131558418;
    public static final int after = 2131558469;
    public static final int alertTitle = 2131558488;
    public static final int always = 2131558435;
    /**
     * Blank here and given 2131558526 in the static initializer, so case ViewIds.app_toolbar fails
     * to compile in a switch, whereas back_button, with its literal inline, is accepted.
     */
    public static final int app_toolbar;
    public static final int auto = 2131558414;
    public static final int back_button = 2131558706;
    public static final int before = 2131558470;
    public static final int beginning = 2131558440;
    public static final int bottom = 2131558448;
    /**
     * buttonDelete, buttonError and buttonExpand are blank finals set in the static initializer,
     * while buttonPanel just below has its value inline. Among these four, a switch can name only
     * buttonPanel in a case.
     */
    public static final int buttonDelete;
    public static final int buttonError;
    public static final int buttonExpand;
    public static final int buttonPanel = 2131558483;
    public static final int calcLayout;
    public static final int cancel_action = 2131558661;
    public static final int cancel_button = 2131558707;
    public static final int center = 2131558446;
    public static final int center_horizontal = 2131558449;
    public static final int center_vertical = 2131558450;
    public static final int check;
    public static final int checkbox = 2131558497;
    public static final int chronometer = 2131558667;
    public static final int clip_horizontal = 2131558451;
    public static final int clip_vertical = 2131558452;
    public static final int collapseActionView = 2131558436;
    public static final int commentsEdit = 2131558545;
    public static final int commentsLabel = 2131558544;
    public static final int constantLayout = 2131558625;
    public static final int contentPanel = 2131558489;
    public static final int copy_toolbar = 2131558531;
    /**
     * Among the criticals* fields, only criticalsTTable, criticalsTTitle, criticalsTable and
     * criticalsTitle carry inline values. The layouts and every column field are blank and set
     * below. Together the thirteen take the consecutive values 2131558577 (criticalsLayout) to
     * 2131558589 (criticalsTTypeColumn), in an order unlike their names.
     */
    public static final int criticalsLayout;
    public static final int criticalsTLayout;
    public static final int criticalsTTColumn;
    public static final int criticalsTTable = 2131558585;
    public static final int criticalsTTitle = 2131558584;
    public static final int criticalsTTypeColumn;
    public static final int criticalsTXColumn;
    public static final int criticalsTYColumn;
    public static final int criticalsTable = 2131558579;
    public static final int criticalsTitle = 2131558578;
    public static final int criticalsTypeColumn;
    public static final int criticalsXColumn;
    public static final int criticalsYColumn;
    public static final int custom = 2131558495;
    public static final int customPanel = 2131558494;
    public static final int dark = 2131558415;
    public static final int decor_content_parent = 2131558503;
    public static final int default_activity_button = 2131558479;
    public static final int design_menu_item_action_area = 2131558538;
    public static final int design_menu_item_action_area_stub = 2131558537;
    public static final int design_menu_item_text = 2131558536;
    public static final int design_navigation_view = 2131558535;
    public static final int details = 2131558632;
    public static final int disableHome = 2131558424;
    /**
     * The domainLayout* fields carry inline values, while domainMaxX, domainMaxY, domainMinX,
     * domainMinY and the two domainLock* fields are blank and assigned in the static initializer.
     * These ten fields share the values 2131558693 to 2131558702 with none repeated. Layout and
     * input entries interleave, for example domainLayoutMaxY at 2131558694 and domainMaxY at
     * 2131558695.
     */
    public static final int domainLayout = 2131558693;
    public static final int domainLayoutMaxX = 2131558698;
    public static final int domainLayoutMaxY = 2131558694;
    public static final int domainLayoutMinX = 2131558696;
    public static final int domainLockMove;
    public static final int domainLockZoom;
    public static final int domainMaxX;
    public static final int domainMaxY;
    public static final int domainMinX;
    public static final int domainMinY;
    public static final int drawerView;
    public static final int drawer_layout;
    public static final int duplicate = 2131558471;
    public static final int edit_query = 2131558507;
    public static final int emailEdit = 2131558547;
    public static final int end = 2131558441;
    public static final int end_padder = 2131558672;
    public static final int enterAlways = 2131558459;
    public static final int enterAlwaysCollapsed = 2131558460;
    public static final int error;
    public static final int exitUntilCollapsed = 2131558461;
    public static final int expand_activities_button = 2131558477;
    public static final int expanded_menu = 2131558496;
    public static final int exprText;
    public static final int expressionLabel = 2131558548;
    public static final int expressionLayout = 2131558633;
    public static final int expressionText = 2131558549;
    public static final int fbView;
    /**
     * The feedback names mix underscore and camel-case forms, and these are distinct fields that
     * must be spelled as declared. Their values interleave by screen rather than by name, for
     * example feedback_success at 2131558552 followed by feedbackSuccessText at 2131558553 and
     * feedbackButtons2 at 2131558554.
     */
    public static final int feedbackButtons2 = 2131558554;
    public static final int feedbackButtons4 = 2131558558;
    public static final int feedbackErrorReason = 2131558557;
    public static final int feedbackErrorText = 2131558556;
    public static final int feedbackStatusText = 2131558542;
    public static final int feedbackSuccessText = 2131558553;
    public static final int feedback_error = 2131558555;
    public static final int feedback_form = 2131558543;
    public static final int feedback_status = 2131558541;
    public static final int feedback_success = 2131558552;
    public static final int fileLabel = 2131558687;
    public static final int fileSelect = 2131558689;
    public static final int fileText = 2131558688;
    public static final int fill = 2131558447;
    public static final int fill_horizontal = 2131558453;
    public static final int fill_vertical = 2131558454;
    public static final int fixed = 2131558444;
    public static final int folderLabel = 2131558690;
    public static final int folderSelect = 2131558692;
    public static final int folderText = 2131558691;
    public static final int functionLayout = 2131558634;
    public static final int functionTestLayout = 2131558638;
    /**
     * graphFragment, graphLayout and graphView are blank finals. Together with legend, resetView,
     * horizontalScroll, verticalScroll and infoLayout, they take the consecutive values 2131558559
     * to 2131558566, with tableLayout at 2131558567 following as an inline field.
     */
    public static final int graphFragment;
    public static final int graphLayout;
    public static final int graphView;
    public static final int helpLayout = 2131558595;
    public static final int helpView;
    public static final int home = 2131558401;
    public static final int homeAsUp = 2131558425;
    public static final int horizontalScroll;
    public static final int icon = 2131558481;
    public static final int icon_only = 2131558411;
    public static final int ifRoom = 2131558437;
    public static final int image = 2131558478;
    public static final int infix = 2131558466;
    public static final int infixlinebreakstyle = 2131558472;
    public static final int info = 2131558671;
    public static final int infoLayout;
    public static final int input;
    public static final int inputLayout;
    public static final int intersectionsLayout;
    public static final int intersectionsTable = 2131558592;
    public static final int intersectionsTitle = 2131558591;
    public static final int intersectionsXColumn;
    public static final int intersectionsYColumn;
    public static final int item;
    public static final int item_touch_helper_previous_elevation = 2131558400;
    public static final int kbd_math;
    public static final int keyboardDrawer = 2131558604;
    public static final int keyboardLayout = 2131558603;
    /**
     * The three keyboardSwitch* values do not follow name order. 09 is 2131558617, Az is
     * 2131558618 and Ao is 2131558619, so Ao sorts before Az by name yet holds the larger value.
     * keyboardSwitchView, a blank final, sits just before them at 2131558616.
     */
    public static final int keyboardSwitch09 = 2131558617;
    public static final int keyboardSwitchAo = 2131558619;
    public static final int keyboardSwitchAz = 2131558618;
    public static final int keyboardSwitchView;
    public static final int laterButton = 2131558678;
    public static final int left = 2131558455;
    public static final int left_drawer;
    public static final int legend;
    /**
     * Every lib* field has its value inline, so all of them are compile-time constants usable as
     * case labels. Their values lie between 2131558626 (libName) and 2131558640 (libArgLayout),
     * interleaved with other inline names such as details, expressionLayout and functionLayout.
     */
    public static final int libArgLayout = 2131558640;
    public static final int libArgName = 2131558636;
    public static final int libArgValue = 2131558637;
    public static final int libArguments = 2131558639;
    public static final int libDescription = 2131558630;
    public static final int libExpand = 2131558628;
    public static final int libExpanded = 2131558629;
    public static final int libExpression = 2131558631;
    public static final int libName = 2131558626;
    public static final int libParameters = 2131558635;
    public static final int libSubscript = 2131558627;
    public static final int libraryLayout = 2131558643;
    public static final int libraryPager = 2131558645;
    public static final int light = 2131558416;
    public static final int line1 = 2131558665;
    public static final int line3 = 2131558669;
    public static final int list;
    public static final int listMode = 2131558421;
    public static final int list_item = 2131558480;
    public static final int loadLayout = 2131558657;
    public static final int mathView;
    public static final int media_actions = 2131558663;
    /**
     * Of the menu* fields, only menuLibrary, menuManage, menuOther and menuSend have inline
     * values; every other menu* name is a blank final set in the static initializer. A switch on
     * an item's id can therefore write case ViewIds.menuLibrary, but case ViewIds.menuCalc fails
     * to compile because menuCalc is not a constant expression.
     */
    public static final int menuActions;
    public static final int menuCalc;
    public static final int menuConstants;
    public static final int menuFeedback;
    public static final int menuFunctions;
    public static final int menuGraph;
    public static final int menuGraph2D;
    public static final int menuGraph3D;
    public static final int menuGraphMore;
    public static final int menuGraphPoints;
    public static final int menuGraphPointsCriticals;
    public static final int menuGraphPointsIntersections;
    public static final int menuGraphPointsList;
    public static final int menuGraphPointsRoots;
    public static final int menuGraphSetDomain;
    public static final int menuHelp;
    public static final int menuLibrary = 2131558719;
    public static final int menuLoad;
    public static final int menuManage = 2131558725;
    public static final int menuNoAds;
    public static final int menuOther = 2131558722;
    public static final int menuRate;
    public static final int menuSave;
    public static final int menuSend = 2131558726;
    public static final int menuSettings;
    public static final int menuTable;
    public static final int menuTrigMode;
    public static final int middle = 2131558442;
    public static final int mini = 2131558443;
    public static final int multiply = 2131558430;
    public static final int navigation_header_container = 2131558534;
    public static final int never = 2131558438;
    public static final int neverButton = 2131558677;
    public static final int next_button;
    public static final int none = 2131558419;
    public static final int normal = 2131558422;
    public static final int okButton = 2131558651;
    public static final int overwriteCheck = 2131558658;
    public static final int parallax = 2131558464;
    public static final int parentPanel = 2131558485;
    public static final int pin = 2131558465;
    public static final int postfix = 2131558467;
    public static final int prefix = 2131558468;
    public static final int progressView;
    public static final int progress_circular = 2131558408;
    public static final int progress_horizontal = 2131558409;
    public static final int radio = 2131558499;
    public static final int range;
    public static final int rateButtons = 2131558676;
    public static final int rate_app = 2131558675;
    public static final int replyLabel = 2131558546;
    public static final int reportLayout = 2131558679;
    public static final int resetView;
    public static final int right = 2131558456;
    /**
     * The roots* fields follow the criticals* pattern only in part. rootsTitle, rootsTTitle and
     * rootsTTable are inline, and the rest, including rootsContent, are blank. All nine take the
     * consecutive values 2131558568 (rootsLayout) to 2131558576 (rootsYColumn).
     */
    public static final int rootsContent;
    public static final int rootsLayout;
    public static final int rootsTColumn;
    public static final int rootsTLayout;
    public static final int rootsTTable = 2131558573;
    public static final int rootsTTitle = 2131558572;
    public static final int rootsTitle = 2131558569;
    public static final int rootsXColumn;
    public static final int rootsYColumn;
    /**
     * Each *Label field here (rowsLabel, startLabel, stepLabel) is inline, and each matching
     * *Value field is blank. Label and value pair up as adjacent numbers, for example startLabel
     * 2131558681 and startValue 2131558682, then stepLabel 2131558683 and stepValue 2131558684.
     */
    public static final int rowsLabel = 2131558685;
    public static final int rowsValue;
    public static final int saveLayout = 2131558680;
    public static final int screen = 2131558431;
    public static final int screenshotImage = 2131558551;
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
    public static final int setup = 2131558703;
    public static final int setupFragment;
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
    public static final int startLabel = 2131558681;
    public static final int startValue;
    public static final int status_bar_latest_event_content = 2131558662;
    public static final int stepLabel = 2131558683;
    public static final int stepValue;
    public static final int submit_area = 2131558516;
    public static final int tabLayout = 2131558644;
    public static final int tabMode = 2131558423;
    public static final int tableLayout = 2131558567;
    public static final int termsPaidText;
    public static final int text = 2131558670;
    public static final int text2 = 2131558668;
    public static final int textSpacerNoButtons = 2131558492;
    public static final int time = 2131558666;
    public static final int title = 2131558482;
    public static final int title_template = 2131558487;
    public static final int titles = 2131558641;
    public static final int toolbar_container = 2131558530;
    public static final int top = 2131558458;
    public static final int topPanel = 2131558486;
    public static final int up = 2131558402;
    public static final int useLogo = 2131558429;
    public static final int verticalScroll;
    public static final int view_offset_helper = 2131558410;
    public static final int warning = 2131558673;
    public static final int wide = 2131558413;
    public static final int withText = 2131558439;
    /**
     * workspace1 to workspace9 hold the consecutive values 2131558607 to 2131558615, so workspace1
     * + n - 1 equals workspaceN for n from 1 to 9. That relation lasts only while these nine
     * literals are changed together. workspaceSwitchView, a blank final, sits just before the run
     * at 2131558606.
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
    public static final int workspaceSwitchView;
    public static final int wrap_content = 2131558420;

    // The licence screen's ids (once in licensing.ViewIds).
    public static final int freeButton = 0x7f0d0100;
    /**
     * These fields and freeButton above use hexadecimal literals where the rest of the class uses
     * decimal. The literal form changes neither the int value nor its type, and with inline
     * initializers they are constant variables like the other inline fields. They too are listed
     * by name rather than value, and freeButton holds the largest of the nine.
     */
    public static final int licenseFailedText = 0x7f0d00fd;
    public static final int licenseRetryOrFreeText = 0x7f0d00fe;
    public static final int licenseStatusText = 0x7f0d00f8;
    public static final int licenseSuccessText = 0x7f0d00fa;
    public static final int license_failed = 0x7f0d00fc;
    public static final int license_status = 0x7f0d00f7;
    public static final int license_success = 0x7f0d00f9;
    public static final int retryButton = 0x7f0d00ff;

    static {
        // Assigns every blank final declared above. Each assignment is an independent literal, so
        // their order here does not change any result, but leaving a field out of this block or
        // assigning one twice stops compilation. The values are set when the class is initialized,
        // for example on the first read of any blank field, while inline fields are copied into
        // readers without loading this class at all.
        app_toolbar = 2131558526;
        buttonDelete = 2131558601;
        buttonError = 2131558540;
        buttonExpand = 2131558599;
        calcLayout = 2131558527;
        check = 2131558621;
        criticalsLayout = 2131558577;
        criticalsTLayout = 2131558583;
        criticalsTTColumn = 2131558586;
        criticalsTTypeColumn = 2131558589;
        criticalsTXColumn = 2131558587;
        criticalsTYColumn = 2131558588;
        criticalsTypeColumn = 2131558582;
        criticalsXColumn = 2131558580;
        criticalsYColumn = 2131558581;
        domainLockMove = 2131558701;
        domainLockZoom = 2131558702;
        domainMaxX = 2131558699;
        domainMaxY = 2131558695;
        domainMinX = 2131558697;
        domainMinY = 2131558700;
        drawerView = 2131558605;
        drawer_layout = 2131558528;
        error = 2131558624;
        exprText = 2131558600;
        fbView = 2131558596;
        graphFragment = 2131558559;
        graphLayout = 2131558565;
        graphView = 2131558560;
        helpView = 2131558597;
        horizontalScroll = 2131558563;
        infoLayout = 2131558566;
        input = 2131558622;
        inputLayout = 2131558598;
        intersectionsLayout = 2131558590;
        intersectionsXColumn = 2131558593;
        intersectionsYColumn = 2131558594;
        item = 2131558620;
        kbd_math = 2131558602;
        keyboardSwitchView = 2131558616;
        left_drawer = 2131558529;
        legend = 2131558561;
        list = 2131558705;
        mathView = 2131558659;
        menuActions = 2131558710;
        menuCalc = 2131558716;
        menuConstants = 2131558720;
        menuFeedback = 2131558713;
        menuFunctions = 2131558721;
        menuGraph = 2131558717;
        menuGraph2D = 2131558735;
        menuGraph3D = 2131558734;
        menuGraphMore = 2131558733;
        menuGraphPoints = 2131558727;
        menuGraphPointsCriticals = 2131558729;
        menuGraphPointsIntersections = 2131558730;
        menuGraphPointsList = 2131558731;
        menuGraphPointsRoots = 2131558728;
        menuGraphSetDomain = 2131558732;
        menuHelp = 2131558723;
        menuLoad = 2131558711;
        // menuNoAds is the one blank menu* field outside the stretch 2131558710 to 2131558735 that
        // holds all the others. It sits at 2131558539, next to buttonError's 2131558540.
        menuNoAds = 2131558539;
        menuRate = 2131558714;
        menuSave = 2131558712;
        menuSettings = 2131558724;
        menuTable = 2131558718;
        menuTrigMode = 2131558715;
        next_button = 2131558708;
        progressView = 2131558674;
        range = 2131558623;
        resetView = 2131558562;
        rootsContent = 2131558570;
        rootsLayout = 2131558568;
        rootsTColumn = 2131558574;
        rootsTLayout = 2131558571;
        rootsXColumn = 2131558575;
        rootsYColumn = 2131558576;
        rowsValue = 2131558686;
        setupFragment = 2131558704;
        startValue = 2131558682;
        stepValue = 2131558684;
        termsPaidText = 2131558709;
        verticalScroll = 2131558564;
        workspaceSwitchView = 2131558606;
    }
}

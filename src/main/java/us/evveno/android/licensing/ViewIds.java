/*
 * Holds fixed integer IDs for views and related items, one public static final int per name,
 * declared alphabetically by name. Most fields are hex-literal compile-time constants that the
 * compiler copies into any class that reads them. Nine fields are blank finals set in the static
 * initializer and read from this class at run time: the license status, success and failure items
 * and the ok, retry and free buttons. There is no behavior, and nothing changes after
 * initialization.
 */
package us.evveno.android.licensing;

/**
 * Every literal here begins with 0x7f0d, while every literal in StringIds begins with 0x7f0b, so
 * no value is shared between the two classes. For example, action0 is 0x7f0d0104, or 2131558660 in
 * decimal.
 */
public final class ViewIds {
	//id
	public static final int action = 0x7f0d00f2;
	/**
	 * action0 opens a run of 13 consecutive values, 0x7f0d0104 to 0x7f0d0110. The run is held in
	 * value order by action0, cancel_action, status_bar_latest_event_content, media_actions,
	 * action_divider, line1, time, chronometer, text2, line3, text, info and end_padder.
	 */
	public static final int action0 = 0x7f0d0104;
	public static final int action_bar = 0x7f0d0069;
	public static final int action_bar_activity_content = 0x7f0d0004;
	public static final int action_bar_container = 0x7f0d0068;
	public static final int action_bar_root = 0x7f0d0064;
	public static final int action_bar_spinner = 0x7f0d0003;
	public static final int action_bar_subtitle = 0x7f0d004a;
	public static final int action_bar_title = 0x7f0d0049;
	public static final int action_context_bar = 0x7f0d006a;
	public static final int action_divider = 0x7f0d0108;
	public static final int action_menu_divider = 0x7f0d0006;
	public static final int action_menu_presenter = 0x7f0d0007;
	public static final int action_mode_bar = 0x7f0d0066;
	public static final int action_mode_bar_stub = 0x7f0d0065;
	public static final int action_mode_close_button = 0x7f0d004b;
	public static final int activity_chooser_view_content = 0x7f0d004c;
	public static final int adBanner = 0x7f0d0078;
	public static final int adContainer = 0x7f0d007d;
	public static final int adView = 0x7f0d007c;
	public static final int add = 0x7f0d00f6;
	public static final int adjust_height = 0x7f0d0011;
	public static final int adjust_width = 0x7f0d0012;
	public static final int after = 0x7f0d0045;
	public static final int alertTitle = 0x7f0d0058;
	public static final int always = 0x7f0d0023;
	public static final int app_toolbar = 0x7f0d007e;
	public static final int auto = 0x7f0d000e;
	public static final int before = 0x7f0d0046;
	public static final int beginning = 0x7f0d0028;
	public static final int bottom = 0x7f0d0030;
	/**
	 * buttonDelete is 0x7f0d00c9, inside a run from inputLayout at 0x7f0d00c6 to keyboardSwitchAo
	 * at 0x7f0d00db. That run also covers buttonExpand, exprText, the keyboard and drawer views,
	 * workspaceSwitchView and the nine workspace fields.
	 */
	public static final int buttonDelete = 0x7f0d00c9;
	public static final int buttonError = 0x7f0d008c;
	public static final int buttonExpand = 0x7f0d00c7;
	public static final int buttonPanel = 0x7f0d0053;
	public static final int cancel_action = 0x7f0d0105;
	public static final int center = 0x7f0d002e;
	public static final int center_horizontal = 0x7f0d0031;
	public static final int center_vertical = 0x7f0d0032;
	public static final int checkbox = 0x7f0d0061;
	public static final int chronometer = 0x7f0d010b;
	public static final int clip_horizontal = 0x7f0d0033;
	public static final int clip_vertical = 0x7f0d0034;
	public static final int collapseActionView = 0x7f0d0024;
	public static final int commentsEdit = 0x7f0d0091;
	public static final int commentsLabel = 0x7f0d0090;
	public static final int constantLayout = 0x7f0d00e1;
	public static final int contentPanel = 0x7f0d0059;
	public static final int copy_toolbar = 0x7f0d0083;
	public static final int custom = 0x7f0d005f;
	public static final int customPanel = 0x7f0d005e;
	public static final int dark = 0x7f0d000f;
	public static final int decor_content_parent = 0x7f0d0067;
	public static final int default_activity_button = 0x7f0d004f;
	public static final int design_menu_item_action_area = 0x7f0d008a;
	public static final int design_menu_item_action_area_stub = 0x7f0d0089;
	public static final int design_menu_item_text = 0x7f0d0088;
	public static final int design_navigation_view = 0x7f0d0087;
	public static final int details = 0x7f0d00e8;
	public static final int disableHome = 0x7f0d0018;
	public static final int drawerView = 0x7f0d00cd;
	public static final int duplicate = 0x7f0d0047;
	public static final int edit_query = 0x7f0d006b;
	public static final int emailEdit = 0x7f0d0093;
	public static final int end = 0x7f0d0029;
	public static final int end_padder = 0x7f0d0110;
	public static final int enterAlways = 0x7f0d003b;
	public static final int enterAlwaysCollapsed = 0x7f0d003c;
	public static final int exitUntilCollapsed = 0x7f0d003d;
	public static final int expand_activities_button = 0x7f0d004d;
	public static final int expanded_menu = 0x7f0d0060;
	public static final int exprText = 0x7f0d00c8;
	public static final int expressionLabel = 0x7f0d0094;
	public static final int expressionLayout = 0x7f0d00e9;
	public static final int expressionText = 0x7f0d0095;
	public static final int feedbackButtons2 = 0x7f0d009a;
	public static final int feedbackButtons4 = 0x7f0d009e;
	public static final int feedbackErrorReason = 0x7f0d009d;
	public static final int feedbackErrorText = 0x7f0d009c;
	/**
	 * feedbackStatusText belongs to a run of 19 values from buttonError at 0x7f0d008c to
	 * feedbackButtons4 at 0x7f0d009e. The run includes the comments, reply, email, expression and
	 * screenshot fields, even though the names scatter them across the list.
	 */
	public static final int feedbackStatusText = 0x7f0d008e;
	public static final int feedbackSuccessText = 0x7f0d0099;
	public static final int feedback_error = 0x7f0d009b;
	public static final int feedback_form = 0x7f0d008f;
	public static final int feedback_status = 0x7f0d008d;
	public static final int feedback_success = 0x7f0d0098;
	/**
	 * By value the file fields run Label 0x7f0d011f, Text 0x7f0d0120, Select 0x7f0d0121, and the
	 * folder fields continue the same pattern from 0x7f0d0122 to 0x7f0d0124. Name order puts
	 * Select before Text.
	 */
	public static final int fileLabel = 0x7f0d011f;
	public static final int fileSelect = 0x7f0d0121;
	public static final int fileText = 0x7f0d0120;
	public static final int fill = 0x7f0d002f;
	public static final int fill_horizontal = 0x7f0d0035;
	public static final int fill_vertical = 0x7f0d0036;
	public static final int fixed = 0x7f0d002c;
	public static final int folderLabel = 0x7f0d0122;
	public static final int folderSelect = 0x7f0d0124;
	public static final int folderText = 0x7f0d0123;
	/**
	 * This is a blank final assigned 0x7f0d0100 in the static block. Because it is not a constant
	 * variable, it cannot be a switch case label, and reading it initializes ViewIds.
	 */
	public static final int freeButton;
	public static final int functionLayout = 0x7f0d00ea;
	public static final int functionTestLayout = 0x7f0d00ee;
	public static final int home = 0x7f0d0001;
	public static final int homeAsUp = 0x7f0d0019;
	public static final int icon = 0x7f0d0051;
	public static final int icon_only = 0x7f0d000b;
	public static final int ifRoom = 0x7f0d0025;
	public static final int image = 0x7f0d004e;
	public static final int infix = 0x7f0d0042;
	public static final int infixlinebreakstyle = 0x7f0d0048;
	public static final int info = 0x7f0d010f;
	public static final int inputLayout = 0x7f0d00c6;
	public static final int item_touch_helper_previous_elevation = 0x7f0d0000;
	public static final int kbd_math = 0x7f0d00ca;
	public static final int keyboardDrawer = 0x7f0d00cc;
	public static final int keyboardLayout = 0x7f0d00cb;
	/**
	 * The declaration order here differs from the values: keyboardSwitchAz is 0x7f0d00da and
	 * keyboardSwitchAo is 0x7f0d00db.
	 */
	public static final int keyboardSwitch09 = 0x7f0d00d9;
	public static final int keyboardSwitchAo = 0x7f0d00db;
	public static final int keyboardSwitchAz = 0x7f0d00da;
	public static final int keyboardSwitchView = 0x7f0d00d8;
	public static final int laterButton = 0x7f0d0116;
	public static final int left = 0x7f0d0037;
	/**
	 * The lib fields share the run 0x7f0d00e1 to 0x7f0d00f0 with constantLayout, details,
	 * expressionLayout, functionLayout and functionTestLayout. For example, libArgName is
	 * 0x7f0d00ec, libArgValue 0x7f0d00ed and functionTestLayout 0x7f0d00ee.
	 */
	public static final int libArgLayout = 0x7f0d00f0;
	public static final int libArgName = 0x7f0d00ec;
	public static final int libArgValue = 0x7f0d00ed;
	public static final int libArguments = 0x7f0d00ef;
	public static final int libDescription = 0x7f0d00e6;
	public static final int libExpand = 0x7f0d00e4;
	public static final int libExpanded = 0x7f0d00e5;
	public static final int libExpression = 0x7f0d00e7;
	public static final int libName = 0x7f0d00e2;
	public static final int libParameters = 0x7f0d00eb;
	public static final int libSubscript = 0x7f0d00e3;
	public static final int libraryLayout = 0x7f0d00f3;
	public static final int libraryPager = 0x7f0d00f5;
	/**
	 * The nine blank finals, plus licenseRetryOrFreeText, fill the ten values 0x7f0d00f7 to
	 * 0x7f0d0100. In value order they are license_status, licenseStatusText, license_success,
	 * licenseSuccessText, okButton, license_failed, licenseFailedText, licenseRetryOrFreeText,
	 * retryButton and freeButton.
	 */
	public static final int licenseFailedText;
	/**
	 * Unlike its neighbours in that run, this field carries a literal, 0x7f0d00fe. A read of it is
	 * compiled into the reader and does not initialize ViewIds.
	 */
	public static final int licenseRetryOrFreeText = 0x7f0d00fe;
	public static final int licenseStatusText;
	public static final int licenseSuccessText;
	public static final int license_failed;
	public static final int license_status;
	public static final int license_success;
	public static final int light = 0x7f0d0010;
	public static final int line1 = 0x7f0d0109;
	public static final int line3 = 0x7f0d010d;
	public static final int listMode = 0x7f0d0015;
	public static final int list_item = 0x7f0d0050;
	public static final int loadLayout = 0x7f0d0101;
	public static final int mathView = 0x7f0d0103;
	public static final int media_actions = 0x7f0d0107;
	/**
	 * By value the menu fields run Actions 0x7f0d0136, Load 0x7f0d0137, Save 0x7f0d0138, Feedback
	 * 0x7f0d0139 and Rate 0x7f0d013a. Help, Settings and Send follow at 0x7f0d0143, 0x7f0d0144 and
	 * 0x7f0d0146.
	 */
	public static final int menuActions = 0x7f0d0136;
	public static final int menuFeedback = 0x7f0d0139;
	public static final int menuHelp = 0x7f0d0143;
	public static final int menuLoad = 0x7f0d0137;
	public static final int menuRate = 0x7f0d013a;
	public static final int menuSave = 0x7f0d0138;
	public static final int menuSend = 0x7f0d0146;
	public static final int menuSettings = 0x7f0d0144;
	public static final int middle = 0x7f0d002a;
	public static final int mini = 0x7f0d002b;
	public static final int multiply = 0x7f0d001e;
	public static final int navigation_header_container = 0x7f0d0086;
	public static final int never = 0x7f0d0026;
	public static final int neverButton = 0x7f0d0115;
	public static final int none = 0x7f0d0013;
	public static final int normal = 0x7f0d0016;
	/**
	 * okButton is assigned 0x7f0d00fb, between licenseSuccessText at 0x7f0d00fa and license_failed
	 * at 0x7f0d00fc.
	 */
	public static final int okButton;
	public static final int overwriteCheck = 0x7f0d0102;
	public static final int parallax = 0x7f0d0040;
	public static final int parentPanel = 0x7f0d0055;
	public static final int pin = 0x7f0d0041;
	public static final int postfix = 0x7f0d0043;
	public static final int prefix = 0x7f0d0044;
	public static final int progressView = 0x7f0d0112;
	public static final int progress_circular = 0x7f0d0008;
	public static final int progress_horizontal = 0x7f0d0009;
	public static final int radio = 0x7f0d0063;
	/**
	 * warning through saveLayout take 0x7f0d0111 to 0x7f0d0118 in the order warning, progressView,
	 * rate_app, rateButtons, neverButton, laterButton, reportLayout, saveLayout.
	 */
	public static final int rateButtons = 0x7f0d0114;
	public static final int rate_app = 0x7f0d0113;
	public static final int replyLabel = 0x7f0d0092;
	public static final int reportLayout = 0x7f0d0117;
	public static final int retryButton;
	public static final int right = 0x7f0d0038;
	public static final int saveLayout = 0x7f0d0118;
	public static final int screen = 0x7f0d001f;
	public static final int screenshotImage = 0x7f0d0097;
	public static final int screenshotLabel = 0x7f0d0096;
	public static final int scroll = 0x7f0d003e;
	/**
	 * buttonPanel at 0x7f0d0053 through radio at 0x7f0d0063 form one run. Within it,
	 * scrollIndicatorUp is 0x7f0d005a and scrollIndicatorDown is 0x7f0d005d, with scrollView and
	 * textSpacerNoButtons between them.
	 */
	public static final int scrollIndicatorDown = 0x7f0d005d;
	public static final int scrollIndicatorUp = 0x7f0d005a;
	public static final int scrollView = 0x7f0d005b;
	public static final int scrollable = 0x7f0d002d;
	/**
	 * The search_ fields take 0x7f0d006c to 0x7f0d0076, directly after edit_query at 0x7f0d006b.
	 * By value they run bar, badge, button, edit_frame, mag_icon, plate, src_text, close_btn,
	 * submit_area, go_btn and voice_btn.
	 */
	public static final int search_badge = 0x7f0d006d;
	public static final int search_bar = 0x7f0d006c;
	public static final int search_button = 0x7f0d006e;
	public static final int search_close_btn = 0x7f0d0073;
	public static final int search_edit_frame = 0x7f0d006f;
	public static final int search_go_btn = 0x7f0d0075;
	public static final int search_mag_icon = 0x7f0d0070;
	public static final int search_plate = 0x7f0d0071;
	public static final int search_src_text = 0x7f0d0072;
	public static final int search_voice_btn = 0x7f0d0076;
	public static final int select_dialog_listview = 0x7f0d0077;
	public static final int shortcut = 0x7f0d0062;
	public static final int showCustom = 0x7f0d001a;
	public static final int showHome = 0x7f0d001b;
	public static final int showTitle = 0x7f0d001c;
	public static final int snackbar_action = 0x7f0d0085;
	public static final int snackbar_text = 0x7f0d0084;
	public static final int snap = 0x7f0d003f;
	public static final int spacer = 0x7f0d0054;
	public static final int split_action_bar = 0x7f0d0005;
	public static final int src_atop = 0x7f0d0020;
	public static final int src_in = 0x7f0d0021;
	public static final int src_over = 0x7f0d0022;
	public static final int standard = 0x7f0d000c;
	public static final int start = 0x7f0d0039;
	public static final int status_bar_latest_event_content = 0x7f0d0106;
	public static final int submit_area = 0x7f0d0074;
	public static final int tabLayout = 0x7f0d00f4;
	public static final int tabMode = 0x7f0d0017;
	public static final int text = 0x7f0d010e;
	public static final int text2 = 0x7f0d010c;
	public static final int textSpacerNoButtons = 0x7f0d005c;
	public static final int time = 0x7f0d010a;
	public static final int title = 0x7f0d0052;
	public static final int title_template = 0x7f0d0057;
	public static final int titles = 0x7f0d00f1;
	public static final int toolbar_container = 0x7f0d0082;
	public static final int top = 0x7f0d003a;
	public static final int topPanel = 0x7f0d0056;
	public static final int up = 0x7f0d0002;
	public static final int useLogo = 0x7f0d001d;
	public static final int view_offset_helper = 0x7f0d000a;
	public static final int warning = 0x7f0d0111;
	public static final int wide = 0x7f0d000d;
	public static final int withText = 0x7f0d0027;
	/**
	 * For the nine literals as written, workspaceN equals workspace1 plus N minus 1. For example,
	 * workspace5 is 0x7f0d00cf + 4 = 0x7f0d00d3. workspaceSwitchView sits just below them at
	 * 0x7f0d00ce.
	 */
	public static final int workspace1 = 0x7f0d00cf;
	public static final int workspace2 = 0x7f0d00d0;
	public static final int workspace3 = 0x7f0d00d1;
	public static final int workspace4 = 0x7f0d00d2;
	public static final int workspace5 = 0x7f0d00d3;
	public static final int workspace6 = 0x7f0d00d4;
	public static final int workspace7 = 0x7f0d00d5;
	public static final int workspace8 = 0x7f0d00d6;
	public static final int workspace9 = 0x7f0d00d7;
	public static final int workspaceSwitchView = 0x7f0d00ce;
	public static final int wrap_content = 0x7f0d0014;

	static {
		// This block runs once, when ViewIds is initialized, and any read of one of the nine blank
		// finals triggers that. Reads of literal fields do not load ViewIds. Each blank final must
		// be assigned here exactly once, or the class will not compile.
		freeButton = 0x7f0d0100;
		licenseFailedText = 0x7f0d00fd;
		licenseStatusText = 0x7f0d00f8;
		licenseSuccessText = 0x7f0d00fa;
		license_failed = 0x7f0d00fc;
		license_status = 0x7f0d00f7;
		license_success = 0x7f0d00f9;
		okButton = 0x7f0d00fb;
		retryButton = 0x7f0d00ff;
	}
}

/*
 * Holds a flat table of named int constants, one public static final field per string key, grouped
 * loosely by screen or feature and read by other classes by field name. Most fields are given
 * their value in their own declaration, which makes them compile-time constants that the Java
 * compiler copies into every class that reads them. The rest are declared without a value and
 * filled in by the static initializer at the end of the class. That block runs once, when the
 * class is first initialized, so those fields are read at run time rather than copied. There are
 * no methods, no mutable state and no calls that have to come in a particular order.
 */
package us.evveno.android;

/**
 * The class is final and has only static fields, so it is a name-to-number lookup and nothing
 * more. A maintainer editing a value must know that fields with a literal initializer are inlined
 * into callers when they are compiled. Classes built against an older value keep that older number
 * until they are recompiled. Fields without an initializer are not inlined, and the first read of
 * any of them triggers initialization of this class.
 */
public final class StringResourceIds
{
    /**
     * The first six values run without gaps from 2131427328 to 2131427333, in declaration order.
     * Declaration order does not track value order across the class, so a new field cannot be
     * placed by looking at where its value would fall.
     */
    public static final int store_picture_title = 2131427328;
    public static final int store_picture_message = 2131427329;
    public static final int accept = 2131427330;
    public static final int decline = 2131427331;
    public static final int create_calendar_title = 2131427332;
    public static final int create_calendar_message = 2131427333;
    /**
     * The value jumps here from 2131427333 to 2131427382, so neighbouring declarations are not
     * guaranteed to hold adjacent numbers. Values 2131427334 to 2131427381 are declared further
     * down, in the abc_ and common_ groups.
     */
    public static final int status_bar_notification_info_overflow = 2131427382;
    public static final int appbar_scrolling_view_behavior = 2131427385;
    public static final int character_counter_pattern = 2131427386;
    public static final int library_name = 2131427387;
    public static final int feedback_name = 2131427388;
    /**
     * help_name is a blank final, so the static block gives it its value, 2131427389. That number
     * falls between feedback_name at 2131427388 and rate_name at 2131427390. Because it is not a
     * constant expression, Java does not accept it as a switch case label, and callers read it
     * when they run instead of having it copied in.
     */
    public static final int help_name;
    public static final int rate_name = 2131427390;
    /**
     * save_name holds 2131427392 and is declared before load_name, which holds 2131427391, so the
     * two are out of numeric order. Code that depends on comparing or sorting these ints has to
     * use the numbers, not the order of the lines.
     */
    public static final int save_name = 2131427392;
    public static final int load_name = 2131427391;
    public static final int settings_name = 2131427393;
    public static final int clear_text = 2131427394;
    public static final int copy_all_text = 2131427395;
    public static final int empty_text = 2131427396;
    public static final int expression_text = 2131427397;
    public static final int filename_text = 2131427398;
    public static final int folder_text = 2131427399;
    public static final int no_matching_files_text = 2131427400;
    public static final int paste_text = 2131427401;
    public static final int report_issue = 2131427402;
    public static final int report_error = 2131427403;
    public static final int screenshot_text = 2131427404;
    public static final int select_file_text = 2131427405;
    /**
     * select_file_button_descr holds 2131427418 and sits among values near 2131427405. Its partner
     * select_folder_button_descr holds 2131427419, and the clear, error and pull-keyboard
     * descriptions below take 2131427415 to 2131427417.
     */
    public static final int select_file_button_descr = 2131427418;
    public static final int select_folder_text = 2131427406;
    public static final int select_folder_button_descr = 2131427419;
    public static final int sending_report = 2131427407;
    public static final int storage_is_not_available_text = 2131427408;
    public static final int feedback_waiting_text = 2131427409;
    public static final int feedback_failed_text = 2131427410;
    public static final int feedback_sucess_text = 2131427411;
    public static final int reply_text = 2131427413;
    /**
     * comments_text holds 2131427412, one below reply_text at 2131427413 on the line above it.
     * reply_hint at 2131427414 comes next, so the three lines together cover 2131427412 to
     * 2131427414.
     */
    public static final int comments_text = 2131427412;
    public static final int reply_hint = 2131427414;
    public static final int pull_keyboard_button_descr = 2131427417;
    public static final int error_button_descr = 2131427416;
    public static final int clear_button_descr = 2131427415;
    /**
     * The library-editing group starts at 2131427465, while expressions_text and functions_text
     * two lines down hold 2131427462 and 2131427463. The editor's name, description and button
     * strings far below fill the numbers between 2131427420 and 2131427461.
     */
    public static final int add_expression_text = 2131427465;
    public static final int add_function_text = 2131427466;
    public static final int add_constant_text = 2131427464;
    public static final int expressions_text = 2131427462;
    public static final int functions_text = 2131427463;
    public static final int update_expression_text = 2131427467;
    public static final int update_function_text = 2131427468;
    public static final int save_library_expression_text = 2131427469;
    public static final int save_library_function_text = 2131427470;
    public static final int importing_text = 2131427471;
    public static final int name_is_required_text = 2131427472;
    public static final int name_is_too_long_text = 2131427473;
    public static final int name_is_not_unique_text = 2131427474;
    public static final int name_is_already_used_overwrite_text = 2131427475;
    public static final int name_cannot_start_with_a_number_text = 2131427476;
    public static final int saved_text = 2131427477;
    public static final int save_failed_text = 2131427478;
    /**
     * not_a_constant_expression_text at 2131427480 is declared before not_saved_text at
     * 2131427479, another pair whose order is swapped.
     */
    public static final int not_a_constant_expression_text = 2131427480;
    public static final int not_saved_text = 2131427479;
    public static final int deleted_text = 2131427481;
    public static final int delete_failed_text = 2131427482;
    public static final int min_is_required_text = 2131427483;
    public static final int max_is_required_text = 2131427484;
    public static final int max_must_be_greater_than_min_text = 2131427485;
    public static final int invalid_value_text = 2131427486;
    public static final int invalid_character_text = 2131427487;
    public static final int invalid_parameter_text = 2131427488;
    public static final int duplicate_parameter_text = 2131427489;
    /**
     * history_size_preference is the last literal value, 2131427490, before a run of blank finals.
     * The static block fills those with 2131427491 for language_preference, 2131427492 for
     * cancel_button, 2131427493 for ok_button and 2131427497 for fullscreen_menu.
     */
    public static final int history_size_preference = 2131427490;
    /**
     * From here down to fullscreen_menu, each field is declared without a value. Java requires
     * every one of them to be assigned exactly once in the static block. Leaving one out, or
     * assigning one that already has an initializer, stops the class from compiling.
     */
    public static final int language_preference;
    public static final int cancel_button;
    public static final int ok_button;
    public static final int fullscreen_menu;
    /**
     * more_menu holds 2131427498 and is declared before next_button, back_button and share_name,
     * which count down from 2131427496 to 2131427494.
     */
    public static final int more_menu = 2131427498;
    public static final int next_button = 2131427496;
    public static final int back_button = 2131427495;
    public static final int share_name = 2131427494;
    public static final int workspace_count_preference = 2131427500;
    /**
     * workspace_category and workspace_count_summary get 2131427499 and 2131427501 in the static
     * block. These sit on either side of workspace_count_preference at 2131427500, so the
     * workspace group runs from 2131427499 to 2131427504 with no gaps.
     */
    public static final int workspace_category;
    public static final int workspace_count_summary;
    public static final int workspace_settings_preference = 2131427502;
    public static final int workspace_settings_summary_on = 2131427503;
    public static final int workspace_settings_summary_off = 2131427504;
    public static final int license_key_text = 2131427506;
    public static final int license_activating_text = 2131427507;
    public static final int license_activation_name = 2131427505;
    public static final int license_activation_text = 2131427508;
    public static final int license_activated_text = 2131427509;
    public static final int license_expired_text = 2131427510;
    /**
     * license_manage_text holds 2131427528, well above its neighbours near 2131427510. The numbers
     * between them are taken by the retry, button and select fields further down.
     */
    public static final int license_manage_text = 2131427528;
    public static final int license_invalid_error = 2131427512;
    public static final int field_required_error = 2131427511;
    public static final int license_check_name = 2131427513;
    public static final int license_checking_text = 2131427514;
    public static final int license_success_text = 2131427515;
    public static final int license_failed_text = 2131427516;
    public static final int license_failed2_text = 2131427517;
    public static final int license_retry_or_free_text = 2131427518;
    public static final int retry_button = 2131427519;
    public static final int free_button = 2131427520;
    public static final int activate_button = 2131427522;
    public static final int quit_button = 2131427521;
    public static final int manage_button = 2131427523;
    public static final int license_code_text = 2131427524;
    public static final int license_code_select = 2131427526;
    public static final int license_key_select = 2131427525;
    public static final int license_account_select = 2131427527;
    public static final int license_locked_text = 2131427529;
    public static final int license_name = 2131427534;
    public static final int manage_name = 2131427530;
    public static final int managers_name = 2131427533;
    public static final int devices_name = 2131427531;
    public static final int groups_name = 2131427532;
    public static final int logout_menu = 2131427535;
    public static final int license_key_preference = 2131427536;
    public static final int license_key_locked = 2131427537;
    public static final int license_key_unlocked = 2131427538;
    public static final int license_key_lock_summary = 2131427539;
    public static final int license_count_preference = 2131427540;
    public static final int manager_level_preference = 2131427541;
    public static final int manager_level_owner = 2131427542;
    public static final int manager_level_admin = 2131427543;
    public static final int manager_level_manager = 2131427544;
    public static final int license_device_count = 2131427545;
    /**
     * The two error pairs here are each declared in reverse value order. Permission-denied is
     * 2131427547 and access-denied is 2131427546, while network is 2131427549 and server is
     * 2131427548.
     */
    public static final int license_permission_denied_error = 2131427547;
    public static final int license_access_denied_error = 2131427546;
    public static final int license_network_error = 2131427549;
    public static final int license_server_error = 2131427548;
    public static final int change_owner_title = 2131427551;
    public static final int change_owner_text = 2131427552;
    /**
     * email_text holds 2131427550 but is declared after change_owner_title and change_owner_text,
     * which hold 2131427551 and 2131427552.
     */
    public static final int email_text = 2131427550;
    public static final int rate_app_name = 2131427553;
    public static final int would_you_rate_this_app = 2131427556;
    public static final int later_button = 2131427554;
    public static final int never_button = 2131427555;
    public static final int app_name = 2131427557;
    // Product variants
    public static final int product = 2131427558;
    /**
     * variant holds 2131427560 and language holds 2131427561. The blank final preferences,
     * assigned 2131427562 in the static block, sits between language and base_url at 2131427563.
     */
    public static final int variant = 2131427560;
    public static final int base_url = 2131427563;
    public static final int language = 2131427561;
    public static final int preferences;
    public static final int start_activity = 2131427564;
    public static final int package_name = 2131427565;
    /**
     * version_name holds 2131427559, which places it between product at 2131427558 and variant.
     * version_preference on the next line holds 2131427461, which is far from the rest of this
     * group.
     */
    public static final int version_name = 2131427559;
    public static final int version_preference = 2131427461;
    // App names
    public static final int calc_name;
    /**
     * graph_name, graph3d_name, table_name and table3d_name are blank finals. In the static block
     * they take 2131427567 to 2131427570, and calc_name takes 2131427566. Together with
     * start_name, settings_graph_name and upgrade_name below, the group spans 2131427566 to
     * 2131427573.
     */
    public static final int graph_name;
    public static final int graph3d_name;
    public static final int table_name;
    public static final int table3d_name;
    public static final int upgrade_name = 2131427573;
    public static final int settings_graph_name = 2131427572;
    public static final int start_name = 2131427571;
    public static final int refresh_button = 2131427574;
    public static final int status_button = 2131427575;
    public static final int roots_text = 2131427578;
    public static final int intersections_text = 2131427577;
    public static final int critical_points_text = 2131427576;
    public static final int divider_descr = 2131427579;
    public static final int reset_view_button_descr = 2131427580;
    /**
     * save_table_as_csv_menu, special_points_menu and set_domain_menu are blank finals set to
     * 2131427581, 2131427582 and 2131427587. The literal show_ menu fields fill 2131427583 to
     * 2131427586 between them, and graph2d_menu continues at 2131427588.
     */
    public static final int save_table_as_csv_menu;
    public static final int special_points_menu;
    public static final int show_roots_menu = 2131427583;
    public static final int show_criticals_menu = 2131427584;
    public static final int show_intersections_menu = 2131427585;
    public static final int show_all_menu = 2131427586;
    public static final int set_domain_menu;
    public static final int graph2d_menu = 2131427588;
    public static final int graph3d_menu = 2131427589;
    public static final int upgrade_menu = 2131427590;
    public static final int start_label = 2131427591;
    /**
     * rows_label holds 2131427593 and step_label holds 2131427592, so the labels are out of order.
     * The value fields start_value, step_value and rows_value below run in declaration order, from
     * 2131427594 to 2131427596.
     */
    public static final int rows_label = 2131427593;
    public static final int step_label = 2131427592;
    public static final int start_value = 2131427594;
    public static final int step_value = 2131427595;
    public static final int rows_value = 2131427596;
    public static final int general_settings = 2131427597;
    public static final int dark_keyboard_preference = 2131427598;
    public static final int hide_function_keys_preference = 2131427599;
    public static final int hide_function_keys_summary = 2131427600;
    public static final int resize_keyboard_preference = 2131427601;
    public static final int resize_keyboard_summary = 2131427602;
    public static final int calc_settings = 2131427603;
    public static final int show_answer_preference = 2131427604;
    public static final int show_answer_summary_on = 2131427605;
    public static final int show_answer_summary_off = 2131427606;
    /**
     * All five degrees_radians fields are blank finals. The static block gives them 2131427616 to
     * 2131427620, with the preference at 2131427616, the two options at 2131427617 and 2131427618,
     * and the two summaries at 2131427619 and 2131427620.
     */
    public static final int degrees_radians_preference;
    public static final int degrees_radians_degrees_option;
    public static final int degrees_radians_radians_option;
    public static final int degrees_radians_degrees_summary;
    public static final int degrees_radians_radians_summary;
    public static final int grouping_separator_preference = 2131427622;
    public static final int grouping_separator_apostrophe_option = 2131427623;
    public static final int grouping_separator_comma_option = 2131427624;
    /**
     * grouping_separator_dot_option gets 2131427625 in the static block. That number sits between
     * comma at 2131427624 and space at 2131427626, so the grouping separator fields cover
     * 2131427622 to 2131427627 with no gaps.
     */
    public static final int grouping_separator_dot_option;
    public static final int grouping_separator_space_option = 2131427626;
    public static final int grouping_separator_underscore_option = 2131427627;
    /**
     * percent_mode_preference holds 2131427621, one below grouping_separator_preference. It is
     * declared after all the grouping separator fields.
     */
    public static final int percent_mode_preference = 2131427621;
    public static final int rounding_settings = 2131427628;
    public static final int rounding_enabled_preference = 2131427629;
    public static final int rounding_mode_preference = 2131427630;
    public static final int rounding_mode_ceiling_option = 2131427631;
    public static final int rounding_mode_floor_option = 2131427632;
    public static final int rounding_mode_halfDown_option = 2131427633;
    public static final int rounding_mode_halfToEven_option = 2131427634;
    public static final int rounding_mode_halfToInfinity_option = 2131427635;
    public static final int rounding_mode_halfToOdd_option = 2131427636;
    public static final int rounding_mode_halfToZero_option = 2131427637;
    public static final int rounding_mode_halfUp_option = 2131427638;
    public static final int rounding_mode_truncate_option = 2131427639;
    public static final int rounding_decimal_category = 2131427640;
    public static final int rounding_digits_preference = 2131427641;
    /**
     * rounding_digits_summary, rounding_precision_summary and rounding_auto_summary are blank
     * finals set to 2131427642, 2131427645 and 2131427646. graph_settings follows at 2131427647 in
     * the static block.
     */
    public static final int rounding_digits_summary;
    public static final int rounding_scientific_category = 2131427643;
    public static final int rounding_precision_preference = 2131427644;
    public static final int rounding_precision_summary;
    public static final int rounding_auto_summary;
    public static final int graph_settings;
    public static final int graph_display_category = 2131427648;
    public static final int graph_white_background_preference = 2131427649;
    public static final int special_points_category = 2131427650;
    public static final int function_roots_preference = 2131427651;
    public static final int function_roots_summary_on = 2131427652;
    public static final int critical_points_preference = 2131427653;
    public static final int critical_points_summary_on = 2131427654;
    public static final int graph_intersections_preference = 2131427655;
    public static final int graph_intersections_summary_on = 2131427656;
    public static final int cartesian_coordinates_category = 2131427657;
    public static final int independent_zoom_preference = 2131427658;
    public static final int independent_zoom_summary_on = 2131427659;
    public static final int x_axis_scale_type_preference = 2131427660;
    public static final int x_axis_fixed_scale_preference = 2131427661;
    public static final int x_axis_fixed_scale_summary = 2131427662;
    public static final int y_axis_scale_type_preference = 2131427663;
    public static final int y_axis_fixed_scale_preference = 2131427664;
    public static final int y_axis_fixed_scale_summary = 2131427665;
    public static final int constant_expression_dialog = 2131427666;
    public static final int scale_type_standard_option = 2131427667;
    public static final int scale_type_degrees_option = 2131427668;
    public static final int scale_type_radians_option = 2131427669;
    public static final int scale_type_fixed_option = 2131427670;
    /**
     * scale_type_logarithmic_option holds 2131427700, while the other scale_type options run from
     * 2131427667 to 2131427670. The polar fields on the next lines continue the lower run from
     * 2131427671.
     */
    public static final int scale_type_logarithmic_option = 2131427700;
    public static final int polar_coordinates_category = 2131427671;
    public static final int start_theta_angle_preference = 2131427672;
    public static final int start_theta_angle_summary = 2131427673;
    public static final int end_theta_angle_preference = 2131427674;
    public static final int end_theta_angle_summary = 2131427675;
    public static final int r_axis_scale_type_preference = 2131427676;
    public static final int r_axis_fixed_scale_preference = 2131427677;
    public static final int r_axis_fixed_scale_summary = 2131427678;
    public static final int parametric_equations_category = 2131427679;
    public static final int default_start_t_preference = 2131427680;
    public static final int default_start_t_summary = 2131427681;
    public static final int default_end_t_preference = 2131427682;
    public static final int default_end_t_summary = 2131427683;
    public static final int default_t_step_preference = 2131427684;
    public static final int default_t_step_summary = 2131427685;
    public static final int graph3d_category = 2131427686;
    public static final int graph3d_style_preference = 2131427687;
    public static final int graph3d_style_dots_option = 2131427688;
    public static final int graph3d_style_mesh_option = 2131427689;
    public static final int graph3d_style_surface_option = 2131427690;
    public static final int graph3d_colorize_preference = 2131427691;
    public static final int graph3d_colorize_summary_on = 2131427692;
    public static final int license_preference = 2131427693;
    /**
     * license_summary_free and license_summary_personal are set to 2131427701 and 2131427702 in
     * the static block. license_summary_not_licensed continues at 2131427703, and
     * terms_of_service_title at 2131427704.
     */
    public static final int license_summary_free;
    public static final int license_summary_personal;
    public static final int license_summary_not_licensed = 2131427703;
    public static final int terms_of_service_title;
    public static final int copyright_text = 2131427744;
    /**
     * From here to test_button, the values fall between 2131427430 and 2131427450 but are declared
     * in no numeric order. For example, name_text is 2131427437 and description_text is
     * 2131427433.
     */
    public static final int name_text = 2131427437;
    public static final int description_text = 2131427433;
    public static final int function_text = 2131427434;
    public static final int function_body_text = 2131427435;
    public static final int arguments_text = 2131427430;
    public static final int requires_offline_mode_text = 2131427440;
    public static final int constant_text = 2131427431;
    public static final int constant_expression_text = 2131427432;
    public static final int save_button = 2131427448;
    public static final int reset_button = 2131427447;
    public static final int overwrite_text = 2131427438;
    public static final int parameters_text = 2131427439;
    public static final int library_text = 2131427436;
    public static final int select_item_from_the_list_text = 2131427441;
    public static final int value_text = 2131427443;
    public static final int clear_button = 2131427444;
    public static final int subscript_text = 2131427442;
    public static final int edit_button = 2131427446;
    public static final int delete_button = 2131427445;
    public static final int send_button = 2131427449;
    public static final int test_button = 2131427450;
    public static final int keyboard_category = 2131427453;
    public static final int sound_feedback_preference = 2131427454;
    public static final int sound_feedback_summary_on = 2131427455;
    /**
     * summary_on holds 2131427452. The blank final summary_off gets 2131427451 in the static
     * block, so the off value is lower than the on value even though it is declared later.
     */
    public static final int summary_on = 2131427452;
    public static final int vibration_feedback_preference = 2131427456;
    public static final int vibration_feedback_summary_on = 2131427457;
    public static final int summary_off;
    public static final int screen_category = 2131427458;
    public static final int keep_screen_on_preference = 2131427459;
    /**
     * expressions_title is set to 2131427429 in the static block, directly above functions_title
     * at 2131427428 and constants_title at 2131427427.
     */
    public static final int expressions_title;
    public static final int functions_title = 2131427428;
    public static final int constants_title = 2131427427;
    public static final int import_library_menu = 2131427425;
    public static final int export_library_menu = 2131427426;
    /**
     * The five load and save menu fields here are blank finals set to 2131427420 to 2131427424.
     * They fill the gap below import_library_menu at 2131427425 and export_library_menu at
     * 2131427426.
     */
    public static final int load_as_text_menu;
    public static final int load_from_library_menu;
    public static final int save_as_image_menu;
    public static final int save_as_text_menu;
    public static final int save_to_library_menu;
    public static final int number_format_preference = 2131427608;
    /**
     * number_format_auto_option and the three number format summaries are blank finals. Each
     * format's option and summary are adjacent numbers: auto at 2131427609, decimal at 2131427610
     * and 2131427611, engineering at 2131427612 and 2131427613, and scientific at 2131427614 and
     * 2131427615.
     */
    public static final int number_format_auto_option;
    public static final int number_format_decimal_option = 2131427610;
    public static final int number_format_engineering_option = 2131427612;
    public static final int number_format_scientific_option = 2131427614;
    public static final int number_format_category = 2131427607;
    public static final int number_format_decimal_summary;
    public static final int number_format_engineering_summary;
    public static final int number_format_scientific_summary;
    /**
     * paid_version_text is set to 2131427706 in the static block. It lies between
     * free_version_text at 2131427705 and pay_button_descr at 2131427707.
     */
    public static final int paid_version_text;
    public static final int free_version_text = 2131427705;
    public static final int upgrade_offline_title = 2131427710;
    public static final int upgrade_offline_text = 2131427711;
    public static final int i_agree_text = 2131427712;
    public static final int money_back_text = 2131427709;
    public static final int pay_button_descr = 2131427707;
    public static final int like_button_descr = 2131427708;
    public static final int upgrade_features_text = 2131427718;
    public static final int upgrade_header_text = 2131427717;
    public static final int purchase_waiting_text = 2131427713;
    public static final int purchase_failed_text = 2131427714;
    public static final int purchase_failed2_text = 2131427715;
    public static final int purchase_sucess_text = 2131427716;
    public static final int upgrade_failed_text = 2131427722;
    public static final int google_play_store_is_not_available_text = 2131427724;
    public static final int error_text = 2131427723;
    public static final int buy_pro_text = 2131427721;
    public static final int pay_5_text = 2131427720;
    public static final int like_us_text = 2131427719;
    public static final int limited_time_offer_text = 2131427727;
    public static final int like_instr_text = 2131427726;
    public static final int like_us_on_facebook = 2131427725;
    public static final int no_like_text = 2131427728;
    public static final int facebook_activating_text = 2131427729;
    public static final int facebook_activated_text = 2131427730;
    public static final int facebook_activated_expires_text = 2131427731;
    public static final int facebook_expired_text = 2131427732;
    public static final int no_like_whattodo = 2131427733;
    public static final int activation_failed_text = 2131427734;
    public static final int activation_cancelled_text = 2131427735;
    public static final int activation_error_text = 2131427736;
    public static final int active_text = 2131427737;
    public static final int expired_text = 2131427738;
    public static final int expires_label = 2131427739;
    public static final int free_text = 2131427740;
    public static final int no_expiration_text = 2131427741;
    public static final int pending_text = 2131427742;
    public static final int status_label = 2131427743;
    public static final int about_settings = 2131427460;
    // Rad/Deg keys
    public static final int rad_menu;
    /**
     * rad_menu and deg_menu are blank finals. The static block gives them 2131427745 and
     * 2131427746.
     */
    public static final int deg_menu;
    public static final int lock_move_label = 2131427698;
    public static final int lock_zoom_label = 2131427699;
    public static final int min_x_label = 2131427695;
    public static final int max_x_label = 2131427696;
    public static final int min_y_label = 2131427697;
    /**
     * max_y_label holds 2131427694, which is below min_x_label at 2131427695, so the four axis
     * labels are not declared in value order.
     */
    public static final int max_y_label = 2131427694;

    /**
     * The abc_ group uses values from 2131427365 to 2131427384 and is declared out of order. Its
     * run is broken by status_bar_notification_info_overflow at 2131427382, which is declared near
     * the top.
     */
    public static final int abc_action_bar_home_description = 2131427366;
    public static final int abc_action_bar_up_description = 2131427367;
    public static final int abc_action_menu_overflow_description = 2131427368;
    public static final int abc_toolbar_collapse_description = 2131427369;
    public static final int abc_search_hint = 2131427373;
    public static final int abc_searchview_description_search = 2131427372;
    public static final int abc_searchview_description_query = 2131427374;
    public static final int abc_searchview_description_clear = 2131427375;
    public static final int abc_searchview_description_submit = 2131427376;
    public static final int abc_searchview_description_voice = 2131427377;
    public static final int abc_shareactionprovider_share_with_application = 2131427380;
    public static final int abc_shareactionprovider_share_with = 2131427381;
    public static final int abc_capital_on = 2131427383;
    public static final int abc_capital_off = 2131427384;
    public static final int abc_activitychooserview_choose_application = 2131427378;
    public static final int abc_activity_chooser_view_see_all = 2131427379;
    public static final int abc_action_mode_done = 2131427365;
    public static final int abc_action_bar_home_description_format = 2131427370;
    public static final int abc_action_bar_home_subtitle_description_format = 2131427371;

    /**
     * The common_ and auth_ fields take values from 2131427334 to 2131427364. These fill the gap
     * between the first six fields and the abc_ group.
     */
    public static final int common_google_play_services_enable_button = 2131427343;
    public static final int common_google_play_services_enable_text = 2131427342;
    public static final int common_google_play_services_enable_title = 2131427341;
    public static final int common_google_play_services_install_button = 2131427340;
    public static final int common_google_play_services_install_text_phone = 2131427338;
    public static final int common_google_play_services_install_text_tablet = 2131427339;
    public static final int common_google_play_services_install_title = 2131427337;
    public static final int common_google_play_services_invalid_account_text = 2131427352;
    public static final int common_google_play_services_invalid_account_title = 2131427351;
    public static final int common_google_play_services_network_error_text = 2131427350;
    public static final int common_google_play_services_network_error_title = 2131427349;
    public static final int common_google_play_services_unknown_issue = 2131427364;
    public static final int common_google_play_services_unsupported_text = 2131427354;
    public static final int common_google_play_services_unsupported_title = 2131427353;
    public static final int common_google_play_services_update_button = 2131427355;
    public static final int common_google_play_services_update_text = 2131427345;
    public static final int common_google_play_services_update_title = 2131427344;
    public static final int common_google_play_services_updating_text = 2131427348;
    public static final int common_google_play_services_updating_title = 2131427347;
    public static final int common_google_play_services_wear_update_text = 2131427346;
    public static final int common_open_on_phone = 2131427356;
    public static final int common_google_play_services_sign_in_failed_title = 2131427358;
    public static final int common_google_play_services_sign_in_failed_text = 2131427359;
    public static final int common_signin_button_text = 2131427362;
    public static final int common_signin_button_text_long = 2131427363;
    public static final int common_google_play_services_restricted_profile_title = 2131427360;
    public static final int common_google_play_services_restricted_profile_text = 2131427361;
    public static final int common_google_play_services_api_unavailable_text = 2131427357;
    public static final int auth_google_play_services_client_google_display_name = 2131427334;
    public static final int auth_google_play_services_client_facebook_display_name = 2131427335;
    public static final int common_google_play_services_notification_ticker = 2131427336;

    /**
     * Runs once, when the class is initialized, and assigns every field that was declared without
     * a value. Assignments are listed in ASCII order of field name, so graph3d_name comes before
     * graph_name because '3' sorts before '_'. Following that order makes a missing or duplicated
     * assignment easy to spot.
     */
    static
    {
        // calc_name is given 2131427566, the lowest number in the app-name group.
        calc_name = 2131427566;
        cancel_button = 2131427492;
        deg_menu = 2131427746;
        degrees_radians_degrees_option = 2131427617;
        degrees_radians_degrees_summary = 2131427619;
        degrees_radians_preference = 2131427616;
        degrees_radians_radians_option = 2131427618;
        degrees_radians_radians_summary = 2131427620;
        expressions_title = 2131427429;
        fullscreen_menu = 2131427497;
        graph3d_name = 2131427568;
        graph_name = 2131427567;
        graph_settings = 2131427647;
        grouping_separator_dot_option = 2131427625;
        // help_name is assigned here because it was declared without an initializer near the top
        // of the class.
        help_name = 2131427389;
        language_preference = 2131427491;
        license_summary_free = 2131427701;
        license_summary_personal = 2131427702;
        load_as_text_menu = 2131427420;
        load_from_library_menu = 2131427423;
        number_format_auto_option = 2131427609;
        number_format_decimal_summary = 2131427611;
        number_format_engineering_summary = 2131427613;
        number_format_scientific_summary = 2131427615;
        ok_button = 2131427493;
        paid_version_text = 2131427706;
        // preferences is set to 2131427562, between language and base_url in the product variants
        // group.
        preferences = 2131427562;
        rad_menu = 2131427745;
        rounding_auto_summary = 2131427646;
        rounding_digits_summary = 2131427642;
        rounding_precision_summary = 2131427645;
        save_as_image_menu = 2131427421;
        save_as_text_menu = 2131427422;
        save_table_as_csv_menu = 2131427581;
        save_to_library_menu = 2131427424;
        set_domain_menu = 2131427587;
        special_points_menu = 2131427582;
        // summary_off is set to 2131427451, one below summary_on.
        summary_off = 2131427451;
        table3d_name = 2131427570;
        table_name = 2131427569;
        terms_of_service_title = 2131427704;
        workspace_category = 2131427499;
        // workspace_count_summary is set to 2131427501, which completes the workspace group's run
        // from 2131427499 to 2131427504.
        workspace_count_summary = 2131427501;
    }
}

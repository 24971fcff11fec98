/*
 * Holds fixed integer IDs for string resources, one public static final int per name, declared
 * alphabetically by name. Most fields carry hex literals, which makes them compile-time constants
 * that the Java compiler copies into any class that reads them. Five license fields are blank
 * finals assigned in the static initializer, so their values are read from this class at run time.
 * The class has no methods or mutable state; its only job is to supply these values.
 */
package us.evveno.android.licensing;

/**
 * Resource IDs for string values.
 */
public final class StringIds {
	/**
	 * Every literal in this class begins with 0x7f0b, so each one is a positive int. For example,
	 * 0x7f0b0026 is 2131427366 in decimal, which is how Integer.toString prints it.
	 */
	public static final int abc_action_bar_home_description = 0x7f0b0026;
	/**
	 * Declaration order follows the names, not the values. This 0x7f0b002a sits between 0x7f0b0026
	 * and 0x7f0b002b, while 0x7f0b0027 appears only further down, so finding a value means
	 * searching rather than reading in order.
	 */
	public static final int abc_action_bar_home_description_format = 0x7f0b002a;
	public static final int abc_action_bar_home_subtitle_description_format = 0x7f0b002b;
	public static final int abc_action_bar_up_description = 0x7f0b0027;
	public static final int abc_action_menu_overflow_description = 0x7f0b0028;
	/**
	 * The abc_ fields span 0x7f0b0025 to 0x7f0b0038. The one value in that span they do not use,
	 * 0x7f0b0036, belongs to status_bar_notification_info_overflow further down.
	 */
	public static final int abc_action_mode_done = 0x7f0b0025;
	public static final int abc_activity_chooser_view_see_all = 0x7f0b0033;
	public static final int abc_activitychooserview_choose_application = 0x7f0b0032;
	public static final int abc_capital_off = 0x7f0b0038;
	public static final int abc_capital_on = 0x7f0b0037;
	public static final int abc_search_hint = 0x7f0b002d;
	public static final int abc_searchview_description_clear = 0x7f0b002f;
	public static final int abc_searchview_description_query = 0x7f0b002e;
	public static final int abc_searchview_description_search = 0x7f0b002c;
	public static final int abc_searchview_description_submit = 0x7f0b0030;
	public static final int abc_searchview_description_voice = 0x7f0b0031;
	public static final int abc_shareactionprovider_share_with = 0x7f0b0035;
	public static final int abc_shareactionprovider_share_with_application = 0x7f0b0034;
	public static final int abc_toolbar_collapse_description = 0x7f0b0029;
	public static final int about_settings = 0x7f0b0084;
	/**
	 * accept and decline hold 0x7f0b0002 and 0x7f0b0003. The rest of the lowest values,
	 * 0x7f0b0000, 0x7f0b0001, 0x7f0b0004 and 0x7f0b0005, belong to store_picture_title,
	 * store_picture_message, create_calendar_title and create_calendar_message.
	 */
	public static final int accept = 0x7f0b0002;
	public static final int activate_button = 0x7f0b00c2;
	public static final int add_constant_text = 0x7f0b0088;
	public static final int add_expression_text = 0x7f0b0089;
	public static final int add_function_text = 0x7f0b008a;
	/**
	 * app_name starts a run of consecutive values from 0x7f0b00e5 to 0x7f0b00ed. The run continues
	 * through product, version_name, variant, language, preferences, base_url, start_activity and
	 * package_name, which are scattered through the list by name.
	 */
	public static final int app_name = 0x7f0b00e5;
	public static final int appbar_scrolling_view_behavior = 0x7f0b0039;
	public static final int arguments_text = 0x7f0b0066;
	/**
	 * These two are declared facebook first by name, but the values run the other way: the google
	 * field holds 0x7f0b0006 and the facebook field 0x7f0b0007.
	 */
	public static final int auth_google_play_services_client_facebook_display_name = 0x7f0b0007;
	public static final int auth_google_play_services_client_google_display_name = 0x7f0b0006;
	public static final int back_button = 0x7f0b00a7;
	public static final int base_url = 0x7f0b00eb;
	public static final int cancel_button = 0x7f0b00a4;
	public static final int change_owner_text = 0x7f0b00e0;
	public static final int change_owner_title = 0x7f0b00df;
	public static final int character_counter_pattern = 0x7f0b003a;
	public static final int clear_button = 0x7f0b0074;
	public static final int clear_button_descr = 0x7f0b0057;
	public static final int clear_text = 0x7f0b0042;
	public static final int comments_text = 0x7f0b0054;
	/**
	 * The common_google_play_services_ fields, together with common_open_on_phone and the two
	 * common_signin_button fields, fill all 29 values from 0x7f0b0008 through 0x7f0b0024. Their
	 * values are in a different order from their names.
	 */
	public static final int common_google_play_services_api_unavailable_text = 0x7f0b001d;
	public static final int common_google_play_services_enable_button = 0x7f0b000f;
	public static final int common_google_play_services_enable_text = 0x7f0b000e;
	public static final int common_google_play_services_enable_title = 0x7f0b000d;
	public static final int common_google_play_services_install_button = 0x7f0b000c;
	public static final int common_google_play_services_install_text_phone = 0x7f0b000a;
	public static final int common_google_play_services_install_text_tablet = 0x7f0b000b;
	public static final int common_google_play_services_install_title = 0x7f0b0009;
	public static final int common_google_play_services_invalid_account_text = 0x7f0b0018;
	public static final int common_google_play_services_invalid_account_title = 0x7f0b0017;
	public static final int common_google_play_services_network_error_text = 0x7f0b0016;
	public static final int common_google_play_services_network_error_title = 0x7f0b0015;
	public static final int common_google_play_services_notification_ticker = 0x7f0b0008;
	public static final int common_google_play_services_restricted_profile_text = 0x7f0b0021;
	public static final int common_google_play_services_restricted_profile_title = 0x7f0b0020;
	public static final int common_google_play_services_sign_in_failed_text = 0x7f0b001f;
	public static final int common_google_play_services_sign_in_failed_title = 0x7f0b001e;
	public static final int common_google_play_services_unknown_issue = 0x7f0b0024;
	public static final int common_google_play_services_unsupported_text = 0x7f0b001a;
	public static final int common_google_play_services_unsupported_title = 0x7f0b0019;
	public static final int common_google_play_services_update_button = 0x7f0b001b;
	public static final int common_google_play_services_update_text = 0x7f0b0011;
	public static final int common_google_play_services_update_title = 0x7f0b0010;
	public static final int common_google_play_services_updating_text = 0x7f0b0014;
	public static final int common_google_play_services_updating_title = 0x7f0b0013;
	public static final int common_google_play_services_wear_update_text = 0x7f0b0012;
	public static final int common_open_on_phone = 0x7f0b001c;
	public static final int common_signin_button_text = 0x7f0b0022;
	public static final int common_signin_button_text_long = 0x7f0b0023;
	public static final int constant_expression_text = 0x7f0b0068;
	public static final int constant_text = 0x7f0b0067;
	public static final int constants_title = 0x7f0b0063;
	public static final int copy_all_text = 0x7f0b0043;
	public static final int create_calendar_message = 0x7f0b0005;
	public static final int create_calendar_title = 0x7f0b0004;
	public static final int decline = 0x7f0b0003;
	public static final int delete_button = 0x7f0b0075;
	public static final int delete_failed_text = 0x7f0b009a;
	public static final int deleted_text = 0x7f0b0099;
	public static final int description_text = 0x7f0b0069;
	public static final int devices_name = 0x7f0b00cb;
	public static final int duplicate_parameter_text = 0x7f0b00a1;
	public static final int edit_button = 0x7f0b0076;
	public static final int email_text = 0x7f0b00de;
	public static final int empty_text = 0x7f0b0044;
	public static final int error_button_descr = 0x7f0b0058;
	public static final int export_library_menu = 0x7f0b0062;
	public static final int expression_text = 0x7f0b0045;
	public static final int expressions_text = 0x7f0b0086;
	public static final int expressions_title = 0x7f0b0065;
	public static final int feedback_failed_text = 0x7f0b0052;
	public static final int feedback_name = 0x7f0b003c;
	public static final int feedback_sucess_text = 0x7f0b0053;
	public static final int feedback_waiting_text = 0x7f0b0051;
	public static final int field_required_error = 0x7f0b00b7;
	public static final int filename_text = 0x7f0b0046;
	public static final int folder_text = 0x7f0b0047;
	public static final int free_button = 0x7f0b00c0;
	public static final int fullscreen_menu = 0x7f0b00a9;
	public static final int function_body_text = 0x7f0b006b;
	public static final int function_text = 0x7f0b006a;
	public static final int functions_text = 0x7f0b0087;
	public static final int functions_title = 0x7f0b0064;
	public static final int groups_name = 0x7f0b00cc;
	public static final int help_name = 0x7f0b003d;
	public static final int history_size_preference = 0x7f0b00a2;
	public static final int import_library_menu = 0x7f0b0061;
	public static final int importing_text = 0x7f0b008f;
	public static final int invalid_character_text = 0x7f0b009f;
	public static final int invalid_parameter_text = 0x7f0b00a0;
	public static final int invalid_value_text = 0x7f0b009e;
	public static final int keep_screen_on_preference = 0x7f0b0083;
	public static final int keyboard_category = 0x7f0b007d;
	public static final int language = 0x7f0b00e9;
	public static final int language_preference = 0x7f0b00a3;
	public static final int later_button = 0x7f0b00e2;
	public static final int library_name = 0x7f0b003b;
	public static final int library_text = 0x7f0b006c;
	/**
	 * The license_ names mix both kinds of field. Most carry literals, but license_check_name,
	 * license_checking_text, license_failed2_text, license_failed_text and license_success_text
	 * have no initializer and are assigned in the static block.
	 */
	public static final int license_access_denied_error = 0x7f0b00da;
	public static final int license_account_select = 0x7f0b00c7;
	public static final int license_activated_text = 0x7f0b00b5;
	public static final int license_activating_text = 0x7f0b00b3;
	public static final int license_activation_name = 0x7f0b00b1;
	public static final int license_activation_text = 0x7f0b00b4;
	/**
	 * This is a blank final, so Java requires the static block to assign it exactly once. Because
	 * it is not a constant variable, other classes read it at run time, and it cannot serve as a
	 * switch case label or an annotation value.
	 */
	public static final int license_check_name;
	public static final int license_checking_text;
	public static final int license_code_select = 0x7f0b00c6;
	public static final int license_code_text = 0x7f0b00c4;
	public static final int license_count_preference = 0x7f0b00d4;
	public static final int license_device_count = 0x7f0b00d9;
	public static final int license_expired_text = 0x7f0b00b6;
	/**
	 * The five blank finals hold the run 0x7f0b00b9 to 0x7f0b00bd. That run sits between
	 * license_invalid_error at 0x7f0b00b8 and license_retry_or_free_text at 0x7f0b00be.
	 */
	public static final int license_failed2_text;
	public static final int license_failed_text;
	/**
	 * Together with the blank finals, the license-related fields and buttons fill every value from
	 * 0x7f0b00b1 to 0x7f0b00dd. That range includes field_required_error and the retry, free,
	 * quit, activate and manage buttons.
	 */
	public static final int license_invalid_error = 0x7f0b00b8;
	public static final int license_key_lock_summary = 0x7f0b00d3;
	public static final int license_key_locked = 0x7f0b00d1;
	public static final int license_key_preference = 0x7f0b00d0;
	public static final int license_key_select = 0x7f0b00c5;
	public static final int license_key_text = 0x7f0b00b2;
	public static final int license_key_unlocked = 0x7f0b00d2;
	public static final int license_locked_text = 0x7f0b00c9;
	public static final int license_manage_text = 0x7f0b00c8;
	public static final int license_name = 0x7f0b00ce;
	public static final int license_network_error = 0x7f0b00dd;
	public static final int license_permission_denied_error = 0x7f0b00db;
	public static final int license_retry_or_free_text = 0x7f0b00be;
	public static final int license_server_error = 0x7f0b00dc;
	/**
	 * This is the last blank final by name. Its value, 0x7f0b00bb, lies in the middle of the
	 * static-block run, not at its end.
	 */
	public static final int license_success_text;
	public static final int load_as_text_menu = 0x7f0b005c;
	public static final int load_from_library_menu = 0x7f0b005f;
	public static final int load_name = 0x7f0b003f;
	public static final int logout_menu = 0x7f0b00cf;
	public static final int manage_button = 0x7f0b00c3;
	public static final int manage_name = 0x7f0b00ca;
	/**
	 * By name these read admin, manager, owner. By value they run owner 0x7f0b00d6, admin
	 * 0x7f0b00d7, manager 0x7f0b00d8, right after manager_level_preference at 0x7f0b00d5.
	 */
	public static final int manager_level_admin = 0x7f0b00d7;
	public static final int manager_level_manager = 0x7f0b00d8;
	public static final int manager_level_owner = 0x7f0b00d6;
	public static final int manager_level_preference = 0x7f0b00d5;
	public static final int managers_name = 0x7f0b00cd;
	public static final int max_is_required_text = 0x7f0b009c;
	public static final int max_must_be_greater_than_min_text = 0x7f0b009d;
	public static final int min_is_required_text = 0x7f0b009b;
	public static final int more_menu = 0x7f0b00aa;
	/**
	 * By value the name_ messages run required 0x7f0b0090, too_long 0x7f0b0091, not_unique
	 * 0x7f0b0092, already_used 0x7f0b0093 and cannot_start 0x7f0b0094. The run then continues with
	 * saved_text and the other validation texts up to duplicate_parameter_text at 0x7f0b00a1.
	 */
	public static final int name_cannot_start_with_a_number_text = 0x7f0b0094;
	public static final int name_is_already_used_overwrite_text = 0x7f0b0093;
	public static final int name_is_not_unique_text = 0x7f0b0092;
	public static final int name_is_required_text = 0x7f0b0090;
	public static final int name_is_too_long_text = 0x7f0b0091;
	public static final int name_text = 0x7f0b006d;
	public static final int never_button = 0x7f0b00e3;
	public static final int next_button = 0x7f0b00a8;
	public static final int no_matching_files_text = 0x7f0b0048;
	public static final int not_a_constant_expression_text = 0x7f0b0098;
	public static final int not_saved_text = 0x7f0b0097;
	public static final int ok_button = 0x7f0b00a5;
	public static final int overwrite_text = 0x7f0b006e;
	public static final int package_name = 0x7f0b00ed;
	public static final int parameters_text = 0x7f0b006f;
	public static final int paste_text = 0x7f0b0049;
	public static final int preferences = 0x7f0b00ea;
	public static final int product = 0x7f0b00e6;
	public static final int pull_keyboard_button_descr = 0x7f0b0059;
	public static final int quit_button = 0x7f0b00c1;
	public static final int rate_app_name = 0x7f0b00e1;
	public static final int rate_name = 0x7f0b003e;
	public static final int reply_hint = 0x7f0b0056;
	public static final int reply_text = 0x7f0b0055;
	public static final int report_error = 0x7f0b004b;
	public static final int report_issue = 0x7f0b004a;
	public static final int requires_offline_mode_text = 0x7f0b0070;
	public static final int reset_button = 0x7f0b0077;
	public static final int retry_button = 0x7f0b00bf;
	public static final int save_as_image_menu = 0x7f0b005d;
	public static final int save_as_text_menu = 0x7f0b005e;
	public static final int save_button = 0x7f0b0078;
	public static final int save_failed_text = 0x7f0b0096;
	public static final int save_library_expression_text = 0x7f0b008d;
	public static final int save_library_function_text = 0x7f0b008e;
	public static final int save_name = 0x7f0b0040;
	public static final int save_to_library_menu = 0x7f0b0060;
	public static final int saved_text = 0x7f0b0095;
	public static final int screen_category = 0x7f0b0082;
	public static final int screenshot_text = 0x7f0b004c;
	public static final int select_file_button_descr = 0x7f0b005a;
	public static final int select_file_text = 0x7f0b004d;
	public static final int select_folder_button_descr = 0x7f0b005b;
	public static final int select_folder_text = 0x7f0b004e;
	public static final int select_item_from_the_list_text = 0x7f0b0071;
	public static final int send_button = 0x7f0b0079;
	public static final int sending_report = 0x7f0b004f;
	public static final int settings_name = 0x7f0b0041;
	public static final int share_name = 0x7f0b00a6;
	/**
	 * sound_feedback_preference through vibration_feedback_summary_on take 0x7f0b007e to
	 * 0x7f0b0081. summary_off, summary_on and keyboard_category sit just below them at 0x7f0b007b
	 * to 0x7f0b007d.
	 */
	public static final int sound_feedback_preference = 0x7f0b007e;
	public static final int sound_feedback_summary_on = 0x7f0b007f;
	public static final int start_activity = 0x7f0b00ec;
	/**
	 * This field takes 0x7f0b0036, the one value inside the abc_ range that no abc_ field uses.
	 */
	public static final int status_bar_notification_info_overflow = 0x7f0b0036;
	public static final int storage_is_not_available_text = 0x7f0b0050;
	public static final int store_picture_message = 0x7f0b0001;
	public static final int store_picture_title = 0x7f0b0000;
	public static final int subscript_text = 0x7f0b0072;
	public static final int summary_off = 0x7f0b007b;
	public static final int summary_on = 0x7f0b007c;
	public static final int test_button = 0x7f0b007a;
	public static final int update_expression_text = 0x7f0b008b;
	public static final int update_function_text = 0x7f0b008c;
	public static final int value_text = 0x7f0b0073;
	public static final int variant = 0x7f0b00e8;
	public static final int version_name = 0x7f0b00e7;
	public static final int version_preference = 0x7f0b0085;
	public static final int vibration_feedback_preference = 0x7f0b0080;
	public static final int vibration_feedback_summary_on = 0x7f0b0081;
	/**
	 * The workspace_ fields take 0x7f0b00ab to 0x7f0b00b0. summary_off is declared before
	 * summary_on but has the higher value: 0x7f0b00b0 against 0x7f0b00af.
	 */
	public static final int workspace_category = 0x7f0b00ab;
	public static final int workspace_count_preference = 0x7f0b00ac;
	public static final int workspace_count_summary = 0x7f0b00ad;
	public static final int workspace_settings_preference = 0x7f0b00ae;
	public static final int workspace_settings_summary_off = 0x7f0b00b0;
	public static final int workspace_settings_summary_on = 0x7f0b00af;
	public static final int would_you_rate_this_app = 0x7f0b00e4;

	static {
		// This block runs once, when StringIds is initialized, and any read of one of the five
		// blank finals triggers that. Reads of the literal fields are compiled into the reading
		// class and do not load StringIds. Leaving out an assignment here, or adding a second one,
		// is a compile error.
		license_check_name = 0x7f0b00b9;
		license_checking_text = 0x7f0b00ba;
		license_failed2_text = 0x7f0b00bd;
		license_failed_text = 0x7f0b00bc;
		license_success_text = 0x7f0b00bb;
	}
}

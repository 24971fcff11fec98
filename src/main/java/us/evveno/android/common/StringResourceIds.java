/*
 * Maps each field name to a fixed integer in the same resource id shape as the hexadecimal
 * keyboard ids, written here in decimal. All of them share the high bits 0x7f0b: 2131427328 equals
 * 0x7f0b0000, so a field's entry index is its value minus 2131427328. Fields are listed in
 * near-alphabetical order of name, which does not follow value order, so code that needs the ids
 * sorted must sort them itself. The values cover 2131427328 to 2131427565 and no two fields share
 * one, so each entry from 0 to 237 is used exactly once.
 */
package us.evveno.android.common;

public final class StringResourceIds {
    /**
     * Worked offset: about_settings is 2131427460, and 2131427460 - 2131427328 = 132, so it is
     * entry 0x84 of the block. It sits next to keep_screen_on_preference (131) and
     * version_preference (133) by value, not by position in the listing.
     */
    public static final int about_settings = 2131427460;
    /**
     * The abc_ fields are spread over entries 37 to 56 in shuffled order. abc_action_mode_done at
     * 2131427365 is entry 37 and abc_capital_off at 2131427384 is entry 56, yet neither is first
     * or last in the listing. Entry 54 inside that range belongs to
     * status_bar_notification_info_overflow further down.
     */
    public static final int abc_action_bar_home_description = 2131427366;
    public static final int abc_action_bar_home_description_format = 2131427370;
    public static final int abc_action_bar_home_subtitle_description_format = 2131427371;
    public static final int abc_action_bar_up_description = 2131427367;
    public static final int abc_action_menu_overflow_description = 2131427368;
    public static final int abc_action_mode_done = 2131427365;
    public static final int abc_activity_chooser_view_see_all = 2131427379;
    public static final int abc_activitychooserview_choose_application = 2131427378;
    public static final int abc_capital_off = 2131427384;
    public static final int abc_capital_on = 2131427383;
    public static final int abc_search_hint = 2131427373;
    public static final int abc_searchview_description_clear = 2131427375;
    public static final int abc_searchview_description_query = 2131427374;
    public static final int abc_searchview_description_search = 2131427372;
    public static final int abc_searchview_description_submit = 2131427376;
    public static final int abc_searchview_description_voice = 2131427377;
    public static final int abc_shareactionprovider_share_with = 2131427381;
    public static final int abc_shareactionprovider_share_with_application = 2131427380;
    public static final int abc_toolbar_collapse_description = 2131427369;
    /**
     * accept (2) and decline (3), together with the create_calendar_ and store_picture_ fields,
     * hold the lowest entries, 0 to 5. For example, create_calendar_message is 2131427333, which
     * is entry 5.
     */
    public static final int accept = 2131427330;
    public static final int activate_button = 2131427522;
    public static final int add_constant_text = 2131427464;
    public static final int add_expression_text = 2131427465;
    public static final int add_function_text = 2131427466;
    public static final int appbar_scrolling_view_behavior = 2131427385;
    public static final int app_name = 2131427557;
    public static final int arguments_text = 2131427430;
    /**
     * The two auth_ fields are entries 6 and 7 (2131427334 and 2131427335), listed here in reverse
     * value order.
     */
    public static final int auth_google_play_services_client_facebook_display_name = 2131427335;
    public static final int auth_google_play_services_client_google_display_name = 2131427334;
    public static final int back_button = 2131427495;
    public static final int base_url = 2131427563;
    public static final int cancel_button = 2131427492;
    public static final int change_owner_text = 2131427552;
    public static final int change_owner_title = 2131427551;
    public static final int character_counter_pattern = 2131427386;
    public static final int clear_button = 2131427444;
    public static final int clear_button_descr = 2131427415;
    public static final int clear_text = 2131427394;
    public static final int comments_text = 2131427412;
    /**
     * The common_ fields from here through common_signin_button_text_long fill entries 8 to 36
     * between them. Neighbours in the listing are often not neighbours by value:
     * common_google_play_services_api_unavailable_text is 2131427357 (29), but the next field,
     * common_google_play_services_enable_button, is 2131427343 (15).
     */
    public static final int common_google_play_services_api_unavailable_text = 2131427357;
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
    public static final int common_google_play_services_notification_ticker = 2131427336;
    public static final int common_google_play_services_restricted_profile_text = 2131427361;
    public static final int common_google_play_services_restricted_profile_title = 2131427360;
    public static final int common_google_play_services_sign_in_failed_text = 2131427359;
    public static final int common_google_play_services_sign_in_failed_title = 2131427358;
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
    public static final int common_signin_button_text = 2131427362;
    public static final int common_signin_button_text_long = 2131427363;
    /**
     * constants_title, functions_title and expressions_title are consecutive entries 99, 100 and
     * 101, even though their declarations are far apart.
     */
    public static final int constants_title = 2131427427;
    public static final int constant_expression_text = 2131427432;
    public static final int constant_text = 2131427431;
    public static final int copy_all_text = 2131427395;
    public static final int create_calendar_message = 2131427333;
    public static final int create_calendar_title = 2131427332;
    public static final int decline = 2131427331;
    public static final int delete_button = 2131427445;
    public static final int delete_failed_text = 2131427482;
    public static final int deleted_text = 2131427481;
    public static final int description_text = 2131427433;
    public static final int devices_name = 2131427531;
    /**
     * duplicate_parameter_text (161) and the three invalid_ fields form one unbroken run.
     * invalid_value_text is 158, invalid_character_text is 159 and invalid_parameter_text is 160,
     * so together they cover 2131427486 through 2131427489.
     */
    public static final int duplicate_parameter_text = 2131427489;
    public static final int edit_button = 2131427446;
    public static final int email_text = 2131427550;
    public static final int empty_text = 2131427396;
    public static final int error_button_descr = 2131427416;
    public static final int export_library_menu = 2131427426;
    public static final int expression_text = 2131427397;
    public static final int expressions_text = 2131427462;
    public static final int expressions_title = 2131427429;
    public static final int feedback_failed_text = 2131427410;
    public static final int feedback_name = 2131427388;
    public static final int feedback_sucess_text = 2131427411;
    public static final int feedback_waiting_text = 2131427409;
    /**
     * field_required_error is 2131427511, entry 183. By value it sits between license_expired_text
     * (182) and license_invalid_error (184), inside the license range.
     */
    public static final int field_required_error = 2131427511;
    public static final int filename_text = 2131427398;
    public static final int folder_text = 2131427399;
    public static final int free_button = 2131427520;
    public static final int fullscreen_menu = 2131427497;
    public static final int function_body_text = 2131427435;
    public static final int function_text = 2131427434;
    public static final int functions_text = 2131427463;
    public static final int functions_title = 2131427428;
    public static final int groups_name = 2131427532;
    public static final int help_name = 2131427389;
    public static final int history_size_preference = 2131427490;
    public static final int import_library_menu = 2131427425;
    public static final int importing_text = 2131427471;
    public static final int invalid_character_text = 2131427487;
    public static final int invalid_parameter_text = 2131427488;
    public static final int invalid_value_text = 2131427486;
    public static final int keep_screen_on_preference = 2131427459;
    public static final int keyboard_category = 2131427453;
    public static final int language = 2131427561;
    public static final int language_preference = 2131427491;
    public static final int later_button = 2131427554;
    public static final int library_name = 2131427387;
    public static final int library_text = 2131427436;
    /**
     * The license_ fields lie between entry 177 (license_activation_name, 2131427505) and entry
     * 221 (license_network_error, 2131427549). Other fields are interleaved among them, such as
     * retry_button at 191, manage_name at 202 and logout_menu at 207.
     */
    public static final int license_access_denied_error = 2131427546;
    public static final int license_account_select = 2131427527;
    public static final int license_activated_text = 2131427509;
    public static final int license_activating_text = 2131427507;
    public static final int license_activation_name = 2131427505;
    public static final int license_activation_text = 2131427508;
    public static final int license_check_name = 2131427513;
    public static final int license_checking_text = 2131427514;
    public static final int license_code_select = 2131427526;
    public static final int license_code_text = 2131427524;
    public static final int license_count_preference = 2131427540;
    public static final int license_device_count = 2131427545;
    public static final int license_expired_text = 2131427510;
    public static final int license_failed2_text = 2131427517;
    public static final int license_failed_text = 2131427516;
    public static final int license_invalid_error = 2131427512;
    public static final int license_key_lock_summary = 2131427539;
    public static final int license_key_locked = 2131427537;
    public static final int license_key_preference = 2131427536;
    public static final int license_key_select = 2131427525;
    public static final int license_key_text = 2131427506;
    public static final int license_key_unlocked = 2131427538;
    public static final int license_locked_text = 2131427529;
    public static final int license_manage_text = 2131427528;
    public static final int license_name = 2131427534;
    public static final int license_network_error = 2131427549;
    public static final int license_permission_denied_error = 2131427547;
    public static final int license_retry_or_free_text = 2131427518;
    public static final int license_server_error = 2131427548;
    public static final int license_success_text = 2131427515;
    public static final int load_as_text_menu = 2131427420;
    public static final int load_from_library_menu = 2131427423;
    public static final int load_name = 2131427391;
    public static final int logout_menu = 2131427535;
    public static final int manage_button = 2131427523;
    public static final int managers_name = 2131427533;
    public static final int manage_name = 2131427530;
    /**
     * manager_level_preference is 213, and the three levels follow it as owner 214, admin 215 and
     * manager 216. Their value order therefore differs from their alphabetical listing.
     */
    public static final int manager_level_admin = 2131427543;
    public static final int manager_level_manager = 2131427544;
    public static final int manager_level_owner = 2131427542;
    public static final int manager_level_preference = 2131427541;
    /**
     * min_is_required_text, max_is_required_text and max_must_be_greater_than_min_text hold
     * entries 155, 156 and 157, in that order.
     */
    public static final int max_is_required_text = 2131427484;
    public static final int max_must_be_greater_than_min_text = 2131427485;
    public static final int min_is_required_text = 2131427483;
    public static final int more_menu = 2131427498;
    /**
     * The name_ validation fields run from 144 (name_is_required_text, 2131427472) to 148
     * (name_cannot_start_with_a_number_text, 2131427476). The run then continues with saved_text
     * at 149, save_failed_text at 150 and not_saved_text at 151.
     */
    public static final int name_cannot_start_with_a_number_text = 2131427476;
    public static final int name_is_already_used_overwrite_text = 2131427475;
    public static final int name_is_not_unique_text = 2131427474;
    public static final int name_is_required_text = 2131427472;
    public static final int name_is_too_long_text = 2131427473;
    public static final int name_text = 2131427437;
    public static final int never_button = 2131427555;
    public static final int next_button = 2131427496;
    public static final int no_matching_files_text = 2131427400;
    public static final int not_a_constant_expression_text = 2131427480;
    public static final int not_saved_text = 2131427479;
    public static final int ok_button = 2131427493;
    public static final int overwrite_text = 2131427438;
    /**
     * package_name at 2131427565 is entry 237, the highest value in the class. Just below it sit
     * start_activity (236), base_url (235), preferences (234) and language (233).
     */
    public static final int package_name = 2131427565;
    public static final int parameters_text = 2131427439;
    public static final int paste_text = 2131427401;
    public static final int preferences = 2131427562;
    public static final int product = 2131427558;
    public static final int pull_keyboard_button_descr = 2131427417;
    public static final int quit_button = 2131427521;
    public static final int rate_app_name = 2131427553;
    public static final int rate_name = 2131427390;
    public static final int reply_hint = 2131427414;
    public static final int reply_text = 2131427413;
    public static final int report_error = 2131427403;
    public static final int report_issue = 2131427402;
    public static final int requires_offline_mode_text = 2131427440;
    public static final int reset_button = 2131427447;
    public static final int retry_button = 2131427519;
    public static final int save_as_image_menu = 2131427421;
    public static final int save_as_text_menu = 2131427422;
    public static final int save_button = 2131427448;
    public static final int save_failed_text = 2131427478;
    public static final int save_library_expression_text = 2131427469;
    public static final int save_library_function_text = 2131427470;
    public static final int save_name = 2131427392;
    public static final int save_to_library_menu = 2131427424;
    public static final int saved_text = 2131427477;
    public static final int screenshot_text = 2131427404;
    public static final int screen_category = 2131427458;
    public static final int select_file_button_descr = 2131427418;
    public static final int select_file_text = 2131427405;
    public static final int select_folder_button_descr = 2131427419;
    public static final int select_folder_text = 2131427406;
    public static final int select_item_from_the_list_text = 2131427441;
    public static final int send_button = 2131427449;
    public static final int sending_report = 2131427407;
    public static final int settings_name = 2131427393;
    public static final int share_name = 2131427494;
    /**
     * The sound_feedback_ and vibration_feedback_ fields take entries 126 to 129. They fall
     * between keyboard_category at 125 and screen_category at 130.
     */
    public static final int sound_feedback_preference = 2131427454;
    public static final int sound_feedback_summary_on = 2131427455;
    public static final int start_activity = 2131427564;
    /**
     * status_bar_notification_info_overflow is entry 54, inside the abc_ range. It lies between
     * abc_shareactionprovider_share_with (53) and abc_capital_on (55).
     */
    public static final int status_bar_notification_info_overflow = 2131427382;
    public static final int storage_is_not_available_text = 2131427408;
    /**
     * store_picture_title (2131427328) and store_picture_message (2131427329) are entries 0 and 1.
     * store_picture_title is the base value from which every offset in this class is counted.
     */
    public static final int store_picture_message = 2131427329;
    public static final int store_picture_title = 2131427328;
    public static final int subscript_text = 2131427442;
    public static final int summary_off = 2131427451;
    public static final int summary_on = 2131427452;
    public static final int test_button = 2131427450;
    public static final int update_expression_text = 2131427467;
    public static final int update_function_text = 2131427468;
    public static final int value_text = 2131427443;
    public static final int variant = 2131427560;
    public static final int version_name = 2131427559;
    public static final int version_preference = 2131427461;
    public static final int vibration_feedback_preference = 2131427456;
    public static final int vibration_feedback_summary_on = 2131427457;
    /**
     * The workspace_ fields occupy six consecutive entries, 171 to 176, in listing order except
     * for the last two. workspace_settings_summary_on is 175 and workspace_settings_summary_off is
     * 176.
     */
    public static final int workspace_category = 2131427499;
    public static final int workspace_count_preference = 2131427500;
    public static final int workspace_count_summary = 2131427501;
    public static final int workspace_settings_preference = 2131427502;
    public static final int workspace_settings_summary_off = 2131427504;
    public static final int workspace_settings_summary_on = 2131427503;
    /**
     * would_you_rate_this_app is 2131427556, entry 228. It closes a run with rate_app_name (225),
     * later_button (226) and never_button (227), which itself follows change_owner_title (223) and
     * change_owner_text (224).
     */
    public static final int would_you_rate_this_app = 2131427556;
}

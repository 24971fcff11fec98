/*
 * Defines named integer identifiers for colours as public static final int fields, so callers
 * refer to one by field name rather than by number. Most fields carry their value inline and are
 * compile-time constants; five are blank finals filled in by the static block at the end, which
 * makes them ordinary static reads. Fields are listed by name, not by value, and nothing here
 * computes one value from another, so editing one number never shifts the rest.
 */
package us.evveno.android.common;

/**
 * The class declares no methods, only int fields, and every value lies between 2131230720 and
 * 2131230838.
 */
public final class ColorIds {
    /**
     * An inline literal like this is a compile-time constant: the Java compiler copies 2131230823
     * into each class that reads the field, so a change here reaches only callers recompiled with
     * it, and the field can serve as a switch case label.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131230823;
    public static final int abc_background_cache_hint_selector_material_light = 2131230824;
    public static final int abc_color_highlight_material = 2131230825;
    /**
     * Neighbouring lines need not hold neighbouring values: this entry is 2131230744, while the
     * entries on either side are 2131230825 and 2131230826.
     */
    public static final int abc_input_method_navigation_guard = 2131230744;
    public static final int abc_primary_text_disable_only_material_dark = 2131230826;
    public static final int abc_primary_text_disable_only_material_light = 2131230827;
    public static final int abc_primary_text_material_dark = 2131230828;
    public static final int abc_primary_text_material_light = 2131230829;
    public static final int abc_search_url_text = 2131230830;
    public static final int abc_search_url_text_normal = 2131230741;
    public static final int abc_search_url_text_pressed = 2131230743;
    public static final int abc_search_url_text_selected = 2131230742;
    public static final int abc_secondary_text_material_dark = 2131230831;
    public static final int abc_secondary_text_material_light = 2131230832;
    /**
     * Here the dark entry has the larger number, 2131230758 against 2131230757, while
     * background_material_dark and _light below go the other way, so code should choose a field by
     * name and never by comparing values.
     */
    public static final int accent_material_dark = 2131230758;
    public static final int accent_material_light = 2131230757;
    public static final int actionBarColor = 2131230820;
    public static final int adViewBackground = 2131230821;
    public static final int background = 2131230809;
    /**
     * backgroundLight has no initializer, so it is a blank final that the static block must assign
     * exactly once; with no assignment, or with a second one, the class does not compile.
     */
    public static final int backgroundLight;
    public static final int background_floating_material_dark = 2131230749;
    public static final int background_floating_material_light = 2131230750;
    public static final int background_material_dark = 2131230747;
    public static final int background_material_light = 2131230748;
    public static final int bright_foreground_disabled_material_dark = 2131230767;
    public static final int bright_foreground_disabled_material_light = 2131230768;
    public static final int bright_foreground_inverse_material_dark = 2131230769;
    public static final int bright_foreground_inverse_material_light = 2131230770;
    public static final int bright_foreground_material_dark = 2131230765;
    public static final int bright_foreground_material_light = 2131230766;
    public static final int button_material_dark = 2131230759;
    public static final int button_material_light = 2131230760;
    public static final int cardview_dark_background = 2131230721;
    public static final int cardview_light_background = 2131230720;
    public static final int cardview_shadow_end_color = 2131230723;
    public static final int cardview_shadow_start_color = 2131230722;
    /**
     * colorAccent and colorPrimary are blank finals too, unlike colorPrimaryDark on the next line,
     * an inline constant at 2131230817; the first read of either runs the static initializer of
     * ColorIds if it has not run yet.
     */
    public static final int colorAccent;
    public static final int colorPrimary;
    public static final int colorPrimaryDark = 2131230817;
    public static final int common_action_bar_splitter = 2131230732;
    /**
     * The unsuffixed dark and light entries sit apart from their variants:
     * common_google_signin_btn_text_dark is 2131230833, while its default, pressed, disabled and
     * focused variants lie between 2131230733 and 2131230736.
     */
    public static final int common_google_signin_btn_text_dark = 2131230833;
    public static final int common_google_signin_btn_text_dark_default = 2131230733;
    public static final int common_google_signin_btn_text_dark_disabled = 2131230735;
    public static final int common_google_signin_btn_text_dark_focused = 2131230736;
    public static final int common_google_signin_btn_text_dark_pressed = 2131230734;
    public static final int common_google_signin_btn_text_light = 2131230834;
    public static final int common_google_signin_btn_text_light_default = 2131230737;
    public static final int common_google_signin_btn_text_light_disabled = 2131230739;
    public static final int common_google_signin_btn_text_light_focused = 2131230740;
    public static final int common_google_signin_btn_text_light_pressed = 2131230738;
    /**
     * The common_plus_ group has the same layout with other numbers: the unsuffixed entries are
     * 2131230835 and 2131230836, and the suffixed variants span 2131230724 to 2131230731.
     */
    public static final int common_plus_signin_btn_text_dark = 2131230835;
    public static final int common_plus_signin_btn_text_dark_default = 2131230724;
    public static final int common_plus_signin_btn_text_dark_disabled = 2131230726;
    public static final int common_plus_signin_btn_text_dark_focused = 2131230727;
    public static final int common_plus_signin_btn_text_dark_pressed = 2131230725;
    public static final int common_plus_signin_btn_text_light = 2131230836;
    public static final int common_plus_signin_btn_text_light_default = 2131230728;
    public static final int common_plus_signin_btn_text_light_disabled = 2131230730;
    public static final int common_plus_signin_btn_text_light_focused = 2131230731;
    public static final int common_plus_signin_btn_text_light_pressed = 2131230729;
    /**
     * The design_fab_ values fall as the names rise: shadow_end_color is 2131230805 and
     * stroke_top_outer_color is 2131230799.
     */
    public static final int design_fab_shadow_end_color = 2131230805;
    public static final int design_fab_shadow_mid_color = 2131230804;
    public static final int design_fab_shadow_start_color = 2131230803;
    public static final int design_fab_stroke_end_inner_color = 2131230802;
    public static final int design_fab_stroke_end_outer_color = 2131230801;
    public static final int design_fab_stroke_top_inner_color = 2131230800;
    public static final int design_fab_stroke_top_outer_color = 2131230799;
    public static final int design_snackbar_background_color = 2131230807;
    public static final int design_textinput_error_color = 2131230806;
    public static final int dim_foreground_disabled_material_dark = 2131230773;
    public static final int dim_foreground_disabled_material_light = 2131230774;
    public static final int dim_foreground_material_dark = 2131230771;
    public static final int dim_foreground_material_light = 2131230772;
    public static final int foreground_material_dark = 2131230745;
    public static final int foreground_material_light = 2131230746;
    public static final int frameColor = 2131230819;
    public static final int highlighted_text_material_dark = 2131230777;
    public static final int highlighted_text_material_light = 2131230778;
    public static final int hint_foreground_material_dark = 2131230775;
    public static final int hint_foreground_material_light = 2131230776;
    public static final int iconTintColor = 2131230808;
    public static final int keyboardStripColor = 2131230811;
    /**
     * The material_ entries are ordered by name as text, so material_grey_50 follows
     * material_grey_300, and their values, 2131230793 and 2131230791, do not follow the shade
     * number.
     */
    public static final int material_blue_grey_800 = 2131230796;
    public static final int material_blue_grey_900 = 2131230797;
    public static final int material_blue_grey_950 = 2131230798;
    public static final int material_deep_teal_200 = 2131230794;
    public static final int material_deep_teal_500 = 2131230795;
    public static final int material_grey_100 = 2131230792;
    public static final int material_grey_300 = 2131230791;
    public static final int material_grey_50 = 2131230793;
    public static final int material_grey_600 = 2131230790;
    public static final int material_grey_800 = 2131230789;
    public static final int material_grey_850 = 2131230788;
    public static final int material_grey_900 = 2131230787;
    /**
     * mathColor is a blank final, so it is not a constant expression and cannot appear as a switch
     * case label.
     */
    public static final int mathColor;
    public static final int pagerTabStrip = 2131230812;
    public static final int primary_dark_material_dark = 2131230753;
    public static final int primary_dark_material_light = 2131230754;
    public static final int primary_material_dark = 2131230751;
    public static final int primary_material_light = 2131230752;
    public static final int primary_text_default_material_dark = 2131230781;
    public static final int primary_text_default_material_light = 2131230779;
    public static final int primary_text_disabled_material_dark = 2131230785;
    public static final int primary_text_disabled_material_light = 2131230783;
    public static final int ripple_material_dark = 2131230755;
    public static final int ripple_material_light = 2131230756;
    public static final int secondary_text_default_material_dark = 2131230782;
    public static final int secondary_text_default_material_light = 2131230780;
    public static final int secondary_text_disabled_material_dark = 2131230786;
    public static final int secondary_text_disabled_material_light = 2131230784;
    /**
     * squaresColor, the last blank final, is assigned 2131230814 below, one above mathColor at
     * 2131230813.
     */
    public static final int squaresColor;
    public static final int startBackground = 2131230815;
    public static final int switch_thumb_disabled_material_dark = 2131230763;
    public static final int switch_thumb_disabled_material_light = 2131230764;
    public static final int switch_thumb_material_dark = 2131230837;
    public static final int switch_thumb_material_light = 2131230838;
    public static final int switch_thumb_normal_material_dark = 2131230761;
    public static final int switch_thumb_normal_material_light = 2131230762;

    static {
        // The static block runs once, when ColorIds is first initialized; the order of these five
        // assignments has no effect because none reads another field.
        backgroundLight = 2131230810;
        colorAccent = 2131230818;
        colorPrimary = 2131230816;
        mathColor = 2131230813;
        squaresColor = 2131230814;
    }
}

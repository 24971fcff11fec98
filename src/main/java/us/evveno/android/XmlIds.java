/*
 * Holds a fixed set of int constants with no state or methods.
 */
package us.evveno.android;

/**
 * The class is final, and every value is a compile-time constant, so callers inline the values.
 * Changing a value therefore means recompiling the code that uses it.
 */
public final class XmlIds {
	/**
	 * Values form one run that rises by one per field in the order declared, and fields are
	 * declared in alphabetical name order.
	 */
	public static final int analytics = 2131099648;
	public static final int analytics_patched = 2131099649;
	public static final int kbd_greek = 2131099650;
	public static final int kbd_latin = 2131099651;
	public static final int kbd_panels = 2131099652;
	public static final int math_color = 2131099653;
	public static final int math_nofunc = 2131099654;
	public static final int math_number = 2131099655;
	public static final int mdictionary = 2131099656;
	public static final int panel_func = 2131099657;
	public static final int panel_hyper = 2131099658;
	public static final int panel_trig = 2131099659;
	/**
	 * The popup_ group continues the same run without gaps, so inserting a field here would shift
	 * every later value if the run is kept.
	 */
	public static final int popup_1 = 2131099660;
	public static final int popup_2 = 2131099661;
	public static final int popup_3 = 2131099662;
	public static final int popup_4 = 2131099663;
	public static final int popup_5 = 2131099664;
	public static final int popup_6 = 2131099665;
	public static final int popup_a = 2131099666;
	public static final int popup_abs = 2131099667;
	public static final int popup_alpha = 2131099668;
	public static final int popup_beta = 2131099669;
	public static final int popup_comma = 2131099670;
	public static final int popup_cos = 2131099671;
	public static final int popup_cosh = 2131099672;
	public static final int popup_d = 2131099673;
	public static final int popup_degree = 2131099674;
	public static final int popup_delta = 2131099675;
	public static final int popup_div = 2131099676;
	public static final int popup_dot = 2131099677;
	public static final int popup_e = 2131099678;
	public static final int popup_epsilon = 2131099679;
	public static final int popup_equals = 2131099680;
	public static final int popup_eta = 2131099681;
	public static final int popup_f = 2131099682;
	public static final int popup_fact = 2131099683;
	public static final int popup_g = 2131099684;
	public static final int popup_gamma = 2131099685;
	public static final int popup_h = 2131099686;
	public static final int popup_i = 2131099687;
	public static final int popup_img = 2131099688;
	public static final int popup_iota = 2131099689;
	public static final int popup_j = 2131099690;
	public static final int popup_k = 2131099691;
	public static final int popup_kappa = 2131099692;
	public static final int popup_l = 2131099693;
	public static final int popup_lambda = 2131099694;
	public static final int popup_leftp = 2131099695;
	public static final int popup_ln = 2131099696;
	public static final int popup_mu = 2131099697;
	public static final int popup_mult = 2131099698;
	public static final int popup_nu = 2131099699;
	public static final int popup_o = 2131099700;
	public static final int popup_omicron = 2131099701;
	public static final int popup_p = 2131099702;
	public static final int popup_pi = 2131099703;
	public static final int popup_power = 2131099704;
	public static final int popup_q = 2131099705;
	public static final int popup_r = 2131099706;
	public static final int popup_rho = 2131099707;
	public static final int popup_rightp = 2131099708;
	public static final int popup_root = 2131099709;
	public static final int popup_s = 2131099710;
	public static final int popup_sin = 2131099711;
	public static final int popup_sinh = 2131099712;
	public static final int popup_t = 2131099713;
	public static final int popup_tan = 2131099714;
	public static final int popup_tanh = 2131099715;
	public static final int popup_theta = 2131099716;
	public static final int popup_u = 2131099717;
	public static final int popup_w = 2131099718;
	public static final int popup_xi = 2131099719;
	public static final int popup_xyz = 2131099720;
	public static final int popup_y = 2131099721;
	public static final int popup_zeta = 2131099722;
	/**
	 * The settings group ends the run; its last value is 81 above the first field's value.
	 */
	public static final int settings = 2131099723;
	public static final int settings_about = 2131099724;
	public static final int settings_calc = 2131099725;
	public static final int settings_general = 2131099726;
	public static final int settings_graph = 2131099727;
	public static final int settings_headers = 2131099728;
	public static final int settings_rounding = 2131099729;
}

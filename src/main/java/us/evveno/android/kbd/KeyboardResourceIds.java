/*
 * Integer constants that give names to keyboard, panel and popup resources.
 * KeyboardEditHandler.setKeyboard passes ids of this kind to KeyboardView.setKeyboardResource and
 * compares them by equality with the entries of keyboardIds. The values are fixed at compile time
 * and carry no behaviour of their own.
 */
package us.evveno.android.kbd;

/**
 * Holds only static final fields, so it is used purely as a namespace and is never instantiated
 * for state.
 */
public final class KeyboardResourceIds {

  /**
   * Names share prefixes (kbd_, math_, panel_, popup_) that group them by kind. Each value must
   * stay equal to the resource it names, because lookups compare raw ints.
   */
  public static final int kbd_greek = 0x7f060002;
  public static final int kbd_latin = 0x7f060003;
  public static final int kbd_panels = 0x7f060004;
  public static final int math_color = 0x7f060005;
  public static final int math_nofunc = 0x7f060006;
  public static final int math_number = 0x7f060007;
  public static final int panel_func = 0x7f060009;
  public static final int panel_hyper = 0x7f06000a;
  public static final int panel_trig = 0x7f06000b;
  public static final int popup_1 = 0x7f06000c;
  public static final int popup_2 = 0x7f06000d;
  public static final int popup_3 = 0x7f06000e;
  public static final int popup_4 = 0x7f06000f;
  public static final int popup_5 = 0x7f060010;
  public static final int popup_6 = 0x7f060011;
  public static final int popup_a = 0x7f060012;
  public static final int popup_abs = 0x7f060013;
  public static final int popup_alpha = 0x7f060014;
  public static final int popup_beta = 0x7f060015;
  public static final int popup_comma = 0x7f060016;
  public static final int popup_cos = 0x7f060017;
  public static final int popup_cosh = 0x7f060018;
  public static final int popup_d = 0x7f060019;
  public static final int popup_degree = 0x7f06001a;
  public static final int popup_delta = 0x7f06001b;
  public static final int popup_div = 0x7f06001c;
  public static final int popup_dot = 0x7f06001d;
  public static final int popup_e = 0x7f06001e;
  public static final int popup_epsilon = 0x7f06001f;
  public static final int popup_equals = 0x7f060020;
  public static final int popup_eta = 0x7f060021;
  public static final int popup_f = 0x7f060022;
  public static final int popup_fact = 0x7f060023;
  public static final int popup_g = 0x7f060024;
  public static final int popup_gamma = 0x7f060025;
  public static final int popup_h = 0x7f060026;
  public static final int popup_i = 0x7f060027;
  public static final int popup_img = 0x7f060028;
  public static final int popup_iota = 0x7f060029;
  public static final int popup_j = 0x7f06002a;
  public static final int popup_k = 0x7f06002b;
  public static final int popup_kappa = 0x7f06002c;
  public static final int popup_l = 0x7f06002d;
  public static final int popup_lambda = 0x7f06002e;
  public static final int popup_leftp = 0x7f06002f;
  public static final int popup_ln = 0x7f060030;
  public static final int popup_mu = 0x7f060031;
  public static final int popup_mult = 0x7f060032;
  public static final int popup_nu = 0x7f060033;
  public static final int popup_o = 0x7f060034;
  public static final int popup_omicron = 0x7f060035;
  public static final int popup_p = 0x7f060036;
  public static final int popup_pi = 0x7f060037;
  public static final int popup_power = 0x7f060038;
  public static final int popup_q = 0x7f060039;
  public static final int popup_r = 0x7f06003a;
  public static final int popup_rho = 0x7f06003b;
  public static final int popup_rightp = 0x7f06003c;
  public static final int popup_root = 0x7f06003d;
  public static final int popup_s = 0x7f06003e;
  public static final int popup_sin = 0x7f06003f;
  public static final int popup_sinh = 0x7f060040;
  public static final int popup_t = 0x7f060041;
  public static final int popup_tan = 0x7f060042;
  public static final int popup_tanh = 0x7f060043;
  public static final int popup_theta = 0x7f060044;
  public static final int popup_u = 0x7f060045;
  public static final int popup_w = 0x7f060046;
  public static final int popup_xi = 0x7f060047;
  public static final int popup_xyz = 0x7f060048;
  public static final int popup_y = 0x7f060049;
  public static final int popup_zeta = 0x7f06004a;
}

package us.evveno.android.util;

import us.evveno.android.market.ActivityLauncher;

public class SharedInstances {

  /**
   * Process-wide and non-final, so callers can replace them, e.g. tracker with an
   * AnalyticsTracker.
   */
  public static ErrorReportDialogs settings = new ErrorReportDialogs();
  public static MenuCallbacks history = new MenuCallbacks();
  public static ActivityLauncher engine = new ActivityLauncher();
  public static AnalyticsHooks tracker = new AnalyticsHooks();

}

/*
 * Holds four public static, non-final defaults shared across the process; other code reads them
 * and can reassign them.
 */
package us.evveno.android.util;

import us.evveno.android.market.ActivityLauncher;
import us.evveno.android.market.PlayStoreLauncher;

public class SharedInstances {

  public static ErrorReportDialogs settings = new ErrorReportDialogs();
  public static MenuCallbacks history = new MenuHelperBase() { };
  public static ActivityLauncher engine = new PlayStoreLauncher();
  public static AnalyticsHooks tracker = new AnalyticsHooks();

}

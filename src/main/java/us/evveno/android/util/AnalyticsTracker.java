/*
 * Connects the app's analytics hooks to a Google Analytics tracker. The constructor picks a
 * tracker id and builds one tracker with exception reporting and automatic activity tracking
 * turned on. The overrides then report activity resume and pause as start and stop reports, and
 * send each event through that same tracker as an event hit.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import us.evveno.android.XmlIds;

public class AnalyticsTracker extends AnalyticsHooks {
  
  private final com.google.android.gms.analytics.Tracker tracker;

  public AnalyticsTracker(Context context, int trackingId) {
    int trackerId = trackingId;
    // If reading or comparing the package signatures throws, the exception is dropped and the
    // tracker keeps the passed trackingId.
    try {
      if (!SignatureUtils.matchesSignature(
          SignatureUtils.getPackageSignatures(context, context.getPackageName()))) {
        // This id replaces the caller's id only when the signature check completes and reports no
        // match.
        trackerId = XmlIds.analytics_patched;
      }
    } catch (Exception e) {
    }

    tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context).newTracker(trackerId);
    tracker.enableExceptionReporting(true);
    tracker.enableAutoActivityTracking(true);
  }

  public com.google.android.gms.analytics.Tracker getTracker() {
    return tracker;
  }

  @Override
  public void onActivityResume(Activity activity) {
    com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) activity).reportActivityStart(activity);
  }

  @Override
  public void onEvent(Context context, String category, String action, String label, Long value) {
    // The builder produces a plain parameter map, and send() posts it as one event hit with the
    // given category, action, label and value.
    Map<String, String> params = new com.google.android.gms.analytics.HitBuilders.EventBuilder()
      .setCategory(category)
      .setAction(action)
      .setLabel(label)
      .setValue(value.longValue())
      .build();

    tracker.send(params);
  }

  @Override
  public void onActivityPause(Activity activity) {
    com.google.android.gms.analytics.GoogleAnalytics.getInstance((Context) activity).reportActivityStop(activity);
  }

}

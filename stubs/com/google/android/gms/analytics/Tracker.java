// Stand-in for Google Analytics v4's Tracker (not served): each hit goes to the log under "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void send(Map<String, String> params) {
        Log.i("Analytics", String.valueOf(params));
    }
}

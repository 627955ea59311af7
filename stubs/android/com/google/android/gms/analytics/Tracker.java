// Stand-in for Google Analytics' Tracker: each hit is written to the log under the tag "GAv4" instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void send(Map<String, String> hit) {
        Log.i("GAv4", (analytics.dryRun ? "dry run: " : "hit: ") + hit);
    }
}

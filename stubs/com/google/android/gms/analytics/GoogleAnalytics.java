/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, which
 * does not resolve or run beside play-services 17 here; see README). Only the members GoogleTool
 * calls. Nothing goes over the network: trackers keep the hits they are sent.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    /** Activities reported started and not yet stopped. */
    public final List<Activity> startedActivities = new ArrayList<>();
    /** Trackers made by newTracker, in order. */
    public final List<Tracker> trackers = new ArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        startedActivities.add(activity);
    }

    public void reportActivityStop(Activity activity) {
        startedActivities.remove(activity);
    }
}

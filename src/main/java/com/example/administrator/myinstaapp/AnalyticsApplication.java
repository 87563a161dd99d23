/*
 * Keeps one Analytics tracker per TrackerName. getTracker creates a tracker on the first request
 * for a key and returns that same tracker afterwards. Being synchronized, two first calls at once
 * still create only one.
 */
package com.example.administrator.myinstaapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsApplication extends Application {

    /**
     * APP_TRACKER is the only constant, so at most one tracker is ever created.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /** Creates each tracker once and keeps it. */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID"));
        }
        return mTrackers.get(trackerId);
    }
}

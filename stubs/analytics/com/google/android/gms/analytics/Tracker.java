// Stand-in for Google Analytics (play-services-analytics is not served): logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("&tid", mTrackingId);
        params.put("&cd", mScreenName);
        Log.i("GAv4", "Hit: " + params);
    }
}

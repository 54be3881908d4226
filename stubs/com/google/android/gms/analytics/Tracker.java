// Stand-in for Google Analytics' Tracker: sends nothing, and keeps the fields of its last hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private String screenName;
    private final Map<String, String> lastHit = new HashMap<String, String>();

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Nothing is sent here; the real tracker dispatches the hit to Analytics.
     */
    public void send(Map<String, String> params) {
        lastHit.clear();
        lastHit.putAll(params);
        lastHit.put("&cd", screenName);
    }

    /** A field of the last hit sent; "&cd" is its screen name. */
    public String get(String key) {
        return lastHit.get(key);
    }
}

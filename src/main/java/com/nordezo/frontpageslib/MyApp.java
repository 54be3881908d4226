package com.nordezo.frontpageslib;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MyApp extends Application {
    public enum TrackerType {
        APP_TRACKER
    }
    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
    List<FeedItem> cachedItems;

    int year, month, day;

    /**
     * Creates one tracker per name on first use, with the analytics id for AppConfig.appType.
     * Synchronized so concurrent callers share one tracker.
     */
    synchronized Tracker getTracker(TrackerType trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            trackers.put(trackerId, analytics.newTracker(AppConfig.analyticsIds[AppConfig.appType]));
        }
        return trackers.get(trackerId);
    }

    public MyApp() {
        // Before 06:00 in GMT+2 the app counts as still on the previous day. At 05:30 GMT+2 on the
        // 10th the stored day is the 9th, whatever the device's time zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+2"));
        if (calendar.get(Calendar.HOUR_OF_DAY)<6) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

// Stand-in for Huawei's analytics kit: started for a context, it sends nothing.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    /** The context the kit was last started for. */
    public static Context startedFor;

    private HiAnalytics() {
    }

    public static HiAnalytics getInstance(Context context) {
        startedFor = context;
        return new HiAnalytics();
    }
}

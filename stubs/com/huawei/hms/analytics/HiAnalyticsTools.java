// Stand-in for Huawei's analytics kit: its logging switch.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    /**
     * Empty here; the real kit turns on its debug logging.
     */
    public static void enableLog() {
    }
}

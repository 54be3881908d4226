/*
 * Initializes the SDK context, the identity manager, the AAID and the token in that order, then
 * prints a report body and headers from ReportFactory for two sample events. It prints twice: once
 * as is, then after overriding the debug system property with the app's package name, so the two
 * outputs differ only by that property.
 */
package sdk.example;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sdk.analytics.report.ReportFactory;
import sdk.common.data.report.ReportEvent;
import sdk.identity.core.AaidProcessor;
import sdk.identity.core.IdentityManager;
import sdk.identity.core.TokenProcessor;
import sdk.runtime.SdkContext;

/** Builds and prints an analytics report and its headers, first normally, then in debug mode. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void printReport() {
        Context context = RuntimeEnvironment.getApplication();
        // This must come first, because BaseReportFactory.newReportBody returns null until
        // SdkContext holds a context.
        SdkContext.init(context);
        IdentityManager.getInstance().init(context);
        AaidProcessor.getInstance().syncAaid(context);
        TokenProcessor.getInstance().syncToken();
        print("Report");

        ShadowSystemProperties.override("debug.huawei.hms.analytics.app", context.getPackageName());
        print("Debug mode report");
    }

    private static void print(String title) {
        List<ReportEvent> events = Arrays.asList(
                new ReportEvent("open_frontpage", Collections.singletonMap("paper", "kathimerini")),
                new ReportEvent("open_feed", Collections.singletonMap("feed", "sports")));
        // The system version is the release of the SDK Robolectric emulates, and both prints use
        // the same value.
        String systemVersion = Build.VERSION.RELEASE;
        System.out.println(title + " body: " + ReportFactory.createReport(events, systemVersion, "1.0", "Frontpages", "6.0.0"));
        System.out.println(title + " headers: " + ReportFactory.createHeaders(systemVersion, "1.0", "6.0.0"));
    }
}

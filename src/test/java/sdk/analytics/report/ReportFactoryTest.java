/*
 * Robolectric tests of the report body and HTTP headers that ReportFactory builds. setUp clears
 * the IdentityManager and AaidProcessor singletons through reflection, then initialises SdkContext
 * and IdentityManager on the test application. The tests cover fields filled from identity, device
 * and session, a debug switch read from a system property, and the cached id sent when no AAID has
 * been synced.
 */
package sdk.analytics.report;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sdk.common.data.report.ReportBody;
import sdk.common.data.report.ReportEvent;
import sdk.common.report.ReportSession;
import sdk.identity.core.AaidProcessor;
import sdk.identity.core.IdentityManager;
import sdk.identity.core.TokenProcessor;
import sdk.runtime.SdkContext;

@RunWith(RobolectricTestRunner.class)
public class ReportFactoryTest {
    /**
     * System property naming the package that runs in debug mode; only a match with this app's
     * package turns it on.
     */
    private static final String DEBUG_APP = "debug.huawei.hms.analytics.app";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Fresh singletons: each test runs with its own application and no AAID yet.
        ReflectionHelpers.setStaticField(IdentityManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AaidProcessor.class, "sInstance", null);
        SdkContext.init(context);
        IdentityManager.getInstance().init(context);
    }

    private static ReportBody report(String systemVersion, String appVersion) {
        // Events are null and only the two versions vary, which is all the cached-id test needs.
        return ReportFactory.createReport(null, systemVersion, appVersion, "app", "6.0");
    }

    @Test
    public void buildsReportAndHeaders() {
        // Both syncs run first so the body carries an AAID and the headers a token; without them
        // the body would carry a cached id instead.
        AaidProcessor.getInstance().syncAaid(context);
        TokenProcessor.getInstance().syncToken();
        List<ReportEvent> events = Arrays.asList(new ReportEvent("a", null), new ReportEvent("b", null));

        ReportBody body = ReportFactory.createReport(events, "15", "1.0", "app", "6.0");
        assertEquals(ReportSession.getInstance().getServiceTag(), body.getRequestInfo().getServiceTag());
        assertEquals("frontpages-product", body.getRequestInfo().getProductId());
        assertNotNull(body.getRequestInfo().getTimestamp());
        assertTrue(body.getAppInfo().getAppAttribute().startsWith(context.getPackageName()));
        assertEquals(AaidProcessor.getInstance().getAaid(), body.getAppInfo().getAaid());
        assertFalse(body.getAppInfo().getAaid().isEmpty());
        // With an AAID present no cached id is sent.
        assertNull(body.getAppInfo().getCachedId());
        assertNotNull(body.getDeviceInfo().getCarrierInfo());
        assertTrue(body.getDeviceInfo().getDeviceAttribute().endsWith(Build.MODEL));
        // The device name stays empty while debug mode is off.
        assertEquals("", body.getDeviceInfo().getDeviceName());
        // The body must hold the very list passed in, not a copy.
        assertSame(events, body.getEvents());

        Map<String, String> headers = ReportFactory.createHeaders("15", "1.0", "6.0");
        assertEquals("frontpages-reports", headers.get("x-hasdk-resourceid"));
        assertEquals("frontpages-client", headers.get("x-hasdk-clientid"));
        assertEquals(TokenProcessor.getInstance().getToken(), headers.get("x-hasdk-token"));
        assertFalse(headers.get("x-hasdk-token").isEmpty());
        // No realtime header is sent outside debug mode.
        assertNull(headers.get("x-hasdk-realtime"));
    }

    @Test
    public void debugModeOnlyForTheAppsOwnPackage() {
        // ShadowSystemProperties.override sets what system property reads return in this run; a
        // foreign package leaves debug off.
        ShadowSystemProperties.override(DEBUG_APP, "other.app");
        assertEquals("", report("15", "1.0").getDeviceInfo().getDeviceName());
        assertNull(ReportFactory.createHeaders("15", "1.0", "6.0").get("x-hasdk-realtime"));

        ShadowSystemProperties.override(DEBUG_APP, context.getPackageName());
        assertEquals(Build.MODEL, report("15", "1.0").getDeviceInfo().getDeviceName());
        assertEquals("true", ReportFactory.createHeaders("15", "1.0", "6.0").get("x-hasdk-realtime"));
    }

    @Test
    public void withoutAaidTheSamePairGivesTheSameCachedId() {
        // No sync runs in this test, so there is no AAID; the cached id must be non-empty, stable
        // for the same system and app version pair, and differ when the app version changes.
        String id = report("15", "1.0").getAppInfo().getCachedId();
        assertFalse(id.isEmpty());
        assertEquals(id, report("15", "1.0").getAppInfo().getCachedId());
        assertNotEquals(id, report("15", "2.0").getAppInfo().getCachedId());
    }
}

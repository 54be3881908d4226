/*
 * Static helpers for subclasses that assemble reports: the body, request, device and app
 * descriptions, and the HTTP headers. Callers must check the body for null before filling it.
 */
package sdk.common.report;

import java.util.LinkedHashMap;
import java.util.Map;

import sdk.common.data.report.ReportBody;
import sdk.model.AppInfo;
import sdk.model.DeviceInfo;
import sdk.model.RequestInfo;
import sdk.runtime.SdkContext;

public class BaseReportFactory {
    /** Null until SdkContext has been given the app's context. */
    protected static ReportBody newReportBody() {
        return SdkContext.getContext() == null ? null : new ReportBody();
    }

    protected static RequestInfo newRequestInfo(String serviceTag, String systemVersion, String appVersion, String appName) {
        return new RequestInfo(serviceTag, systemVersion, appVersion, appName);
    }

    /**
     * The argument orders differ: newDeviceInfo takes the app version first, while newAppInfo
     * takes the system version first; all are strings, so a swap is not caught.
     */
    protected static DeviceInfo newDeviceInfo(String appVersion, String systemVersion, String sdkVersion) {
        return new DeviceInfo(appVersion, systemVersion, sdkVersion);
    }

    protected static AppInfo newAppInfo(String systemVersion, String appVersion) {
        return new AppInfo(systemVersion, appVersion);
    }

    /**
     * LinkedHashMap keeps insertion order, so ("11", "6.0.0") gives
     * {Content-Type=application/json, x-hasdk-systemversion=11, x-hasdk-sdkversion=6.0.0}.
     */
    protected static Map<String, String> newHeaders(String systemVersion, String sdkVersion) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("x-hasdk-systemversion", systemVersion);
        headers.put("x-hasdk-sdkversion", sdkVersion);
        return headers;
    }
}

/*
 * Builds the report body and HTTP headers for uploading a batch of analytics events. createReport
 * fills a base ReportBody with request info stamped with the send time and product ID, app info
 * with the push token and AAID (or a cached ID when the AAID is empty), and device info with
 * carrier data and, only in debug mode, a device name. It then adds common data and the events.
 * createHeaders works on its own and adds product, resource, client and token headers, plus a
 * realtime flag in debug mode. IdentityManager, ConfigManager and SdkContext supply every
 * identity, config and context value used here.
 */
package sdk.analytics.report;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import sdk.common.data.config.CarrierInfo;
import sdk.common.data.config.ConfigManager;
import sdk.common.data.report.ReportBody;
import sdk.common.data.report.ReportEvent;
import sdk.common.device.DeviceInfoUtils;
import sdk.common.device.DeviceUtils;
import sdk.common.report.BaseReportFactory;
import sdk.common.report.CommonDataProvider;
import sdk.common.report.ReportSession;
import sdk.model.AppInfo;
import sdk.model.DeviceInfo;
import sdk.model.RequestInfo;
import sdk.runtime.SdkContext;

import java.util.List;
import java.util.Map;

import sdk.identity.core.DebugModeChecker;
import sdk.identity.core.IdentityManager;

public class ReportFactory extends BaseReportFactory
{
    public static ReportBody createReport(List<ReportEvent> events, String systemVersion, String appVersion, String appName, String sdkVersion)
    {
        ReportBody report = BaseReportFactory.newReportBody();
        // A null base body aborts the whole report, so callers get null rather than a partly
        // filled report.
        if (report == null)
        {
            return null;
        }
        // The service tag comes from the shared ReportSession singleton, not from the arguments.
        report.setRequestInfo(createRequest(ReportSession.getInstance().getServiceTag(), systemVersion, appVersion, appName));
        report.setAppInfo(createAppInfo(systemVersion, appVersion));
        report.setDeviceInfo(createDeviceInfo(appVersion, systemVersion, sdkVersion));
        report.setCommonData(CommonDataProvider.getInstance().getCommonData());
        report.setEvents(events);
        return report;
    }

    protected static RequestInfo createRequest(String serviceTag, String systemVersion, String appVersion, String appName)
    {
        RequestInfo request = BaseReportFactory.newRequestInfo(serviceTag, systemVersion, appVersion, appName);
        // The timestamp is the wall clock at build time in milliseconds, written as a decimal
        // string.
        request.setTimestamp(String.valueOf(System.currentTimeMillis()));
        request.setProductId(ConfigManager.getInstance().getConfig().getProductId());
        return request;
    }

    protected static DeviceInfo createDeviceInfo(String appVersion, String systemVersion, String sdkVersion)
    {
        DeviceInfo deviceInfo = BaseReportFactory.newDeviceInfo(appVersion, systemVersion, sdkVersion);
        CarrierInfo carrierInfo = ConfigManager.getInstance().getCarrierInfo();
        // Carrier info cached in ConfigManager is preferred; only when none is cached is it read
        // from the device through the SDK context.
        if (carrierInfo == null)
        {
            carrierInfo = DeviceInfoUtils.readCarrierInfo(SdkContext.getContext());
        }
        deviceInfo.setCarrierInfo(carrierInfo);
        deviceInfo.setDeviceAttribute(DeviceUtils.getDeviceAttribute());
        // Outside debug mode the device name stays the empty string.
        String deviceName = "";
        if (DebugModeChecker.isDebugMode(SdkContext.getContext()))
        {
            deviceName = Settings.Global.getString(SdkContext.getContext().getContentResolver(), "unified_device_name");
            // In debug mode, an unset or empty global setting falls back to the model name from
            // Build.
            if (TextUtils.isEmpty(deviceName))
            {
                deviceName = Build.MODEL;
            }
        }
        deviceInfo.setDeviceName(deviceName);
        return deviceInfo;
    }

    protected static AppInfo createAppInfo(String systemVersion, String appVersion)
    {
        AppInfo appInfo = BaseReportFactory.newAppInfo(systemVersion, appVersion);
        appInfo.setAppAttribute(SdkContext.getAppAttribute());
        appInfo.setPushToken(IdentityManager.getInstance().getPushToken());
        String aaid = IdentityManager.getInstance().getAaid();
        appInfo.setAaid(aaid);
        // The cached ID is filled in only when there is no AAID, so a report carries one
        // identifier or the other; the system and app version strings are passed as its lookup
        // key.
        if (TextUtils.isEmpty(aaid))
        {
            appInfo.setCachedId(IdentityManager.getInstance().getCachedId(systemVersion, appVersion));
        }
        return appInfo;
    }

    public static Map<String, String> createHeaders(String systemVersion, String appVersion, String sdkVersion)
    {
        Map<String, String> preHeaders = BaseReportFactory.newHeaders(systemVersion, sdkVersion);
        if (DebugModeChecker.isDebugMode(SdkContext.getContext())) {
            preHeaders.put("x-hasdk-realtime", "true");
        }
        preHeaders.put("x-hasdk-productid", ConfigManager.getInstance().getConfig().getProductId());
        preHeaders.put("x-hasdk-resourceid", ConfigManager.getInstance().getConfig().getResourceId());
        preHeaders.put("x-hasdk-token", IdentityManager.getInstance().getAgcToken());
        preHeaders.put("x-hasdk-clientid", ConfigManager.getInstance().getConfig().getClientId());
        return preHeaders;
    }
}

/*
 * Mutable container for one analytics report: request, app and device descriptions, common
 * key–value data and the events. Every field starts null and is filled through its setter.
 */
package sdk.common.data.report;

import java.util.List;
import java.util.Map;

import sdk.model.AppInfo;
import sdk.model.DeviceInfo;
import sdk.model.RequestInfo;

public class ReportBody {
    private RequestInfo requestInfo;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private Map<String, String> commonData;
    /**
     * Stored as given by setEvents, so later changes the caller makes to the list show in this
     * report.
     */
    private List<ReportEvent> events;

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Map<String, String> getCommonData() {
        return commonData;
    }

    public void setCommonData(Map<String, String> commonData) {
        this.commonData = commonData;
    }

    public List<ReportEvent> getEvents() {
        return events;
    }

    public void setEvents(List<ReportEvent> events) {
        this.events = events;
    }

    @Override
    public String toString() {
        // Parts never set appear as "null".
        return "{requestInfo=" + requestInfo + ", appInfo=" + appInfo + ", deviceInfo=" + deviceInfo
                + ", commonData=" + commonData + ", events=" + events + "}";
    }
}

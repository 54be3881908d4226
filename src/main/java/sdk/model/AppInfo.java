/*
 * Describes the app in a report. The system and app versions are fixed at construction; the
 * attribute, push token, AAID and cached id are set later through setters and stay null until
 * then. toString lists all six fields in braces, with unset ones shown as "null".
 */
package sdk.model;

public class AppInfo {
    private final String systemVersion;
    private final String appVersion;
    private String appAttribute;
    private String pushToken;
    private String aaid;
    private String cachedId;

    public AppInfo(String systemVersion, String appVersion) {
        this.systemVersion = systemVersion;
        this.appVersion = appVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppAttribute() {
        return appAttribute;
    }

    public void setAppAttribute(String appAttribute) {
        this.appAttribute = appAttribute;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getCachedId() {
        return cachedId;
    }

    public void setCachedId(String cachedId) {
        this.cachedId = cachedId;
    }

    @Override
    public String toString() {
        return "{systemVersion=" + systemVersion + ", appVersion=" + appVersion + ", appAttribute=" + appAttribute
                + ", pushToken=" + pushToken + ", aaid=" + aaid + ", cachedId=" + cachedId + "}";
    }
}

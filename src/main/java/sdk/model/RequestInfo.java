/*
 * Describes one request. The service tag, system version, app version and app name are fixed by
 * the constructor. Timestamp and product id are optional plain strings, set afterwards, and each
 * stays null until set, so their format is left to the caller.
 */
package sdk.model;

public class RequestInfo {
    private final String serviceTag;
    private final String systemVersion;
    private final String appVersion;
    private final String appName;
    private String timestamp;
    private String productId;

    public RequestInfo(String serviceTag, String systemVersion, String appVersion, String appName) {
        this.serviceTag = serviceTag;
        this.systemVersion = systemVersion;
        this.appVersion = appVersion;
        this.appName = appName;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppName() {
        return appName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // Fields never set appear as null, for example productId=null when no product was given.
        return "{serviceTag=" + serviceTag + ", systemVersion=" + systemVersion + ", appVersion=" + appVersion
                + ", appName=" + appName + ", timestamp=" + timestamp + ", productId=" + productId + "}";
    }
}

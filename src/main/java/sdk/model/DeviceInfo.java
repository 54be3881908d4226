/*
 * Holds one device's description. The app, system and SDK versions are fixed when it is built.
 * Carrier info, a device attribute string and the device name are set later through setters, and
 * each stays null until then. The setters are not synchronized, so a value set on one thread needs
 * outside ordering before another thread reads it.
 */
package sdk.model;

import sdk.common.data.config.CarrierInfo;

public class DeviceInfo {
    private final String appVersion;
    private final String systemVersion;
    private final String sdkVersion;
    private CarrierInfo carrierInfo;
    private String deviceAttribute;
    private String deviceName;

    public DeviceInfo(String appVersion, String systemVersion, String sdkVersion) {
        this.appVersion = appVersion;
        this.systemVersion = systemVersion;
        this.sdkVersion = sdkVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public CarrierInfo getCarrierInfo() {
        return carrierInfo;
    }

    public void setCarrierInfo(CarrierInfo carrierInfo) {
        this.carrierInfo = carrierInfo;
    }

    public String getDeviceAttribute() {
        return deviceAttribute;
    }

    public void setDeviceAttribute(String deviceAttribute) {
        this.deviceAttribute = deviceAttribute;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        // Any field never set prints as "null". carrierInfo prints through its own toString.
        return "{appVersion=" + appVersion + ", systemVersion=" + systemVersion + ", sdkVersion=" + sdkVersion
                + ", carrierInfo=" + carrierInfo + ", deviceAttribute=" + deviceAttribute + ", deviceName=" + deviceName + "}";
    }
}

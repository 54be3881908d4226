/*
 * Static device helpers: a system property with a default, a manufacturer/brand/model string
 * joined by slashes, and a random UUID. generateId ignores its context and returns a different
 * value each time, so a caller that needs a stable id must store it.
 */
package sdk.common.device;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;

import java.util.UUID;

public class DeviceUtils {
    public static String getSystemProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static String getDeviceAttribute() {
        return Build.MANUFACTURER + "/" + Build.BRAND + "/" + Build.MODEL;
    }

    /** A new random id on every call. */
    public static String generateId(Context context) {
        return UUID.randomUUID().toString();
    }
}

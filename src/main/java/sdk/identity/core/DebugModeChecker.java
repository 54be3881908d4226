/*
 * Debug mode is on only when the analytics debug system property names this app's package; a null
 * context or an unset property turns it off and logs that.
 */
package sdk.identity.core;

import android.content.Context;
import android.text.TextUtils;

import sdk.common.device.DeviceUtils;
import sdk.common.log.Logger;

public class DebugModeChecker extends DeviceUtils {
    public static boolean isDebugMode(Context context) {
        String packageName = getSystemProperty("debug.huawei.hms.analytics.app", "");
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.info("opennessSdk", "debugMode disabled.");
            return false;
        }
        return packageName.equals(context.getPackageName());
    }
}

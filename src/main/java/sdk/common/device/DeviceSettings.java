package sdk.common.device;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class DeviceSettings {
    /** Reads key from the device settings table named by menu: "global", "secure" or "system". */
    public static String getValue(Context context, String menu, String key) {
        ContentResolver resolver = context.getContentResolver();
        switch (menu) {
            case "global":
                return Settings.Global.getString(resolver, key);
            case "secure":
                return Settings.Secure.getString(resolver, key);
            default:
                return Settings.System.getString(resolver, key);
        }
    }
}

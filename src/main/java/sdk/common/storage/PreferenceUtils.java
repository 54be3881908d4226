/*
 * Reads one string from a named private SharedPreferences file, falling back to defaultValue when
 * the key is absent.
 */
package sdk.common.storage;

import android.content.Context;

public class PreferenceUtils {
    public static String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}

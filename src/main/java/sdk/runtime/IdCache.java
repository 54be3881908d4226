/*
 * Stores and reads string ids in a private preferences file, keyed by the two strings joined with
 * "|". SdkContext.init must have run first, or the context is null.
 */
package sdk.runtime;

import android.content.Context;

import sdk.common.storage.PreferenceUtils;

/** Ids kept in the app's preferences, one per pair of keys. */
public class IdCache {
    private static final String FILE = "sdk_id_cache";

    public static String get(String first, String second) {
        return PreferenceUtils.getString(SdkContext.getContext(), FILE, first + "|" + second, "");
    }

    public static void put(String first, String second, String id) {
        SdkContext.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(first + "|" + second, id).apply();
    }
}

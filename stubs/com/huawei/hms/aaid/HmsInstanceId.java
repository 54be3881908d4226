// Stand-in for the HMS SDK's HmsInstanceId: the AAID is a random id kept in the app's preferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = context.getSharedPreferences("hms_aaid", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Creates the id on first use. */
    public String getId() {
        String id = preferences.getString("aaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("aaid", id).apply();
        }
        return id;
    }

    /** Forgets the id, so the next getId() makes a new one. */
    public void deleteAAID() {
        preferences.edit().remove("aaid").apply();
    }
}

/*
 * A lazily created singleton that keeps the first non-null context passed to init and uses it for
 * identity lookups: cached IDs, the push token and device settings. AAID and token calls go
 * through IdentityApi. Methods that read appContext see null until init has been called.
 */
package sdk.identity.core;

import android.content.Context;
import android.text.TextUtils;

import sdk.common.data.config.ConfigManager;
import sdk.common.device.DeviceSettings;
import sdk.common.device.DeviceUtils;
import sdk.common.storage.PreferenceUtils;
import sdk.runtime.IdCache;

public class IdentityManager {
    private static IdentityManager sInstance;
    private Context appContext;

    public static IdentityManager getInstance() {
        synchronized (IdentityManager.class) {
            if (sInstance == null) {
                sInstance = new IdentityManager();

            }
            return sInstance;
        }
    }

    /**
     * The two strings together key the cache entry. On a miss or an empty value, a new ID is
     * generated and stored, so later calls with the same pair return it.
     */
    public String getCachedId(String pkgName, String signType) {
        String id = IdCache.get(pkgName, signType);
        if (TextUtils.isEmpty(id)) {
            id = DeviceUtils.generateId(appContext);
            IdCache.put(pkgName, signType, id);
        }
        return id;
    }

    public void init(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    public String getPushToken() {
        String pushToken = ConfigManager.getInstance().getConfig().getPushToken();
        // Falls back to the push_token preference and copies it into the config, so once a
        // non-empty value is found, later calls skip the preference read.
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = PreferenceUtils.getString(appContext, "global_v2", "push_token", "");
            ConfigManager.getInstance().getConfig().setPushToken(pushToken);
        }
        return pushToken;
    }

    public String getSetting(String menu, String key) {
        return DeviceSettings.getValue(appContext, menu, key);
    }

    public String getAaid() {
        return IdentityApi.getAaid();
    }

    public String getAgcToken() {
        return IdentityApi.getAgcToken();
    }

    public void deleteAaid() {
        IdentityApi.deleteAaid(this.appContext);
    }
}

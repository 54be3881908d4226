package sdk.runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The application context the SDK works with, set once by the app through init(). */
public class SdkContext {
    private static Context context;

    public static void init(Context context) {
        // Only the application context is kept, so an activity passed here is not held for the
        // app's lifetime.
        SdkContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run.
        return context;
    }

    /** The app's package name and version name. */
    public static String getAppAttribute() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName + " " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info, only the package name is returned, with no version.
            return context.getPackageName();
        }
    }
}

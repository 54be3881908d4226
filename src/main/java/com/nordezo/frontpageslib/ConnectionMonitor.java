/*
 * Broadcast receiver that waits for network access on behalf of the widget. When a connected
 * network is found, it disables itself through the package manager and broadcasts an app-widget
 * update to FrontpagesWidgetProvider. refreshWidgets there enables it again when an automatic
 * refresh finds no connection.
 */
package com.nordezo.frontpageslib;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionMonitor extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Only a connected network counts here; connecting states are ignored, unlike in
        // refreshWidgets.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            ComponentName receiver = new ComponentName(context, ConnectionMonitor.class);

            PackageManager pm = context.getPackageManager();
            // Disabling the component stops further broadcasts to it until it is enabled again;
            // DONT_KILL_APP keeps the running process alive.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Log.d("frontpages", "Internet is in the house!");
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            Intent backgroundIntent = new Intent(context, FrontpagesWidgetProvider.class);
            backgroundIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(backgroundIntent);
        }
    }
}

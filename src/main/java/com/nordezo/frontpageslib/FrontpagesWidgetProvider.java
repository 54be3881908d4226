/*
 * Home-screen widget provider that refreshes every instance of the widget through
 * UpdateWidgetService. Button actions and the daily alarm arrive in onReceive and go straight to
 * refreshWidgets, with the action as the section text. System updates go through onUpdate, which
 * refreshes with "auto" and schedules the repeating alarm. For automatic refreshes without a
 * connection, it enables ConnectionMonitor, which later triggers another update.
 */
package com.nordezo.frontpageslib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

public class FrontpagesWidgetProvider extends AppWidgetProvider {

        /**
         * Built once per provider instance in onUpdate, then reused for the alarm.
         */
        private PendingIntent alarmIntent = null;

        /**
         * Intent actions for the widget; all but actionRefresh are handled in onReceive and passed
         * on as the section text.
         */
        public static String actionNext = "ActionReceiverNext";
        public static String actionPrev = "ActionReceivePrev";
        public static String actionGeneral = "ActionReceiveGeneral";
        public static String actionSports = "ActionReceiveSports";
        public static String actionFinancial = "ActionReceiveFinancial";
        public static String actionLocal = "ActionReceiveLocal";
        public static String actionRefresh = "ActionReceiveRefresh";

        /**
         * sectionText is one of the action strings, "alarm" or "auto". Only the last two check
         * connectivity first, and the service is started either way.
         */
        private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, String sectionText) {
            if (sectionText.equals("auto") || sectionText.equals("alarm")) {
                ConnectivityManager connManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
                boolean connFound = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (!connFound) {
                    Log.d("frontpages", "Waiting for Internet connection");
                    ComponentName receiver = new ComponentName(context, ConnectionMonitor.class);
                    PackageManager pm = context.getPackageManager();
                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                }
            }

            // Every placed instance of this widget is refreshed, not just the ones named by the
            // triggering broadcast.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FrontpagesWidgetProvider.class));
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                // AppType manifest meta-data selects the entries of the AppConfig arrays. If the
                // package lookup fails, appType keeps its previous value.
                AppConfig.appType = aBundle.getInt("AppType");

            } catch (PackageManager.NameNotFoundException e) {
            }

            Intent widgetIntent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
            // The service receives all widget ids plus the section text under the "what" key.
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            widgetIntent.putExtra("what", sectionText);

            // From Android O, a background start must use startForegroundService, and the service
            // then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(widgetIntent);
            } else {
                context.startService(widgetIntent);
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("frontpages", "onReceive "+action);

            // actionRefresh is not in this list, so it falls through to the base class along with
            // any other action.
            if (action.equals(actionNext) ||
                    action.equals(actionPrev) ||
                    action.equals(actionGeneral) ||
                    action.equals(actionSports) ||
                    action.equals(actionFinancial) ||
                    action.equals(actionLocal) ||
                    action.equals("alarm")) {

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                refreshWidgets(context, appWidgetManager, action);
            } else {
                super.onReceive(context, intent);
            }
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            Log.w("frontpages", "onUpdate method called");


            // "auto" marks a system-triggered refresh, which checks connectivity before starting
            // the service.
            refreshWidgets(context, appWidgetManager, "auto");

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Next 09:15 in device-local time: called at 10:00 this gives 09:15 tomorrow; at 08:00
            // it gives 09:15 today.
            Calendar calendar= Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 15);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if(calendar.getTimeInMillis()<System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            Intent intent = new Intent(context, FrontpagesWidgetProvider.class);
            intent.setAction("alarm");

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code,
            // AppConfig.appType.
            if (alarmIntent==null) {
                alarmIntent = PendingIntent.getBroadcast(context, AppConfig.appType, intent,  PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // Repeats every 86,400,000 ms (one day) with RTC, which does not wake a sleeping
            // device. The "alarm" action comes back to onReceive.
            alarmManager.setRepeating(AlarmManager.RTC,calendar.getTime().getTime(), 1000*60*60*24, alarmIntent);

            super.onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

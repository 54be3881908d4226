package com.nordezo.frontpageslib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.nordezo.frontpages.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows one front page on every widget. "what" picks it: a section action shows that section's
 * first paper, actionNext / actionPrev step through the current section, "auto" and "alarm" show
 * the current paper again. The paper shown is kept as currentCategory / currentItem, the keys
 * HorizontalPagerActivity opens on a widget tap.
 */
public class UpdateWidgetService extends Service {

    /**
     * The position in this array is the category index, 0 to 3. Sites, with index 4, cannot be
     * chosen from the widget.
     */
    private static final String[] sections = { FrontpagesWidgetProvider.actionGeneral,
            FrontpagesWidgetProvider.actionSports, FrontpagesWidgetProvider.actionFinancial,
            FrontpagesWidgetProvider.actionLocal };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Started with startForegroundService from Android O on, so it must go to the foreground
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("widget", "Widget", NotificationManager.IMPORTANCE_MIN));
            // Creating a channel that already exists does nothing, so this is safe on every start.
            // The foreground id must not be 0.
            startForeground(1, new Notification.Builder(this, "widget")
                    .setSmallIcon(android.R.drawable.stat_notify_sync).build());
        }
        // The fetch goes to a background thread. START_NOT_STICKY keeps the system from restarting
        // the service with a null intent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateWidgets(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS), intent.getStringExtra("what"));
                // stopSelf with this startId stops the service only if no later start has arrived,
                // so an overlapping update keeps it running.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void updateWidgets(final int[] appWidgetIds, String what) {
        MyApp appState = (MyApp) getApplicationContext();
        List<FeedItem> items = new FrontpagesFetcher(appState.year, appState.month, appState.day,
                AppConfig.appIds[AppConfig.appType], AppConfig.apiKeys[AppConfig.appType],
                AppConfig.apiUrls[AppConfig.appType]).loadFrontpages(-1);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int category = settings.getInt("currentCategory", 0);
        int item = settings.getInt("currentItem", 0);
        int step = 0;
        // indexOf gives -1 for any other action, including "auto", "alarm" and null. These keep
        // the stored category and item with step 0.
        int section = Arrays.asList(sections).indexOf(what);
        if (section >= 0) {
            category = section;
            item = 0;
        } else if (FrontpagesWidgetProvider.actionNext.equals(what)) {
            step = 1;
        } else if (FrontpagesWidgetProvider.actionPrev.equals(what)) {
            step = -1;
        }
        // The papers of one category in listing order, as in HorizontalPagerActivity's pages.
        List<FeedItem> papers = new ArrayList<FeedItem>();
        for (FeedItem feedItem : items) {
            if (feedItem.categoryIndex == category) {
                papers.add(feedItem);
            }
        }
        // Nothing loaded, as while offline: the widget keeps what it shows.
        if (papers.isEmpty()) return;
        // Adding the size keeps the sum non-negative for step -1. With 5 papers, prev from item 0
        // gives (0 - 1 + 5) % 5 = 4, and next from 4 gives 0. A stored item past the end of a
        // now-shorter category is also brought back into range.
        item = (item + step + papers.size()) % papers.size();
        // commit is synchronous, so the keys are saved before the widget can be tapped.
        settings.edit().putInt("currentCategory", category).putInt("currentItem", item).commit();
        final FeedItem paper = papers.get(item);

        final RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.widgetTitle, paper.title);
        String[] actions = { FrontpagesWidgetProvider.actionPrev, FrontpagesWidgetProvider.actionNext,
                sections[0], sections[1], sections[2], sections[3] };
        int[] buttons = { R.id.widgetPrev, R.id.widgetNext, R.id.widgetGeneral, R.id.widgetSports,
                R.id.widgetFinancial, R.id.widgetLocal };
        for (int i = 0; i < actions.length; i++) {
            // The label is the action name with the first "ActionReceiver" or "ActionReceive"
            // removed.
            views.setTextViewText(buttons[i], actions[i].replaceFirst("ActionReceiver?", ""));
            Intent intent = new Intent(this, FrontpagesWidgetProvider.class).setAction(actions[i]);
            // A distinct request code per button keeps FLAG_UPDATE_CURRENT from merging their
            // PendingIntents.
            views.setOnClickPendingIntent(buttons[i], PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Intent openIntent = new Intent(this, HorizontalPagerActivity.class).putExtra("widgetAction", "showItem");
        views.setOnClickPendingIntent(R.id.widgetImage, PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Title and buttons are pushed before the image request, so they update even if the image
        // never arrives.
        AppWidgetManager.getInstance(this).updateAppWidget(appWidgetIds, views);
        // Picasso takes its requests on the main thread and updates the widgets when the image
        // arrives.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(UpdateWidgetService.this).load(paper.thumbnail.toString()).into(views, R.id.widgetImage, appWidgetIds);
            }
        });
    }
}

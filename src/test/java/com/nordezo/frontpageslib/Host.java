package com.nordezo.frontpageslib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.nordezo.frontpages.R;
import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in the tests: the kiosk server, and the app's background work run on the test thread. */
class Host {
    /**
     * Work handed to AsyncTask's executor is queued here and runs only in settle(), on the test
     * thread.
     */
    private static final List<Runnable> background = new ArrayList<>();

    static void setUp() throws Exception {
        Kiosk.start();
        // Each test has a new application; Picasso's singleton would keep the old one.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // Cleared first so work queued in an earlier test never runs in this one.
        background.clear();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Before 06:00 GMT+2 the app starts on the day before; the tests start on today.
        day(0);
    }

    /** Runs the queued background work and the main looper until neither has more to do. */
    static void settle() {
        // Background work may post to the main thread, and main-thread code may queue more work,
        // so both run in turn until the queue stays empty.
        do {
            while (!background.isEmpty()) background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!background.isEmpty());
    }

    static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Sets the app's day to today plus the given days. */
    static Calendar day(int days) {
        // The app's month is kept as Calendar gives it, from 0 for January.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        app().year = day.get(Calendar.YEAR);
        app().month = day.get(Calendar.MONTH);
        app().day = day.get(Calendar.DAY_OF_MONTH);
        return day;
    }

    /** Whether the app's day is today plus the given days. */
    static boolean isDay(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return app().year == day.get(Calendar.YEAR) && app().month == day.get(Calendar.MONTH) && app().day == day.get(Calendar.DAY_OF_MONTH);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void tap(AdapterView<?> list, int position) {
        // A null view; the position doubles as the row id.
        list.performItemClick(null, position, position);
        settle();
    }

    static HorizontalPagerActivity start(Intent intent) {
        // setup() runs the activity through resume; settle then lets the first loads finish.
        HorizontalPagerActivity activity = Robolectric.buildActivity(HorizontalPagerActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Shows a pager position (0 RSS, 1 sites, 2 to 5 the categories 0 to 3) and returns its view. */
    static View page(HorizontalPagerActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.categorypager);
        pager.setCurrentItem(position, false);
        settle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            GridView grid = page.findViewById(R.id.gridview);
            // The section index comes from the ImageAdapter under the decorator; a page without a
            // grid gets -1.
            int category = grid == null ? -1 : ((ImageAdapter) ((BaseAdapterDecorator) grid.getAdapter()).getDecoratedBaseAdapter()).sectionIndex;
            // Position 0 must be the ListView; 1 is section 4; 2 to 5 are sections 0 to 3, so
            // position 3 matches section 1.
            if (position == 0 ? page instanceof ListView : category == (position == 1 ? 4 : position - 2)) return page;
        }
        // Null when no attached page matches.
        return null;
    }

    static GridView grid(HorizontalPagerActivity activity, int position) {
        return page(activity, position).findViewById(R.id.gridview);
    }

    /** The message of a grid page, or null while it is hidden. */
    static String message(HorizontalPagerActivity activity, int position) {
        TextView message = page(activity, position).findViewById(R.id.message);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }
}

/*
 * Robolectric tests of the main screen against the local kiosk server. They cover the category
 * tabs and their counts, the offline message and refresh, stepping back to a day that has front
 * pages, the date picker, the drawer's rows and the info screen's consent button. Each test starts
 * from Host.setUp, with the app's day set to today and background work queued until Host.settle
 * runs it.
 */
package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentStatus;
import com.huawei.hms.analytics.HiAnalytics;
import com.nordezo.frontpages.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Returns the sticker's text, or null while it is hidden. Tests read null as "showing today".
     */
    private static String sticker(Activity activity) {
        TextView sticker = activity.findViewById(R.id.sticker);
        return sticker.getVisibility() == View.VISIBLE ? sticker.getText().toString() : null;
    }

    @Test
    public void showsTodaysFrontPagesOnTabs() {
        // Built without Host.start, so the state before any background work has run can be checked
        // first.
        HorizontalPagerActivity activity = Robolectric.buildActivity(HorizontalPagerActivity.class).setup().get();
        assertEquals("Please wait", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        Host.settle();
        assertEquals("kiosk-alpha.example", ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar1)).getTitle());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        // Position 0 is a ListView, not a grid, so the loop starts at 1 and counts[0] is never
        // read.
        String[] titles = {"RSS", "Sites", "General", "Sports", "Financial", "Local"};
        int[] counts = {0, 3, 6, 5, 3, 3};
        for (int position = 1; position < 6; position++) {
            assertEquals(titles[position], ((TextView) tabs.getChildAt(position)).getText());
            assertEquals(counts[position], Host.grid(activity, position).getAdapter().getCount());
            assertEquals(null, Host.message(activity, position));
        }
        assertEquals(null, sticker(activity));
        assertTrue(Host.isDay(0));
        tabs.getChildAt(0).performClick();
        Host.settle();
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.categorypager)).getCurrentItem());
        // "&cd" is the screen name key of the tracker's last hit.
        assertEquals("MainScreen", Host.app().getTracker(MyApp.TrackerType.APP_TRACKER).get("&cd"));
        // Without Google Play services, as here, Huawei analytics starts.
        assertEquals(activity, HiAnalytics.startedFor);
    }

    @Test
    public void cannotConnectUntilRefreshed() {
        ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is saved so it can be restored. A null active network makes the app
        // treat itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HorizontalPagerActivity activity = Host.start(new Intent());
        assertEquals("Cannot connect", Host.message(activity, 2));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Drawer row 1 is "Refresh", as the drawer test shows.
        activity.onDrawerItemSelected(1);
        Host.settle();
        assertEquals(6, Host.grid(activity, 2).getAdapter().getCount());
    }

    @Test
    public void stepsBackToTheLastDayWithFrontPages() {
        // The app starts on tomorrow and steps back to today, the nearest day with front pages.
        Host.day(1);
        HorizontalPagerActivity activity = Host.start(new Intent());
        assertTrue(Host.isDay(0));
        assertEquals(null, sticker(activity));
    }

    @Test
    public void keepsTheDayWhenNoDayHasEnough() {
        Calendar future = Host.day(10);
        HorizontalPagerActivity activity = Host.start(new Intent());
        // From ten days ahead, no day within the step-back reach had enough pages, so the day is
        // kept and the sticker shows it.
        assertTrue(Host.isDay(10));
        assertEquals("No newspapers found", Host.message(activity, 2));
        // The sticker prints day/month/year with the month plus one, because Calendar months count
        // from zero.
        assertEquals(future.get(Calendar.DAY_OF_MONTH) + "/" + (future.get(Calendar.MONTH) + 1) + "/" + future.get(Calendar.YEAR), sticker(activity));
        // A tap on the message reloads, stepping back from that day as far as it may.
        Host.day(3);
        Host.page(activity, 2).findViewById(R.id.message).performClick();
        Host.settle();
        // From three days ahead, today lies within reach, so the step back ends there.
        assertTrue(Host.isDay(0));
        assertEquals(6, Host.grid(activity, 2).getAdapter().getCount());
    }

    @Test
    public void drawerPicksADay() {
        HorizontalPagerActivity activity = Host.start(new Intent());
        // Drawer row 0 opens the date picker fragment, which is found by its "datePicker" tag.
        activity.onDrawerItemSelected(0);
        Host.settle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        ((HorizontalPagerActivity.DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker"))
                .onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Host.settle();
        assertTrue(Host.isDay(-3));
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + "/" + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.YEAR), sticker(activity));
        // %tY%<tm%<td reuses the one argument three times, giving a four-digit year followed by a
        // two-digit month and day.
        String date = String.format("%tY%<tm%<td", day);
        assertTrue(((FeedItem) activity.pages[0].get(0)).thumbnail.toString().contains("/" + date + "/"));
    }

    @Test
    public void drawerOffersRemovingAdsOnlyWithAPrice() {
        HorizontalPagerActivity activity = Host.start(new Intent());
        ListView drawer = activity.findViewById(R.id.left_drawer);
        MenuAdapter menu = (MenuAdapter) drawer.getAdapter();
        String[] rows = {"Choose date", "Refresh", "Info"};
        for (int row = 0; row < 3; row++) {
            assertEquals(rows[row], ((TextView) menu.getView(row, null, drawer).findViewById(R.id.label)).getText());
        }
        // Row 3, removing ads, is hidden while Google Play services are missing or no price is
        // known.
        assertEquals(View.GONE, menu.getView(3, null, drawer).findViewById(R.id.label).getVisibility());
        menu.gmsMissing = false;
        // With services present and a price set, the row shows "Remove ads " followed by that
        // price.
        menu.removeAdsPrice = "1,99 €";
        TextView removeAds = menu.getView(3, null, drawer).findViewById(R.id.label);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        assertEquals("Remove ads 1,99 €", removeAds.getText());
    }

    @Test
    public void infoScreenChangesConsent() {
        HorizontalPagerActivity activity = Host.start(new Intent());
        // Drawer row 2, "Info", starts InfoActivity. Its intent is later fed back with the result.
        activity.onDrawerItemSelected(2);
        Intent info = Host.nextStarted(activity);
        InfoActivity screen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        assertEquals(activity.getResources().getStringArray(R.array.AboutText)[0], ((TextView) screen.findViewById(R.id.text)).getText());
        screen.findViewById(R.id.gdprbutton).performClick();
        Host.settle();
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Consent is reset, so the stored answer cannot be mistaken for a new one.
        activity.consentStatus = ConsentStatus.UNKNOWN;
        shadowOf(activity).receiveResult(info, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Host.settle();
        // Consent was asked again: the form's answer stands.
        assertEquals(ConsentStatus.NON_PERSONALIZED, activity.consentStatus);

        // After the remove-ads purchase, the info screen no longer offers the consent button.
        activity.onProductPurchased("remove-ads", null);
        activity.onDrawerItemSelected(2);
        screen = Robolectric.buildActivity(InfoActivity.class, Host.nextStarted(activity)).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.gdprbutton).getVisibility());
    }
}

/*
 * Robolectric tests of the home-screen widget: FrontpagesWidgetProvider, the UpdateWidgetService
 * it starts and the ConnectionMonitor receiver. setUp creates one widget through
 * ShadowAppWidgetManager. update takes the next service intent the provider started, runs that
 * service by hand and polls until title and picture have both changed. Button presses call the
 * provider's onReceive with its action strings, and the tests check the shown title, the next
 * alarm, the stored currentItem and currentCategory, and what a tap on the picture opens.
 */
package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordezo.frontpages.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private MyApp app;
    private ShadowAppWidgetManager widgets;
    /**
     * Id of the widget created in setUp; title and picture are read back from its views through
     * the shadow manager.
     */
    private int widget;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        app = Host.app();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widget = widgets.createWidget(FrontpagesWidgetProvider.class, R.layout.widget);
    }

    /** Runs the service the provider started, waits for the paper and its picture, and returns its title. */
    private String update() throws InterruptedException {
        // Robolectric only records started services, so the service is built from the recorded
        // intent and startCommand is called directly.
        Intent intent = shadowOf(app).getNextStartedService();
        String before = title();
        Drawable picture = picture().getDrawable();
        Robolectric.buildService(UpdateWidgetService.class, intent).create().startCommand(0, 1);
        // Goes on while either the title or the drawable, compared by identity, is still the old
        // one, for at most 100 rounds of 20 ms sleep plus 100 ms of looper time; if nothing
        // changes the old title comes back and the assertion fails.
        for (int i = 0; i < 100 && (before.equals(title()) || picture == picture().getDrawable()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return title();
    }

    private String title() {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.widgetTitle)).getText().toString();
    }

    private ImageView picture() {
        return widgets.getViewFor(widget).findViewById(R.id.widgetImage);
    }

    private void press(String action) {
        // Calls onReceive directly with a bare action intent, so no broadcast is sent; the next
        // update call then runs whatever service the provider started in response.
        new FrontpagesWidgetProvider().onReceive(app, new Intent(action));
    }

    @Test
    public void showsAFrontPageAndStepsThroughSections() throws Exception {
        assertEquals("Morning Post", update());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar alarm = Calendar.getInstance();
        alarm.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // The next alarm is compared as minutes since midnight in local time, so 9:15 gives 9 * 60
        // + 15 = 555.
        assertEquals(9 * 60 + 15, alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));
        press(FrontpagesWidgetProvider.actionNext);
        assertEquals("Daily Herald", update());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // One press of next leaves index 1 stored, so the first paper shown was index 0.
        assertEquals(1, settings.getInt("currentItem", -1));
        press(FrontpagesWidgetProvider.actionSports);
        assertEquals("Sport Day", update());
        press(FrontpagesWidgetProvider.actionPrev);
        assertEquals("Fan News", update());
        // After the sports press and a step back, the stored category index is expected to be 1.
        assertEquals(1, settings.getInt("currentCategory", -1));
    }

    @Test
    public void waitsForAConnectionWhileOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ComponentName monitor = new ComponentName(app, ConnectionMonitor.class);
        // With no active network, creating another widget must switch the ConnectionMonitor
        // component on in the package manager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        widgets.createWidget(FrontpagesWidgetProvider.class, R.layout.widget);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(monitor));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The monitor is driven directly once the network is back; it must switch itself off and
        // send a widget update, the first broadcast recorded.
        new ConnectionMonitor().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(monitor));
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
    }

    @Test
    public void aTapOpensTheShownPaper() throws Exception {
        update();
        press(FrontpagesWidgetProvider.actionLocal);
        assertEquals("North Echo", update());
        picture().performClick();
        // A click on the picture starts HorizontalPagerActivity, which must forward at once to the
        // reader with a titles list and position that point at North Echo.
        HorizontalPagerActivity activity = Host.start(shadowOf(app).getNextStartedActivity());
        Intent paper = Host.nextStarted(activity);
        assertEquals("North Echo", paper.getStringArrayListExtra("titles").get(paper.getIntExtra("position", -1)));
    }
}

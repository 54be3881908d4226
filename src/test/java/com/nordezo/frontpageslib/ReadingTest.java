/*
 * Robolectric tests that walk the reader from the HorizontalPagerActivity that Host starts:
 * opening a newspaper in PagerActivity, opening a site in a custom tab, and reading a feed in
 * RssDetailActivity. Each test begins with Host.setUp and a fresh activity. Host.grid and
 * Host.page fetch the view shown on a given page, Host.tap clicks a row of it, and
 * Host.nextStarted returns the next intent an activity started, or null when there is none.
 * Activities reached this way are built by hand from that intent, since Robolectric only records
 * starts.
 */
package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.nordezo.frontpages.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    private HorizontalPagerActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Host.start(new Intent());
    }

    @Test
    public void readsANewspaper() {
        // The first cell of grid page 2 is expected to open PagerActivity on Morning Post.
        Host.tap(Host.grid(activity, 2), 0);
        Intent intent = Host.nextStarted(activity);
        assertEquals(PagerActivity.class.getName(), intent.getComponent().getClassName());
        PagerActivity reader = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        Toolbar toolbar = reader.findViewById(R.id.my_awesome_toolbar);
        assertEquals("Morning Post", toolbar.getTitle());
        reader.findViewById(R.id.action_Share).performClick();
        // Sharing goes through a chooser, so the text to check sits in the intent held under
        // EXTRA_INTENT.
        Intent share = Host.nextStarted(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        // The format turns today's date into eight digits, four for the year then two each for
        // month and day, appended to the paper's site.
        assertEquals("http://www.morning-post.example/" + String.format("%tY%<tm%<td", Calendar.getInstance()), share.getStringExtra(Intent.EXTRA_TEXT));
        reader.findViewById(R.id.action_Www).performClick();
        assertEquals("http://www.morning-post.example/", Host.nextStarted(reader).getDataString());

        ((ViewPager) reader.findViewById(R.id.awesomepager)).setCurrentItem(5);
        // The title is read only after Host.settle, once the switch to page 5 has taken effect.
        Host.settle();
        assertEquals("Free Press", toolbar.getTitle());
        // This paper has no source to share.
        assertEquals(View.GONE, reader.findViewById(R.id.action_Share).getVisibility());

        // A tap on the page toggles the toolbar.
        View page = reader.findViewById(105);
        // A DOWN and an UP 10 ms later at the same point form a tap; idling the main looper for
        // 300 ms lets any delayed tap handling run before the action bar is checked.
        page.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        page.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(reader.getSupportActionBar().isShowing());
        // &cd is the Analytics screen-name field, so this reads the last screen the app tracker
        // reported.
        assertEquals("NewsPaperScreen", Host.app().getTracker(MyApp.TrackerType.APP_TRACKER).get("&cd"));
    }

    @Test
    public void opensASite() {
        Host.tap(Host.grid(activity, 1), 0);
        Intent site = Host.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.site-one.example/", site.getDataString());
        // The custom tab must carry the app's primary color as toolbar color; 0 is only the
        // fallback when the extra is missing.
        assertEquals(activity.getResources().getColor(R.color.primaryColor), site.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        assertEquals("SiteScreen", Host.app().getTracker(MyApp.TrackerType.APP_TRACKER).get("&cd"));
        // A site listed without a source opens nothing.
        ((FeedItem) activity.pages[4].get(0)).source = null;
        Host.tap(Host.grid(activity, 1), 0);
        assertEquals(null, Host.nextStarted(activity));
    }

    @Test
    public void readsTheFeeds() {
        ListView feeds = (ListView) Host.page(activity, 0);
        // Each row reads as label and count: All with 9, the sum of the three sites' 3 each, then
        // one row per site.
        String[] rows = {"All 9", "site-one.example 3", "site-two.example 3", "site-three.example 3"};
        for (int row = 0; row < rows.length; row++) {
            View view = feeds.getAdapter().getView(row, null, feeds);
            assertEquals(rows[row], ((TextView) view.findViewById(R.id.label)).getText() + " "
                    + ((TextView) view.findViewById(R.id.labelCount)).getText());
        }
        // site-two's feed is written in ISO-8859-7.
        Host.tap(feeds, 2);
        // The tapped row's intent is fed to a new RssDetailActivity, whose toolbar title must be
        // the site's name.
        RssDetailActivity articles = Robolectric.buildActivity(RssDetailActivity.class, Host.nextStarted(activity)).setup().get();
        assertEquals("site-two.example", ((Toolbar) articles.findViewById(R.id.my_awesome_toolbar2)).getTitle());
        ListView list = articles.findViewById(R.id.rssDetailList);
        assertEquals(3, list.getAdapter().getCount());
        // Newest first.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.label);
        // Greek letters here show the ISO-8859-7 bytes were decoded with that charset rather than
        // as UTF-8.
        assertEquals("site-two \u03b5\u03af\u03b4\u03b7\u03c3\u03b7 3", first.getText());
        // npa set to 1 is AdMob's flag for non-personalized ads; the AdRequest stub keeps the
        // bundle so it can be read back.
        assertEquals("1", articles.adView.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        Host.tap(list, 0);
        assertEquals("http://www.site-two.example/news/3", Host.nextStarted(articles).getDataString());
    }
}

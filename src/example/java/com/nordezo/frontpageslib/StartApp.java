/*
 * Starts Kiosk and prints what its start returns, then launches HorizontalPagerActivity under
 * Robolectric and prints the toolbar title, each tab with a summary of its page, and the date
 * sticker. start optionally overrides the AppType meta-data before the activity is built, then
 * waits by sleeping and idling the main looper until the activity's pages field is set. It then
 * selects each pager position in turn; currentPage finds the page scrolled into view and describe
 * summarizes it.
 */
package com.nordezo.frontpageslib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.nordezo.frontpages.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app against the kiosk server and prints its first screen:
 * mvn -B -q test -Dtest=StartApp [-Dapptype=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("Kiosk server: " + Kiosk.start());
        // When apptype is given, its integer is written into the package meta-data as AppType
        // before the activity exists; a value that is not a number throws NumberFormatException.
        String appType = System.getProperty("apptype");
        if (appType != null) {
            String name = RuntimeEnvironment.getApplication().getPackageName();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name)
                    .applicationInfo.metaData.putInt("AppType", Integer.parseInt(appType));
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        HorizontalPagerActivity activity = Robolectric.buildActivity(HorizontalPagerActivity.class, intent).setup().get();
        // Waits at most 300 rounds of a 50 ms sleep plus 50 ms of looper time, about 15 s of real
        // time; if pages is still null, the code goes on anyway.
        for (int i = 0; i < 300 && activity.pages == null; i++) {
            idle();
        }
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar1)).getTitle());
        // The first child of the tabs view holds one child per tab, indexed like the pager
        // positions.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.categorypager);
        System.out.println("Tabs" + (activity.findViewById(R.id.tabs).isShown() ? ":" : " (hidden):"));
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            // Without smooth scrolling, one idle is enough to lay out the page at its final scroll
            // position.
            pager.setCurrentItem(position, false);
            idle();
            System.out.println("  " + ((TextView) tabs.getChildAt(position)).getText() + ": " + describe(currentPage(pager)));
        }
        TextView sticker = (TextView) activity.findViewById(R.id.sticker);
        System.out.println("Date sticker: " + (sticker.isShown() ? sticker.getText() : "none (today)"));
    }

    /**
     * The real sleep lets background threads make progress; idleFor then runs the main-looper
     * tasks due within the next 50 ms.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * The page whose left edge equals the pager's horizontal scroll is the one shown; this returns
     * null if none matches, and describe expects a page.
     */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        return null;
    }

    /**
     * A visible message comes first, then the feed count of an RSS list; otherwise the page is
     * expected to hold a gridview, whose thumbnails are counted.
     */
    private static String describe(View page) {
        TextView message = page.findViewById(R.id.message);
        if (message != null && message.getVisibility() == View.VISIBLE) return "\"" + message.getText() + "\"";
        AdapterView<?> list = page.findViewById(R.id.rssList);
        if (list != null) return list.getAdapter().getCount() + " feeds";
        return ((AdapterView<?>) page.findViewById(R.id.gridview)).getAdapter().getCount() + " thumbnails";
    }
}

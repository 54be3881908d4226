package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.nordezo.frontpages.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void showsTodaysFrontPages() {
        HorizontalPagerActivity activity = Host.start(new Intent());
        assertEquals("kiosk-alpha.example", ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar1)).getTitle());
        int[] counts = {3, 6, 5, 3, 3};
        for (int position = 1; position < 6; position++) {
            assertEquals(counts[position - 1], Host.grid(activity, position).getAdapter().getCount());
            assertEquals(null, Host.message(activity, position));
        }
        assertEquals(4, ((ListView) Host.page(activity, 0)).getAdapter().getCount());
    }
}

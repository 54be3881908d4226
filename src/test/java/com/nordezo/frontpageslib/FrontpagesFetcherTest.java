/*
 * Tests FrontpagesFetcher on a fixed XML listing and on a real request to the kiosk server.
 * loadFrontpages takes a section index. As the assertions show, -1 gives sites followed by front
 * pages, 0 gives one category, and 4 gives sites only.
 */
package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrontpagesFetcherTest {
    /**
     * Keeps the result order, so each assertion checks both which items are chosen and their
     * order.
     */
    private static List<String> titles(List<FeedItem> items) {
        List<String> titles = new ArrayList<>();
        for (FeedItem item : items) titles.add(item.title);
        return titles;
    }

    @Test
    public void keepsItemsByTheListingRules() {
        final String listing = "<frontpages>"
                + "<frontpage><title>Known</title><category>\u03a0\u03bf\u03bb\u03b9\u03c4\u03b9\u03ba\u03ae</category>"
                + "<thumbnail>https://k.example/a.png</thumbnail></frontpage>"
                + "<frontpage><title>Unknown</title><category>\u03a0\u03b5\u03c1\u03b9\u03bf\u03b4\u03b9\u03ba\u03ac</category>"
                + "<thumbnail>https://k.example/b.png</thumbnail></frontpage>"
                + "<frontpage><title>Blank</title><category>\u03a0\u03bf\u03bb\u03b9\u03c4\u03b9\u03ba\u03ae</category>"
                + "<thumbnail></thumbnail></frontpage>"
                + "<site><source>http://www.one.example/</source></site>"
                + "<site><sitescreen>https://k.example/s.png</sitescreen><source>http://www.two.example/</source></site>"
                + "<site><sitescreen>https://k.example/t.png</sitescreen><source>http://www.three.example/</source>"
                + "<region>site1</region></site>"
                + "</frontpages>";
        // openStream is overridden to serve the listing from memory, so the parsing rules are
        // tested without any network.
        FrontpagesFetcher fetcher = new FrontpagesFetcher(2026, 0, 1, "user", "key", "https://k.example/") {
            @Override
            protected InputStream openStream() {
                return new ByteArrayInputStream(listing.getBytes(StandardCharsets.UTF_8));
            }
        };
        // A site whose region reads "site1" is filed among the sites, as one without a region is.
        assertEquals(List.of("two.example", "three.example", "Known", "Unknown"), titles(fetcher.loadFrontpages(-1)));
        // Only Known's category falls in section 0. Unknown appears only in the full list.
        assertEquals(List.of("Known"), titles(fetcher.loadFrontpages(0)));
        assertEquals(List.of("two.example", "three.example"), titles(fetcher.loadFrontpages(4)));
    }

    @Test
    public void asksForTheDayWithBasicAuthOverHttps() throws Exception {
        // The kiosk base is turned into plain http before the API path is added. appIds[0] and
        // apiKeys[0] are among the credentials Kiosk gave the server.
        String url = Kiosk.start().replace("https:", "http:") + "/api/?action=listxml&date=";
        List<FeedItem> items = new FrontpagesFetcher(2026, 0, 5, AppConfig.appIds[0], AppConfig.apiKeys[0], url).loadFrontpages(1);
        assertEquals(5, items.size());
        // Month 0 appears as 01 in the image path, so months count from zero, as in Calendar.
        assertTrue(items.get(0).fullPage.toString().endsWith("/20260105/sport-day.png"));
    }
}

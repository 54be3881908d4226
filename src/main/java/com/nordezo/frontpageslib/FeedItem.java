package com.nordezo.frontpageslib;

import java.net.URL;

/**
 * One frontpage or site of the listing. FrontpagesFetcher fills one reused item per element type
 * and stores a copy made by build().
 */
public class FeedItem {
    String title;
    /** The category text as listed; categoryIndex is its number, 4 for sites. */
    String category;
    int categoryIndex;
    URL thumbnail;
    URL fullPage;
    URL webPage;
    URL source;
    int width;
    URL siteScreen;
    URL rss;
    String region;

    /**
     * This is a shallow copy: the URL references are shared, which is fine as URL objects are not
     * changed once made. The copy is needed because the fetcher reuses this item for the next
     * element.
     */
    FeedItem build() {
        FeedItem item = new FeedItem();
        item.title = title;
        item.category = category;
        item.categoryIndex = categoryIndex;
        item.thumbnail = thumbnail;
        item.fullPage = fullPage;
        item.webPage = webPage;
        item.source = source;
        item.width = width;
        item.siteScreen = siteScreen;
        item.rss = rss;
        item.region = region;
        return item;
    }
}

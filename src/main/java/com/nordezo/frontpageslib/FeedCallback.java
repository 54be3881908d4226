package com.nordezo.frontpageslib;

import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the RSS list: the PkRSS callback of its feed, holding the loaded articles in parallel
 * lists. A failed load leaves them empty, which hides the row.
 */
public class FeedCallback implements Callback {
    /** The most recently created SidebarAdapter, told when a feed has loaded. */
    static SidebarAdapter adapter;
    String name;
    String baseUrl;
    String blogImage;
    ArrayList<String> titles = new ArrayList<String>();
    /** The articles' image URLs, "" where an article has none. */
    ArrayList<String> images = new ArrayList<String>();
    /** The articles' links. */
    ArrayList<String> links = new ArrayList<String>();
    ArrayList<Long> dates = new ArrayList<Long>();

    @Override
    public void onPreload() {
    }

    /**
     * Runs on the main thread, so the adapter can be told at once.
     */
    @Override
    public void onLoaded(List<Article> newArticles) {
        // The four lists grow together, one entry per article, so index i describes the same
        // article in each. A missing image or source is stored as "" to keep them aligned.
        for (Article article : newArticles) {
            titles.add(article.getTitle());
            images.add(article.getImage() != null ? article.getImage().toString() : "");
            links.add(article.getSource() != null ? article.getSource().toString() : "");
            dates.add(article.getDate());
            // Only the last article's value remains after the loop.
            blogImage = article.getExtras().getString("blogImage");
        }
        // The adapter is told on every load, even one that added nothing.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed() {
    }
}

/*
 * Screen that fetches an RSS feed with PkRSS in the background. A SwipeRefreshLayout created in
 * code serves as the whole content view. Its refresh indicator turns on when loading starts and
 * off when the callback reports success or failure.
 */
package com.nordezo.frontpageslib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Callback;
import com.pkmmte.pkrss.PkRSS;
import com.pkmmte.pkrss.RequestCreator;

import java.util.List;

public class NewsActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefresh;
    /**
     * One callback instance serves every load.
     */
    private RssCallback rssCallback = new RssCallback();

    private void loadNews() {
        swipeRefresh.setRefreshing(true);
        RequestCreator helper = PkRSS.with(this).load("http://myurl.com/news.rss");
        helper.callback(rssCallback);
        // async runs the request off the main thread and reports to rssCallback.
        helper.async();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeRefresh = new SwipeRefreshLayout(this);
        setContentView(swipeRefresh);
        loadNews();
    }

    private class RssCallback implements Callback {
        @Override
        public void onPreload() { }

        @Override
        public void onLoaded(List<Article> articles) {
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onLoadFailed() {
            swipeRefresh.setRefreshing(false);
        }
    }
}

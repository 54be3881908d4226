// Replacement for PkRSS's request builder (com.pkmmte.pkrss.RequestCreator): downloads and parses
// one feed and reports to its callback on the main thread.
package com.pkmmte.pkrss;

import android.os.Handler;
import android.os.Looper;

import com.nordezo.frontpageslib.RssParser;
import com.pkmmte.pkrss.parser.Parser;

import java.io.IOException;
import java.util.List;

public class RequestCreator {
    private final PkRSS rss;
    private final String url;
    private String tag;
    private boolean safe;
    private Callback callback;
    private Parser parser;

    RequestCreator(PkRSS rss, String url) {
        this.rss = rss;
        this.url = url;
    }

    /**
     * In safe mode get() reports errors to the callback only and returns null.
     */
    public RequestCreator safe(boolean safe) {
        this.safe = safe;
        return this;
    }

    public RequestCreator tag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestCreator callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public RequestCreator parser(Parser parser) {
        this.parser = parser;
        return this;
    }

    /**
     * Downloads and parses the feed on the calling thread.
     */
    public List<Article> get() throws IOException {
        post(() -> callback.onPreload());
        try {
            String body = rss.downloader.download(new Request(url, tag));
            List<Article> articles = (parser != null ? parser : new RssParser()).parse(body);
            post(() -> callback.onLoaded(articles));
            return articles;
        } catch (IOException | RuntimeException e) {
            post(() -> callback.onLoadFailed());
            if (safe) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Runs get() on a background thread; errors reach the callback only.
     */
    public void async() {
        new Thread(() -> {
            try {
                get();
            } catch (IOException | RuntimeException ignored) {
            }
        }).start();
    }

    private void post(Runnable call) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}

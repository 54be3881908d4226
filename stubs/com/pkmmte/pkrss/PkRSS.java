// Replacement for PkRSS's entry point (com.pkmmte.pkrss.PkRSS): builds the reader that loads feeds
// through a downloader.
package com.pkmmte.pkrss;

import android.content.Context;

import com.nordezo.frontpageslib.RssCache;
import com.pkmmte.pkrss.downloader.AbstractDownloader;

public class PkRSS {
    private static PkRSS singleton;
    final AbstractDownloader downloader;

    private PkRSS(AbstractDownloader downloader) {
        this.downloader = downloader;
        downloader.setRss(new PkRssConfig());
    }

    /**
     * Returns the shared instance, built with the default downloader.
     */
    public static synchronized PkRSS with(Context context) {
        if (singleton == null) {
            singleton = new Builder(context).build();
        }
        return singleton;
    }

    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }

    public static class Builder {
        private final Context context;
        private AbstractDownloader downloader;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder downloader(AbstractDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public PkRSS build() {
            // With no downloader set, this stub uses the app's RssCache, whereas PkRSS falls back
            // to its own built-in downloader.
            return new PkRSS(downloader != null ? downloader : new RssCache(context));
        }
    }
}

package com.nordezo.frontpageslib;

import android.content.Context;

import com.pkmmte.pkrss.Request;
import com.pkmmte.pkrss.downloader.AbstractDownloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads a feed over HTTP(S) for PkRSS.
 */
public class RssCache extends AbstractDownloader {
    /**
     * Without MULTILINE, ^ anchors to the very start of the text. A byte-order mark or whitespace
     * before "<?xml" means no match, so UTF-8 is used.
     */
    private static final Pattern DECLARED_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding=[\"']([^\"']+)");
    /**
     * When false every download is fetched fresh; when true cached content up to the cache
     * duration (seconds) may be used.
     */
    public boolean cacheEnabled = true;
    /**
     * With caching enabled and this default, requests carry "max-age=0".
     */
    private String cacheDuration = "0";

    public RssCache(Context context) {
    }

    public void setCacheDuration(String cacheDuration) {
        this.cacheDuration = cacheDuration;
    }

    @Override
    public String download(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setUseCaches(cacheEnabled);
        // A duration of "600" sends "Cache-Control: max-age=600".
        connection.setRequestProperty("Cache-Control", cacheEnabled ? "max-age=" + cacheDuration : "no-cache");
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The text is decoded with the encoding the feed's XML declaration names, else UTF-8.
            Matcher declared = DECLARED_ENCODING.matcher(body.toString("ISO-8859-1"));
            return body.toString(declared.find() ? declared.group(1) : "UTF-8");
        } finally {
            // This runs after a failed read too.
            connection.disconnect();
        }
    }

    @Override
    public String getDownloadName(Request request) {
        // The URL doubles as the download's name.
        return request.url;
    }
}

// Replacement for PkRSS's request (com.pkmmte.pkrss.Request): what a downloader fetches.
package com.pkmmte.pkrss;

public class Request {
    public final String url;
    public final String tag;

    Request(String url, String tag) {
        this.url = url;
        this.tag = tag;
    }
}

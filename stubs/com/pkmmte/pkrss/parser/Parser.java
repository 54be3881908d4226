// Replacement for PkRSS's parser base (com.pkmmte.pkrss.parser.Parser).
package com.pkmmte.pkrss.parser;

import android.util.Log;

import com.pkmmte.pkrss.Article;

import java.util.List;

public abstract class Parser {
    public abstract List<Article> parse(String rssStream);

    protected void log(String tag, String message, int level) {
        Log.println(level, tag, message);
    }

    protected void log(String tag, String message) {
        log(tag, message, Log.DEBUG);
    }
}

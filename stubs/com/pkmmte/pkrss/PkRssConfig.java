// Replacement for PkRSS's configuration as its downloader reads it (com.pkmmte.pkrss.PkRssConfig).
package com.pkmmte.pkrss;

public class PkRssConfig {
    public boolean isLoggingEnabled() {
        return true;
    }
}

// Replacement for PkRSS's load callback (com.pkmmte.pkrss.Callback); called on the main thread.
package com.pkmmte.pkrss;

import java.util.List;

public interface Callback {
    void onPreload();

    void onLoaded(List<Article> newArticles);

    void onLoadFailed();
}

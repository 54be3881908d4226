/*
 * Robolectric tests that NewsActivity's pull-to-refresh spinner stops once its feed load ends,
 * whether the load fails or succeeds. start builds the activity and digs out its
 * SwipeRefreshLayout, and spinsAfterLoad polls it. The success case sends plain HTTP through a
 * local HttpServer set up as proxy by system properties, so the feed request can be held back
 * until the spinner has been seen running.
 */
package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    /**
     * Takes the first child of the content view as the spinner; if the layout root were any other
     * view the cast would throw.
     */
    private static SwipeRefreshLayout start() {
        NewsActivity activity = Robolectric.setupActivity(NewsActivity.class);
        return (SwipeRefreshLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Waits at most about 10 s, 1000 rounds of 10 ms, idling the main looper each round so results
     * posted from a loader thread get delivered; true means the spinner never stopped.
     */
    private static boolean spinsAfterLoad(SwipeRefreshLayout spinner) throws InterruptedException {
        for (int i = 0; i < 1000 && spinner.isRefreshing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return spinner.isRefreshing();
    }

    // myurl.com does not resolve here.
    @Test
    public void failedLoadStopsSpinner() throws Exception {
        assertFalse(spinsAfterLoad(start()));
    }

    @Test
    public void loadStopsSpinner() throws Exception {
        byte[] feed = "<rss><channel><item><title>A</title></item></channel></rss>".getBytes();
        Semaphore answer = new Semaphore(0);
        AtomicReference<String> asked = new AtomicReference<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            asked.set(exchange.getRequestURI().toString());
            // Blocks the response until the test has seen the spinner running, so the load cannot
            // finish before that first assertion.
            answer.acquireUninterruptibly();
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        proxy.start();
        // URLConnection honours these properties for http URLs, so the request for myurl.com
        // reaches the local server with the full URL as its request URI, which the last assertion
        // checks.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            SwipeRefreshLayout spinner = start();
            assertTrue(spinner.isRefreshing());
            answer.release();
            assertFalse(spinsAfterLoad(spinner));
            assertEquals("http://myurl.com/news.rss", asked.get());
        } finally {
            // Cleared in finally so other tests in the same JVM do not go through a stopped proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }
}

/*
 * Tests RssParser on one feed string that holds an RFC 822 date, an ISO date and an unreadable
 * one, a channel image, an image inside an escaped description and another inside CDATA content.
 * The feed is parsed into a field as each test instance is made, and each test checks one rule on
 * the resulting articles.
 */
package com.nordezo.frontpageslib;

import static org.junit.Assert.assertEquals;

import com.pkmmte.pkrss.Article;

import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssParserTest {
    // Ends in a mismatched tag, so items D and E are never read.
    private static final String FEED = """
            <rss><channel>
            <image>
            <url>http://s/logo.png</url></image>
            <item><title>A</title><pubDate>Tue, 02 Jan 2018 10:00:00 +0000</pubDate>
            <description>&lt;img src="http://s/p-300x200.jpg"/&gt;Hi</description></item>
            <item><title>B</title><pubDate>2018-01-02T10:00:00</pubDate>
            <content:encoded><![CDATA[<div><img src="http://s/q.png"/><p>Body</p></div>]]></content:encoded></item>
            <item><title>C</title><pubDate>soon</pubDate></item>
            <item><title>D</title></x></item><item><title>E</title></item>
            """;

    /**
     * JUnit makes a new instance for every test, so the feed is parsed again each time.
     */
    private final List<Article> articles = new RssParser().parse(FEED);

    @Test
    public void parseErrorKeepsArticlesReadSoFar() {
        assertEquals(3, articles.size());
        assertEquals("C", articles.get(2).getTitle());
    }

    @Test
    public void channelImageBecomesBlogImage() {
        // The channel image is expected on the third article too, not just the first one after it.
        assertEquals("http://s/logo.png", articles.get(2).getExtras().getString("blogImage"));
    }

    @Test
    public void descriptionImageLosesSizeSuffix() {
        // The -300x200 size part before the extension is dropped from the image URL.
        assertEquals("http://s/p.jpg", articles.get(0).getImage().toString());
    }

    @Test
    public void contentLosesDivsAndFirstImage() {
        assertEquals("http://s/q.png", articles.get(1).getImage().toString());
        // The wrapping div goes and the first img is taken out as the article image, leaving only
        // the paragraph.
        assertEquals("<p>Body</p>", articles.get(1).getContent());
    }

    @Test
    public void datesAreRfc822OrIsoOrZero() {
        // The RFC 822 date carries +0000, so it is a fixed epoch value; the ISO date has no zone
        // and is expected in the JVM's default zone, as GregorianCalendar builds it.
        assertEquals(1514887200000L, articles.get(0).getDate());
        assertEquals(new GregorianCalendar(2018, 0, 2, 10, 0).getTimeInMillis(), articles.get(1).getDate());
        assertEquals(0, articles.get(2).getDate());
    }
}

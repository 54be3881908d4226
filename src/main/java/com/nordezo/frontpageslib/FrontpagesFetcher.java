/*
 * Fetches one day's front-page listing over HTTPS and turns its XML into a list of FeedItem
 * values. The constructor installs process-wide login credentials and builds a date-stamped URL
 * from a base address. loadFrontpages then opens that URL through openStream and wires SAX
 * listeners into two scratch items, one for frontpage elements and one for site elements. Finished
 * items are filtered by category and collected, and site entries are returned ahead of front
 * pages.
 */
package com.nordezo.frontpageslib;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class FrontpagesFetcher {
    private final URL url;

    protected FrontpagesFetcher( int year, final int month, final int day, final String username,
                                 final String password, String url ){
        try {
            // Authenticator.setDefault is JVM-wide, so these credentials answer authentication
            // challenges for every later connection in the process. The most recently constructed
            // fetcher's credentials are the ones used.
            Authenticator.setDefault (new Authenticator() {
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username, password.toCharArray());
                    }
                });
            // The request URL is the given base with year, month and day appended without
            // separators. For example, year 2020, month 0 and day 5 append "20200105".
            StringBuilder urlString = new StringBuilder(url);
            urlString.append( year );
            // Month is zero-based, so it is shifted by one and then left-padded to two digits:
            // "%2s" pads with a space, which becomes a zero. For example, month 8 gives "9", then
            // " 9", then "09"; values with two digits, such as 11 giving "12", pass through
            // unchanged.
            urlString.append( String.format("%2s", Integer.toString(month+1) ).replace(' ','0') );
            urlString.append( String.format("%2s", Integer.toString(day) ).replace(' ','0') );
            this.url = new URL( urlString.toString().replace("http:", "https:") );
        } catch (MalformedURLException e) {
            // The checked exception is wrapped so that the constructor declares none.
            throw new RuntimeException( e );
        }
    }

    /**
     * Protected so that a subclass can supply a different stream. An IOException is rethrown
     * unchecked, and loadFrontpages catches it, logs it and returns whatever was collected, which
     * is an empty list when opening fails.
     */
    protected InputStream openStream(){
        try{
            return url.openConnection().getInputStream();
        } catch( IOException e ){
            throw new RuntimeException( e );
        }
    }

    /**
     * A categoryFilter of -1 accepts every item; any other value keeps only items whose
     * categoryIndex equals it. Each call downloads and parses the document afresh.
     */
    public List<FeedItem> loadFrontpages( final int categoryFilter ) {
        // One mutable FeedItem is reused for every frontpage element, and another for every site
        // element. Each start listener resets every field, so no values leak from the previous
        // element; the end listeners add the result of build().
        final FeedItem frontpage = new FeedItem();
        final FeedItem site = new FeedItem();
        RootElement root = new RootElement("frontpages");
        final List<FeedItem> frontpages = new ArrayList<FeedItem>();
        final List<FeedItem> sites = new ArrayList<FeedItem>();

/* FRONTPAGE ELEMENT */
        Element fp = root.getChild("frontpage");
        fp.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    frontpage.title = null;
                    frontpage.category = null;
                    // A categoryIndex of -1 means no known category. With a filter other than -1,
                    // such an item can never match and is dropped.
                    frontpage.categoryIndex = -1;
                    frontpage.thumbnail = null;
                    frontpage.fullPage = null;
                    frontpage.webPage = null;
                    frontpage.source = null;
                    frontpage.width = 0;
                    frontpage.siteScreen = null;
                    frontpage.rss = null;
                    frontpage.region = "";
                }
            });

        fp.setEndElementListener(new EndElementListener(){
                public void end() {
                    // An item is kept only if it passes the filter and has a parsed thumbnail. For
                    // example, with filter 2, an item at index 2 with a thumbnail is added, while
                    // one with no thumbnail or an unknown category is skipped.
                    if( categoryFilter==-1 ||
                        frontpage.categoryIndex == categoryFilter ){

                        if( frontpage.thumbnail != null ){
                            frontpages.add(frontpage.build());
                        }
                    }
                }
            });

/* TITLE ELEMENT */
        fp.getChild("title").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    frontpage.title = body;
                }
            });
/* CATEGORY ELEMENT */
        fp.getChild("category").setEndTextElementListener(new EndTextElementListener(){
                public void end( String body ){
                    // These are the four known category names. The position of a match, 0 to 3,
                    // becomes categoryIndex, and that index is what the filter compares against.
                    String[] categories = {
                        "\u03a0\u03bf\u03bb\u03b9\u03c4\u03b9\u03ba\u03ae",
                        "\u0391\u03b8\u03bb\u03b7\u03c4\u03b9\u03ba\u03ae",
                        "\u039f\u03b9\u03ba\u03bf\u03bd\u03bf\u03bc\u03b9\u03ba\u03ae",
                        "\u03a4\u03bf\u03c0\u03b9\u03ba\u03ae" };
                    int catindex = 0;
                    // The loop has no break, but the names are distinct, so at most one index is
                    // set. When nothing matches, the index keeps the -1 set at the start.
                    for( catindex = 0; catindex < 4; ++catindex ){
                        if( body.equals(categories[catindex]) ){
                            frontpage.categoryIndex = catindex;
                        }
                    }
                    // The raw category text is stored whether or not it matched a known name.
                    frontpage.category = body;
                }
            });
/* THUMBNAIL ELEMENT */
        fp.getChild("thumbnail").setEndTextElementListener(new EndTextElementListener(){
                public void end( String body ){
                    // An empty body leaves the field null. A malformed URL is printed and also
                    // leaves it null, which for the thumbnail means the frontpage is later
                    // dropped.
                    if( !"".equals(body) ){
                        try{
                            frontpage.thumbnail =  new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* FULLPAGE ELEMENT */
        fp.getChild("fullpage").setEndTextElementListener(new EndTextElementListener(){
                public void end( String body ){
                    if( !"".equals(body) ){
                        try{
                            frontpage.fullPage =  new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* WEBPAGE ELEMENT */
        fp.getChild("webpage").setEndTextElementListener(new EndTextElementListener(){
                public void end( String body ){
                    if( !"".equals(body) ){
                        try{
                            frontpage.webPage = new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* SOURCE ELEMENT */
        fp.getChild("source").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if( !"".equals(body) ){
                        try{
                            frontpage.source = new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* WIDTH ELEMENT */
        fp.getChild("width").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    try{
                        // On a parse failure, width keeps the 0 set by the start listener.
                        frontpage.width = Integer.parseInt(body);
                    } catch( NumberFormatException ex ){
                        // a malformed width is ignored
                    }
                }
            });
/* SITESCREEN ELEMENT */
        fp.getChild("sitescreen").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if( !"".equals(body) ){
                        try{
                            frontpage.siteScreen = new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* RSS ELEMENT */
        fp.getChild("rss").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if( !"".equals(body) ){
                        try{
                            frontpage.rss = new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* REGION ELEMENT */
        fp.getChild("region").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    // The region is stored as given. It plays no part in routing frontpage items.
                    frontpage.region = body;
                }
            });

/* SITE ELEMENT */
        Element s = root.getChild("site");
        s.setStartElementListener(new StartElementListener() {
                public void start(Attributes attributes) {
                    site.title = "";
                    site.category = null;
                    // Index 4 lies outside the 0 to 3 range of the category names, so a site
                    // passes the filter only when the filter is -1 or 4.
                    site.categoryIndex = 4;
                    site.thumbnail = null;
                    site.fullPage = null;
                    site.webPage = null;
                    site.source = null;
                    site.width = 0;
                    site.siteScreen = null;
                    site.rss = null;
                    // A site without a region element keeps "site1" and therefore goes to the
                    // sites list.
                    site.region = "site1";
                }
            });

        s.setEndElementListener(new EndElementListener(){
                public void end() {
                    if( categoryFilter==-1 ||
                        site.categoryIndex == categoryFilter ){

                        // Sites need a parsed sitescreen. Region "site1" sends them to the sites
                        // list; any other region puts them into the frontpages list, in document
                        // order among the front pages.
                        if( site.siteScreen != null ){
                            if( "site1".equals(site.region) ){
                                sites.add(site.build());
                            } else {
                                frontpages.add(site.build());
                            }
                        }
                    }
                }
            });
/* SITESCREEN ELEMENT */
        s.getChild("sitescreen").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if( !"".equals(body) ){
                        try{
                            site.siteScreen = new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* RSS ELEMENT */
        s.getChild("rss").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if( !"".equals(body) ){
                        try{
                            site.rss = new URL(body);
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
/* REGION ELEMENT */
        s.getChild("region").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    site.region = body;
                }
            });
/* SOURCE ELEMENT */
        s.getChild("source").setEndTextElementListener(new EndTextElementListener() {
                public void end(String body) {
                    if( !"".equals(body) ){
                        try{
                            site.source = new URL(body);
                            site.title = body
                                .replace("www.", "")
                                .replace("http://","")
                                .replaceAll("/$","");
                        } catch (MalformedURLException ex ){
                            ex.printStackTrace();
                        }
                    }
                }
            });
        // Try-with-resources closes the stream even when parsing fails. Xml.parse decodes the
        // input as UTF-8 and drives the listeners registered above.
        try( InputStream in = openStream() ){
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch( Exception e ) {
            // Any failure, whether in opening, the network or the XML, is only logged. Items
            // completed before the failure stay in the lists and are still returned.
            Log.w("frontpages", e.toString());
        }
        List<FeedItem> ret = new ArrayList<FeedItem>();
        /* Put site entries at the beginning of our returned results. */
        ret.addAll( sites );
        // Order within each list follows the document, so the result is all sites in document
        // order, then front pages and non-"site1" sites in document order.
        ret.addAll( frontpages );
        return ret;
    }
}

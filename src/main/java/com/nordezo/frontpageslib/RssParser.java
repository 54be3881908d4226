package com.nordezo.frontpageslib;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Enclosure;

import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A class that parses RSS using the Android XMLPullParser.
 */
public class RssParser extends com.pkmmte.pkrss.parser.Parser {
    /**
     * Reused across calls to parse(String): each call clears it and returns this same list, so a
     * caller holding an earlier result sees it replaced.
     */
    private final List<Article> articles;
    private final XmlPullParser parser;
    private final DateFormat rfc822Format;
    private final DateFormat isoDateFormat;
    private final Pattern thumbnailSizePattern;
    /**
     * True only between an opening and closing item tag; decides whether a url text goes to the
     * current article or to channelImage.
     */
    boolean inItem = false;
    /**
     * Set from a url tag read outside any item, and copied as "blogImage" into every item that
     * opens after it; reset to null at the start of each parse.
     */
    public Uri channelImage;
    /**
     * Default constructor for creating a RssParser object.
     */
    public RssParser() {
        articles = new ArrayList<>();
        rfc822Format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        // Dates with no zone in their text, which is every ISO match, are read in the device's
        // local time zone.
        rfc822Format.setTimeZone(Calendar.getInstance().getTimeZone());
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        isoDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        // Strips a size suffix such as "-300x200" from an image src, so "pic-300x200.jpg" becomes
        // "pic.jpg".
        thumbnailSizePattern = Pattern.compile("-\\d{1,4}x\\d{1,4}");

        // Attempt to load an XmlPullParser from the factory
        XmlPullParser tempParser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            tempParser = factory.newPullParser();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Stays null if the factory failed; parse(String) then throws a NullPointerException, which
        // its catch clause does not handle.
        parser = tempParser;
    }

    /**
     * Helper method that parses a given published date using RFC 822,
     * falling back to the ISO 8601 format.
     *
     * @param published Published date to be parsed.
     * @return The result in milliseconds since Jan. 1, 1970, midnight GMT, or 0 if the date could not be parsed.
     */
    private long parseDate(String published) {
        long convertedTime;
        try {
            // Parses, formats, then parses again; a date that fails RFC 822 with a ParseException
            // falls through to the ISO pattern.
            convertedTime = rfc822Format.parse(rfc822Format.format(rfc822Format.parseObject(published))).getTime();
        } catch (ParseException e) {
            try {
                // The ISO pattern has no zone field, so text such as "2020-01-02T03:04:05+02:00"
                // is accepted and the offset is ignored.
                convertedTime = isoDateFormat.parse(isoDateFormat.format(isoDateFormat.parseObject(published))).getTime();
            } catch (ParseException f) {
                log("Parser", "Error parsing date " + published, Log.WARN);
                return 0;
            }
        }
        return convertedTime;
    }

    /**
     * Helper method for use with parse(String) that reads & parses the text of a tag.
     *
     * @param tagName Name of the tag/section read.
     * @param article Article object that is reading the event.
     * @return True if the event was read/parsed without issues, false otherwise.
     */
    private boolean readItemField(String tagName, Article article) {
        try {
            // Reads the next event; only text right after the tag counts, so an empty element or
            // one starting with a child tag returns false.
            if (parser.next() == XmlPullParser.TEXT) {
                // Grab the image url if it's available
                if (tagName.equalsIgnoreCase("url")) {
                    String uri = parser.getText();
                    if(uri != null) {
                        Uri url = Uri.parse(uri);
                        // This compares references, not contents, so an empty string is not
                        // reliably caught here.
                        if(url != null && url.toString() != "") {
                            if(inItem) {
                                article.setImage(url);
                            }
                            else {
                                channelImage = url;
                            }
                        }
                    }
                }
                // Grab the article link if it's available
                if (tagName.equalsIgnoreCase("link"))
                    article.setSource(Uri.parse(parser.getText()));

                    // Grab the article name if it's available
                else if (tagName.equalsIgnoreCase("title"))
                    article.setTitle(parser.getText());

                    // Grab the article description if it's available
                else if (tagName.equalsIgnoreCase("description")) {
                    String content = parser.getText();
                    // An HTML image in the description overrides any url read earlier for this
                    // article.
                    Uri url = Uri.parse(extractImageLink(content));
                    if(url != null && url.toString() != "") {
                        article.setImage(url);
                    }
                    // Img tags are removed before the HTML is turned into plain text, so image
                    // markup does not reach the description text.
                    article.setDescription(Html.fromHtml(content.replaceAll("<img.+?>","")).toString());
                }

                // Grab the article content if it's available
                else if (tagName.equalsIgnoreCase("content:encoded")) {
                    String content = parser.getText();
                    Uri url = Uri.parse(extractImageLink(content));
                    if(url != null && url.toString() != "") {
                        article.setImage(url);
                    }
                    // Only div tags are removed; other markup stays in the content.
                    article.setContent(content.replaceAll("[<](/)?div[^>]*[>]", ""));
                }

                // Grab the article comment link if it's available
                else if (tagName.equalsIgnoreCase("wfw:commentRss"))
                    article.setComments(parser.getText());

                // Grab the article category (tags) if it's available
                else if (tagName.equalsIgnoreCase("category"))
                    article.putTag(parser.getText());

                    // Grab the article author if it's available
                else if (tagName.equalsIgnoreCase("dc:creator"))
                    article.setAuthor(parser.getText());

                    // Grab the article published date if it's available
                else if (tagName.equalsIgnoreCase("pubDate")) {
                    article.setDate(parseDate(parser.getText()));
                }
                return true;
            }
        } catch (IOException|XmlPullParserException e) {
            return false;
        }
        return false;
    }

    // Returns the src of the first img tag in the given HTML, without any size suffix, or "" if none is found
    private String extractImageLink(String content) {
        try
        {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            StringReader source = new StringReader(content);
            parser.setInput(source);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // The tag name match is case sensitive here, while the attribute name match below
                // is not.
                if (eventType == XmlPullParser.START_TAG && "img".equals(parser.getName())) {
                    int attrCount = parser.getAttributeCount();
                    for (int i = 0; i < attrCount; i++) {
                        if (parser.getAttributeName(i).equalsIgnoreCase("src")) {
                            return thumbnailSizePattern.matcher(parser.getAttributeValue(i)).replaceAll("");
                        }
                    }
                }
                eventType = parser.next();
            }
        }
        catch(Exception e)
        {
            log("Parser", "Error pulling image link from description!\n" + e.getMessage(), Log.WARN);
        }
        return "";
    }
    /**
     * Parses an RSS feed that has been read into a String.
     *
     * @param xmlString The XML of the feed.
     * @return List of Article objects.
     */
    @Override
    public List<Article> parse(String xmlString) {
        // Empties the shared list before refilling it, so calling again drops the articles
        // returned before.
        articles.clear();
        long startTime = System.currentTimeMillis();
        channelImage = null;
        try {
            // The feed is already text: the encoding its XML declaration names is not applied again.
            StringReader source = new StringReader(xmlString);

            // Setup the XmlPullParser to read the source
            parser.setInput(source);
            // Holds fields met before the first item; they are never added unless an item closes.
            Article tempArticle = new Article();

            // Loop through XML document
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // getName() is null for text events; only the START_TAG and END_TAG branches call
                // methods on it.
                String tagName = parser.getName();
                switch (event) {
                    /*
                     * This is where we check for when a new XML tag has been entered. If we get an xml tag
                     * that represents the beginning of an article within the RSS, we generate a new Article
                     * object.
                     */
                    case XmlPullParser.START_TAG:
                        // Opening item tag found, create a new entry
                        if (tagName.equalsIgnoreCase("item")) {
                            tempArticle = new Article();
                            inItem = true;
                            if(channelImage != null) {
                                tempArticle.putExtra("blogImage", channelImage.toString());
                            }
                        }

                        // Opening enclosure entry found, update Article object w/ new enclosure
                        else if (tagName.equalsIgnoreCase("enclosure"))
                            tempArticle.setEnclosure(new Enclosure(parser));

                            // Opening simple entry found, try to extract data
                        else
                            readItemField(tagName, tempArticle);
                        break;

                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase("item")) {
                            inItem = false;
                            // The id comes from the article's hash code.
                            // Math.abs(Integer.MIN_VALUE) stays negative.
                            tempArticle.setId(Math.abs(tempArticle.hashCode()));
                            if(tempArticle.getImage() != null && tempArticle.getContent() != null) {
                                // Only the first img tag is removed from the content, and only
                                // when both getImage() and getContent() are non-null.
                                String cleanedContent = tempArticle.getContent().replaceFirst("<img.+?>", "");
                                tempArticle.setContent(cleanedContent);
                            }
                            log("Parser", tempArticle.toShortString(), Log.INFO);
                            articles.add(tempArticle);
                        }
                        break;
                }
            }
        } catch (IOException|XmlPullParserException e) {
        }

        // Return filled List of articles
        log("Parser", "Parsing took " + (System.currentTimeMillis() - startTime) + "ms");
        // Any parse error ends the loop silently; the articles gathered up to that point are
        // returned.
        return articles;
    }
}

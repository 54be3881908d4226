// Replacement for PkRSS's article (com.pkmmte.pkrss.Article): one feed item.
package com.pkmmte.pkrss;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike PkRSS's Article, this stub has no getters for id, description, author or tags, so those
 * values can be set but never read back.
 */
public class Article {
    private final Bundle extras = new Bundle();
    private final List<String> tags = new ArrayList<>();
    private int id;
    private Uri source;
    private Uri image;
    private String title;
    private String description;
    private String content;
    private String comments;
    private String author;
    private long date;
    private Enclosure enclosure;

    public Bundle getExtras() {
        return extras;
    }

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    public void putTag(String tag) {
        tags.add(tag);
    }

    public void setId(int id) {
        this.id = id;
    }

    public Uri getSource() {
        return source;
    }

    public void setSource(Uri source) {
        this.source = source;
    }

    public Uri getImage() {
        return image;
    }

    public void setImage(Uri image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setEnclosure(Enclosure enclosure) {
        this.enclosure = enclosure;
    }

    public String toShortString() {
        return "Article{id=" + id + ", title=" + title + ", source=" + source + "}";
    }
}

/*
 * A plain holder for a feed item's date, title and content, all kept as strings.
 */
package com.alrafen.model.home;

/**
 * One message of the Ally home news feed.
 */
public class NewsFeedItem {

    /**
     * Held as a String, so nothing here parses or checks its format.
     */
    private String date;
    private String title;
    private String content;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Holds one open-source licence entry: three package-visible text fields filled by the
 * constructor, and a URL that outside code reads through getUrl.
 */
package com.norrovio.android.uniwuppertal.opensourcelicenses;

/**
 * One open-source licence entry.
 */
public class OpenSourceListItem {
    String headline;
    String subheadline;
    String text;
    /**
     * Unlike the text fields, url is private and final, so it cannot change after construction.
     */
    private final String url;

    public OpenSourceListItem(String headline, String subheadline, String text, String url) {
        this.headline = headline;
        this.subheadline = subheadline;
        this.text = text;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Holds news items that Gson reads from the "news" key. Each ActionItem carries a title, text,
 * link, image and a raw publication date string, and that string is turned into a localized long
 * date only when getPubDate is called.
 */
package com.norrovio.android.uniwuppertal.model;

import android.content.Context;
import android.util.Log;

import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ActionResponse extends Response {

    @SerializedName("news")
    private ArrayList<ActionItem> actions;

    public ArrayList<ActionItem> getActions() {
        return actions;
    }

    public static class ActionItem implements Serializable {

        private static final String             TAG     = ActionItem.class.getName();

        /**
         * The pattern is a weekday abbreviation, day, month abbreviation, year, time and zone
         * offset. The English locale lets day and month names parse whatever the device language
         * is. The instance is static and shared by all items, and SimpleDateFormat is not
         * thread-safe.
         */
        private static final SimpleDateFormat   sdfIn   = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

        private String      title;
        private String      description;
        private String      link;
        @SerializedName("appimage")
        private String      image;
        private String      pubDate;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

        public String getImage() {
            return image;
        }

        /**
         * Returns an empty string when pubDate does not match the pattern; the failure is only
         * logged.
         */
        public String getPubDate(Context context) {
            String pubDateString = "";
            try {
                Date pubDateDate = sdfIn.parse(pubDate);
                pubDateString = DateUtil.getLongDateFormatWithoutTime(context, pubDateDate);
            } catch (ParseException e) {
                Log.w(TAG, "Could not parse date: " + pubDate);
            }
            return pubDateString;
        }

        @Override
        public String toString() {
            // Returns only the title, which may be null.
            return title;
        }
    }

}

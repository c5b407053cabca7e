/*
 * Builds share links of the form base, prefix, "/" and id for lectures, rooms, news and events,
 * and turns such prefixes back into nav drawer positions and detail screens when a link is opened.
 * News and event links arrive asynchronously through ShareListener after ServiceInterface is asked
 * for a short URL. Either the short URL or the item's own link is appended as a link parameter.
 * getNavDrawerPosition and startDetailActivity switch on the same prefix constants, so changing a
 * prefix changes both the links that are produced and how they are resolved.
 */
package com.norrovio.android.uniwuppertal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrovio.android.uniwuppertal.activity.EventDetailActivity;
import com.norrovio.android.uniwuppertal.activity.NewsDetailActivity;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.interfaces.ShareListener;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerConstants;

public class ShareUtil {

    /**
     * Not final, so BASE_URL_SHARE takes its value once, when the class is initialized; assigning
     * this field later does not change the URLs that are built.
     */
    public static String SHARE_HOST = "campus-share.example";

    private static final String BASE_URL_SHARE = "https://" + SHARE_HOST + "/app?";

    // Prefixes
    private static final String SHARE_EVENTS = "termine";
    private static final String SHARE_NEWS = "news";
    private static final String SHARE_CAMPUS_NAVI = "campus-navi";
    private static final String SHARE_LECTURES = "lehrveranstaltungen";
    /**
     * The prefixes double as case labels in the switches below, so they must stay compile-time
     * constants.
     */
    private static final String SHARE_PERSONS = "personen";

    public static String getShareUrlForPerson(@NonNull PersonsResponse.Person person) {
        return null;
    }

    public static String getShareUrlForLecture(@NonNull String lectureId) {

        return BASE_URL_SHARE + SHARE_LECTURES + '/' + lectureId;
    }

    public static String getShareUrlForRoom(@NonNull Room room) {

        // The room id becomes the identifier that startDetailActivity later passes on as "roomId".
        return BASE_URL_SHARE + SHARE_CAMPUS_NAVI + '/' + room.getId();
    }

    public static void getShareUrlForNewsItem(@NonNull final Context context, @NonNull final NewsResponse.NewsItem newsItem, @Nullable final ShareListener shareListener) {

        // The short-URL request runs when the id is non-empty or when no listener is given. Only
        // an empty id together with a listener returns at once, handing the listener null.
        if (!TextUtils.isEmpty(newsItem.id) || shareListener == null) {
            ServiceInterface.getInstance(context).getShortUrl(context, newsItem.getLink(), (shortUrlResponse, jsonObject) -> {

                        if (shareListener != null) {
                            String shareUrl;

                            // Case: shortUrl is ready
                            if (!TextUtils.isEmpty(shortUrlResponse.shortUrl)) {
                                // With id "42" and short URL "abc", the listener gets
                                // ...app?news/42&link=abc.
                                shareUrl = BASE_URL_SHARE + SHARE_NEWS + "/" + newsItem.id + "&link=" + shortUrlResponse.shortUrl;
                            }

                            // Case: shortUrl not ready
                            else {
                                shareUrl = BASE_URL_SHARE + SHARE_NEWS + "/" + newsItem.id + "&link=" + newsItem.getLink();
                            }

                            shareListener.receiveShareUrl(shareUrl);
                        }
                    },
                    error -> {
                        // On a failed request the item's full link is used, so a non-empty id
                        // always gives the listener a URL on both the success and the error path.
                        if (shareListener != null) {
                            shareListener.receiveShareUrl(BASE_URL_SHARE + SHARE_NEWS + "/" + newsItem.id + "&link=" + newsItem.getLink());
                        }
                    });
        }
        // Case: id is empty
        else {
            if (shareListener != null) {
                shareListener.receiveShareUrl(null);
            }
        }
    }

    public static void getShareUrlForEvent(@NonNull final Context context, @NonNull final EventsResponse.EventItem eventItem, @Nullable final ShareListener shareListener) {

        if (!TextUtils.isEmpty(eventItem.id) || shareListener == null) {

            // Same flow as for news items, but the item's getSelf() value is shortened and used as
            // the fallback link.
            ServiceInterface.getInstance(context).getShortUrl(context, eventItem.getSelf(), (shortUrlResponse, jsonObject) -> {

                        if (shareListener != null) {
                            String shareUrl;

                            // Case: shortUrl is ready
                            if (!TextUtils.isEmpty(shortUrlResponse.shortUrl)) {
                                shareUrl = BASE_URL_SHARE + SHARE_EVENTS + "/" + eventItem.id + "&link=" + shortUrlResponse.shortUrl;
                            }

                            // Case: shortUrl not ready
                            else {
                                shareUrl = BASE_URL_SHARE + SHARE_EVENTS + "/" + eventItem.id + "&link=" + eventItem.getSelf();
                            }

                            shareListener.receiveShareUrl(shareUrl);
                        }
                    },
                    error -> {
                        if (shareListener != null) {
                            shareListener.receiveShareUrl(BASE_URL_SHARE + SHARE_EVENTS + "/" + eventItem.id + "&link=" + eventItem.getSelf());
                        }
                    });
        }
        // Case: id is empty
        else {
            if (shareListener != null) {
                shareListener.receiveShareUrl(null);
            }
        }

    }

    /**
     * Maps a share prefix to a nav drawer position. An unknown prefix gives 0, and a null prefix
     * throws NullPointerException in the String switch.
     */
    public static int getNavDrawerPosition(String prefix) {

        switch (prefix) {
            case SHARE_LECTURES:
                return NavDrawerConstants.POSITION_COURSE;
            case SHARE_CAMPUS_NAVI:
                return NavDrawerConstants.POSITION_CAMPUS_NAVI;
            case SHARE_NEWS:
                return NavDrawerConstants.POSITION_NEWS;
            case SHARE_EVENTS:
                return NavDrawerConstants.POSITION_EVENT;
            case SHARE_PERSONS:
                return NavDrawerConstants.POSITION_PEOPLE;
            default:
                return 0;
        }
    }

    /**
     * Only element 1 of wordsFromSharePath is read, as the identifier. With fewer than two
     * elements or an empty identifier, nothing is started.
     */
    public static void startDetailActivity(Activity activityToStartFrom, String prefix, String[] wordsFromSharePath) {
        String identifier = null;
        Intent detailActivityIntent = null;

        if (wordsFromSharePath.length >= 2) {
            identifier = wordsFromSharePath[1];
        }

        if (!TextUtils.isEmpty(identifier)) {

            switch (prefix) {

                // Start Event Activity
                case SHARE_EVENTS:
                    detailActivityIntent = new Intent(activityToStartFrom, EventDetailActivity.class);
                    // News and events pass the identifier under "id", while the campus-navi case
                    // passes it as "roomId".
                    detailActivityIntent.putExtra("id", identifier);
                    break;

                // Start News Activity
                case SHARE_NEWS:
                    detailActivityIntent = new Intent(activityToStartFrom, NewsDetailActivity.class);
                    detailActivityIntent.putExtra("id", identifier);
                    break;

                // Start CampusNavi Activity
                case SHARE_CAMPUS_NAVI:
                    detailActivityIntent = new Intent(activityToStartFrom, SingleDetailActivity.class);
                    Bundle campusNaviBundle = new Bundle();
                    // SingleDetailActivity receives a "singleActivityType" value, which differs
                    // for lecture halls, lecture details and persons.
                    campusNaviBundle.putInt("singleActivityType", ExtraConstants.TYPE_LECTURE_HALL);
                    campusNaviBundle.putString("roomId", identifier);
                    detailActivityIntent.putExtras(campusNaviBundle);
                    break;

                // Start Lectures Activity
                case SHARE_LECTURES:
                    detailActivityIntent = new Intent(activityToStartFrom, SingleDetailActivity.class);
                    Bundle bundleLectures = new Bundle();
                    bundleLectures.putInt("singleActivityType", ExtraConstants.TYPE_LECTURE_DETAIL);
                    bundleLectures.putString("id", identifier);
                    detailActivityIntent.putExtras(bundleLectures);
                    break;

                // Start Person Activity
                case SHARE_PERSONS:
                    detailActivityIntent = new Intent(activityToStartFrom, SingleDetailActivity.class);
                    Bundle bundlePerson = new Bundle();
                    bundlePerson.putInt("singleActivityType", ExtraConstants.TYPE_PERSON);
                    bundlePerson.putString("id", identifier);
                    detailActivityIntent.putExtras(bundlePerson);
                    break;

                // An unknown prefix leaves the intent null, so the check below starts no activity.
                default:
                    break;
            }

            if (detailActivityIntent != null) {
                activityToStartFrom.startActivity(detailActivityIntent);
            }
        }
    }

}

/*
 * String keys under which values are put into and read back from Intents and Bundles, plus small
 * integer type codes. The sending side and the receiving side must use the same constant, because
 * a mismatched key reads back as absent rather than failing.
 */
package com.norrovio.android.uniwuppertal.constant;

/**
 * Contains string constants for usage of Intent Extras and bundle keys
 */
public class ExtraConstants {
    /**
     * Every key value is distinct. A new key that reuses an existing string would overwrite that
     * entry when both are put into the same Intent or Bundle.
     */
    public static final String ID = "id";
    public static final String MENU_ITEM = "menuItem";
    public static final String EVENT_ITEMS = "eventItems";
    public static final String NEWS_ITEMS = "newsItems";
    public static final String NEWS_ITEM = "newsItem";
    public static final String POSITION = "position";
    public static final String EVENT_ITEM = "eventItem";
    public static final String ROOM_ITEM = "room";
    public static final String CARD_TYPE = "cardType";
    public static final String CLASS_ITEMS = "classes";
    public static final String PERSON_ITEM = "personItem";
    public static final String ROOM_ID = "roomId";
    public static final String MIN_DATE = "minDate";
    public static final String MAX_DATE = "maxDate";
    public static final String SELECTED_DATE = "selectedDate";
    public static final String COURSES_TYPE = "coursesType";
    public static final String COLUMN_WIDTH = "columnWidth";
    public static final String LIBRARY_ITEM = "libraryItem";
    public static final String LIBRARY_ITEMS = "libraryItems";
    public static final String LIBRARY_INFO = "libraryInfo";
    public static final String LIBRARY_ADDITIONAL_INFO = "libraryAdditionalInfo";
    public static final String TIMETABLE_ITEM = "timetableItem";
    public static final String TIMETABLE_ITEMS = "timetableItems";
    public static final String TITLE = "title";
    public static final String SINGLE_ACTIVITY_TYPE = "singleActivityType";
    public static final String START_ACTIVITY = "startActivity";
    public static final String PIN_ACTIVATED = "pinActivated";
    public static final String SHOW_FRAGMENT = "showFragment";
    public static final String LOGIN_REQUESTED = "loginRequested";
    public static final String DAY = "day";
    public static final String GO_TO_SETTINGS = "goToSettings";
    public static final String ROOM_SORT = "roomSortMethod";

    /**
     * These codes form two independent sets. TYPE_PERSON, TYPE_LECTURE_HALL and
     * TYPE_LECTURE_DETAIL are 0 to 2, while TYPE_SCHEDULE and TYPE_NOTES reuse 0 and 1. A value
     * such as 1 only has meaning once the reader knows which set it belongs to.
     */
    public static final int TYPE_PERSON = 0;
    public static final int TYPE_LECTURE_HALL = 1;
    public static final int TYPE_LECTURE_DETAIL = 2;
    public static final int TYPE_SCHEDULE = 0;
    public static final int TYPE_NOTES = 1;
}

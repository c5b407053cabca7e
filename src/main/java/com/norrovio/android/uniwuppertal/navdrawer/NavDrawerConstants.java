/*
 * Collects constants shared by the navigation drawer code: two string keys and fifteen list
 * positions numbered 0 to 14, without gaps or repeats.
 */
package com.norrovio.android.uniwuppertal.navdrawer;

/**
 * Constants for the navigation drawer.
 */
public class NavDrawerConstants {

    /**
     * Code that must agree on this name should read it from this constant, since any other
     * spelling is a different key.
     */
    public static final String SHARED_PREFERENCES =
            "com.norrovio.android.uniwuppertal.navdrawer.preferences";

    public static final String FIRST_START = "firstStart";

    // Positions
    public static final int POSITION_MY_STUDY = 0;
    public static final int POSITION_MY_ID_CARDS = 1;
    public static final int POSITION_COURSE = 2;
    public static final int POSITION_TIPS_AND_TRICKS = 3;
    public static final int POSITION_LIBRARY = 4;
    public static final int POSITION_MENU = 5;
    public static final int POSITION_TIMETABLE = 6;
    public static final int POSITION_CAMPUS_NAVI = 7;
    public static final int POSITION_NEWS = 8;
    public static final int POSITION_EVENT = 9;
    public static final int POSITION_UNI_SHOP = 10;
    public static final int POSITION_PEOPLE = 11;
    public static final int POSITION_INFO = 12;
    public static final int POSITION_IMPRINT = 13;
    /**
     * Fourteen is the highest position, so these constants describe a list of fifteen entries.
     */
    public static final int POSITION_SETTINGS = 14;
}

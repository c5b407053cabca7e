/*
 * Shared constant values for the app: integer event-category and card-type codes, preference key
 * strings, a few one-off settings, and a date formatter. Fields are only declared here; other
 * classes read them. A preference key string is the name the stored value lives under, so changing
 * a value leaves anything already saved under the old string unreachable.
 */
package com.norrovio.android.uniwuppertal.constant;

import android.os.Build;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Collection of constants
 */
public class CommonConstants {
    /**
     * Event category codes run from 1 to 9 and then jump to 11, so no constant here has the value
     * 10.
     */
    public static final int EXHIBITION = 1;
    public static final int EVENT = 2;
    public static final int COLLOQUIUM = 3;
    public static final int LECTURE_SERIES = 4;
    public static final int WORKSHOP = 5;
    public static final int SPEECH = 6;
    public static final int READING = 7;
    public static final int CONVENTION = 8;
    public static final int CONCERT = 9;
    public static final int INFO_MEETING = 11;

    /**
     * Evaluated once when the class loads. It is true on API level 18 (JELLY_BEAN_MR2) and every
     * later level, and false on anything older.
     */
    public static final boolean KEY_STORE_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * A content authority string. Wherever it is handed to a FileProvider, it has to equal the
     * authority that provider is declared with.
     */
    public static final String AUTHORITY_FILE_PROVIDER = "de.uniwuppertal.campusapp.fileprovider";

    public static final long LAUNCH_TIME = 3000L;

    /**
     * Keys for JSON payloads cached as strings in preferences.
     */
    public static final String PREF_NAV_DRAWER_CONFIG = "prefNavDrawerConfig";
    public static final String PREF_BUILDINGS_JSON = "prefBuildingsJson";
    public static final String PREF_ROOMS_JSON = "prefRoomsJson";
    public static final String PREF_ROOM_OCCUPANCY_JSON = "prefRoomOccupancyJson";
    public static final String PREF_ROOM_ACCESSIBILITY_JSON = "prefRoomAccessibilityJson";
    public static final String PREF_WUSEL_SETTINGS = "prefWuselSettingsJson";
    /**
     * One key per data source for its last-modified value, so each source's value is kept
     * separately.
     */
    public static final String PREF_LAST_MODIFIED_BUILDINGS = "prefLastModifiedBuildings";
    public static final String PREF_LAST_MODIFIED_ROOMS = "prefLastModifiedRooms";
    public static final String PREF_LAST_MODIFIED_ROOM_OCCUPANCIES = "prefLastModifiedRoomOccupancies";
    public static final String PREF_LAST_MODIFIED_ACCESSIBILITY = "prefLastModifiedAccessibility";
    public static final String PREF_LAST_MODIFIED_ACTIONS = "prefLastModifiedActions";
    public static final String PREF_LAST_MODIFIED_MENUS = "prefLastModifiedMenus";
    public static final String PREF_LAST_MODIFIED_NEWS = "prefLastModifiedNews";
    public static final String PREF_LAST_MODIFIED_EVENTS = "prefLastModifiedEvents";
    public static final String PREF_LAST_MODIFIED_LIBRARIES = "prefLastModifiedLibraries";
    public static final String PREF_LAST_MODIFIED_LECTURES_CURRENT = "prefLastModifiedLecturesCurrent";
    public static final String PREF_LAST_MODIFIED_LECTURES_CANCELED = "prefLastModifiedLecturesCanceled";
    public static final String PREF_LAST_MODIFIED_CARD_STUDY = "prefLastModifiedCardStudy";
    public static final String PREF_LAST_MODIFIED_CARD_LIB = "prefLastModifiedCardLib";
    public static final String PREF_LAST_MODIFIED_CARD_SPORT = "prefLastModifiedCardSport";
    public static final String PREF_LAST_MODIFIED_CARD_FITNESS = "prefLastModifiedCardFitness";

    public static final String PREF_FAVORITE_MENSA = "prefFavoriteMensa";

    /**
     * Two separate keys, one for the token and one for its validity limit. Code that updates one
     * of them has to keep the other consistent.
     */
    public static final String PREF_TOKEN = "prefToken";
    public static final String PREF_TOKEN_VALID_UNTIL = "prefTokenValidUntil";
    public static final String PREF_LAST_UPDATE_VERSION = "prefLastUpdateVersion";
    public static final String PREF_URL_CONFIG = "prefUrlConfig";
    public static final String PREF_ASKED_FOR_CARD_PIN = "prefAskedForCardPin";
    public static final String PREF_PUSH_TOKEN_SYNCED = "prefPushTokenSynced";
    public static final String PREF_PASSWORD = "prefPassword";
    /**
     * The constant name says PIN, but the stored key string is "prefPasswordIdCards".
     * IdCardPinConfirmationDialog reads a Base64 string from this key and decodes it together with
     * the one under PREF_PBKDF2_SALT.
     */
    public static final String PREF_PIN_ID_CARDS = "prefPasswordIdCards";
    public static final String PREF_PBKDF2_SALT = "prefPBKDF2Salt";
    public static final String PREF_ID_CARDS = "prefIdCards";
    public static final String PERSON_FAVORITE_LIST = "personFavoriteList";
    public static final String PREF_PERSONS_EXPANDED_GROUP = "prefPersonsExpandedGroup";
    public static final String PREF_SAVE_MATRICULATION_NUMBER = "prefSaveMatriculationNumber";
    public static final String PREF_MATRICULATION_NUMBER = "prefMatriculationNumber";
    public static final int MENU_ID_DATE_PICKER = 1338;

    /**
     * Locale.US keeps the day and month names in English whatever the device language is. That
     * lets text in this fixed pattern be formatted and parsed the same way everywhere. Every user
     * of the constant shares this single instance.
     */
    public static final SimpleDateFormat DATE_FORMAT_LAST_MODIFIED = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    @IntDef({
            CARD_TYPE_STUDY,
            CARD_TYPE_LIBRARY,
            CARD_TYPE_SPORT,
            CARD_TYPE_FITNESS,
            CARD_TYPE_NONE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface IdCardType {
    }

    /**
     * The four real card types are numbered 0 to 3. CARD_TYPE_NONE is -1, which is outside that
     * range.
     */
    public static final int CARD_TYPE_STUDY = 0;
    public static final int CARD_TYPE_LIBRARY = 1;
    public static final int CARD_TYPE_SPORT = 2;
    public static final int CARD_TYPE_FITNESS = 3;
    public static final int CARD_TYPE_NONE = -1;
}

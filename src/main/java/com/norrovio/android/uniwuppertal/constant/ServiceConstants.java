/*
 * Service path fragments, full web addresses and configuration lookup keys, gathered as string
 * constants. Three kinds of value are mixed here: relative paths such as "rooms/buildings",
 * complete https addresses, and keys beginning with "dsa_". A value's form tells which kind it is,
 * and it must be used accordingly.
 */
package com.norrovio.android.uniwuppertal.constant;

public class ServiceConstants {
    /**
     * Relative paths are written without a leading slash. PUSH_EPNS is the one value that begins
     * with "/", which matters wherever it is joined onto another path.
     */
    public static final String URL_CONFIG = "appconfiguration";
    public static final String BUILDINGS = "rooms/buildings";
    public static final String ROOMS = "rooms";
    public static final String ROOM_OCCUPANCIES = "rooms/occupancies";
    public static final String ROOMS_ACCESSIBLE = "rooms/accessibility";
    public static final String EVENTS = "dates";
    public static final String LIBRARIES = "libraries";
    public static final String TIMETABLE = "timetable";
    public static final String GRADES = "grades";
    public static final String MENUS = "menues";
    public static final String MENU_CONFIG = "menu-items";
    public static final String LIBRARY_CARD = "libraryCard";
    public static final String NEWS = "news";
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String PUSH = "push";
    public static final String PUSH_EPNS = "/device";
    public static final String IMAGE_URL_CARD_LIBRARY = "https://cardapp.campus.example/ausweise/bib.png";
    public static final String IMAGE_URL_CARD_STUDY = "https://cardapp.campus.example/ausweise/studiausweis.png";
    public static final String IMAGE_URL_CARD_SPORT = "https://cardapp.campus.example/ausweise/sportscard.png";
    public static final String IMAGE_URL_CARD_FITNESS = "https://cardapp.campus.example/ausweise/fitnesscard.png";
    /**
     * The query value is the literal placeholder {number}. It has to be replaced with the actual
     * matriculation number before the path is usable.
     */
    public static final String STUDY_CARD_CHECK = "matriculationnumber/control?matriculationNumber={number}";
    public static final String PERSONS = "persons";
    public static final String PERSONS_DETAIL = "persons/details";
    public static final String ACTIONS = "actions";
    public static final String SCHEDULES = "schedules";
    public static final String LECTURES_CURRENT = "lectures/current";
    public static final String LECTURES_CANCELED = "lectures/canceled";
    public static final String LECTURES_DETAIL = "lectures/detail";
    public static final String IMPRINT = "imprint";
    public static final String INFO = "info";
    /**
     * Both this value and LIBRARY_SEARCH_URL end in a literal %@ token. That is not a
     * java.util.Formatter conversion, so it must be substituted by plain text replacement, not by
     * String.format.
     */
    public static final String SHARE_SHORTENER_URL = "https://short.campus.example/yourls-api.php?signature=YOUR_SIGNATURE&action=shorturl&format=json&url=%@";
    public static final String CARD_LIBRARY_HINT_DETAILS = "https://library.campus.example/de/a-z-seiten/rfid.html";
    /**
     * Values beginning with "dsa_" are lookup names, not addresses. CARD_LIBRARY_HINT_DETAILS,
     * just above, is the full address itself.
     */
    public static final String URL_CARD_LIBRARY_HINT_DETAILS = "dsa_card_library_hint_details";
    public static final String LIBRARY_SEARCH_URL = "https://www.digibib.net/opensearch?LOCATION=468&S.SEARCH_UBWU-x=on&QUERY_alAL=%@";

    /* Urls */

    public static final String URL_CARD_IMG_LIBRARY = "dsa_card_img_library";
    /**
     * Card image lookup names. Each card type has its own full image address earlier in this
     * class.
     */
    public static final String URL_CARD_IMG_STUDENT = "dsa_card_img_student";
    public static final String URL_CARD_IMG_SPORT = "dsa_card_img_sport";
    public static final String URL_CARD_IMG_FITNESS = "dsa_card_img_fitness";
    public static final String URL_SHARE_SHORTENER = "dsa_share_shortener";
    public static final String URL_LIBRARY_SEARCH = "dsa_library_search";
    public static final String URL_UNISHOP = "dsa_unishop";
    public static final String URL_WUSEL = "dsa_wusel";
    public static final String URL_MOODLE = "dsa_moodle";
    public static final String URL_WEBMAIL = "dsa_webmail";
    public static final String URL_STUDILOEWE = "dsa_studiloewe";
    public static final String URL_CHANGELOG = "dsa_change_log";
    public static final String URL_SOCIAL_DEPARTMENT = "dsa_social_department";

    /**
     * URL_WUSEL_DEFAULT and URL_WEBMAIL_DEFAULT have no trailing slash, while the other defaults
     * do. Code that appends a path must allow for both forms.
     */
    public static final String URL_WUSEL_DEFAULT = "https://portal.campus.example";
    public static final String UNI_SHOP_URL_DEFAULT = "https://shop.campus.example/";
    public static final String URL_MOODLE_DEFAULT = "https://moodle.campus.example/";
    public static final String URL_WEBMAIL_DEFAULT = "https://webmail.campus.example";
    public static final String URL_STUDILOEWE_DEFAULT = "https://studyportal.campus.example/";
    /**
     * This default includes an explicit port, 8443, and a file path, unlike the host-only defaults
     * above it.
     */
    public static final String URL_CHANGELOG_DEFAULT = "https://app.campus.example:8443/pages/changelog.html";


    /**
     * A relative path with two segments, in the same form as the other service paths.
     */
    public static final String SETTINGS = "wusel/settings";

}

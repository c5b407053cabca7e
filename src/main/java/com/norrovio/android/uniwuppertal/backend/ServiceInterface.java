/*
 * Builds typed backend requests on one shared RequestQueue. Public methods form a URL from a
 * ServiceConstants path, often with a last_modified query or a JSON body carrying the stored token
 * and matriculation number. They pass it to get or post, which wrap it in a ServiceRequest that
 * parses the answer with Gson or keeps it as text. The first getInstance call must pass a context,
 * because sContext feeds URL building, token reads and the image credentials. Login and logout
 * write the session through setAuthentication, and two ImageLoaders share the queue, one of them
 * adding Basic credentials.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.RedirectError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.constant.ServiceConstants;
import com.norrovio.android.uniwuppertal.interfaces.StudyCardBlockedListener;
import com.norrovio.android.uniwuppertal.model.AccessibilityResponse;
import com.norrovio.android.uniwuppertal.model.ActionResponse;
import com.norrovio.android.uniwuppertal.model.BuildingResponse;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.model.GradesResponse;
import com.norrovio.android.uniwuppertal.model.LectureDetailResponse;
import com.norrovio.android.uniwuppertal.model.LecturesResponse;
import com.norrovio.android.uniwuppertal.model.LibraryCardRequest;
import com.norrovio.android.uniwuppertal.model.LibraryCardResponse;
import com.norrovio.android.uniwuppertal.model.LibraryResponse;
import com.norrovio.android.uniwuppertal.model.LoginResponse;
import com.norrovio.android.uniwuppertal.model.LogoutRequest;
import com.norrovio.android.uniwuppertal.model.MenuResponse;
import com.norrovio.android.uniwuppertal.model.MyStudyRequest;
import com.norrovio.android.uniwuppertal.model.NavDrawerConfigResponse;
import com.norrovio.android.uniwuppertal.model.NavDrawerItem;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.model.PersonDetailsRequest;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.model.PushRequest;
import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;
import com.norrovio.android.uniwuppertal.model.RoomsResponse;
import com.norrovio.android.uniwuppertal.model.SchedulesRequest;
import com.norrovio.android.uniwuppertal.model.SchedulesResponse;
import com.norrovio.android.uniwuppertal.model.SettingsRequest;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.model.Student;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;
import com.norrovio.android.uniwuppertal.model.UrlConfigResponse;
import com.norrovio.android.uniwuppertal.model.UrlShortenerResponse;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;
import com.norrovio.android.uniwuppertal.util.SharedPreferencesUtil;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.uniwuppertal.campusapp.R;

/**
 * The app's access to the backend. Paths of ServiceConstants resolve against the string resource
 * backend_base_url. Data sets with a last-modified value send it as query parameter
 * "last_modified"; an unchanged set answers 304, which reaches the error listener as a
 * VolleyError carrying that response, so callers fall back to their cached copy.
 * The session (matriculation number, token and its validity) is kept in the package-named
 * preferences, the student of the last login in memory only.
 */
public class ServiceInterface {

    /**
     * Receives the drawer items from getMenuConfig, on success and on error alike.
     */
    public interface MenuConfigListener {
        void onMenuConfig(List<NavDrawerItem> items);
    }

    /** The server gives no expiry, so the client trusts a token for this long. */
    private static final long TOKEN_VALIDITY_MS = 24 * 60 * 60 * 1000L;
    /**
     * Key in the package-named preferences. A missing value counts as push off.
     */
    private static final String PREF_PUSH_ENABLED = "prefPushEnabled";

    /**
     * Created lazily under the class lock in getInstance, so there is one instance per process.
     */
    private static ServiceInterface sInstance;
    /** The application context, also used by ImageAuthInterceptor. */
    static volatile Context sContext;
    /**
     * Set only by a login that stores its session, and cleared when the token is set to null. It
     * is not persisted, so after a process restart it is null even while isAuthenticated still
     * returns true.
     */
    private static Student sStudent;

    /**
     * One queue serves all backend calls and both image loaders, so they all share its four worker
     * threads.
     */
    private final RequestQueue mRequestQueue = new RequestQueue();
    /**
     * Loader without extra headers. setImage uses it for every URL, and setAuthImage uses it for
     * URLs off the backend host.
     */
    private final ImageLoader mImageLoader = new ImageLoader(mRequestQueue, null);
    /**
     * Built at construction from sContext, so sContext must already be set; getInstance assigns it
     * before creating the instance. The credentials stay fixed for the life of the instance.
     */
    private final Map<String, String> mImageAuthHeaders = Collections.singletonMap("Authorization", ImageAuthInterceptor.getCredentials(sContext));
    /**
     * Second loader with its own bitmap cache. Each loader sizes its cache to an eighth of the
     * heap, so together they may hold up to a quarter, and a URL loaded through both loaders is
     * cached twice.
     */
    private final ImageLoader mAuthImageLoader = new ImageLoader(mRequestQueue, mImageAuthHeaders);

    /**
     * Always stores the application context, so the static field holds no Activity. A null context
     * keeps the previously stored one.
     */
    public static synchronized ServiceInterface getInstance(Context context) {
        // Without this guard, a later call with null would erase the context that URL building and
        // token reads depend on.
        if (context != null) {
            sContext = context.getApplicationContext();
        }
        // The instance is created only after sContext is set, because the credential field reads
        // it during construction.
        if (sInstance == null) sInstance = new ServiceInterface();
        return sInstance;
    }

    /**
     * All values below live in one preferences file named after the package and private to the
     * app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * A session counts only if a non-empty token exists and its expiry lies in the future. A
     * missing expiry reads as 0 and therefore as expired.
     */
    public static boolean isAuthenticated(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return !TextUtils.isEmpty(prefs.getString(CommonConstants.PREF_TOKEN, null))
                && prefs.getLong(CommonConstants.PREF_TOKEN_VALID_UNTIL, 0) > System.currentTimeMillis();
    }

    /**
     * Returns an empty string rather than null when no number was stored.
     */
    public static String getMatriculationNumber(Context context) {
        return getPreferences(context).getString(CommonConstants.PREF_MATRICULATION_NUMBER, "");
    }

    /**
     * A null token ends the session (and forgets the student) but keeps the number.
     */
    public static void setAuthentication(Context context, String matriculationNumber, String token) {
        // The number is written even when the token is null, so ending a session keeps it for the
        // next login.
        SharedPreferencesUtil.writeString(context, CommonConstants.PREF_MATRICULATION_NUMBER, matriculationNumber);
        SharedPreferencesUtil.writeString(context, CommonConstants.PREF_TOKEN, token);
        // Expiry is now plus 86,400,000 ms. For example, a login at 10:00 stays valid until 10:00
        // the next day. A null token writes 0, which isAuthenticated treats as expired.
        SharedPreferencesUtil.writeLong(context, CommonConstants.PREF_TOKEN_VALID_UNTIL, token != null ? System.currentTimeMillis() + TOKEN_VALIDITY_MS : 0);
        // Only ending a session clears the student; setting a new token keeps whatever doLogin
        // assigns afterwards.
        if (token == null) {
            sStudent = null;
        }
    }

    /**
     * Returns null when no session is stored; the request bodies below are then built with that
     * null.
     */
    private static String getToken(Context context) {
        return getPreferences(context).getString(CommonConstants.PREF_TOKEN, null);
    }

    /**
     * In memory only, so it is null after a restart until the next storing login.
     */
    public static Student getStudent() {
        return sStudent;
    }

    /**
     * Defaults to false when the preference was never written.
     */
    public static boolean getPushEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_PUSH_ENABLED, false);
    }

    /**
     * apply writes asynchronously, but a read right after already sees the new value.
     */
    public static void setPushEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(PREF_PUSH_ENABLED, enabled).apply();
    }

    /**
     * Stored under the shared CommonConstants key, unlike push-enabled, which uses this class's
     * own key. Both live in the same file.
     */
    public static void setPushTokenSynced(Context context, boolean synced) {
        getPreferences(context).edit().putBoolean(CommonConstants.PREF_PUSH_TOKEN_SYNCED, synced).apply();
    }

    /**
     * Every getter with a lastModified argument follows this path: getUrl appends ?last_modified=
     * with the encoded value, and get queues a GET whose answer Gson parses into the given class.
     */
    public void getNews(Response.Listener<NewsResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.NEWS, lastModified), NewsResponse.class, listener, errorListener);
    }

    public void getEvents(Response.Listener<EventsResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.EVENTS, lastModified), EventsResponse.class, listener, errorListener);
    }

    public void getActions(Response.Listener<ActionResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.ACTIONS, lastModified), ActionResponse.class, listener, errorListener);
    }

    public void getLibraries(Response.Listener<LibraryResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.LIBRARIES, lastModified), LibraryResponse.class, listener, errorListener);
    }

    public void getMenus(Response.Listener<MenuResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.MENUS, lastModified), MenuResponse.class, listener, errorListener);
    }

    /**
     * Current and canceled lectures differ only in path and parse into the same LecturesResponse
     * class.
     */
    public void getCurrentLectures(Response.Listener<LecturesResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.LECTURES_CURRENT, lastModified), LecturesResponse.class, listener, errorListener);
    }

    public void getCanceledLectures(Response.Listener<LecturesResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.LECTURES_CANCELED, lastModified), LecturesResponse.class, listener, errorListener);
    }

    public void getRooms(Response.Listener<RoomsResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.ROOMS, lastModified), RoomsResponse.class, listener, errorListener);
    }

    public void getBuildings(Response.Listener<BuildingResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.BUILDINGS, lastModified), BuildingResponse.class, listener, errorListener);
    }

    public void getRoomOccupancies(Response.Listener<RoomOccupancyResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.ROOM_OCCUPANCIES, lastModified), RoomOccupancyResponse.class, listener, errorListener);
    }

    public void getAccessibleRooms(Response.Listener<AccessibilityResponse> listener, Response.ErrorListener errorListener, String lastModified) {
        get(getUrl(ServiceConstants.ROOMS_ACCESSIBLE, lastModified), AccessibilityResponse.class, listener, errorListener);
    }

    /**
     * No last-modified value is sent, so every call fetches the full timetable.
     */
    public void getTimetable(Response.Listener<TimetableResponse> listener, Response.ErrorListener errorListener) {
        get(getUrl(ServiceConstants.TIMETABLE), TimetableResponse.class, listener, errorListener);
    }

    /**
     * Personal data goes by POST, with the stored token and matriculation number read from
     * sContext when the call is made.
     */
    public void getGrades(Response.Listener<GradesResponse> listener, Response.ErrorListener errorListener) {
        post(ServiceConstants.GRADES, new MyStudyRequest(getToken(sContext), getMatriculationNumber(sContext)).toJson(),
                GradesResponse.class, listener, errorListener);
    }

    /**
     * Same body pattern as getGrades, using the schedules request type.
     */
    public void getSchedules(Response.Listener<SchedulesResponse> listener, Response.ErrorListener errorListener) {
        post(ServiceConstants.SCHEDULES, new SchedulesRequest(getToken(sContext), getMatriculationNumber(sContext)).toJson(),
                SchedulesResponse.class, listener, errorListener);
    }

    /**
     * String.class makes ServiceRequest hand the body on as UTF-8 text, without Gson.
     */
    public void getImprint(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get(getUrl(ServiceConstants.IMPRINT), String.class, listener, errorListener);
    }

    public void getInfo(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get(getUrl(ServiceConstants.INFO), String.class, listener, errorListener);
    }

    /**
     * Posts the session credentials like getGrades; a rejected token arrives as an
     * AuthFailureError.
     */
    public void getLibraryCardNumber(Response.Listener<LibraryCardResponse> listener, Response.ErrorListener errorListener) {
        post(ServiceConstants.LIBRARY_CARD, new LibraryCardRequest(getToken(sContext), getMatriculationNumber(sContext)).toJson(),
                LibraryCardResponse.class, listener, errorListener);
    }

    /**
     * Fetches the data sets kept for offline use, each with its stored last-modified value.
     */
    public void fullSync(Context context, Response.Listener<com.norrovio.android.uniwuppertal.model.Response> listener, Response.ErrorListener errorListener) {
        // Queues nine independent GETs that share one listener and one error listener, so up to
        // nine callbacks arrive in any order. Callers tell them apart by the response class. A
        // data set with no stored value sends "0". Buildings, room occupancies and the timetable
        // are not part of this sync.
        SharedPreferences prefs = getPreferences(context);
        get(getUrl(ServiceConstants.NEWS, prefs.getString("prefLastModifiedNews", "0")), NewsResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.EVENTS, prefs.getString("prefLastModifiedEvents", "0")), EventsResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.LIBRARIES, prefs.getString("prefLastModifiedLibraries", "0")), LibraryResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.MENUS, prefs.getString("prefLastModifiedMenus", "0")), MenuResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.ACTIONS, prefs.getString("prefLastModifiedActions", "0")), ActionResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.ROOMS, prefs.getString("prefLastModifiedRooms", "0")), RoomsResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.ROOMS_ACCESSIBLE, prefs.getString("prefLastModifiedAccessibility", "0")), AccessibilityResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.LECTURES_CURRENT, prefs.getString("prefLastModifiedLecturesCurrent", "0")), LecturesResponse.class, listener, errorListener);
        get(getUrl(ServiceConstants.LECTURES_CANCELED, prefs.getString("prefLastModifiedLecturesCanceled", "0")), LecturesResponse.class, listener, errorListener);
    }

    /**
     * The URL is used as given, not resolved against backend_base_url, and the answer arrives as
     * text.
     */
    public void getDynamicInfo(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get(url, String.class, listener, errorListener);
    }

    /**
     * Same as getDynamicInfo: an absolute URL whose body arrives as plain text.
     */
    public void getIcsCalendarEntry(String icsUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        get(icsUrl, String.class, listener, errorListener);
    }

    /**
     * The id is percent-encoded before it joins the query; for example, a space becomes %20.
     */
    public void getLectureDetails(String id, Response.Listener<LectureDetailResponse> listener, Response.ErrorListener errorListener) {
        get(getUrl(ServiceConstants.LECTURES_DETAIL + "?verid=" + Uri.encode(id)), LectureDetailResponse.class, listener, errorListener);
    }

    /**
     * letter filters by first character, while searchPersons below sends a free-text search
     * parameter to the same path.
     */
    public void getPersons(String firstChar, Response.Listener<PersonsResponse> listener, Response.ErrorListener errorListener) {
        get(getUrl(ServiceConstants.PERSONS + "?letter=" + Uri.encode(firstChar)), PersonsResponse.class, listener, errorListener);
    }

    /**
     * The query is encoded, so characters such as & in a name stay inside the parameter.
     */
    public void searchPersons(String query, Response.Listener<PersonsResponse> listener, Response.ErrorListener errorListener) {
        get(getUrl(ServiceConstants.PERSONS + "?search=" + Uri.encode(query)), PersonsResponse.class, listener, errorListener);
    }

    /**
     * The ids travel in a POST body rather than in the query.
     */
    public void getPersonDetails(ArrayList<String> ids, Response.Listener<PersonsResponse> listener, Response.ErrorListener errorListener) {
        post(ServiceConstants.PERSONS_DETAIL, new PersonDetailsRequest(ids).toJson(), PersonsResponse.class, listener, errorListener);
    }

    /**
     * The shortener URL comes from the URL config; "%@" takes the encoded long URL.
     */
    public void getShortUrl(Context context, String url, Response.Listener<UrlShortenerResponse> listener, Response.ErrorListener errorListener) {
        // String.replace swaps every "%@" in the configured URL. The long URL is encoded first so
        // its own ? and & stay inside the parameter; for example, a=1&b=2 becomes a%3D1%26b%3D2.
        String shortener = UrlConfigUtil.getInstance(context).getUrl(ServiceConstants.URL_SHARE_SHORTENER, ServiceConstants.SHARE_SHORTENER_URL);
        get(shortener.replace("%@", Uri.encode(url)), UrlShortenerResponse.class, listener, errorListener);
    }

    /** Reading needs no token. */
    public void getWuselSettings(Response.Listener<SettingsResponse> listener, Response.ErrorListener errorListener, String matriculationNumber) {
        // Takes the number as an argument instead of from the stored session, and sends no token.
        post(ServiceConstants.SETTINGS, new SettingsRequest(matriculationNumber).toJson(), SettingsResponse.class, listener, errorListener);
    }

    public void changeWuselSettings(Response.Listener<SettingsResponse> listener, Response.ErrorListener errorListener, SettingsResponse.Settings settings) {
        // Writing sends the stored token with the settings; the answer parses into the same
        // SettingsResponse class.
        post(ServiceConstants.SETTINGS, new SettingsRequest(getToken(sContext), settings).toJson(), SettingsResponse.class, listener, errorListener);
    }

    public void doLogin(Context context, String matriculationNumber, String password, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
        // The short form always stores the session.
        doLogin(context, matriculationNumber, password, listener, errorListener, true);
    }

    /**
     * With storeSession false the login only checks the password; the session stays as it is.
     */
    public void doLogin(Context context, String matriculationNumber, String password, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener, boolean storeSession) {
        // JsonObject escapes the values, so quotes or backslashes in the password cannot break the
        // body.
        JsonObject body = new JsonObject();
        body.addProperty("matriculation_number", matriculationNumber);
        body.addProperty("password", password);
        // Wraps the caller's listener, so session handling happens before the caller sees the
        // answer. Errors go straight to errorListener and leave the session untouched.
        post(ServiceConstants.LOGIN, body.toString(), LoginResponse.class, (response, statusCode) -> {
            // A session is stored only for a non-empty token. An answer without one still reaches
            // the listener, so the caller must check it. sContext is used here, not the passed
            // context.
            if (storeSession && response != null && !TextUtils.isEmpty(response.getToken())) {
                setAuthentication(sContext, matriculationNumber, response.getToken());
                // Built from the login answer, after setAuthentication, which would otherwise
                // clear it for a null token.
                sStudent = new Student(matriculationNumber, response.name, response.birthday);
            }
            // Runs after the session is stored, so the listener can already read getStudent and
            // isAuthenticated.
            listener.onResponse(response, statusCode);
        }, errorListener);
    }

    /**
     * Ends the local session on success and when the server rejects the token.
     */
    public void doLogout(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The token is read when the call is queued, not when the answer arrives.
        post(ServiceConstants.LOGOUT, new LogoutRequest(getToken(sContext)).toJson(), String.class, (response, statusCode) -> {
            // Runs before the listener, so the listener already sees a logged-out state.
            endSession();
            listener.onResponse(response, statusCode);
        }, error -> {
            // Only a 401/403 clears the session. A network failure or any other server error keeps
            // it, so the logout can be tried again.
            if (error instanceof AuthFailureError) {
                endSession();
            }
            errorListener.onErrorResponse(error);
        });
    }

    /** A logout also forgets the password saved to stay logged in, so no later screen logs in again by itself. */
    private static void endSession() {
        // Keeps the matriculation number, drops the token and the student, and writes expiry 0.
        setAuthentication(sContext, getMatriculationNumber(sContext), null);
        KeyStoreHelper.savePasswordInBackground(sContext, null);
    }

    /**
     * Sends the push settings with the session token. A device that wants pushes is also
     * registered with the push gateway at the host root.
     */
    public void sendPush(PushRequest pushRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The token is set on the caller's object before serializing, so that object is changed as
        // well.
        pushRequest.setToken(getToken(sContext));
        // Reparsed as a tree so the push flag and device token can be read by their JSON names.
        JsonObject json = JsonParser.parseString(pushRequest.toJson()).getAsJsonObject();
        if (json.get("push").getAsBoolean() && json.has("device_token")) {
            // The gateway post has no listeners, so its result and errors are dropped. It is
            // queued first, but both posts run in parallel on the pool, so the server may receive
            // them in either order.
            post(ServiceConstants.PUSH_EPNS, new PushDevice(json.get("device_token").getAsString()).toJson(), String.class, null, null);
        }
        // The settings post carries the token-bearing JSON and always goes out, whether or not the
        // device was registered.
        post(ServiceConstants.PUSH, json.toString(), String.class, listener, errorListener);
    }

    public void checkMatriculationNumber(StudyCardBlockedListener listener) {
        // {number} is replaced by the encoded stored number; an empty number leaves an empty path
        // segment.
        String path = ServiceConstants.STUDY_CARD_CHECK.replace("{number}", Uri.encode(getMatriculationNumber(sContext)));
        get(getUrl(path), JsonObject.class, (response, statusCode) -> {
            // Anything but an explicit true "blocked" counts as valid, including a null body or a
            // missing field.
            if (response != null && response.has("blocked") && response.get("blocked").getAsBoolean()) {
                listener.studyCardIsBlocked();
            } else {
                listener.studyCardIsValid();
            }
        }, error -> {
            // Errors without an HTTP answer (timeouts, parse failures), network errors and
            // redirects count as network trouble. Any other error passes its status; for example,
            // a 500 ServerError gives studyCardError(500, error).
            if (error.networkResponse == null || error instanceof NetworkError || error instanceof RedirectError) {
                listener.studyCardNetworkError();
            } else {
                listener.studyCardError(error.networkResponse.statusCode, error);
            }
        });
    }

    /** A HEAD request; protected images on the backend host get the app's credentials. */
    public void checkImageModification(String url, String lastModified, HeadRequest.LastModifiedListener listener) {
        // Headers are chosen per URL in an anonymous subclass. The URL is captured from the
        // parameter.
        mRequestQueue.add(new HeadRequest(url, lastModified, listener) {
            @Override
            public Map<String, String> getHeaders() {
                // A URL without a host yields null, which isBackendHost treats as not the backend,
                // so no credentials are sent.
                return ImageAuthInterceptor.isBackendHost(sContext, Uri.parse(url).getHost())
                        ? mImageAuthHeaders : Collections.<String, String>emptyMap();
            }
        });
    }

    /** On error the stored URL map stays. */
    public void getUrlConfig(Context context) {
        get(getUrl(ServiceConstants.URL_CONFIG), UrlConfigResponse.class,
                (response, statusCode) -> UrlConfigUtil.getInstance(sContext).updateUrlMap(sContext, response), null);
    }

    /** The listener gets the drawer items, on error those of the stored config. */
    public void getMenuConfig(Context context, MenuConfigListener listener) {
        get(getUrl(ServiceConstants.MENU_CONFIG), NavDrawerConfigResponse.class, (response, statusCode) -> {
            // The stored drawer config is updated first, so the listener reads the new items. On
            // error, the listener gets the stored items unchanged.
            NavDrawerUtil.getInstance(sContext).updateMenuItems(sContext, response);
            listener.onMenuConfig(NavDrawerUtil.getInstance(sContext).getNavDrawerItems());
        }, error -> listener.onMenuConfig(NavDrawerUtil.getInstance(sContext).getNavDrawerItems()));
    }

    /** List images fade in; the view's own default and error images stay. */
    public void setImage(NetworkImageView imageView, String url) {
        // Fades in by default.
        setImage(imageView, url, true);
    }

    /** fadeIn false sets the loaded image at once, as the detail headers, whose listener rescales it, need. */
    public void setImage(NetworkImageView imageView, String url, boolean fadeIn) {
        // Uses the plain loader even for backend-host URLs, so protected images need setAuthImage.
        imageView.setImageUrl(url, mImageLoader, fadeIn);
    }

    public void setImage(NetworkImageView imageView, String url, int defaultImageResId, int errorImageResId, boolean fadeIn) {
        // The resource ids stay on the view for later setImageUrl calls too; 0 means no image.
        imageView.setDefaultImageResId(defaultImageResId);
        imageView.setErrorImageResId(errorImageResId);
        setImage(imageView, url, fadeIn);
    }

    /** Like setImage, with the app's credentials for an image on the backend host. */
    public void setAuthImage(NetworkImageView imageView, String url, boolean fadeIn) {
        // A null URL skips the host check and uses the plain loader; the view then shows its
        // default image without a request.
        boolean backend = url != null && ImageAuthInterceptor.isBackendHost(sContext, Uri.parse(url).getHost());
        imageView.setImageUrl(url, backend ? mAuthImageLoader : mImageLoader, fadeIn);
    }

    private static String getUrl(String path) {
        return URI.create(sContext.getString(R.string.backend_base_url)).resolve(path).toString();
    }

    private static String getUrl(String path, String lastModified) {
        // Only the value is encoded. For example, NEWS with "0" gives NEWS?last_modified=0 before
        // resolving. The path should carry no query of its own, as a second ? would follow.
        return getUrl(path + "?last_modified=" + Uri.encode(lastModified));
    }

    /**
     * get takes a full URL, unlike post, which resolves a path. This lets getDynamicInfo and the
     * shortener fetch URLs off the backend.
     */
    private <T> void get(String url, Class<T> type, Response.Listener<? super T> listener, Response.ErrorListener errorListener) {
        mRequestQueue.add(new ServiceRequest<>(Request.Method.GET, url, null, type, listener, errorListener));
    }

    private <T> void post(String path, String body, Class<T> type, Response.Listener<? super T> listener, Response.ErrorListener errorListener) {
        // Every post resolves its path against backend_base_url and sends its body as JSON.
        mRequestQueue.add(new ServiceRequest<>(Request.Method.POST, getUrl(path), body, type, listener, errorListener));
    }

    /**
     * Sends an optional JSON body; the answer is parsed by Gson, or handed on as text for String.
     */
    private static class ServiceRequest<T> extends Request<T> {
        private final String mBody;
        private final Class<T> mType;
        private final Response.Listener<? super T> mListener;

        ServiceRequest(int method, String url, String body, Class<T> type, Response.Listener<? super T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mBody = body;
            mType = type;
            mListener = listener;
        }

        @Override
        public byte[] getBody() {
            // UTF-8 bytes of the JSON text. null sends no body and therefore no Content-Type.
            return mBody != null ? mBody.getBytes(StandardCharsets.UTF_8) : null;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // RequestQueue's read never yields null data, so an empty answer gives empty text.
            String text = new String(response.data, StandardCharsets.UTF_8);
            // Comparing the class keeps plain text such as the imprint as it is; the cast only
            // satisfies the generic type.
            if (mType == String.class) {
                return Response.success(mType.cast(text), response.statusCode);
            }
            try {
                // A new Gson per response. Empty text makes fromJson return null, which is
                // delivered as a successful null result.
                return Response.success(new Gson().fromJson(text, mType), response.statusCode);
            } catch (JsonParseException e) {
                // Malformed JSON becomes a ParseError without a networkResponse, so Response.error
                // records status 0.
                return Response.error(new ParseError(e, getUrl()));
            }
        }

        @Override
        protected void deliverResponse(T response, int statusCode) {
            // A null listener, as in the push gateway post, drops the result.
            if (mListener != null) {
                mListener.onResponse(response, statusCode);
            }
        }
    }
}

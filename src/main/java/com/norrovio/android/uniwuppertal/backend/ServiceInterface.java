package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.interfaces.StudyCardBlockedListener;
import com.norrovio.android.uniwuppertal.model.AccessibilityResponse;
import com.norrovio.android.uniwuppertal.model.ActionResponse;
import com.norrovio.android.uniwuppertal.model.BuildingResponse;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.model.GradesResponse;
import com.norrovio.android.uniwuppertal.model.LectureDetailResponse;
import com.norrovio.android.uniwuppertal.model.LecturesResponse;
import com.norrovio.android.uniwuppertal.model.LibraryCardResponse;
import com.norrovio.android.uniwuppertal.model.LibraryResponse;
import com.norrovio.android.uniwuppertal.model.LoginResponse;
import com.norrovio.android.uniwuppertal.model.MenuResponse;
import com.norrovio.android.uniwuppertal.model.NavDrawerItem;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.model.PushRequest;
import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;
import com.norrovio.android.uniwuppertal.model.RoomsResponse;
import com.norrovio.android.uniwuppertal.model.SchedulesResponse;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.model.Student;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;
import com.norrovio.android.uniwuppertal.model.UrlShortenerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's access to the backend. SKELETON: signatures as the callers use them (network layer).
 */
public class ServiceInterface {

    public interface MenuConfigListener {
        void onMenuConfig(List<NavDrawerItem> items);
    }

    private static ServiceInterface sInstance;

    public static synchronized ServiceInterface getInstance(Context context) {
        if (sInstance == null) sInstance = new ServiceInterface();
        return sInstance;
    }

    public static boolean isAuthenticated(Context context) {
        return false;
    }

    public static String getMatriculationNumber(Context context) {
        return "";
    }

    public static void setAuthentication(Context context, String matriculationNumber, String token) {
    }

    public static Student getStudent() {
        return null;
    }

    public static boolean getPushEnabled(Context context) {
        return false;
    }

    public static void setPushEnabled(Context context, boolean enabled) {
    }

    public static void setPushTokenSynced(Context context, boolean synced) {
    }

    public void getNews(Response.Listener<NewsResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getEvents(Response.Listener<EventsResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getActions(Response.Listener<ActionResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getLibraries(Response.Listener<LibraryResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getMenus(Response.Listener<MenuResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getCurrentLectures(Response.Listener<LecturesResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getCanceledLectures(Response.Listener<LecturesResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getRooms(Response.Listener<RoomsResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getBuildings(Response.Listener<BuildingResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getRoomOccupancies(Response.Listener<RoomOccupancyResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getAccessibleRooms(Response.Listener<AccessibilityResponse> listener, Response.ErrorListener errorListener, String lastModified) {
    }

    public void getTimetable(Response.Listener<TimetableResponse> listener, Response.ErrorListener errorListener) {
    }

    public void getGrades(Response.Listener<GradesResponse> listener, Response.ErrorListener errorListener) {
    }

    public void getSchedules(Response.Listener<SchedulesResponse> listener, Response.ErrorListener errorListener) {
    }

    public void getImprint(Response.Listener<String> listener, Response.ErrorListener errorListener) {
    }

    public void getInfo(Response.Listener<String> listener, Response.ErrorListener errorListener) {
    }

    public void getLibraryCardNumber(Response.Listener<LibraryCardResponse> listener, Response.ErrorListener errorListener) {
    }

    public void fullSync(Context context, Response.Listener<com.norrovio.android.uniwuppertal.model.Response> listener, Response.ErrorListener errorListener) {
    }

    public void getDynamicInfo(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    }

    public void getIcsCalendarEntry(String icsUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    }

    public void getLectureDetails(String id, Response.Listener<LectureDetailResponse> listener, Response.ErrorListener errorListener) {
    }

    public void getPersons(String firstChar, Response.Listener<PersonsResponse> listener, Response.ErrorListener errorListener) {
    }

    public void searchPersons(String query, Response.Listener<PersonsResponse> listener, Response.ErrorListener errorListener) {
    }

    public void getPersonDetails(ArrayList<String> ids, Response.Listener<PersonsResponse> listener, Response.ErrorListener errorListener) {
    }

    public void getShortUrl(Context context, String url, Response.Listener<UrlShortenerResponse> listener, Response.ErrorListener errorListener) {
    }

    public void getWuselSettings(Response.Listener<SettingsResponse> listener, Response.ErrorListener errorListener, String matriculationNumber) {
    }

    public void changeWuselSettings(Response.Listener<SettingsResponse> listener, Response.ErrorListener errorListener, SettingsResponse.Settings settings) {
    }

    public void doLogin(Context context, String matriculationNumber, String password, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener) {
    }

    public void doLogin(Context context, String matriculationNumber, String password, Response.Listener<LoginResponse> listener, Response.ErrorListener errorListener, boolean storeSession) {
    }

    public void doLogout(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    }

    public void sendPush(PushRequest pushRequest, Response.Listener<String> listener, Response.ErrorListener errorListener) {
    }

    public void checkMatriculationNumber(StudyCardBlockedListener listener) {
    }

    public void checkImageModification(String url, String lastModified, HeadRequest.LastModifiedListener listener) {
    }

    public void getUrlConfig(Context context) {
    }

    public void getMenuConfig(Context context, MenuConfigListener listener) {
    }

    public void setImage(NetworkImageView imageView, String url) {
    }

    public void setImage(NetworkImageView imageView, String url, boolean fadeIn) {
    }

    public void setImage(NetworkImageView imageView, String url, int defaultImageResId, int errorImageResId, boolean fadeIn) {
    }

    public void setAuthImage(NetworkImageView imageView, String url, boolean fadeIn) {
    }
}

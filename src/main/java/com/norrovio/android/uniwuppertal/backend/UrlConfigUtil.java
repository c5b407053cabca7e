/*
 * Maps service ids to data URLs in a lazily created, process-wide instance. The map is read once
 * from JSON stored under "prefUrlConfig" in the default SharedPreferences, using the context of
 * the first getInstance call. updateUrlMap replaces the whole map from a server response and
 * writes it back, and getUrl looks up an id and falls back to the caller's default.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrovio.android.uniwuppertal.model.UrlConfigResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class UrlConfigUtil {

    private static UrlConfigUtil sInstance;

    private Map<String, String> urlMap;

    public static UrlConfigUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UrlConfigUtil(context);
        }
        return sInstance;
    }

    private UrlConfigUtil(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("prefUrlConfig", null);
        if (json != null && !json.isEmpty()) {
            urlMap = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>(){}.getType());
        }
    }

    void updateUrlMap(Context context, @Nullable UrlConfigResponse response) {
        // A null or empty response keeps the current map, so a bad reply never wipes the stored
        // configuration.
        if (response == null || response.dataServiceApps == null || response.dataServiceApps.isEmpty()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        for (UrlConfigResponse.UrlData data : response.dataServiceApps) {
            // If two entries share an id, the later one wins.
            map.put(data.id, data.dataUrl);
        }
        // The in-memory map is replaced before it is saved, so getUrl sees the new URLs even while
        // the preference write is still pending.
        urlMap = map;
        saveMap(context, map);
    }

    public @Nullable String getUrl(@NonNull String id, @Nullable String defaultUrl) {
        if (urlMap == null || urlMap.isEmpty()) {
            return defaultUrl;
        }
        String url = urlMap.get(id);
        // An id that is missing, or mapped to an empty string, returns defaultUrl. For example, a
        // map {"a": ""} makes getUrl("a", d) return d.
        if (TextUtils.isEmpty(url)) {
            return defaultUrl;
        } else {
            return url;
        }
    }

    private void saveMap(Context context, Map<String, String> map) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = new Gson().toJson(map);
        prefs.edit().putString("prefUrlConfig", json).apply();
    }

}

/*
 * Stores one settings object as JSON under a single key in the private preferences file named
 * after the package, and reads it back. saveSettings serializes the object and writes it through
 * SharedPreferencesUtil.writeString. A null object writes a null value and also turns push off
 * through ServiceInterface. getSavedSettings returns the stored object only when its matriculation
 * number equals the given id. getLastSavedSettings returns it only while ServiceInterface reports
 * the user as authenticated. Both readers return null for a null context or an empty stored
 * string.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.model.SettingsResponse.Settings;
import com.google.gson.Gson;

public class SettingsUtil {

    /**
     * Key shared by the writer and both readers; they find the same entry only because all of them
     * open the preferences file named after the package.
     */
    private static final String PREF_WUSEL_SETTINGS_JSON = "prefWuselSettingsJson";

    @Nullable
    public static Settings getSavedSettings(@Nullable Context context, @NonNull String wuselId) {

        if (context != null) {

            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(),
                    Context.MODE_PRIVATE);

            // The "" default covers an absent key; writing null through putString removes the key,
            // so after saveSettings(null) this returns "" and the method returns null.
            String settingsJson = sharedPref.getString(PREF_WUSEL_SETTINGS_JSON, "");

            if (!TextUtils.isEmpty(settingsJson)) {

                Gson gsonParser = new Gson();
                Settings settings = gsonParser.fromJson(settingsJson, Settings.class);

                Log.d(SettingsUtil.class.getName(), "read json: " + settingsJson);

                // Called on the non-null wuselId, so a stored object whose matriculation number is
                // null never matches and yields null.
                if (wuselId.equals(settings.getMatriculationNumber())) {
                    return settings;
                }
            }
        }

        return null;
    }

    @Nullable
    public static Settings getLastSavedSettings(@Nullable Context context) {

        if (context != null) {
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getPackageName(),
                    Context.MODE_PRIVATE);

            String settingsJson = sharedPref.getString(PREF_WUSEL_SETTINGS_JSON, "");

            if (!TextUtils.isEmpty(settingsJson)) {

                Gson gsonParser = new Gson();
                Settings settings = gsonParser.fromJson(settingsJson, Settings.class);

                Log.d(SettingsUtil.class.getName(), "read json: " + settingsJson);

                // The JSON is parsed and logged before this check, but the object is returned only
                // for an authenticated user.
                if (ServiceInterface.isAuthenticated(context)) {
                    return settings;
                }
            }
        }

        return null;
    }

    public static void saveSettings(@Nullable Context context, @Nullable SettingsResponse.Settings settings) {

        if (context != null) {
            Gson gsonParser = new Gson();
            String json = null;

            // Null settings clear the stored JSON and disable push together, so the two stay in
            // step.
            if (settings == null) {
                ServiceInterface.setPushEnabled(context, false);
            } else {
                json = gsonParser.toJson(settings);
            }

            SharedPreferencesUtil.writeString(context, PREF_WUSEL_SETTINGS_JSON, json);
            Log.d(SettingsUtil.class.getName(), "saved json: " + json);
        }
    }

}

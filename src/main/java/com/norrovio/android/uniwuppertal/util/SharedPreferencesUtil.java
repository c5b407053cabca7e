/*
 * Writes single string or long values into the private preferences file named after the package,
 * the same file that SettingsUtil reads from.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static void writeString(Context context, String key, String value) {

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // put new string
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate read sees the new value.
        editor.apply();
    }

    public static void writeLong(Context context, String key, long value) {

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // put new long
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
}

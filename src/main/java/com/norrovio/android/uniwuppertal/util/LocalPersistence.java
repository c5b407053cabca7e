/*
 * Stores objects and lists as JSON strings in the default shared preferences and reads them back
 * with Gson. Each write serializes with a new Gson that leaves HTML characters unescaped, and
 * stores the result under the key only if the string is non-empty. Each read parses the string
 * into the requested class or TypeToken type. It returns null when the key is missing, empty or
 * holds JSON that does not parse. Writes use apply, so they return before the data reaches disk.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * This class is used to persist certain values locally
 */
public class LocalPersistence {
    private static Gson getGson() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    public static void clearObject(Context context, String key) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = pref.edit();

        edit.remove(key).apply();
        edit.apply();
    }

    public static void writeObject(Context context, String key, Object object) {
        String objectAsString = getGson().toJson(object);

        // Gson turns a null object into the string "null", so null is stored too, and readObject
        // later parses it back to null.
        if (!TextUtils.isEmpty(objectAsString)) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = pref.edit();

            edit.putString(key, objectAsString).apply();
            edit.apply();
        }
    }

    /**
     * Same as writeObject, but also writes the extra pair; that happens only when the object
     * serialized to a non-empty string.
     */
    public static void writeObject(Context context, String key, Object object, String keySubItem, String valueSubItem) {
        String objectAsString = getGson().toJson(object);

        if (!TextUtils.isEmpty(objectAsString)) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = pref.edit();

            edit.putString(key, objectAsString).apply();

            // Save additional key-value pair in the package-named file its readers use
            SharedPreferencesUtil.writeString(context, keySubItem, valueSubItem);
            edit.apply();
        }
    }

    public static <T> T readObject(Context context, String key, Class<T> classOfToken) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String objectAsString = pref.getString(key, null);

        // isEmpty covers both a missing key (null) and an empty string.
        if (!TextUtils.isEmpty(objectAsString)) {
            try {
                return getGson().fromJson(objectAsString, classOfToken);
            } catch (JsonSyntaxException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Ready-made token for string lists, passed to writeList and readList so that the element type
     * survives erasure.
     */
    public static final TypeToken<ArrayList<String>> TYPE_TOKEN_LIST_STRING = new TypeToken<ArrayList<String>>() {};

    /**
     * The TypeToken carries the generic element type, which a plain Class could not express for
     * Gson.
     */
    public static <T> void writeList(Context context, String key, ArrayList<T> list, TypeToken<ArrayList<T>> t) {
        String objectAsString = getGson().toJson(list, t.getType());

        if (!TextUtils.isEmpty(objectAsString)) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = pref.edit();

            edit.putString(key, objectAsString).apply();
            edit.apply();
        }
    }

    /**
     * T is the token's full type, so passing TYPE_TOKEN_LIST_STRING returns an ArrayList<String>.
     */
    public static <T> T readList(Context context, String key, TypeToken<T> t) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String objectAsString = pref.getString(key, null);

        if (!TextUtils.isEmpty(objectAsString)) {
            try {
                return getGson().fromJson(objectAsString, t.getType());
            } catch (JsonSyntaxException e) {
                return null;
            }
        }

        return null;
    }
}

/*
 * Keeps an in-memory cache of person lists keyed by letter in one lazily created instance; a null
 * or empty letter is neither stored nor looked up, and a letter never saved gives null.
 */
package com.norrovio.android.uniwuppertal.util;

import android.text.TextUtils;

import com.norrovio.android.uniwuppertal.model.PersonsResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class PersonsUtil {

    private static PersonsUtil sInstance;
    private static HashMap<String, ArrayList<PersonsResponse.Person>> mPersonMap;

    private PersonsUtil() {
        mPersonMap = new HashMap<>();
    }

    public synchronized static PersonsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PersonsUtil();
        }
        return sInstance;
    }

    public ArrayList<PersonsResponse.Person> getPersonsForLetter(String letter) {
        if (!TextUtils.isEmpty(letter)) {
            // Returns the list that was saved, not a copy, or null when nothing was stored for
            // that letter.
            return mPersonMap.get(letter);
        } else {
            return null;
        }
    }

    public void savePersonListForLetter(String letter, ArrayList<PersonsResponse.Person> persons) {
        if (!TextUtils.isEmpty(letter)) {
            mPersonMap.put(letter, persons);
        }
    }

}

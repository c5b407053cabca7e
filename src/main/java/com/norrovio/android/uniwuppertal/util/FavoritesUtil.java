package com.norrovio.android.uniwuppertal.util;

import android.content.Context;

import com.norrovio.android.uniwuppertal.model.PersonsResponse;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Manage the favorite ids of persons in local persistence of user device
 */
public class FavoritesUtil {

    /**
     * One shared instance per process, created lazily by getInstance.
     */
    private static FavoritesUtil sInstance;

    private Context mContext;

    private ArrayList<String> mFavoriteList;

    /**
     * Hold the last build favorite list of persons.
     */
    private ArrayList<PersonsResponse.Person> mFavoritePersonList;

    /**
     * When readList returns null the list starts empty, so mFavoriteList is never null once the
     * instance exists.
     */
    private FavoritesUtil(Context applicationContext) {
        mContext = applicationContext;
        ArrayList<String> list = LocalPersistence.readList(mContext, "personFavoriteList",
                LocalPersistence.TYPE_TOKEN_LIST_STRING);
        if (list != null) {
            mFavoriteList = list;
        } else {
            mFavoriteList = new ArrayList<>();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances. Only the
     * application context is kept, so the passed Activity is not retained.
     */
    public static synchronized FavoritesUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FavoritesUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns the live list, not a copy. Caller changes are written out on the next add or delete.
     */
    public ArrayList<String> getFavoritesUIDList() {
        return mFavoriteList;
    }

    public ArrayList<PersonsResponse.Person> getFavoritePersonsList() {
        return mFavoritePersonList;
    }

    public void setFavoritePersonList(ArrayList<PersonsResponse.Person> personList) {
        mFavoritePersonList = personList;
        // Sorts the caller's list in place and stores that same reference. Person must implement
        // Comparable.
        Collections.sort(personList);
    }

    /**
     * If this persons unique id contains in favorite list return true otherwise
     * return false
     */
    public boolean isPersonFavorite(String uid) {
        if (!mFavoriteList.isEmpty()) {
            return mFavoriteList.contains(uid);
        } else {
            return false;
        }
    }

    /**
     * Add a person to the persons list
     *
     * @param person new favorite Person
     */
    public void addPersonAsFavorite(PersonsResponse.Person person) {

        if (person != null && mFavoriteList != null) {
            /*add the person uid to the list*/
            if (!mFavoriteList.contains(person.getUid())) {
                // The person list is updated only after setFavoritePersonList has built one, and
                // kept sorted as that method left it.
                if (mFavoriteList.add(person.getUid())) {
                    if (mFavoritePersonList != null) {
                        mFavoritePersonList.add(person);
                        Collections.sort(mFavoritePersonList);
                    }
                }
            }
        }
        // Written on every call, even when the uid was already present or person was null.
        LocalPersistence.writeList(mContext, "personFavoriteList", mFavoriteList, LocalPersistence.TYPE_TOKEN_LIST_STRING);
    }

    /**
     * Remove a favorite person from the local persistence list
     */
    public void deletePersonFromFavorites(PersonsResponse.Person person) {

        if (!mFavoriteList.isEmpty() && person != null) {
            if (mFavoriteList.contains(person.getUid())) {
                if (mFavoriteList.remove(person.getUid())) {
                    if (mFavoritePersonList != null) {
                        // Removal uses Person.equals. If nothing matches, the person list is left
                        // unchanged while the uid is still removed.
                        mFavoritePersonList.remove(person);
                    }
                }
            }
        }
        LocalPersistence.writeList(mContext, "personFavoriteList", mFavoriteList, LocalPersistence.TYPE_TOKEN_LIST_STRING);
    }
}

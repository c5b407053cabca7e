/*
 * Checks that FavoritesUtil stores person favourites as uids in LocalPersistence under
 * personFavoriteList, with no duplicates, reads them back after its singleton is dropped, and
 * removes a deleted person from both the stored uid list and the loaded person list. setUp and
 * tearDown both null the singleton, so each test starts from what is stored; tearDown then clears
 * the other singletons through TestApp.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.model.PersonsResponse.Person;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        newProcess();
        TestApp.reset();
    }

    /** FavoritesUtil is a process singleton; dropping it starts over from what is stored. */
    private static void newProcess() throws Exception {
        Field instance = FavoritesUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aFavouriteIsKeptOnceStoredAcrossRestartsAndRemovedFromBothLists() throws Exception {
        // Gson fills only uid and last_name here; its lenient parsing accepts the unquoted keys
        // and single-quoted strings.
        Person albers = new Gson().fromJson("{uid:'p1001',last_name:'Albers'}", Person.class);
        Person weber = new Gson().fromJson("{uid:'p1009',last_name:'Weber'}", Person.class);
        FavoritesUtil favorites = FavoritesUtil.getInstance(context);
        favorites.addPersonAsFavorite(weber);
        favorites.addPersonAsFavorite(albers);
        // Albers is added a second time, but only one p1001 may be stored; the expected order
        // p1009, p1001 is the order of the first adds.
        favorites.addPersonAsFavorite(albers);
        assertEquals(Arrays.asList("p1009", "p1001"), LocalPersistence.readList(context, "personFavoriteList", LocalPersistence.TYPE_TOKEN_LIST_STRING));

        // Dropping the singleton makes getInstance build a new one, so isPersonFavorite must
        // answer from the stored list rather than from memory.
        newProcess();
        favorites = FavoritesUtil.getInstance(context);
        assertTrue(favorites.isPersonFavorite("p1001"));
        // the favourites tab loads the persons once; later changes keep that list in step
        favorites.setFavoritePersonList(new ArrayList<>(Arrays.asList(weber, albers)));
        // Deleting weber must remove him from the person list set just before and remove p1009
        // from the stored uids; the next two assertions check each of these.
        favorites.deletePersonFromFavorites(weber);
        assertEquals(Arrays.asList(albers), favorites.getFavoritePersonsList());
        assertEquals(Arrays.asList("p1001"), LocalPersistence.readList(context, "personFavoriteList", LocalPersistence.TYPE_TOKEN_LIST_STRING));
    }
}

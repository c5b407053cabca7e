/*
 * Saves a PIN through IdCardUtil, reads the stored salt and hash back from the default
 * preferences, where they are kept Base64 encoded, and checks EncryptionUtil.authenticate against
 * them.
 */
package com.norrovio.android.encryption;

import com.norrovio.android.uniwuppertal.testing.TestApp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import androidx.test.core.app.ApplicationProvider;

import com.norrovio.android.uniwuppertal.util.IdCardUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J49/J55: the PIN saved through IdCardUtil unlocks with the same PIN only, read back as the PIN
     * screen and the PIN dialog read it.
     */
    @Test
    public void savedPinAcceptsItselfAndRefusesAnother() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The save reports success as true, so the test stops here if it fails.
        assertTrue(IdCardUtil.saveIdCardsPassword(context, "4711"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        byte[] salt = Base64.decode(prefs.getString("prefPBKDF2Salt", ""), Base64.DEFAULT);
        byte[] hash = Base64.decode(prefs.getString("prefPasswordIdCards", ""), Base64.DEFAULT);

        assertTrue(EncryptionUtil.authenticate("4711", hash, salt));
        // A PIN that differs only in its last digit shows that authenticate compares the input
        // against the hash and does not accept any input.
        assertFalse(EncryptionUtil.authenticate("4712", hash, salt));
    }
}

/*
 * Checks the app's Switch: setChecked with false as its second argument changes the state without
 * calling the change listener, while setChecked with true as its second argument and toggle both
 * reach the listener.
 */
package com.norrovio.android.uniwuppertal.view;

import com.norrovio.android.uniwuppertal.testing.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J56/J57: settings restore and roll back switch states without the change listener hearing it;
     * other changes still reach it.
     */
    @Test
    public void setCheckedWithoutNotifyBypassesListener() {
        Switch sw = new Switch(ApplicationProvider.getApplicationContext(), null);
        List<Boolean> heard = new ArrayList<>();
        sw.setOnCheckedChangeListener((button, checked) -> heard.add(checked));

        sw.setChecked(true, false);
        assertTrue(sw.isChecked());
        assertEquals(0, heard.size());

        sw.setChecked(false, true);
        sw.toggle();
        // The listener first hears false from the notifying setChecked, then true from toggle,
        // which flips the switch from the false state just set.
        assertEquals(List.of(false, true), heard);
    }
}

/*
 * Checks how EventsResponse, parsed by Gson, rewrites an event's HTML description. Links whose
 * href calls linkTo_UnCryptMailto become mailto links with the {at} in the address turned into @,
 * and paragraphs become line breaks.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventsResponseTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void descriptionTurnsObfuscatedMailLinksIntoMailtoLinks() {
        assertEquals("Kontakt: <a href=\"mailto:musik@campus.example\">musik@campus.example</a>",
                description("Kontakt: <a href=\\\"javascript:linkTo_UnCryptMailto('ocknvq,c');\\\">musik{at}campus.example</a>"));
    }

    @Test
    public void descriptionTurnsParagraphsIntoLineBreaksWithoutATrailingOne() {
        // Two paragraphs give a single <br /> between them, and the class attribute on the first
        // paragraph disappears with its tag.
        assertEquals("Werke von Haydn.<br />Eintritt frei.", description("<p class=\\\"text\\\">Werke von Haydn.</p><p>Eintritt frei.</p>"));
    }

    private static String description(String json) {
        // Wraps the fragment in a minimal events document; callers pass text already escaped for
        // JSON, which is why quotes inside the HTML appear as backslash sequences.
        return new Gson().fromJson("{\"events\":[{\"description\":\"" + json + "\"}]}", EventsResponse.class)
                .getEvents().get(0).getDescription();
    }
}

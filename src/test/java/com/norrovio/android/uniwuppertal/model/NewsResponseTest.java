/*
 * Checks that NewsResponse, parsed by Gson, rewrites every linkTo_UnCryptMailto javascript link in
 * a news item's content as a mailto link. The test uses two such links in one paragraph, and the
 * paragraph tags are kept.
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
public class NewsResponseTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void contentTurnsObfuscatedMailLinksIntoMailtoLinks() {
        NewsResponse news = new Gson().fromJson("{\"news\":[{\"content\":\"<p>Fragen: <a href=\\\"javascript:linkTo_UnCryptMailto('ocknvq,c');\\\">info{at}campus.example</a>"
                + " oder <a href=\\\"javascript:linkTo_UnCryptMailto('ocknvq,d');\\\">it{at}campus.example</a></p>\"}]}", NewsResponse.class);
        // Each expected href equals its own link text with {at} written as @, so the two links
        // must not swap addresses.
        assertEquals("<p>Fragen: <a href=\"mailto:info@campus.example\">info@campus.example</a>"
                + " oder <a href=\"mailto:it@campus.example\">it@campus.example</a></p>", news.getNews().get(0).getContent());
    }
}

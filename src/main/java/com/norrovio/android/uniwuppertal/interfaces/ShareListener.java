package com.norrovio.android.uniwuppertal.interfaces;

/**
 * Callback for code that produces a link to share.
 */
public interface ShareListener {
    /**
     * Receive the generated Url to share
     */
    void receiveShareUrl(String url);
}

/*
 * Reports the result of a study card check: blocked, valid, network failure, or an error with a
 * status code.
 */
package com.norrovio.android.uniwuppertal.interfaces;

import com.android.volley.VolleyError;

public interface StudyCardBlockedListener {
    void studyCardIsBlocked();
    void studyCardIsValid();
    void studyCardNetworkError();

    void studyCardError(int statusCode, VolleyError error);
}

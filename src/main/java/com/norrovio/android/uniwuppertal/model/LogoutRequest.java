package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;

/**
 * Model class representing a request to the logout API.
 */
public class LogoutRequest {

    private String token;

    public LogoutRequest(String token) {
        this.token = token;
    }

    /**
     * Produces a JSON object with the single field "token". Gson leaves out a null token, giving
     * {}.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this, LogoutRequest.class);
    }
}

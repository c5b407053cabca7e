/*
 * Wraps a list of accessibility buildings and converts the whole response to and from JSON with
 * Gson, making a new Gson instance on each call.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;

import java.util.List;

public class AccessibilityResponse extends Response {

    public List<Accessibility> accessibility;

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static AccessibilityResponse fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AccessibilityResponse.class);
    }

}

/*
 * Packs a token and a matriculation number into JSON with the keys token and matriculation_number,
 * using a new Gson each time toJson is called.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MyStudyRequest {

    private String token;

    @SerializedName("matriculation_number")
    private String matriculationNumber;

    public MyStudyRequest(String token, String matriculationNumber) {
        this.token = token;
        this.matriculationNumber = matriculationNumber;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this, MyStudyRequest.class);
    }
}

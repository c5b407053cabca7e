/*
 * Carries a token and a matriculation number, and toJson serializes them with a fresh Gson into a
 * JSON object keyed token and matriculation_number.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LibraryCardRequest implements Serializable {
    private String token;

    @SerializedName("matriculation_number")
    private String matriculationNumber;

    public LibraryCardRequest(String token, String matriculationNumber) {
        this.token = token;
        this.matriculationNumber = matriculationNumber;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this, LibraryCardRequest.class);
    }
}

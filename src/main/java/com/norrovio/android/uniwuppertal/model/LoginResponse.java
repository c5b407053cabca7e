package com.norrovio.android.uniwuppertal.model;

import java.io.Serializable;

/**
 * Model class representing the response returned by the login API.
 */
public class LoginResponse extends Response implements Serializable {

    /**
     * Read through getToken(). birthday and name are public fields filled by Gson.
     */
    private String token;

    public String birthday;

    public String name;

    public String getToken() {
        return token;
    }
}

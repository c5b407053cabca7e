/*
 * Holds the card number Gson reads from the card_number key.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

public class LibraryCardResponse {

    @SerializedName("card_number")
    public String cardNumber;
}

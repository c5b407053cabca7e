package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class represents the full response of the URL shortener API.
 */
public class UrlShortenerResponse {

	/**
	 * The reply uses the lowercase key "shorturl".
	 */
	@SerializedName("shorturl")
	public String shortUrl;
}

package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class represents the full response of the URL config API.
 */
public class UrlConfigResponse {

	/**
	 * Stays null when the key is absent from the reply.
	 */
	@SerializedName("data_service_apps")
	public ArrayList<UrlData> dataServiceApps;

	/**
	 * This class represents one item in the URL config.
	 */
	public class UrlData {

		/**
		 * Pairs an app id with the URL its data is loaded from.
		 */
		public String id;
		@SerializedName("data_url")
		public String dataUrl;
	}
}

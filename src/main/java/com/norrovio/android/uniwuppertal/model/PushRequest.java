/*
 * Builds the JSON body that sends the matriculation number, device token and push flag, with
 * device_type fixed to Android. The token is supplied after construction through setToken and is
 * left out of the JSON while it is null.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PushRequest
{
	@SerializedName("device_type")
	private final String deviceType = "Android";
	@SerializedName("matriculation_number")
	private String matriculationNumber;
	@SerializedName("device_token")
	private String deviceToken;
	private boolean push;
	private String token;

	public PushRequest(String matriculationNumber, String deviceToken, boolean push)
	{
		this.matriculationNumber = matriculationNumber;
		this.deviceToken = deviceToken;
		this.push = push;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}
}

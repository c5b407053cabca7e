/*
 * Serializes the token and the matriculation number, as matriculation_number, into a request body
 * using Gson with the class passed explicitly.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SchedulesRequest
{
	private String token;
	@SerializedName("matriculation_number")
	private String matriculationNumber;

	public SchedulesRequest(final String token, final String matriculationNumber)
	{
		this.token = token;
		this.matriculationNumber = matriculationNumber;
	}

	public String toJson()
	{
		return new Gson().toJson(this, SchedulesRequest.class);
	}
}

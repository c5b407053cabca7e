/*
 * Builds a request body listing person uids, which Gson writes under the key uid_list; a null list
 * is left out of the JSON.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PersonDetailsRequest
{
	@SerializedName("uid_list")
	private ArrayList<String> uidList;

	public PersonDetailsRequest(ArrayList<String> uidList)
	{
		this.uidList = uidList;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}
}

/*
 * Base for every response model here, adding the last_modified value read from the payload.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class Response implements Serializable
{
	@SerializedName("last_modified")
	private String lastModified;

	public String getLastModified()
	{
		return lastModified;
	}
}

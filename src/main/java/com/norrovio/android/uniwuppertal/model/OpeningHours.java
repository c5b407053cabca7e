/*
 * Holds a named time span; toString gives "name: time" only when both are present, just the name
 * when time is missing, and "" when the name is missing.
 */
package com.norrovio.android.uniwuppertal.model;

import android.text.TextUtils;

import java.io.Serializable;

public class OpeningHours implements Serializable
{
	private String name;
	private String time;

	public String getName()
	{
		return name == null ? "" : name;
	}

	public String getTime()
	{
		return time;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(getName());
		if (sb.length() > 0 && !TextUtils.isEmpty(time))
		{
			sb.append(": ");
			sb.append(time);
		}
		return sb.toString();
	}


}

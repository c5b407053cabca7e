/*
 * Models a room from the payload with its campus, DIN 277 category, seating setup, image URL and
 * coordinates. Rooms sort by name, or by id when the name is empty, through a shared Collator that
 * ignores case.
 */
package com.norrovio.android.uniwuppertal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

public class Room implements Comparable<Room>, Serializable
{

	private String id;
	private String name;
	private String level;
	private String building;
	@SerializedName("campus_name")
	private String campusName;
	@SerializedName("campus_id")
	private String campusId;
	@SerializedName("din_277_category_code")
	private String din;
	@SerializedName("room_setup")
	private Setup roomSetup;
	@SerializedName("image_url")
	private String image;
	private double latitude;
	private double longitude;

	private static Collator collator = Collator.getInstance(Locale.getDefault());

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getLevel()
	{
		return level;
	}

	public String getBuilding()
	{
		return building == null ? "" : building;
	}

	public String getCampusName()
	{
		return campusName;
	}

	public String getCampusId()
	{
		return campusId;
	}

	/**
	 * Stores an empty string on the first null read, so later calls return that same value.
	 */
	public String getDin()
	{
		if (din == null)
		{
			din = "";
		}
		return din;
	}

	public Setup getRoomSetup()
	{
		return roomSetup;
	}

	public String getImage()
	{
		return image == null ? "" : image.replace("http://", "https://");
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public Location getLocation()
	{
		return new Location(latitude, longitude);
	}

	/**
	 * Name "lab" with id "R1" gives "LAB, R1"; without a name only the id remains.
	 */
	public String getRoomName()
	{
		String roomName = "";
		if (!TextUtils.isEmpty(name))
		{
			roomName = name.toUpperCase() + ", ";
		}
		roomName += id;
		return roomName;
	}

	/**
	 * Length of the upper-cased name plus its comma, which is the prefix of getRoomName to color:
	 * 4 for "LAB, R1", and 0 without a name.
	 */
	public int getKeycolorLength()
	{
		int length = 0;
		if (!TextUtils.isEmpty(name))
		{
			length = 1 + name.toUpperCase().length();
		}
		return length;
	}

	@Override
	public int compareTo(final Room other)
	{
		// Set on the shared static instance at every comparison; SECONDARY strength ignores case
		// but not accents.
		collator.setStrength(Collator.SECONDARY);
		// compare by name or id if no name exists
		String own = TextUtils.isEmpty(this.name) ? this.id : this.name;
		String otherString = TextUtils.isEmpty(other.name) ? other.id : other.name;
		return collator.compare(own, otherString);
	}

	/**
	 * An inner class, so each Setup holds a reference to its Room; seat maps to seatCount, which
	 * stays 0 when absent.
	 */
	public class Setup implements Serializable
	{
		private String type;
		@SerializedName("seat")
		private int seatCount;

		public int getSeatCount()
		{
			return seatCount;
		}

		public String getType()
		{
			return type;
		}
	}
}

/*
 * Holds the room list; getRooms replaces a missing list with an empty one and sorts it in place on
 * each call, returning that same list.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

public class RoomsResponse extends Response
{
	private ArrayList<Room> rooms;

	public ArrayList<Room> getRooms()
	{
		if (rooms == null)
		{
			rooms = new ArrayList<>();
		}
		Collections.sort(rooms);
		return rooms;
	}


	public String toJson()
	{
		return new Gson().toJson(this);
	}
}

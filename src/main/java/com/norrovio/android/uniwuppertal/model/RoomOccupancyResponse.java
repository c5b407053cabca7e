/*
 * Holds room occupancy entries and answers two queries over them: which rooms are busy at a given
 * time on a day, and today's sorted bookings for one room. Each entry carries a day value in
 * millis plus HH:mm start and end strings. These are turned into absolute millis by adding their
 * minutes to the day. Per-room results are cached in a map that is emptied when the local date
 * changes. The list of occupied ids is a single instance reused across calls.
 */
package com.norrovio.android.uniwuppertal.model;

import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class RoomOccupancyResponse extends Response
{
	private ArrayList<Occupancy> occupancies;
	/**
	 * The day the map below was filled for, kept per instance like the map.
	 */
	private long lastUpdateDay;
	private HashMap<String, ArrayList<Occupancy>> occupiedRoomsMap;
	private ArrayList<String> occupiedRooms;


	public ArrayList<Occupancy> getOccupancies()
	{
		return occupancies;
	}

	/**
	 * Returns the same list instance each time, cleared and refilled, so a list from an earlier
	 * call changes too. A room is added once, when its entry's day equals DateUtil's day value for
	 * day, time is after the start, and day's own time is before the end.
	 */
	public ArrayList<String> getOccupiedRoomIds(final Calendar day, final Calendar time)
	{
		if (occupiedRooms == null)
		{
			occupiedRooms = new ArrayList<>();
		}
		else
		{
			occupiedRooms.clear();
		}
		long dayInMillis = DateUtil.getDayFromCalendar(day);
		final GregorianCalendar startToDay = new GregorianCalendar();
		startToDay.setTimeInMillis(day.getTimeInMillis());
		final GregorianCalendar endToDay = new GregorianCalendar();
		endToDay.setTimeInMillis(day.getTimeInMillis());
		for (Occupancy occupancy : occupancies)
		{
			if (dayInMillis == occupancy.getDay() && !occupiedRooms.contains(occupancy.roomId))
			{
				boolean before = time.getTimeInMillis() <= occupancy.getStartTimeInMillis();
				boolean after = day.getTimeInMillis() >= occupancy.getEndTimeInMillis();
				if (!before && !after)
				{
					occupiedRooms.add(occupancy.roomId);
				}
			}
		}
		return occupiedRooms;
	}

	public ArrayList<Occupancy> getOccupanciesByRoomId(final String roomId)
	{
		// Builds today's local midnight with milliseconds zeroed, so it can be compared exactly
		// with occupancy days and with lastUpdateDay.
		Calendar today = new GregorianCalendar();
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		today.set(Calendar.MILLISECOND, 0);
		final long day = today.getTimeInMillis();
		if (occupiedRoomsMap == null)
		{
			occupiedRoomsMap = new HashMap<>();
			lastUpdateDay = day;
		}
		else if (lastUpdateDay != day)
		{
			// Cached lists hold only the previous date's entries, so a new date empties the map.
			occupiedRoomsMap.clear();
			lastUpdateDay = day;
		}
		final ArrayList<Occupancy> occupancies;
		// Empty results are cached too, so a room without bookings is not scanned again that day.
		if (occupiedRoomsMap.containsKey(roomId))
		{
			occupancies = occupiedRoomsMap.get(roomId);
		}
		else
		{
			occupancies = new ArrayList<>();
			for (Occupancy occupancy : this.occupancies)
			{
				if (occupancy.getDay() == day && occupancy.getRoomId().equals(roomId))
				{
					occupancies.add(occupancy);
				}
			}
			Collections.sort(occupancies);
			occupiedRoomsMap.put(roomId, occupancies);
		}
		return occupancies;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}

	/**
	 * An inner class, so each Occupancy keeps a reference to its response.
	 */
	public class Occupancy implements Serializable, Comparable<Occupancy>
	{
		@SerializedName("room_id")
		private String roomId;
		private long day;
		@SerializedName("start_time")
		private String startTime;
		@SerializedName("end_time")
		private String endTime;
		private String organizer;
		private String title;

		public String getRoomId()
		{
			return roomId;
		}

		public long getDay()
		{
			return day;
		}

		public String getStartTime()
		{
			return startTime;
		}

		/**
		 * Start "09:30" gives day + (9*60+30)*60*1000 = day + 34,200,000; for times up to 23:59
		 * the product stays within int range.
		 */
		public long getStartTimeInMillis()
		{
			final String[] strings = startTime.split(":");
			return day + (Integer.parseInt(strings[0]) * 60 + Integer.parseInt(strings[1])) * 60 * 1000;
		}

		public String getEndTime()
		{
			return endTime;
		}

		public long getEndTimeInMillis()
		{
			final String[] strings = endTime.split(":");
			return day + (Integer.parseInt(strings[0]) * 60 + Integer.parseInt(strings[1])) * 60 * 1000;
		}

		public String getOrganizer()
		{
			return organizer;
		}

		public String getTitle()
		{
			return title;
		}

		/**
		 * Orders by day, then by start and end strings, then by title; HH:mm strings compare in
		 * time order only when they are zero-padded.
		 */
		@Override
		public int compareTo(final Occupancy other)
		{
			int diff = ((Long) day).compareTo(other.day);
			if (diff == 0)
			{
				diff = startTime.compareTo(other.startTime);
				if (diff == 0)
				{
					diff = endTime.compareTo(other.endTime);
					if (diff == 0)
					{
						diff = title.compareTo(other.title);
					}
				}
			}
			return diff;
		}
	}
}

package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Timetable reply: a list of campuses, each with its departures.
 */
public class TimetableResponse extends Response {

	private ArrayList<Campus> campus;

	public ArrayList<Campus> getCampus() {
		// A missing "campus" key gives an empty list, never null.
		if (campus == null) {
			campus = new ArrayList<>();
		}
		// Sorted in place by campus name on every call, so callers always see alphabetical order.
		Collections.sort(campus);
		return campus;
	}

	/**
	 * This class represents a single campus in this university.
	 */
	public static class Campus implements Comparable<Campus>, Serializable {

		private String name;
		@SerializedName("image_url")
		private String image;
		/**
		 * Local drawable for the campus. Only the constructor sets it; JSON supplies "image_url"
		 * instead.
		 */
		private int imageResource;
		private ArrayList<Departure> departures;
		/**
		 * Cache of the upcoming departures, built on the first getDepartures() call.
		 */
		private ArrayList<Departure> filteredDepartures;

		/**
		 * Constructor.
		 *
		 * @param name
		 *            campus name
		 * @param imageResource
		 *            campus image
		 */
		public Campus(String name, int imageResource) {
			this.name = name;
			this.imageResource = imageResource;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getImage() {
			return image;
		}

		public int getImageResource() {
			return imageResource;
		}

		/**
		 * Returns only departures that are not yet in the past, earliest first. The filter runs
		 * once. Later calls return the same list, even after some entries have passed, until the
		 * object is created again.
		 */
		public ArrayList<Departure> getDepartures() {
			if (departures == null) {
				departures = new ArrayList<>();
			}
			if (filteredDepartures == null) {
				filteredDepartures = new ArrayList<>();
				for (Departure departure : departures) {
					if (departure.isInFuture()) {
						filteredDepartures.add(departure);
					}
				}
				Collections.sort(filteredDepartures);
			}
			return filteredDepartures;
		}

		@Override
		public int compareTo(Campus another) {
			// Orders campuses by name, as used by getCampus().
			return this.name.compareTo(another.name);
		}

		/**
		 * This class represents a single departure.
		 */
		public class Departure implements Comparable<Departure>, Serializable {

			@SerializedName("stop_id")
			private int stopId;
			@SerializedName("stop_name")
			private String stopName;
			private String time;
			@SerializedName("departure_time")
			private long timestamp;
			private int type;
			private String line;
			private String direction;

			public int getStopId() {
				return stopId;
			}

			public String getStopName() {
				return stopName;
			}

			public String getTime() {
				return time;
			}

			public long getTimestamp() {
				return timestamp;
			}

			public int getType() {
				return type;
			}

			public String getLine() {
				return line;
			}

			public String getDirection() {
				return direction;
			}

			/**
			 * Checks if the departure takes place in the future. Returns true
			 * only when the departure takes place at the present moment or in
			 * the future.
			 * 
			 * @return true if departure takes place at the present moment or in
			 *         the future.
			 */
			public boolean isInFuture() {
				// The timestamp is compared with currentTimeMillis, so it must be in epoch
				// milliseconds. A departure exactly at the current moment still counts.
				return System.currentTimeMillis() - timestamp <= 0;
			}

			@Override
			public int compareTo(Departure another) {
				// Long comparison, so large timestamp differences cannot overflow the way an int
				// subtraction could.
				return Long.valueOf(this.timestamp).compareTo(another.timestamp);
			}
		}
	}
}

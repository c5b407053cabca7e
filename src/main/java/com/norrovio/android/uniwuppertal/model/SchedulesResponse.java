/*
 * Models a semester schedule made of two class lists, allowed and in_selection. The first read
 * merges them once into one list, marking each class by the list it came from. getClassesAtDay
 * filters that list to classes that have a lecture on a given day value and orders them by that
 * day's lecture date. Day values match only by exact equality with the dates in each lecture
 * date's list.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class SchedulesResponse extends Response
{
	@SerializedName("semester_id")
	private String semesterId;
	@SerializedName("allowed")
	private ArrayList<Class> allowedClasses;
	@SerializedName("in_selection")
	private ArrayList<Class> selectedClasses;
	private ArrayList<Class> allClasses;

	public String getSemesterId()
	{
		return semesterId;
	}

	/**
	 * Built once and cached, so later calls ignore changes to the source lists. Allowed classes
	 * get isAllowed true, selected ones false, and the merged list is sorted by number.
	 */
	private ArrayList<Class> getAllClasses()
	{
		if (allClasses == null)
		{
			allClasses = new ArrayList<>();
			if (allowedClasses != null)
			{
				for (Class cls: allowedClasses)
				{
					cls.setAllowed(true);
					allClasses.add(cls);
				}
			}
			if (selectedClasses != null)
			{
				for (Class cls : selectedClasses)
				{
					cls.setAllowed(false);
					allClasses.add(cls);
				}
			}
			Collections.sort(allClasses);
		}
		return allClasses;
	}

	/**
	 * Every class kept here has a lecture date matching day, so getLectureDateForDay never returns
	 * null inside the comparator.
	 */
	public ArrayList<Class> getClassesAtDay(final long day)
	{
		final ArrayList<Class> classes = new ArrayList<>();
		for (Class cls : getAllClasses())
		{
			if (cls.isClassAtDay(day))
			{
				classes.add(cls);
			}
		}
		// sort by lecture date, then allowed before selected, then by number
		Collections.sort(classes, (o1, o2) ->
		{
			int result = o1.getLectureDateForDay(day).compareTo(o2.getLectureDateForDay(day));
			if (result == 0)
			{
				if (o1.isAllowed && !o2.isAllowed)
				{
					result = -1;
				}
				else if (!o1.isAllowed && o2.isAllowed)
				{
					result = 1;
				}
				else
				{
					result = o1.number.compareTo(o2.number);
				}
			}
			return result;
		});
		return classes;
	}

	public class Class implements Serializable, Comparable<Class>
	{
		private String number;
		private String verid;
		private String title;
		private boolean isAllowed;
		private ArrayList<Instructor> instructors;
		@SerializedName("lecture_dates")
		private ArrayList<LectureDate> lectureDates;

		public String getNumber()
		{
			return number;
		}

		public String getVerid()
		{
			return verid;
		}

		public String getTitle()
		{
			return title;
		}

		/**
		 * Sorts the instructors in place and joins their toString forms with newlines, leaving no
		 * trailing newline; no instructors gives "".
		 */
		public String getInstructors()
		{
			StringBuilder instructorsString = new StringBuilder();
			if (instructors == null)
			{
				instructors = new ArrayList<>();
			}
			Collections.sort(instructors);
			for (int i = 0; i < instructors.size(); i++)
			{
				instructorsString.append(instructors.get(i).toString());
				if (i < instructors.size() - 1)
				{
					instructorsString.append("\n");
				}
			}
			return instructorsString.toString();
		}

		/**
		 * Sorts in place on every call, so the other methods see lecture dates in that order.
		 */
		public ArrayList<LectureDate> getLectureDates()
		{
			if (lectureDates == null)
			{
				lectureDates = new ArrayList<>();
			}
			Collections.sort(lectureDates);
			return lectureDates;
		}

		public boolean isAllowed()
		{
			return isAllowed;
		}

		public void setAllowed(final boolean isAllowed)
		{
			this.isAllowed = isAllowed;
		}

		private boolean isClassAtDay(final long day)
		{
			boolean isClassAtDay = false;
			for (LectureDate lectureDate : getLectureDates())
			{
				// date is unboxed against the primitive day, so values are compared, not
				// references.
				for (Long date : lectureDate.getDateList())
				{
					if (date == day)
					{
						isClassAtDay = true;
						break;
					}
				}
			}
			return isClassAtDay;
		}

		/**
		 * Returns the first lecture date in sorted order whose list contains day, or null when
		 * none does.
		 */
		public LectureDate getLectureDateForDay(final long day)
		{
			LectureDate lectureDate = null;
			for (LectureDate date : getLectureDates())
			{
				for (long dayLong : date.getDateList())
				{
					if (dayLong == day)
					{
						lectureDate = date;
						break;
					}
				}
				if (lectureDate != null)
				{
					break;
				}
			}
			return lectureDate;
		}

		/**
		 * Natural order by number only, used for the merged list; getClassesAtDay applies its own
		 * order on top.
		 */
		@Override
		public int compareTo(Class o)
		{
			return this.number.compareTo(o.number);
		}
	}
}

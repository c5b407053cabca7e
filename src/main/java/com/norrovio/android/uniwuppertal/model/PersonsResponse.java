/*
 * Models a person search result: a list of people, each with name parts, title, gender and
 * per-unit contact lists. getPersons sorts people by last name, first name and title through a
 * shared Collator. getName assembles a styled display name that bolds search hits and colors the
 * last name. A person's identity is its uid alone, independent of sort order. Every list getter
 * replaces a missing list with an empty one and stores it, so callers never receive null.
 */
package com.norrovio.android.uniwuppertal.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import de.uniwuppertal.campusapp.R;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

public class PersonsResponse extends Response
{
	private ArrayList<Person> persons;

	/**
	 * Sorts the stored list in place on every call and returns that same list, so all callers
	 * share it.
	 */
	public ArrayList<Person> getPersons()
	{
		if (persons == null)
		{
			persons = new ArrayList<>();
		}
		Collections.sort(persons);
		return persons;
	}

	public String toJson()
	{
		return new Gson().toJson(this);
	}

	public static class Person implements Comparable<Person>, Serializable
	{
		private String uid;
		@SerializedName("first_name")
		private String firstName;
		@SerializedName("last_name")
		private String lastName;
		private String title;
		private String gender;
		@SerializedName("org_units")
		private ArrayList<Contact> contacts;

		private boolean hasDetails;

		/**
		 * One instance serves every Person; compareTo sets its strength on each call before
		 * comparing.
		 */
		private static Collator collator = Collator.getInstance(Locale.getDefault());

		public String getUid()
		{
			return uid;
		}

		public String getFirstName()
		{
			return firstName;
		}

		public String getLastName()
		{
			return lastName;
		}

		public String getTitle()
		{
			return title;
		}

		public boolean hasDetails()
		{
			return hasDetails;
		}

		public void setHasDetails(boolean hasDetails)
		{
			this.hasDetails = hasDetails;
		}

		public ArrayList<Contact> getContacts()
		{
			if (contacts == null)
			{
				contacts = new ArrayList<>();
			}
			return contacts;
		}

		public String getGender()
		{
			return gender;
		}

		/**
		 * Joins gender and title with a space, dropping whichever is missing: gender "Mr" with
		 * title "Dr." gives "Mr Dr.", title alone gives just the title, and neither gives "".
		 */
		public String getSalutation()
		{
			String salutation = this.gender == null ? "" : this.gender;
			if (!TextUtils.isEmpty(salutation) && !TextUtils.isEmpty(title))
			{
				salutation += " ";
			}
			if (!TextUtils.isEmpty(title))
			{
				salutation += title;
			}
			return salutation;
		}

		/**
		 * Builds "LASTNAME, First" in the informal form or "LASTNAME First Title" in the formal
		 * one. For example, last name Meier, first name Anna and search "ann" give "MEIER, Anna"
		 * with indices 7 to 10 bold. The formal form with title Dr. gives "MEIER Anna Dr.", and
		 * when a context is given the keycolor spans its first 6 characters.
		 */
		public SpannableStringBuilder getName(final Context context, final boolean formal, final String search)
		{
			SpannableStringBuilder name = new SpannableStringBuilder();
			if (!TextUtils.isEmpty(lastName))
			{
				name.append(lastName.toUpperCase(Locale.getDefault()));
			}
			if (!TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName))
			{
				if (!formal)
				{
					name.append(",");
				}
				name.append(" ");
			}
			if (!TextUtils.isEmpty(firstName))
			{
				name.append(firstName);
			}

			// highlight search query
			if (TextUtils.isEmpty(search) == false)
			{
				// Matches are found in a lowercase copy of the name, and their offsets are applied
				// to the styled text. The search restarts after each hit, so overlapping hits are
				// not marked.
				final String query = search.toLowerCase();
				final StringBuilder nameString = new StringBuilder(name.toString().toLowerCase());
				int indexOfQuery = nameString.indexOf(query);
				while (indexOfQuery >= 0 && indexOfQuery <= nameString.length())
				{
					name.setSpan(new StyleSpan(Typeface.BOLD), indexOfQuery, indexOfQuery + query.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					indexOfQuery = nameString.indexOf(query, indexOfQuery + query.length());
				}
			}
			// The title is appended only after highlighting, so a query never bolds part of the
			// title.
			if (formal && name.length() > 0 && !TextUtils.isEmpty(title))
			{
				name.append(" ");
			}
			if (formal && !TextUtils.isEmpty(title))
			{
				name.append(title);
			}
			if (formal && !TextUtils.isEmpty(lastName) && context != null)
			{
				// lastName.length() + 1 covers the upper-cased last name plus the following comma
				// or space; Math.min keeps the end inside the text when only the last name is
				// present.
				name.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.keycolor, null)), 0, Math.min(lastName.length() + 1, name.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return name;
		}

		@Override
		public String toString()
		{
			// Uses the informal form with no context and no search, for example "MEIER, Anna".
			return getName(null, false, "").toString();
		}

		@Override
		public int compareTo(Person person)
		{
			// SECONDARY strength ignores case but not accents: "meier" equals "Meier", "Muller"
			// differs from "Müller". A missing part counts as empty.
			collator.setStrength(Collator.SECONDARY);
			int cmp = collator.compare(Objects.toString(lastName, ""), Objects.toString(person.lastName, ""));
			if (cmp == 0)
			{
				cmp = collator.compare(Objects.toString(firstName, ""), Objects.toString(person.firstName, ""));
				if (cmp == 0)
				{
					cmp = collator.compare(Objects.toString(title, ""), Objects.toString(person.title, ""));
				}
			}
			return cmp;
		}

		/**
		 * Only uid decides equality, so a Person with a null uid equals no object, itself
		 * included.
		 */
		@Override
		public boolean equals(Object object)
		{
			boolean equals = false;
			if (object == null)
			{
				return false;
			}
			if (this.getClass() != object.getClass())
			{
				return false;
			}
			Person other = (Person) object;
			if (uid != null && uid.equals(other.getUid()))
			{
				equals = true;
			}
			return equals;
		}

		@Override
		public int hashCode()
		{
			// Depends on uid alone, matching equals; a null uid hashes to 53 * 3 = 159.
			int hash = 3;
			hash = 53 * hash + (uid != null ? uid.hashCode() : 0);
			return hash;
		}

		/**
		 * Contact data for one organisational unit, read from org_units; the key ou maps to
		 * organisationUnit.
		 */
		public static class Contact implements Serializable
		{
			@SerializedName("ou")
			private String organisationUnit;
			private ArrayList<String> mails;
			private ArrayList<String> phones;
			private ArrayList<String> mobiles;
			private ArrayList<String> rooms;
			private ArrayList<String> fax;
			private ArrayList<String> uri;
			private String name;

			public String getOrganisationUnit()
			{
				return organisationUnit;
			}

			public String getName()
			{
				return name;
			}

			public ArrayList<String> getMails()
			{
				if (mails == null)
				{
					mails = new ArrayList<>();
				}
				return mails;
			}

			public ArrayList<String> getPhones()
			{
				if (phones == null)
				{
					phones = new ArrayList<>();
				}
				return phones;
			}

			public ArrayList<String> getMobiles()
			{
				if (mobiles == null)
				{
					mobiles = new ArrayList<>();
				}
				return mobiles;
			}

			public ArrayList<String> getRooms()
			{
				if (rooms == null)
				{
					rooms = new ArrayList<>();
				}
				return rooms;
			}

			public ArrayList<String> getUri()
			{
				if (uri == null)
				{
					uri = new ArrayList<>();
				}
				return uri;
			}

			public ArrayList<String> getFax()
			{
				if (fax == null)
				{
					fax = new ArrayList<>();
				}
				return fax;
			}
		}
	}
}

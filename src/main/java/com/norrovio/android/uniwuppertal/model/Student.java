package com.norrovio.android.uniwuppertal.model;

import android.content.Context;

import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Student data. The birthday is kept as the raw "yyyyMMdd" string and formatted only on demand.
 */
public class Student {

	@Expose
	public String name;

	@Expose
	public String matriculationNumber;

	@Expose
	private String birthday;

	public Student() {
	}

	public Student(String matriculationNumber, String name, String birthday) {
		this.matriculationNumber = matriculationNumber;
		this.name = name;
		this.birthday = birthday;
	}

	/**
	 * Get a user readable, localized version of the birthday.
	 * 
	 * @param context
	 *            context
	 * @return date string in localized short form
	 */
	public String getBirthdayString(Context context) {
		// Returned unchanged, as an empty string, when the birthday is missing or cannot be parsed.
		String date = "";
		if (this.birthday == null) {
			return date;
		}
		try {
			// Expects eight digits, for example "19990131" for 31 January 1999. The result is
			// shown in the short date format of the context.
			Date d = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(this.birthday);
			date = DateUtil.getShortDateFormat(context, d);
		} catch (ParseException e) {
		}
		return date;
	}

}

/*
 * Holds the settings returned by the backend, wrapped in one nested Settings object. Settings uses
 * the same serialized names as SettingsRequest, so a read result can be handed straight to the
 * write-mode SettingsRequest constructor.
 */
package com.norrovio.android.uniwuppertal.model;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse extends Response {

	public Settings settings;

	/**
	 * Builds the nested Settings locally from the four values, with no JSON parsing involved.
	 */
	public SettingsResponse(String matriculationNumber, boolean schedule, boolean readGrades, boolean pushGrades) {
		Settings settings = new Settings();
		settings.matriculationNumber = matriculationNumber;
		settings.schedule = schedule;
		settings.readGrades = readGrades;
		settings.pushGrades = pushGrades;
		this.settings = settings;
	}

	public class Settings {

		@SerializedName("matriculation_number")
		private String matriculationNumber;
		@SerializedName("grades_read")
		private boolean readGrades;
		@SerializedName("grades_push")
		private boolean pushGrades;
		private boolean schedule;

		public String getMatriculationNumber() {
			return matriculationNumber;
		}

		public boolean isSchedule() {
			return schedule;
		}

		public boolean isReadGrades() {
			return readGrades;
		}

		public boolean isPushGrades() {
			return pushGrades;
		}

	}
}

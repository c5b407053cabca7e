package com.norrovio.android.uniwuppertal.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for reading or writing the user's settings, built with one of the two constructors
 * and sent as JSON by toJson().
 */
public class SettingsRequest {

	/**
	 * Sent as "settings_mode": 0 asks for the stored settings, 1 stores the values carried here.
	 * Gson skips static fields, so these constants never appear in the JSON.
	 */
	private static final int SETTINGS_MODE_READ = 0;
	private static final int SETTINGS_MODE_WRITE = 1;

	@SerializedName("settings_mode")
	private int mode;
	@SerializedName("matriculation_number")
	private String matriculationNumber;
	@SerializedName("grades_read")
	private boolean readGrades;
	@SerializedName("grades_push")
	private boolean pushGrades;
	private boolean schedule;
	private String token;

	/**
	 * Constructor to create request to read settings
	 * 
	 * @param matriculationNumber
	 */
	public SettingsRequest(String matriculationNumber) {
		// Read request: token stays null and all flags stay false. Gson leaves null fields out by
		// default, so no token key is sent.
		mode = SETTINGS_MODE_READ;
		this.matriculationNumber = matriculationNumber;
	}

	/**
	 * Constructor to create request to write settings
	 * 
	 * @param token
	 *            token
	 * @param settings
	 *            {@link com.norrovio.android.uniwuppertal.model.SettingsResponse.Settings}
	 */
	public SettingsRequest(String token, SettingsResponse.Settings settings) {
		// settings must not be null. Field names match SettingsResponse.Settings, so a received
		// settings object can be changed and sent back.
		mode = SETTINGS_MODE_WRITE;
		this.token = token;
		this.matriculationNumber = settings.getMatriculationNumber();
		this.schedule = settings.isSchedule();
		this.readGrades = settings.isReadGrades();
		this.pushGrades = settings.isPushGrades();
	}

	/**
	 * Get JSON representation of this object.
	 * 
	 * @return String containing JSON
	 */
	public String toJson() {
		// Every field that is not static or transient is written, including the flags left false
		// in a read request.
		Gson gson = new Gson();
		return gson.toJson(this, SettingsRequest.class);
	}
}

package com.valterel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The game's saved values (lives, locks, high scores) in the app's SharedPreferences. A key never
 * written reads as "0".
 */
public final class PreferencesService {

	private static final String PREFERENCES_NAME = "valterel_preferences";

	private static SharedPreferences preferences;

	private PreferencesService() {
	}

	public static void init(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public static String getPreference(String key) {
		return preferences.getString(key, "0");
	}

	public static void setPreference(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public static Map<String, ?> getAllPreferences() {
		return preferences.getAll();
	}
}

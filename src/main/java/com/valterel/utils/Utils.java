package com.valterel.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class Utils {

	private Utils() {
	}

	/** Starts activityClass from activity, with each extra as an int extra; extras may be null. */
	public static void launchActivity(Class<?> activityClass, Activity activity,
			HashMap<String, Integer> extras) {
		Intent intent = new Intent(activity, activityClass);
		if (extras != null) {
			for (Map.Entry<String, Integer> extra : extras.entrySet()) {
				intent.putExtra(extra.getKey(), extra.getValue().intValue());
			}
		}
		activity.startActivity(intent);
	}
}

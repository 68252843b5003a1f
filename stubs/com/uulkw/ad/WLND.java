// Stand-in for the ad/market service's activity hooks: no-ops.
package com.uulkw.ad;

import android.app.Activity;

public class WLND {
	public static void onActivityCreate(Activity a) {
	}

	public static void onActivityResume(Activity a) {
	}

	public static void onActivityPause(Activity a) {
	}
}

// Stand-in for the ad service's loader: puts a plain banner into the given layout.
package com.uulkw.ad;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdView;

public class AdUtils {
	public static AdView loadAdmobAd(Activity activity, LinearLayout layout, int type) {
		AdView ad = new AdView(activity);
		if (layout != null)
			layout.addView(ad);
		return ad;
	}
}

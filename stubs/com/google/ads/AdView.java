// Stand-in for the ad service's banner view: a plain "Ad" label.
package com.google.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("Ad");
	}

	public void destroy() {
	}
}

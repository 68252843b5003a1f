// Stand-in for the ad/market service's "Our games" screen: a plain text screen.
package com.uulkw.ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OurMarketActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Our games");
		setContentView(text);
	}
}

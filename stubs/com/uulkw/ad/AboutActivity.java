// Stand-in for the ad/market service's "About" screen: a plain text screen.
package com.uulkw.ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("About");
		setContentView(text);
	}
}

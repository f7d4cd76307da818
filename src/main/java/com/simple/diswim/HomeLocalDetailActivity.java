/*
 * Shows one notice from the title, info and time extras that HomeFragment puts in the launching
 * intent.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class HomeLocalDetailActivity extends Activity {
	private TextView titleTV;
	private TextView detailTV;
	private TextView timeTV;
	
	private String title;
	private String detail;
	private String time;// 发布时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_local_detail);
		
		Intent dataIntent = getIntent();
		// These three extras are the ones HomeFragment sets for a type 1 message.
		Bundle dataBundle = dataIntent.getExtras();
		title = dataBundle.getString("title");
		detail = dataBundle.getString("info");
		time = dataBundle.getString("time");

		setTitle("通知公告");

		titleTV = (TextView) findViewById(R.id.titleTV);
		detailTV = (TextView) findViewById(R.id.detailTV);
		timeTV = (TextView) findViewById(R.id.timeTV);

		titleTV.setText(title);
		detailTV.setText(detail);
		timeTV.setText("发布时间："+ time);
	}

	/**
	 * A first back press closes the screen with the zoom-out exit animation; every key, back
	 * included, returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		}
		return false;
	}
	
}

/*
 * Shows the details of one match, looked up by the matchNo passed in the launching intent. The
 * lookup runs in an AsyncTask that hides the layout and shows a title-bar spinner until it
 * completes. The database is closed by whichever happens second: the back press or the end of the
 * task.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.MatchInfo;

public class MatchInfoActivity extends Activity {
	private String matchNo;
	private DBManager dbm;
	private MatchInfoTask matchTask;
	private MatchInfo match;
	
	private LinearLayout matchInfoLayout;
	private TextView matchNameTV;
	private TextView matchPlaceTV;
	private TextView startDateTV;
	private TextView endDateTV;
	private TextView matchRemarkTV;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must be requested before setContentView for the title-bar spinner to be available.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_match_info);
		
		Intent dataIntent = getIntent();
		// The launching intent must carry extras. Without them getExtras returns null and this
		// line throws.
		matchNo = dataIntent.getExtras().getString("matchNo");
		
		setTitle("赛事介绍");
		
		matchInfoLayout = (LinearLayout) findViewById(R.id.match_info_layout);
		matchNameTV = (TextView) findViewById(R.id.match_name_tv);
		matchPlaceTV = (TextView) findViewById(R.id.match_place_tv);
		startDateTV = (TextView) findViewById(R.id.start_date_tv);
		endDateTV = (TextView) findViewById(R.id.end_date_tv);
		matchRemarkTV = (TextView) findViewById(R.id.match_remark_tv);
		
		// Lets the remark text scroll inside its own TextView.
		matchRemarkTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		matchRemarkTV.setScrollbarFadingEnabled(true);
		
		dbm = new DBManager(this);
		
		matchTask = new MatchInfoTask();
		matchTask.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The database is closed here only if the query has already finished. Otherwise
		// onPostExecute closes it once isFinishing() is true.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 查询中按返回键时，由查询结束时关闭数据库
			if(dbm != null && matchTask.getStatus() == AsyncTask.Status.FINISHED) dbm.closeDB();
			finish();
    		//退出的动画
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);  
		}
		// Returns false for every key, including a back press that was already handled here.
		return false;
	}
	
	private class MatchInfoTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			matchInfoLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and stores the result in the shared match field, which
			// onPostExecute reads.
			match = dbm.queryMatchInfo(matchNo);
			return "1";
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
			matchInfoLayout.setVisibility(View.VISIBLE);
			
			if(!result.equals("")){
				matchNameTV.setText(match.getMatchName());
				matchPlaceTV.setText(match.getMatchVenue());
				startDateTV.setText(match.getStartDate());
				endDateTV.setText(match.getEndDate());
				// The remark view shows the match's URL field.
				matchRemarkTV.setText(match.getMatchUrl());
			}
			// 查询中已按返回键，查询结束后关闭数据库
			if(isFinishing()) dbm.closeDB();
		}

		@Override
		protected void onCancelled() {
		}
	}
}

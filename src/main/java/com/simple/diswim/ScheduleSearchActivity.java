/*
 * Lets the user pick a scene of a match and opens ScheduleDataActivity for it. onCreate reads the
 * match id and name from the intent and starts MatchRoundTask, which loads the scene list through
 * DBManager off the UI thread. onPostExecute fills the spinner with an all-scenes entry followed
 * by the loaded scenes. The search button passes the match and selected scene on in a Bundle. The
 * back-key handler and the task share the DBManager, and whichever finishes last closes it.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.CItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSearchActivity extends Activity {
	private String matchNo;//比赛ID
	private String matchName;//比赛名称
	private Spinner spnScene;
	private ArrayAdapter<CItem> spnSceneAdapter;
	private TextView matchTV;
	private Button btnSearch;
	private String sceneNo;//场次ID
	private LinearLayout scheduleSearchLayout;
	private DBManager dbm;
	private MatchRoundTask matchRound;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	
		setContentView(R.layout.activity_schedule_search);
		Intent intent=getIntent();
		Bundle dataBundle=intent.getExtras();
		matchNo=dataBundle.getString("matchNo");
		matchName=dataBundle.getString("matchName");
		setTitle("比赛日程查询");
		spnScene=(Spinner)findViewById(R.id.spn_scene);
		matchTV=(TextView)findViewById(R.id.tv_match);
		matchTV.setText(matchName);
		btnSearch=(Button)findViewById(R.id.btn_search);
		scheduleSearchLayout=(LinearLayout)findViewById(R.id.schedule_search_layout);
		dbm=new DBManager(this);
		// The task gets the match id as params[0].
		matchRound=new MatchRoundTask();
		matchRound.execute(matchNo);
		
		btnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// sceneNo is reset on each click, so it stays empty only when the spinner has no
				// selection, and that case shows a toast.
				sceneNo="";
				String sceneName="全部场次";
				if(spnScene.getSelectedItem()!=null)
				{					
					sceneNo=((CItem)spnScene.getSelectedItem()).GetID().trim();
					// For scene "0" the fixed label "全部场次" is sent instead of the spinner text.
					if(!(sceneNo.equals("0"))){
						sceneName=((CItem)spnScene.getSelectedItem()).GetValue().trim();						
					}
				}
				if(!sceneNo.equals("")){
					Intent intent=new Intent(ScheduleSearchActivity.this,ScheduleDataActivity.class);
					Bundle dataBundle=new Bundle();
					dataBundle.putString("matchNo", matchNo);
					dataBundle.putString("sceneNo", sceneNo);
					dataBundle.putString("sceneName", sceneName);
					dataBundle.putString("matchName", matchName);
					intent.putExtras(dataBundle);
					startActivity(intent);
					// ScheduleDataActivity's back handler plays the matching closing animation.
					overridePendingTransition(R.anim.zoom_in, R.anim.hold);
				}else{
					Toast.makeText(ScheduleSearchActivity.this, "场次不能为空！", Toast.LENGTH_LONG).show();	
				}
			}
		});	
	}
	
	/** 监听返回按钮点击事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode==KeyEvent.KEYCODE_BACK) && event.getRepeatCount()==0){
			// The database is closed before finish so the connection is not left open; while the
			// scenes still load, the task closes it when done.
			if(dbm!=null && matchRound.getStatus()==AsyncTask.Status.FINISHED)dbm.closeDB();
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);//指定关闭Activity动画
		}//if
		return false;
	}
	
	/** 比赛场次信息获取工作线程 */
	private class MatchRoundTask extends AsyncTask<String,Integer,String>{
		@Override
		protected void onPreExecute(){
			setProgressBarIndeterminateVisibility(true);//本地查询场次开始,显示ProgressBar
			scheduleSearchLayout.setVisibility(View.INVISIBLE);//场次等查询条件不可见
		}

		@Override
		protected String doInBackground(String... params) {
			// The result is a comma-separated list of "id_name" scene items.
			String sceneStr=dbm.queryMatchScene(params[0]);
			// An entry with id "0", meaning all scenes, is always put first. If the query returns
			// "", the result is "0_全部,", and split drops the trailing empty piece, so only that
			// entry remains.
			return "0_全部"+","+sceneStr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result){
			setProgressBarIndeterminateVisibility(false);
			scheduleSearchLayout.setVisibility(View.VISIBLE);			
	 		// The prepended entry makes the result non-empty, so the spinner is always filled.
	 		if(!result.equals("")){
	 			List<CItem> matchRound_namesItemList=new ArrayList<CItem>();
	 			String[] rs=result.split(",");
	 			for(int i=0;i<rs.length;i++){
	 				// "0_全部" splits into id "0" and value "全部"; the id is later read back through
	 				// GetID.
	 				String[] rItem=rs[i].split("_");
	 				CItem cItem=new CItem(rItem[0],rItem[1]);
	 				matchRound_namesItemList.add(cItem);
	 			}
		 		// The spinner shows each CItem through the adapter's default text, which uses the
		 		// item's toString.
		 		spnSceneAdapter=new ArrayAdapter<CItem>(ScheduleSearchActivity.this,android.R.layout.simple_spinner_dropdown_item,matchRound_namesItemList);
		 		spnScene.setAdapter(spnSceneAdapter);
	 		}
			if(isFinishing())dbm.closeDB();//查询中已按返回键，查询结束后关闭数据库
		}

		@Override
		protected void onCancelled() {
			
		}
	}
}

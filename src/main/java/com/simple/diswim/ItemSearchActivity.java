/*
 * Lets the user pick a session of a match and type an athlete's name, then opens ItemDataActivity
 * with that query. onCreate reads matchNo and matchName from the Intent and starts MatchRoundTask.
 * That task loads the session list from DBManager in the background and fills the spinner, with an
 * extra all-sessions entry whose ID is 0 placed first. The search button checks the spinner
 * selection and the name, then passes five extras to the result screen. Closing the database is
 * shared between onKeyDown and onPostExecute, so it happens only after loading has ended.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.CItem;

import java.util.ArrayList;
import java.util.List;

public class ItemSearchActivity extends Activity {

	private Button btnSearch;//搜索按钮
	private AutoCompleteTextView athleteATV;//运动员姓名自动完成文本框
	private Spinner spnScene; //场次下拉列表框
	private ArrayAdapter<CItem> spnSceneAdapter; //场次下拉框数据适配器
	private String matchNo,sceneNo,athlete,matchName;
	private DBManager dbm;//数据库管理
	private MatchRoundTask matchRoundTask;
	private TextView matchTV;
	private LinearLayout itemSearchLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_item_search);
		Intent dataIntent = getIntent();
		Bundle dataBundle = dataIntent.getExtras();
		this.matchNo = dataBundle.getString("matchNo");
		this.matchName = dataBundle.getString("matchName");
		setTitle("运动员参赛项目查询");
		spnScene = (Spinner) findViewById(R.id.spn_scene);
        matchTV = (TextView) findViewById(R.id.tv_match);
		matchTV.setText(matchName);
		athleteATV = (AutoCompleteTextView)findViewById(R.id.edt_item_athlete);
		btnSearch = (Button)findViewById(R.id.btn_search);	
		itemSearchLayout = (LinearLayout)findViewById(R.id.item_search_layout);
		dbm = new DBManager(this);
		matchRoundTask = new MatchRoundTask();
		matchRoundTask.execute(matchNo);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset on every click so a value from an earlier search is never reused.
				sceneNo = "";
				String sceneName = "全部场次";
				if(spnScene.getSelectedItem() != null){
					// ID "0" is the prepended all-sessions entry; for it the label stays 全部场次
					// rather than the spinner's text.
					sceneNo = ((CItem)spnScene.getSelectedItem()).GetID().trim();
					if(!sceneNo.equals("0"))
						sceneName = ((CItem)spnScene.getSelectedItem()).GetValue().trim();
				}
				athlete = "";
				athlete = athleteATV.getText().toString().trim();
				// If the spinner has no selection, sceneNo stays empty and the search is refused.
				if(sceneNo.equals("") || athlete.equals("")){
					Toast.makeText(ItemSearchActivity.this, "场次和姓名不能为空！", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(ItemSearchActivity.this, ItemDataActivity.class);
		            Bundle dataBundle = new Bundle();  
		            dataBundle.putString("matchNo", matchNo);//完成搜索提交到下一个Activity的参数
		            dataBundle.putString("sceneNo", sceneNo);
		            dataBundle.putString("sceneName", sceneName);
		            dataBundle.putString("athlete", athlete);
		            dataBundle.putString("matchName", matchName);
		            intent.putExtras(dataBundle);
		            startActivity(intent);
		            overridePendingTransition(R.anim.zoom_in, R.anim.hold);
				}
			}
		});	
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
	    	  //装载中按返回键时，由装载结束时关闭数据库
	    	  if(dbm != null && matchRoundTask.getStatus() == AsyncTask.Status.FINISHED){
	    		  dbm.closeDB();
	    	  }
	    	// 关闭当前Activity，系统自动回到子Activity父Activity  
	    	  finish();
	    	  overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	      }
	      return false;
	}
	//查询比赛的场次列表
	private class MatchRoundTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			itemSearchLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the returned text is parsed in onPostExecute as
			// comma-separated ID_name pairs.
			String sceneStr = dbm.queryMatchScene(params[0]);
			// Prepends the all-sessions entry. If the query returns "3_第三场", the result is
			// "0_全部,3_第三场". If it returns empty, the trailing comma yields no extra element when
			// split, because String.split drops trailing empty strings.
			return ("0_全部," + sceneStr);
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			
			
		}

		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
			itemSearchLayout.setVisibility(View.VISIBLE);
			//根据返回场次列表初始化场次下拉列表框
			if(!result.equals("")){
				List<CItem> sceneItemList = new ArrayList<CItem>();
				// Example: "0_全部,3_第三场" gives the items (0, 全部) and (3, 第三场), in that order, so
				// the all-sessions entry is selected by default.
				String[] sceneItem = result.split(",");
				for(int i=0;i<sceneItem.length;i++){
					String[] rItem = sceneItem[i].split("_");
					// The part before the first underscore becomes the ID that the search button
					// reads with GetID, and the part after it becomes the label.
					CItem cItem = new CItem(rItem[0], rItem[1]);
					sceneItemList.add(cItem);
				}
				spnSceneAdapter = new ArrayAdapter<CItem>(ItemSearchActivity.this, android.R.layout.simple_spinner_dropdown_item,sceneItemList);
				spnScene.setAdapter(spnSceneAdapter);
			}
			//装载中已按返回键，装载结束后关闭数据库
			if(isFinishing()) dbm.closeDB();
		}

		@Override
		protected void onCancelled() {

		}
	}
}

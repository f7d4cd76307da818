/*
 * Lets the user choose a scene, an item and a group for the match named in the starting intent,
 * then opens OrderDataActivity with those choices. onCreate reads matchNo and matchName, opens a
 * DBManager and starts MatchRoundTask. The task loads three nested arrays of "id_name" strings off
 * the UI thread, then fills the three spinners and wires cascading listeners: a scene choice
 * rebuilds the items, and an item choice rebuilds the groups. The database is closed either by
 * onKeyDown once the task has finished, or by the task itself if back was pressed while it ran.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.CItem;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchActivity extends Activity {
	private DBManager dbm;
	private MatchRoundTask matchRound;
	
	private String matchNo;
	private String matchName;
	private String sceneNo;
	private String itemNo;
	private String groupNo;
	
	private Spinner spnScene;
	private Spinner spnItem;
	private Spinner spnGroup;
	private TextView matchTV;
	private Button btnSearch;
	private LinearLayout orderSearchLayout;

	/**
	 * One "id_name" entry per scene. The item data is indexed [scene][item] and the group data
	 * [scene][item][group], so the positions in all three spinners line up with these indexes.
	 */
	private String[] spnSceneData;
	private String[][] spnSceneItemData;
	private String[][][] spnSceneItemGroupData;
	
	private ArrayAdapter<CItem> sceneAdapter;
	private ArrayAdapter<CItem> itemAdapter;
	private ArrayAdapter<CItem> groupAdapter;
	
	/**
	 * Written by the scene listener and read by the item listener to pick the first index of the
	 * group data. It starts at 0 to match the initial fill from scene 0.
	 */
	private int selectedScenePosition = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);          
		
        setContentView(R.layout.activity_order_search);
        
        // 获取传入参数
		Intent dataIntent = getIntent();
		// The caller must supply the matchNo and matchName extras; matchNo keys all three database
		// queries.
		Bundle dataBundle = dataIntent.getExtras();
		
		matchNo = dataBundle.getString("matchNo");
		matchName = dataBundle.getString("matchName");
        
        setTitle("秩序单查询");
       
        spnScene = (Spinner)findViewById(R.id.spn_scene);
        spnItem = (Spinner)findViewById(R.id.spn_item);
        spnGroup = (Spinner)findViewById(R.id.spn_group);
        matchTV = (TextView)findViewById(R.id.tv_match);
        matchTV.setText(matchName);
        btnSearch = (Button)findViewById(R.id.btn_search);
        
        orderSearchLayout = (LinearLayout)findViewById(R.id.order_search_layout);
        
        // 创建数据库
        dbm = new DBManager(this);
        
		matchRound = new MatchRoundTask();
		// The status of this single run decides in onKeyDown whether the database may be closed
		// immediately.
		matchRound.execute(new String[]{matchNo});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// An empty number means the spinner had no selection, for example before
					// loading ended; an id of "0" keeps the default "all" label. Either way,
					// OrderDataActivity receives the number and the display name.
					sceneNo = "";
					String sceneName = "全部场次";
					
					if(spnScene.getSelectedItem() != null) {
						sceneNo = ((CItem)spnScene.getSelectedItem()).GetID().trim();
						// 场次为0的,表示全部场次
						if(sceneNo.equals("0")) {
						} else {
							sceneName = ((CItem)spnScene.getSelectedItem()).GetValue().trim();
						}
					}
					
					itemNo = "";
					String itemName = "全部项目";
					
					if(spnItem.getSelectedItem() != null) {
						itemNo = ((CItem)spnItem.getSelectedItem()).GetID().trim();
						// 项目为0的,表示全部项目
						if(itemNo.equals("0")) {
						} else {
							itemName = ((CItem)spnItem.getSelectedItem()).GetValue().trim();
						}
					}
					
					groupNo = "";
					String groupName = "全部分组";
					
					if(spnGroup.getSelectedItem() != null) {
						groupNo = ((CItem)spnGroup.getSelectedItem()).GetID().trim();
						// 分组为0的,表示全部分组
						if(groupNo.equals("0")) {
						} else {
							groupName = ((CItem)spnGroup.getSelectedItem()).GetValue().trim();
						}
					}					
					
					Intent intent = new Intent(OrderSearchActivity.this, OrderDataActivity.class);
					Bundle dataBundle = new Bundle();
					dataBundle.putString("matchNo", matchNo);
					dataBundle.putString("matchName", matchName);
					dataBundle.putString("sceneNo", sceneNo);
					dataBundle.putString("sceneName", sceneName);
					dataBundle.putString("itemNo", itemNo);
					dataBundle.putString("itemName", itemName);
					dataBundle.putString("groupNo", groupNo);
					dataBundle.putString("groupName", groupName);
					
					intent.putExtras(dataBundle);
					
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.hold);
			}
		});	        
    }


	/**
	 * Closes the database before finishing, or, while the lists still load, leaves that to the
	 * task's onPostExecute. Repeated events from a held key are ignored. Returns false, so the key
	 * is never consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// While the task is still running, the worker may still be reading through dbm, so
			// closing is left to onPostExecute, which checks isFinishing.
			if(dbm != null && matchRound.getStatus() == AsyncTask.Status.FINISHED) {
				// 释放数据库
				dbm.closeDB();
			} 
			
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} 
		return false;
	}
	
	private class MatchRoundTask extends AsyncTask<String,Integer,String> {

		@Override
		protected void onPreExecute() {
			// The form stays hidden until the spinners have adapters, so search can't be pressed
			// against empty lists.
			setProgressBarIndeterminateVisibility(true);
			
			orderSearchLayout.setVisibility(View.INVISIBLE);
		}

		/**
		 * Runs on a worker thread and stores its results in the activity's fields rather than
		 * returning them. onPostExecute reads those fields on the UI thread. The result is always
		 * "1", so the non-empty check there always passes.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			// 获取本地场次数据，每项格式为"编号_名称"
			spnSceneData = dbm.getSceneSpinnerData(params[0], 0);
			
			// 获取本地各场次的项目数据
			spnSceneItemData = dbm.getSceneItemSpinnerData(params[0], 0, 1);
		
			// 获取本地各场次各项目的分组数据
			spnSceneItemGroupData = dbm.getSceneItemGroupSpinnerData(params[0], 0, 1, 1);			
			
			return "1";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			// Progress is hidden and the form is shown whatever the result.
			setProgressBarIndeterminateVisibility(false);
			
			orderSearchLayout.setVisibility(View.VISIBLE);
			
			if(!result.equals("")) {
				
				// 填充场次
				List<CItem> sceneList = new ArrayList<CItem>();				
				for(int i = 0; i < spnSceneData.length; i++) {
					// Only the first two parts of the split are used, so a name that contains "_"
					// is cut short: "3_100m_free" gives id "3" and name "100m". An entry without
					// "_" throws at rItem[1].
					String[] rItem = spnSceneData[i].split("_");
					
					CItem cItem = new CItem(rItem[0], rItem[1]);
					sceneList.add(cItem);
				}
				sceneAdapter = new ArrayAdapter<CItem>(OrderSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, sceneList);
				spnScene.setAdapter(sceneAdapter);
				
				// 填充项目
				List<CItem> itemList = new ArrayList<CItem>();
				// The item list starts from scene 0 and the group list from [0][0]. This matches
				// the spinners' first positions and the default selectedScenePosition of 0.
				for(int i = 0; i < spnSceneItemData[0].length; i++) {
					String[] rItem = spnSceneItemData[0][i].split("_");
					
					CItem cItem = new CItem(rItem[0], rItem[1]);
					itemList.add(cItem);
				}
				itemAdapter = new ArrayAdapter<CItem>(OrderSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, itemList);
				spnItem.setAdapter(itemAdapter);
				
				// 填充分组
				List<CItem> groupList = new ArrayList<CItem>();
				for(int i = 0; i < spnSceneItemGroupData[0][0].length; i++) {
					String[] rItem = spnSceneItemGroupData[0][0][i].split("_");
					
					CItem cItem = new CItem(rItem[0], rItem[1]);
					groupList.add(cItem);
				}
				groupAdapter = new ArrayAdapter<CItem>(OrderSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, groupList);
				spnGroup.setAdapter(groupAdapter);
				
				// 改变场次联动项目
				spnScene.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        		List<CItem> itemList = new ArrayList<CItem>();
		        		
		        		for(int i = 0; i < spnSceneItemData[position].length; i++) {
		    				String[] rItem = spnSceneItemData[position][i].split("_");
		    				
		    				CItem cItem = new CItem(rItem[0], rItem[1]);
		    				itemList.add(cItem);
		    			}
		    			itemAdapter = new ArrayAdapter<CItem>(OrderSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, itemList);
		    			spnItem.setAdapter(itemAdapter);
		    			
		    			selectedScenePosition = position;
			        }

			        public void onNothingSelected(AdapterView<?> parent) {
			        	
			        }
			    });				
				
				// 改变项目联动分组
				spnItem.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		        		List<CItem> groupList = new ArrayList<CItem>();
		        		
		        		// The groups come from the stored scene and the chosen item. For example,
		        		// scene 2 and item 1 read spnSceneItemGroupData[2][1].
		        		for(int i = 0; i < spnSceneItemGroupData[selectedScenePosition][position].length; i++) {
		    				String[] rItem = spnSceneItemGroupData[selectedScenePosition][position][i].split("_");
		    				
		    				CItem cItem = new CItem(rItem[0], rItem[1]);
		    				groupList.add(cItem);
		    			}
		        		
		    			groupAdapter = new ArrayAdapter<CItem>(OrderSearchActivity.this, android.R.layout.simple_spinner_dropdown_item, groupList);
		    			spnGroup.setAdapter(groupAdapter);			        	
			        }

			        public void onNothingSelected(AdapterView<?> parent) {
			        	
			        }
			    });					
			}
			// 装载中已按返回键，装载结束后释放数据库
			if(isFinishing()) dbm.closeDB();
		}

		@Override
		protected void onCancelled() {
			
		}
	}    
}

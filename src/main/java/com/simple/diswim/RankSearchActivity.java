/*
 * Lets the user pick a scene and an item of the match named in the intent extras, then opens
 * RankDataActivity with that choice. MatchItemTask loads scene labels and per-scene item labels
 * from DBManager off the UI thread. It fills the scene spinner and fills the item spinner from the
 * first scene, and choosing another scene rebuilds the item spinner from the row at that position.
 * The back key and onPostExecute share the job of closing the database, depending on whether
 * loading has finished.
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
import android.widget.Toast;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.CItem;

import java.util.ArrayList;
import java.util.List;

public class RankSearchActivity extends Activity {
	
	private Spinner spnScene;
	private ArrayAdapter<CItem> sceneAdapter;
	private Spinner spnItem;
	private ArrayAdapter<CItem> itemAdapter;
	private TextView matchTV;
	private Button btnSearch;
	
	private LinearLayout rankSearchLayout;
	
	/**
	 * Entries have the form id_value, and spnSceneItemData holds one row of such entries per
	 * scene, indexed by scene spinner position.
	 */
	private String[] spnSceneData;
	private String[][] spnSceneItemData;
	private String matchNo;
	private String matchName;
	private String sceneNo;
	private String itemNo;
	private String itemName;
	private DBManager dbm;
	private MatchItemTask matchItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_rank_search);
    	
		Intent dataIntent = this.getIntent();
		Bundle dataBundle = dataIntent.getExtras();
    	matchNo = dataBundle.getString("matchNo");
    	matchName = dataBundle.getString("matchName");
    	
    	setTitle("比赛成绩公告查询");
    	spnScene = (Spinner) findViewById(R.id.spn_scene);
    	spnItem = (Spinner) findViewById(R.id.spn_item);
    	matchTV = (TextView) findViewById(R.id.tv_match);
    	matchTV.setText(matchName); //此不为spinner，故不能直接用setSelection()
    	btnSearch = (Button) findViewById(R.id.btn_search);
    	rankSearchLayout = (LinearLayout) findViewById(R.id.rank_search_layout);   	
	    
	    dbm = new DBManager(this);
	    
	    //读取场次及项目信息
		matchItem = new MatchItemTask();
		// The search layout stays hidden until the task's onPostExecute fills both spinners.
		matchItem.execute();
		
		//查询成绩
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sceneNo = "";
				String sceneName = "";
				if(spnScene.getSelectedItem() != null){
					// Ids and labels are trimmed before being passed on.
					sceneNo = ((CItem)spnScene.getSelectedItem()).GetID().trim();
					sceneName = ((CItem)spnScene.getSelectedItem()).GetValue().trim();
				}
				itemNo = "";
				if(spnItem.getSelectedItem() != null){
					itemNo = ((CItem)spnItem.getSelectedItem()).GetID().trim();
					itemName = ((CItem)spnItem.getSelectedItem()).GetValue().trim();
				}
				
				// Both a scene and an item must be chosen; otherwise a toast is shown and nothing
				// is launched.
				if(itemNo.equals("") || sceneNo.equals("")){
					Toast.makeText(RankSearchActivity.this, "场次和项目不能为空！", Toast.LENGTH_LONG).show();					
				}else{
					Intent intent = new Intent(RankSearchActivity.this,RankDataActivity.class); 
					Bundle dataBundle = new Bundle();
					// These keys must match the ones RankDataActivity reads in onCreate.
					dataBundle.putString("matchNo", matchNo);
					dataBundle.putString("matchName", matchName);
					dataBundle.putString("sceneNo", sceneNo);
					dataBundle.putString("sceneName", sceneName);
					dataBundle.putString("itemNo", itemNo);
					dataBundle.putString("itemName", itemName);
					intent.putExtras(dataBundle);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.hold);
				}				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// 装载中按返回键时，由装载结束时释放数据库
			if (dbm != null && matchItem.getStatus() == AsyncTask.Status.FINISHED) dbm.closeDB();
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		
		return false;		
	}
	
	private class MatchItemTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
	    	
			rankSearchLayout.setVisibility(View.INVISIBLE);
		}

		protected String doInBackground(String... params) {
			//获取场次
			spnSceneData = dbm.getSceneSpinnerData(matchNo,0);
			
			//获取场次项目
			spnSceneItemData = dbm.getSceneItemSpinnerData(matchNo,0,0);
			
			// Always returns "1", so onPostExecute always builds the spinners.
			return "1";
		}
		
		@Override
	    protected void onProgressUpdate(Integer ... progresses) {
			
		}
		
		@Override
	    protected void onCancelled() {
			
		}


	    @Override
		protected void onPostExecute(String result) {
	   		setProgressBarIndeterminateVisibility(false);
	   		rankSearchLayout.setVisibility(View.VISIBLE);
	   		
	   		if(!result.equals("")){
	   	    	List<CItem> sceneList = new ArrayList<CItem>();
				for (int i=0;i < spnSceneData.length;i++){
					// Splits on "_": rItem[0] becomes the id and rItem[1] the label, so "3_Finals"
					// gives id 3 and label Finals. Each entry must therefore contain "_".
					String rItem[] = spnSceneData[i].split("_");
					CItem cItem = new CItem(rItem[0],rItem[1]);
					sceneList.add(cItem);
				}
				
				sceneAdapter = new ArrayAdapter<CItem>(RankSearchActivity.this,android.R.layout.simple_spinner_dropdown_item, sceneList);
				spnScene.setAdapter(sceneAdapter);
				
				List<CItem> itemList = new ArrayList<CItem>();
				// The item spinner starts with scene 0's items, which needs at least one scene
				// row.
				for (int i=0;i < spnSceneItemData[0].length;i++){
					String rItem[] = spnSceneItemData[0][i].split("_");
					CItem cItem = new CItem(rItem[0],rItem[1]);
					itemList.add(cItem);
				}
				itemAdapter = new ArrayAdapter<CItem>(RankSearchActivity.this,android.R.layout.simple_spinner_dropdown_item, itemList);
				spnItem.setAdapter(itemAdapter);
	   			
				//如果场次集合改变，则项目集合也要发生变化
				spnScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						List<CItem> itemList = new ArrayList<CItem>();
						// position indexes the item array directly, so its row order must match
						// the order of the scene list.
						for (int i=0;i < spnSceneItemData[position].length;i++){
							String rItem[] = spnSceneItemData[position][i].split("_");
							CItem cItem = new CItem(rItem[0],rItem[1]);
							itemList.add(cItem);
						}
						itemAdapter = new ArrayAdapter<CItem>(RankSearchActivity.this,android.R.layout.simple_spinner_dropdown_item, itemList);
						spnItem.setAdapter(itemAdapter);
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
						
					}
				}
				);
	   		}
	   		// 装载中已按返回键，装载结束后释放数据库
	   		if (isFinishing()) dbm.closeDB();
	    }
	}
	
}

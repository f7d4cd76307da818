/*
 * Lets the user pick a scene and an item of one match and enter an athlete name, a team or both,
 * then opens ScoreNameDataActivity with them. onActivityCreated reads matchNo and matchName from
 * the intent extras and starts MatchRoundTask. The task loads the scene array and the per-scene
 * item array from DBManager off the UI thread, then fills both spinners in onPostExecute. The
 * scene listener rebuilds the item list from the row at the chosen position. It passes 1 to the
 * loaders where the group search passes 0, and it has no group level.
 */
package com.simple.diswim;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class ScoreSearchByNameFragment extends Fragment {
	private static final String TAG = "ScoreSearchByNameFragment";
	
	private Spinner spnScene;
	private Spinner spnItem;
	private TextView matchTV;
	private AutoCompleteTextView athleteATV;
	private AutoCompleteTextView teamATV;
	private Button btnSearch;
	private LinearLayout scoreSearchLayout;
	private DBManager dbm;
	/**
	 * onDestroy reads this to decide whether it or the task closes dbm.
	 */
	private MatchRoundTask matchRound;
	
	private ArrayAdapter<CItem> sceneAdapter;
	private ArrayAdapter<CItem> itemAdapter;
	
	/**
	 * Scene entries as "ID_name" strings, in scene spinner order.
	 */
	private String[] spnSceneData;
	/**
	 * spnSceneItemData[p] holds the "ID_name" items of the scene at spinner position p.
	 */
	private String[][] spnSceneItemData;
	
	private String matchNo;
	private String matchName;
	private String sceneNo;
	private String itemNo;
	private String athlete;
	private String teamName;
		
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {		
		
		return inflater.inflate(R.layout.fragment_score_name_search, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// While the load still runs, its onPostExecute closes the database instead.
		if (dbm != null && matchRound.getStatus() == AsyncTask.Status.FINISHED) dbm.closeDB();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Intent dataIntent = getActivity().getIntent();
		Bundle dataBundle = dataIntent.getExtras();
		matchNo = dataBundle.getString("matchNo");
		matchName = dataBundle.getString("matchName");
		
		// Logs the match number and name taken from the intent, which the query and the title
		// depend on.
		Log.i(TAG, "赛事编号:["+matchNo+"]，赛事名称:["+matchName+"]");
		
		spnScene = (Spinner) getView().findViewById(R.id.spn_scene);
		spnItem = (Spinner) getView().findViewById(R.id.spn_item);
		matchTV = (TextView) getView().findViewById(R.id.tv_match);
		matchTV.setText(matchName);
		athleteATV = (AutoCompleteTextView) getView().findViewById(R.id.edt_item_athlete);
		teamATV = (AutoCompleteTextView) getView().findViewById(R.id.edt_item_team);
		btnSearch = (Button) getView().findViewById(R.id.btn_search);
		scoreSearchLayout = (LinearLayout) getView().findViewById(R.id.score_name_search_layout);
		
		// Created before the task starts, since doInBackground uses it on the worker thread.
		dbm = new DBManager(getActivity().getApplicationContext());	
				
		matchRound = new MatchRoundTask();
		matchRound.execute(matchNo);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sceneNo = "";
				String sceneName = "";
				// With no data the spinner has no selection, so sceneNo stays "" and triggers the
				// first toast below.
				if(spnScene.getSelectedItem() != null){
					sceneNo = ((CItem) spnScene.getSelectedItem()).GetID().trim();
					sceneName = ((CItem) spnScene.getSelectedItem()).GetValue().trim();
				}
				
				itemNo = "";
				String itemName = "";
				if(spnItem.getSelectedItem() != null){
					itemNo = ((CItem) spnItem.getSelectedItem()).GetID().trim();
					itemName = ((CItem) spnItem.getSelectedItem()).GetValue().trim();
				}
				
				athlete = "";
				// trim removes only leading and trailing whitespace, so a name typed as spaces
				// counts as empty.
				athlete = athleteATV.getText().toString().trim();
				
				teamName = "";
				teamName = teamATV.getText().toString().trim();
				
				// The checks run in order (scene, item, then names), and only the first failure is
				// shown. Either the athlete name or the team is enough to search.
				if (sceneNo.equals("")){
					Toast.makeText(getActivity(), "没有场次数据，暂时无法查询！", Toast.LENGTH_LONG).show();
				}else if (itemNo.equals("")){
					Toast.makeText(getActivity(), "没有项目数据，暂时无法查询！", Toast.LENGTH_LONG).show();
				}else if (athlete.equals("") && teamName.equals("")){
					Toast.makeText(getActivity(), "姓名和代表队不能同时为空！", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(getActivity(), ScoreNameDataActivity.class);
					Bundle dataBundle = new Bundle();
					dataBundle.putString("matchNo", matchNo);
					dataBundle.putString("matchName", matchName);
					dataBundle.putString("sceneNo", sceneNo);
					dataBundle.putString("sceneName", sceneName);
					dataBundle.putString("itemNo", itemNo);
					dataBundle.putString("itemName", itemName);
					dataBundle.putString("athlete", athlete);
					dataBundle.putString("teamName", teamName);
					intent.putExtras(dataBundle);
					getActivity().startActivity(intent);
					// Called right after startActivity so that it replaces that launch's default
					// transition.
					getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.hold);
				}
			}
		});
	}
	
	private class MatchRoundTask extends AsyncTask<String, Integer, String> {				
		
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
			// The form stays hidden until the spinners hold data.
			scoreSearchLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Fields are written on the worker thread and read in onPostExecute, which AsyncTask
			// runs on the UI thread after this returns.
			spnSceneData = dbm.getSceneSpinnerData(params[0], 1);
			spnSceneItemData = dbm.getSceneItemSpinnerData(params[0], 1, 1);
			return "1";
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {

		}

		@Override
		protected void onPostExecute(String result) {
			// The screen was left or rotated during the load, so the fragment is detached: only
			// the database is closed.
			if (getActivity() == null) {
				dbm.closeDB();
				return;
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
			scoreSearchLayout.setVisibility(View.VISIBLE);
			
			// doInBackground returns "1", so the spinners are filled whenever the fragment is
			// still attached.
			if (!result.equals("")) {	
				int i;
				
				List<CItem> sceneList = new ArrayList<CItem>();
				for (i = 0; i < spnSceneData.length; i++) {
					// Splits each entry on "_": "2_Heats" becomes ID "2" and value "Heats"; text
					// after a second underscore is dropped.
					String[] rItem = spnSceneData[i].split("_");
					CItem cItem = new CItem(rItem[0], rItem[1]);
					sceneList.add(cItem);
				}
				
				sceneAdapter = new ArrayAdapter<CItem>(getActivity(), android.R.layout.simple_spinner_dropdown_item, sceneList);
				spnScene.setAdapter(sceneAdapter);	
				
				List<CItem> itemList = new ArrayList<CItem>();
				// The scene spinner starts at position 0, so the first item list is taken from
				// scene 0.
				for (i = 0; i<spnSceneItemData[0].length; i++) {
					String[] rItem = spnSceneItemData[0][i].split("_");
					CItem cItem = new CItem(rItem[0], rItem[1]);
					itemList.add(cItem);
				}
				itemAdapter = new ArrayAdapter<CItem>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemList);
				spnItem.setAdapter(itemAdapter);	
				
				
				// Attached after both adapters are set, so a selection always indexes loaded
				// arrays. With no group level, no scene index has to be kept for a later listener.
				spnScene.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						List<CItem> itemList = new ArrayList<CItem>();
						for (int i = 0; i < spnSceneItemData[position].length; i++) {
							String[] rItem = spnSceneItemData[position][i].split("_");
							CItem cItem = new CItem(rItem[0], rItem[1]);
							itemList.add(cItem);
						}
						itemAdapter = new ArrayAdapter<CItem>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemList);		
						// Setting a new adapter resets the item selection to the first item of the
						// chosen scene.
						spnItem.setAdapter(itemAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
			
					}});
			}
		}

		@Override
		protected void onCancelled() {

		}
	}
}

/*
 * Lets the user pick a scene, an item and a group of one match from three linked spinners, then
 * opens ScoreGroupDataActivity with the chosen IDs and names. onActivityCreated reads matchNo and
 * matchName from the hosting activity's intent and starts MatchRoundTask. That task loads three
 * nested string arrays from DBManager off the UI thread. Its onPostExecute fills the spinners and
 * attaches listeners that cascade the choice from scene to item to group. The arrays are indexed
 * in parallel as [scene][item][group], and selectedScenePosition carries the scene index from the
 * scene listener to the item listener.
 */
package com.simple.diswim;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ScoreSearchByGroupFragment extends Fragment {
	private Spinner spnScene;
	private Spinner spnItem;
	private Spinner spnGroup;
	private TextView matchTV;
	private Button btnSearch;
	private LinearLayout scoreGroupSearchLayout;
	private DBManager dbm;
	/**
	 * Also read by onDestroy to decide who closes dbm; both are assigned together in
	 * onActivityCreated, so the task exists whenever dbm does.
	 */
	private MatchRoundTask matchRound;
	
	private ArrayAdapter<CItem> sceneAdapter;
	private ArrayAdapter<CItem> itemAdapter;
	private ArrayAdapter<CItem> groupAdapter;
	
	/**
	 * Scene entries as "ID_name" strings; position p here matches position p in the scene spinner.
	 */
	private String[] spnSceneData;
	/**
	 * Items per scene: spnSceneItemData[p] holds the "ID_name" items of the scene at spinner
	 * position p.
	 */
	private String[][] spnSceneItemData;
	/**
	 * Groups per item per scene: spnSceneItemGroupData[s][i] holds the groups of item i in scene
	 * s.
	 */
	private String[][][] spnSceneItemGroupData;
	
	private String matchNo;
	private String matchName;
	private String sceneNo;
	private String itemNo;
	private String groupNo;
	
	/**
	 * The item listener needs this because its own position only picks an item within the current
	 * scene.
	 */
	private int selectedScenePosition = 0;
		
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {		
		
		return inflater.inflate(R.layout.fragment_score_group_search, container, false);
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
		
		// The hosting activity must be started with extras; if getExtras returns null, the next
		// line throws.
		Intent dataIntent = getActivity().getIntent();
		Bundle dataBundle = dataIntent.getExtras();
		matchNo = dataBundle.getString("matchNo");
		matchName = dataBundle.getString("matchName");
		
		spnScene = (Spinner) getView().findViewById(R.id.spn_scene);
		spnItem = (Spinner) getView().findViewById(R.id.spn_item);
		spnGroup = (Spinner) getView().findViewById(R.id.spn_group);	
		
		matchTV = (TextView) getView().findViewById(R.id.tv_match);
		matchTV.setText(matchName);
		btnSearch = (Button) getView().findViewById(R.id.btn_search);
		scoreGroupSearchLayout = (LinearLayout) getView().findViewById(R.id.score_group_search_layout);
			
		dbm = new DBManager(getActivity().getApplicationContext());	
				
		// Started only after dbm is created, because doInBackground reads dbm on the worker
		// thread.
		matchRound = new MatchRoundTask();
		matchRound.execute(matchNo);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sceneNo = "";
				String sceneName = "";
				// An empty spinner has no selected item, so the ID stays "" and the checks below
				// show a toast instead of launching.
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
				
				groupNo = "";
				String groupName = "";
				if(spnGroup.getSelectedItem() != null){
					groupNo = ((CItem) spnGroup.getSelectedItem()).GetID().trim();
					// A group whose ID is "0" is passed with that ID but with an empty groupName.
					if (!groupNo.equals("0")){
						groupName = ((CItem) spnGroup.getSelectedItem()).GetValue().trim();
					}					
				}				
				
				// Only scene and item are required; an empty group spinner still launches, with
				// groupNo "".
				if (sceneNo.equals("")){
					Toast.makeText(getActivity(), "没有场次数据，暂时无法查询！", Toast.LENGTH_LONG).show();
				}else if (itemNo.equals("")){
					Toast.makeText(getActivity(), "没有项目数据，暂时无法查询！", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(getActivity(), ScoreGroupDataActivity.class);
					Bundle dataBundle = new Bundle();
					dataBundle.putString("matchNo", matchNo);
					dataBundle.putString("matchName", matchName);
					dataBundle.putString("sceneNo", sceneNo);
					dataBundle.putString("sceneName", sceneName);
					dataBundle.putString("itemNo", itemNo);
					dataBundle.putString("itemName", itemName);
					dataBundle.putString("groupNo",groupNo);
					dataBundle.putString("groupName", groupName);
					intent.putExtras(dataBundle);
					getActivity().startActivity(intent);
					// This must follow startActivity to replace that launch's default transition.
					getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.hold);
				}
			}
		});
	}
	
	private class MatchRoundTask extends AsyncTask<String, Integer, String> {				
		
		@Override
		protected void onPreExecute() {
			getActivity().setProgressBarIndeterminateVisibility(true);
			// INVISIBLE keeps the layout's space but hides the spinners and button until
			// onPostExecute fills them.
			scoreGroupSearchLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// Results go into fields on the worker thread; AsyncTask runs onPostExecute on the UI
			// thread only after this returns, so the reads there see them.
			spnSceneData = dbm.getSceneSpinnerData(params[0], 0);
			spnSceneItemData = dbm.getSceneItemSpinnerData(params[0], 0, 0);
			spnSceneItemGroupData = dbm.getSceneItemGroupSpinnerData(params[0], 0, 0, 1);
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
			scoreGroupSearchLayout.setVisibility(View.VISIBLE);
			
			// doInBackground returns "1", so this branch runs whenever the fragment is still
			// attached.
			if (!result.equals("")) {	
				int i;
				
				List<CItem> sceneList = new ArrayList<CItem>();
				for (i = 0; i < spnSceneData.length; i++) {
					// Each entry splits on "_": "5_Final" gives ID "5" and value "Final"; anything
					// after a second underscore is dropped, so an entry needs at least one "_".
					String[] rItem = spnSceneData[i].split("_");
					CItem cItem = new CItem(rItem[0], rItem[1]);
					sceneList.add(cItem);
				}
				
				sceneAdapter = new ArrayAdapter<CItem>(getActivity(), android.R.layout.simple_spinner_dropdown_item, sceneList);
				spnScene.setAdapter(sceneAdapter);	
				
				List<CItem> itemList = new ArrayList<CItem>();
				// A freshly set scene adapter starts at position 0, so the initial item list comes
				// from scene 0.
				for (i = 0; i<spnSceneItemData[0].length; i++) {
					String[] rItem = spnSceneItemData[0][i].split("_");
					CItem cItem = new CItem(rItem[0], rItem[1]);
					itemList.add(cItem);
				}
				itemAdapter = new ArrayAdapter<CItem>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemList);
				spnItem.setAdapter(itemAdapter);	
				
				List<CItem> groupList = new ArrayList<CItem>();
				// Starts from scene 0, item 0, matching both spinners' starting positions. A first
				// scene without items leaves the group spinner empty, and the search button says so.
				for (i = 0; spnSceneItemGroupData[0].length > 0 && i<spnSceneItemGroupData[0][0].length; i++) {
					String[] rItem = spnSceneItemGroupData[0][0][i].split("_");
					CItem cItem = new CItem(rItem[0], rItem[1]);
					groupList.add(cItem);
				}
				groupAdapter = new ArrayAdapter<CItem>(getActivity(), android.R.layout.simple_spinner_dropdown_item, groupList);
				spnGroup.setAdapter(groupAdapter);
				
				// Listeners are attached only after all three adapters exist. A Spinner reports
				// its initial selection on layout, so each listener also runs once for position 0
				// and rebuilds the same lists.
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
						spnItem.setAdapter(itemAdapter);
						
						// Stored after the item adapter is replaced, and the item spinner reports
						// its selection for the new list only on a later layout, so the item
						// listener reads the updated index. Choosing scene 2 and then item 1 loads
						// spnSceneItemGroupData[2][1].
						selectedScenePosition = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
			
					}});
				
				spnItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						List<CItem> groupList = new ArrayList<CItem>();
						// Combines the stored scene index with this item position, because the
						// group array is nested per scene as well as per item.
						for (int i = 0; i < spnSceneItemGroupData[selectedScenePosition][position].length; i++) {
							String[] rItem = spnSceneItemGroupData[selectedScenePosition][position][i].split("_");
							CItem cItem = new CItem(rItem[0], rItem[1]);
							groupList.add(cItem);
						}
						groupAdapter = new ArrayAdapter<CItem>(getActivity(), android.R.layout.simple_spinner_dropdown_item, groupList);		
						spnGroup.setAdapter(groupAdapter);	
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

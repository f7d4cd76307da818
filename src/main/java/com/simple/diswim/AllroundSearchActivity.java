/*
 * Lets the user pick a group and an item from one match's all-round results, then opens
 * AllroundDataActivity for that choice. onCreate starts AllroundInitTask, which fetches the
 * match's results as Base64-encoded JSON through a SOAP call and swaps them into the local
 * database through DBManager. The task then reads the group and item spinner arrays back from the
 * database. When it finishes, the group spinner is filled, and choosing a group rebuilds the item
 * spinner from the same row index. The back key only closes the screen once the task has set
 * isDone, and it closes the database first.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.simple.diswim.util.Base64Trans;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AllroundSearchActivity extends Activity {
	private DBManager dbm;
	
	// 赛事相关数据
	private String matchNo;
	private String matchName;
	
	private String groupName;
	private String itemName;
	/**
	 * Holds the ID half of the chosen CItem, which is passed on as "sno"; itemName gets the value
	 * half.
	 */
	private String sno;
	
	private TextView matchTV;
	private Spinner spnGroup;
	private Spinner spnItem;
	private ArrayAdapter<String> groupAdapter;
	private ArrayAdapter<CItem> itemAdapter;
	/**
	 * Filled on the worker thread; row i of spnGroupItemData lists the items of group i, and each
	 * entry has the form "id_value".
	 */
	private String[] spnGroupData;
	private String[][] spnGroupItemData;
	private Button btnSearch;
	
	private LinearLayout allroundSearchLayout;
	// 该身份标志是为了在onKeyDown()时判断是否可以退出当前activity
	// 所以后续所有的数据加载完成后若该标志为false，则需要在加载完成时设回true
	private int isDone = 0;
	
	// 定义webservice相关常量
	private final static String TAG = "AllroundSearchActivity";
	private static String serviceName = "NewMatchService";
	private static String itemMethodName = "getArResultsWithJson";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_allround_search);
		// 获取上一层传递过来的数据
		Intent dataIntent = getIntent();
		// 通过Bundle获取数据
		Bundle dataBundle = dataIntent.getExtras();
		matchNo = dataBundle.getString("matchNo");
		matchName = dataBundle.getString("matchName");
		// groupName and itemName from the extras are replaced by the spinner choices when search
		// is clicked.
		groupName = dataBundle.getString("groupName");
		itemName = dataBundle.getString("itemName");

		this.setTitle("全能成绩查询");

		spnGroup = (Spinner) findViewById(R.id.spn_group);
		spnItem = (Spinner) findViewById(R.id.spn_item);
		matchTV = (TextView) findViewById(R.id.tv_match);
		matchTV.setText(matchName);
		btnSearch = (Button) findViewById(R.id.btn_search);
		
		allroundSearchLayout = (LinearLayout) findViewById(R.id.allround_search_layout);
		// Created before the task starts, because doInBackground uses it.
		dbm = new DBManager(this);
		AllroundInitTask allroundInitTask = new AllroundInitTask();
		allroundInitTask.execute();

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared on each click so that a value from an earlier click is not reused when a
				// spinner has no selection.
				groupName = "";
				if(spnGroup.getSelectedItem()!=null){
					groupName = spnGroup.getSelectedItem().toString();
				}
				sno = "";
				if(spnItem.getSelectedItem()!=null){
					sno = ((CItem) spnItem.getSelectedItem()).GetID().trim();
					itemName = ((CItem) spnItem.getSelectedItem()).GetValue().trim();
				}
				// An item ID of "0" counts as no selection, the same as an empty ID.
				if(groupName.equals("") || sno.equals("") || sno.equals("0")){
					Toast.makeText(AllroundSearchActivity.this,"分组和项目不能为空！",  
						    Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(AllroundSearchActivity.this,AllroundDataActivity.class);
					// 新建Bundle
					Bundle dataBundle = new Bundle();
					dataBundle.putString("matchNo", matchNo);
					dataBundle.putString("matchName", matchName);
					dataBundle.putString("sno", sno);
					dataBundle.putString("groupName", groupName);
					dataBundle.putString("itemName", itemName);
					intent.putExtras(dataBundle);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.hold);
				}
			}
		});
	}

	/**
	 * 调用WS获取全能成绩数据(JSON)
	 * 
	 * @param matchNo
	 * @return matchData
	 */
	private static String getJsonArResultsByWS(String matchNo) {
		// An empty string is this method's only failure signal; callers treat it as "no data".
		String matchData = "";
		// 指定WebService的地址和调用的方法名
		HttpTransportSE ht = new HttpTransportSE("http://swim-results.example:8080/SRS/WS/" + serviceName);
		ht.debug = true;// 使用调试功能

		// 使用SOAP1.1协议创建Envelop对象
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// 实例化SoapObject对象
		SoapObject request = new SoapObject("http://webservice.simple.com/", itemMethodName);
		// The match number is sent Base64-encoded, and the reply is decoded with the same helper.
		request.addProperty("matchNo", Base64Trans.encodeStr(matchNo));
		// 将此对象作为SoapEnvelope的传出消息
		envelope.bodyOut = request;

		try {
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject result = (SoapObject) envelope.bodyIn;
				// The encoded payload is the first property of the response body.
				String retStr = result.getProperty(0).toString();
				/* *** END 以SOAP协议调用WebService获取数据 *** */

				if (retStr.contains("anyType")) {
					// A reply containing "anyType" is treated as no data, so decoding starts from
					// an empty string.
					retStr = "";
				}
				// 进行BASE64解码
				matchData = Base64Trans.decodeStr(retStr);
				
				// An empty JSON array also counts as no data.
				if (matchData.equals("[]")) {
					Log.i(TAG, "getJsonArResultsByWS服务器返回[]");
					matchData = "";
				}
			} else {
				Log.i(TAG, "getJsonArResultsByWS无返回");
			}
		} catch (Exception e) {
			// Exceptions are only logged, so a network or parse failure returns the empty string.
			Log.i(TAG, "getJsonArResultsByWS异常，详细信息：[" + e.getMessage() + "]");
		}
		return matchData;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
			// While the task is still running, back does nothing here; the database is closed
			// before finish.
			if(isDone==1){
				if(dbm!=null){
					dbm.closeDB();
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			}
		}
		return false;
	}
	
	// 用于初始化数据
	private class AllroundInitTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			// The form stays hidden until the spinner data exist.
			allroundSearchLayout.setVisibility(View.INVISIBLE);
		}

		protected String doInBackground(String... params) {
			String retStr = getJsonArResultsByWS(matchNo);
			Log.i(TAG, "getJsonArResultsByWS返回值长度为：["
					+ retStr.length() + "]");
			// Stored rows for this match are deleted only when new data arrived, so a failed fetch
			// keeps the old rows. The spinner arrays then stay null, and onPostExecute skips
			// filling them.
			if(!retStr.equals("")){
				int delCount = dbm.deleteAr(matchNo);
				Log.i(TAG, "deleteAr删除[" + matchNo + "]结果为：["
						+ delCount + "]");
				dbm.addJsonAr(retStr);
				Log.i(TAG, "addAr插入[" + matchNo + "]");
				// 在后台提取下拉框数据
				spnGroupData = dbm.getGroupSpinnerDataNoAll(matchNo);
				spnGroupItemData = dbm.getGroupItemSpinnerDataNoAll(matchNo);
			}

			// Set on both success and failure so that the user can always leave with the back key.
			isDone = 1;
			return retStr;
		}

		protected void onProgressUpdate(Integer... progresses) {

		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
			allroundSearchLayout.setVisibility(View.VISIBLE);
			// Uses the same empty check as doInBackground, so the spinner arrays are only read
			// when they were loaded.
			if(!result.equals("")){
				groupAdapter = new ArrayAdapter(AllroundSearchActivity.this,
				android.R.layout.simple_spinner_dropdown_item,
				spnGroupData);
				// 设置spnGroup的数据
				spnGroup.setAdapter(groupAdapter);
				List<CItem> itemList = new ArrayList<CItem>();
				String[] rItem;
				// The first list comes from row 0 to match the group shown first. For example,
				// "12_abc" becomes CItem("12", "abc"), so sno would be "12".
				for (int i = 0; i < spnGroupItemData[0].length; i++) {
					rItem = spnGroupItemData[0][i].split("_");
					CItem cItem = new CItem(rItem[0], rItem[1]);
					itemList.add(cItem);
				}

				itemAdapter = new ArrayAdapter<CItem>(AllroundSearchActivity.this,
						android.R.layout.simple_spinner_dropdown_item, itemList);
				// 设置spnItem的数据
				spnItem.setAdapter(itemAdapter);

				// The position indexes a row of spnGroupItemData, so both arrays must list the
				// groups in the same order.
				spnGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						String[] rItem;
						List<CItem> itemList = new ArrayList<CItem>();
						// Rebuilds the item list from the row of the newly chosen group, splitting
						// each "id_value" entry the same way as row 0.
						for (int i = 0; i < spnGroupItemData[position].length; i++) {
							rItem = spnGroupItemData[position][i].split("_");
							CItem cItem = new CItem(rItem[0], rItem[1]);
							itemList.add(cItem);
						}
						itemAdapter = new ArrayAdapter<CItem>(
								AllroundSearchActivity.this,
								android.R.layout.simple_spinner_dropdown_item, itemList);
						// 设置spnItem的数据
						spnItem.setAdapter(itemAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
			}
		}

		protected void onCancelled() {

		}

	}
}

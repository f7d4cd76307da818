/*
 * Shows all-round competition results for one entry identified by sno, which arrives in the
 * launching intent along with match, group and item names. onCreate reads these extras, opens
 * DBManager and starts AllroundDataTask, which fetches Base64-encoded JSON from a SOAP service off
 * the main thread. onPostExecute reads the sub-item titles from the local database with queryAr,
 * then builds a header row and one row per result for AllroundTableAdapter. When the reply is
 * empty it shows the no-result layout instead. The database stays open until the back key or the
 * finished task closes it.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.util.AllroundTableAdapter;
import com.simple.diswim.util.Base64Trans;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 全能成绩查询结果显示类
 * 
 */
public class AllroundDataActivity extends Activity {
	private static final String TAG = "AllroundDataActivity";

	/**
	 * Last path segment of the service endpoint, appended to the base address.
	 */
	private static String serviceName = "NewMatchService";

	/**
	 * SOAP operation name, combined with the namespace when the request is built.
	 */
	private static String itemMethodName = "getArDetailResultsWithJson";

	private ListView lv;

	private LinearLayout allroundDataLayout;


	private DBManager dbm; // 数据库操作类
	private AllroundDataTask allroundData;

	private TextView matchTV;

	private LinearLayout noResultLayout;

	/**
	 * Extras from the launching activity; sno selects both the server results and the local
	 * sub-item titles.
	 */
	String matchNo;
	String matchName;
	String sno;
	String groupName;
	String itemName;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_allround_data);

		// 获取上一个Activity携带过来的参数
		Intent dataIntent = this.getIntent();
		Bundle dataBundle = dataIntent.getExtras();
		// getExtras is read without a null check, so the launching intent must carry these extras.
		matchNo = dataBundle.getString("matchNo");
		matchName = dataBundle.getString("matchName");
		sno = dataBundle.getString("sno");
		groupName = dataBundle.getString("groupName");
		itemName = dataBundle.getString("itemName");

		this.setTitle("全能成绩查询结果");

		allroundDataLayout = (LinearLayout) this
				.findViewById(R.id.allround_data_layout);
		noResultLayout = (LinearLayout) this
				.findViewById(R.id.no_result_layout);

		lv = (ListView) this.findViewById(R.id.AllroundDataLV);
		matchTV = (TextView) this.findViewById(R.id.tv_match);
		matchTV.setText("[" + groupName + "]-[" + itemName + "]");

		// Kept open for the whole screen because onPostExecute reads titles from it after the
		// network call.
		dbm = new DBManager(AllroundDataActivity.this);

		allroundData = new AllroundDataTask();
		allroundData.execute();
	}

	/**
	 * 查询全能比赛结果表方法
	 * 
	 * @param sno
	 *            编号
	 * @return String 比赛结果详细信息json字符串
	 */
	private static String getJsonArDetailResultsByWS(String sno) {
		// Stays empty on a missing response, on an exception, or on a reply of [], so every
		// failure reaches the caller as an empty string.
		String matchData = "";

		HttpTransportSE ht = new HttpTransportSE("http://srs-service.example:8080/SRS/WS/"
				+ serviceName);
		ht.debug = true;
		// 创建soap信封
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject("http://webservice.simple.com/",
				itemMethodName);

		// sno is Base64-encoded by Base64Trans before sending, and the reply is decoded the same
		// way.
		request.addProperty("sno", Base64Trans.encodeStr(sno));

		envelope.bodyOut = request;

		try {
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject result = (SoapObject) envelope.bodyIn;
				String retStr = result.getProperty(0).toString();
				// A reply containing anyType is treated as empty.
				if (retStr.contains("anyType"))
					retStr = "";

				matchData = Base64Trans.decodeStr(retStr);

				// An empty JSON array becomes "" so onPostExecute shows the no-result layout
				// rather than a table with only a header.
				if (matchData.equals("[]")) {
					Log.i(TAG, "getJsonArDetailResultsByWS服务器返回[]");
					matchData = "";
				}
			} else {
				Log.i(TAG, "getJsonArDetailResultsByWS无返回");
			}
		} catch (Exception e) {
			Log.i(TAG, "getJsonArDetailResultsByWS异常，详细信息：["
					+ e.getMessage() + "]");
		}

		return matchData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The database is closed when leaving by the back key; while the query still runs,
			// onPostExecute closes it after reading the titles.
			if (dbm != null && allroundData.getStatus() == AsyncTask.Status.FINISHED)
				dbm.closeDB();

			finish();
			AllroundDataActivity.this.overridePendingTransition(0,
					R.anim.zoom_out);
		}
		return false;
	}

	/**
	 * 全能成绩查询异步任务类
	 * 
	 */
	private class AllroundDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			// Both layouts stay hidden while the request runs; onPostExecute reveals the one that
			// applies.
			allroundDataLayout.setVisibility(View.INVISIBLE);
			noResultLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String resultStr = AllroundDataActivity
					.getJsonArDetailResultsByWS(sno);
			Log.i(TAG, "getJsonArDetailResultsByWS返回值长度为：["
					+ resultStr.length() + "]");

			return resultStr;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
			allroundDataLayout.setVisibility(View.VISIBLE);

			// Any non-empty string is parsed as JSON; the empty string is the single signal for no
			// data or failure.
			if (!result.equals("")) {
				// queryAr returns the sub-item names as one comma-separated string; with "A,B" the
				// header gets 2 + 6 = 8 cells. An empty string still splits into one empty name.
				String arTitle = dbm.queryAr(sno);
				String[] arTitleArray = arTitle.split(",");

				ArrayList<AllroundTableAdapter.TableRow> table = new ArrayList<AllroundTableAdapter.TableRow>();
				// The first six columns are fixed, and sub-item columns follow from index 6 in the
				// order of the titles.
				AllroundTableAdapter.TableCell[] titles = new AllroundTableAdapter.TableCell[arTitleArray.length + 6];
				titles[0] = new AllroundTableAdapter.TableCell("名次", 100, LayoutParams.MATCH_PARENT, 0);
				titles[1] = new AllroundTableAdapter.TableCell("姓名", 200, LayoutParams.MATCH_PARENT, 0);
				titles[2] = new AllroundTableAdapter.TableCell("代表队", 300, LayoutParams.MATCH_PARENT, 0);
				titles[3] = new AllroundTableAdapter.TableCell("总分", 200, LayoutParams.MATCH_PARENT, 0);
				titles[4] = new AllroundTableAdapter.TableCell("平均分", 200, LayoutParams.MATCH_PARENT, 0);
				titles[5] = new AllroundTableAdapter.TableCell("备注", 200, LayoutParams.MATCH_PARENT, 0);
				for (int i = 0; i < arTitleArray.length; i++) {
					titles[i + 6] = new AllroundTableAdapter.TableCell(arTitleArray[i]
							+ "(成绩/分数)", 401, LayoutParams.MATCH_PARENT, 0);
				}

				table.add(new AllroundTableAdapter.TableRow(titles));

				try {
					JSONArray arJsonArray = new JSONArray(result);

					for (int i = 0; i < arJsonArray.length(); i++) {
						JSONObject arJsonObj = (JSONObject) arJsonArray.get(i);

						// Each sub-item takes two cells: with titles "A,B" a row has 2 * 2 + 6 =
						// 10 cells, with sub_item_time1 and sub_item_score1 at indexes 6 and 7 and
						// time2 and score2 at 8 and 9.
						AllroundTableAdapter.TableCell[] cells = new AllroundTableAdapter.TableCell[arTitleArray.length
								* 2 + 6];
						cells[0] = new AllroundTableAdapter.TableCell(
								arJsonObj.getString("item_rank").equals("0") ? ""
										: arJsonObj.getString("item_rank"),
								titles[0].width, LayoutParams.MATCH_PARENT, 0);
						cells[1] = new AllroundTableAdapter.TableCell(arJsonObj.getString("player_name"),
								titles[1].width, LayoutParams.MATCH_PARENT, 0);
						cells[2] = new AllroundTableAdapter.TableCell(arJsonObj.getString("team_name"),
								titles[2].width, LayoutParams.MATCH_PARENT, 0);
						cells[3] = new AllroundTableAdapter.TableCell(arJsonObj.getString("total_score"),
								titles[3].width, LayoutParams.MATCH_PARENT, 0);
						cells[4] = new AllroundTableAdapter.TableCell(arJsonObj.getString("average_score"),
								titles[4].width, LayoutParams.MATCH_PARENT, 0);
						cells[5] = new AllroundTableAdapter.TableCell(arJsonObj.getString("notes"),
								titles[5].width, LayoutParams.MATCH_PARENT, 0);
						for (int j = 0; j < arTitleArray.length; j++) {
							// JSON keys are numbered from 1, so title index j reads
							// sub_item_time(j+1) and sub_item_score(j+1).
							cells[j * 2 + 6] = new AllroundTableAdapter.TableCell(
									arJsonObj.getString("sub_item_time"
											+ (j + 1)), 200, LayoutParams.MATCH_PARENT, 0);
							cells[j * 2 + 7] = new AllroundTableAdapter.TableCell(
									arJsonObj.getString("sub_item_score"
											+ (j + 1)), 200, LayoutParams.MATCH_PARENT, 0);
						}

						table.add(new AllroundTableAdapter.TableRow(cells));
					}

					AllroundTableAdapter tableAdapter = new AllroundTableAdapter(
							AllroundDataActivity.this, table);
					// The adapter is set only after every row parses; a JSONException in any row
					// leaves the list without a new adapter and is only logged.
					lv.setAdapter(tableAdapter);
					lv.setOnItemClickListener(new ItemClickEvent());
				} catch (JSONException e) {
					Log.e(TAG, "解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
				}

			} else {
				// The list is removed from the layout so that noResultLayout fills the screen.
				lv.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);
			}
			// Back was pressed during the query: the database is closed now that it is done.
			if (isFinishing())
				dbm.closeDB();
		}

		@Override
		protected void onCancelled() {
		}
	}

	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}
}

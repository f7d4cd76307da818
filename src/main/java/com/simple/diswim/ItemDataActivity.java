/*
 * Shows the events one athlete is entered in for a chosen match and session. onCreate reads the
 * query from the launching Intent and starts ItemDataTask, which calls getJsonItemByWS off the UI
 * thread to fetch a JSON array over SOAP. Back on the UI thread, each array element becomes a
 * block of table rows for ItemTableAdapter. An empty string is the shared "no data" signal: the
 * web-service helper returns it on an error, a missing response or an empty array, and
 * onPostExecute then shows the no-result layout instead of the list.
 */
package com.simple.diswim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.util.Base64Trans;
import com.simple.diswim.util.ItemTableAdapter;
import com.simple.diswim.util.ItemTableAdapter.TableCell;
import com.simple.diswim.util.ItemTableAdapter.TableRow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ItemDataActivity extends Activity {
	
	private final static String TAG = "ItemDataActivity";
	
	/* WS Parametes */
	private static String itemMethodName = "getItemWithJson";
	private static String serviceName = "NewMatchService";
	/* WS Parametes End*/
	private ListView lv;
	private LinearLayout noResultLayout,itemDataLayout;//不存在搜索结果时布局
	/**
	 * Filled from the Intent extras in onCreate; matchNo, sceneNo and athlete form the web-service
	 * query, while athlete and sceneName also build the heading text.
	 */
	String matchNo,sceneName,athlete,matchName,sceneNo;
	private TextView matchTV;
	/**
	 * Opened in onCreate and closed only by the back-key handler.
	 */
	private DBManager dbm;//数据库管理
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_item_data);
		Intent dataIntent = getIntent();
		Bundle dataBundle = dataIntent.getExtras();
		this.matchNo = dataBundle.getString("matchNo");
		this.sceneNo = dataBundle.getString("sceneNo");
		this.sceneName = dataBundle.getString("sceneName");
		this.matchName = dataBundle.getString("matchName");
		this.athlete = dataBundle.getString("athlete");
		setTitle("运动员参赛项目查询结果");
		itemDataLayout = (LinearLayout) findViewById(R.id.item_data_layout);
		noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
		lv = (ListView) findViewById(R.id.ItemDataLV);
		matchTV = (TextView) findViewById(R.id.tv_match);
		matchTV.setText(athlete + " - [" + sceneName + "]");
		dbm = new DBManager(this);
		ItemDataTask itemDataTask = new ItemDataTask();
		itemDataTask.execute();
	}
	private class ItemDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			// Both layouts stay hidden while loading; onPostExecute reveals the data layout and,
			// for an empty result, the no-result layout.
			itemDataLayout.setVisibility(View.INVISIBLE);
			noResultLayout.setVisibility(View.INVISIBLE);
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread because the SOAP call blocks on the network.
			String itemStr = getJsonItemByWS(matchNo,sceneNo,athlete);
			Log.i(TAG,"getJsonItemByWS返回值长度为：[" + itemStr.length() + "]");
			return itemStr;
		}
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			
			
		}
		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);			
			itemDataLayout.setVisibility(View.VISIBLE);
			// An empty string is what getJsonItemByWS returns for every failure or empty case.
			if(!result.equals("")){
				//利用TableAdapter显示数据
				ArrayList<TableRow> table = new ArrayList<TableRow>();
				//以下获取屏幕宽度值，为了方便动态设置列宽
        		DisplayMetrics metrics = new DisplayMetrics();
        		WindowManager WM = (WindowManager) ItemDataActivity.this.getSystemService(Context.WINDOW_SERVICE);
        		WM.getDefaultDisplay().getMetrics(metrics);
        		// Converts a 4dp margin to pixels and splits the rest into a one-third label
        		// column and a value column. Example: widthPixels 1080 and density 3.0 give a
        		// margin of (int)12.5 = 12, so screenWidth = 1068, labelWidth = 356 and valueWidth
        		// = 1068 - 356 - 3 = 709.
        		float scale = metrics.density;
        		int screenWidth = metrics.widthPixels - (int)(4 * scale+0.5f);
        		int labelWidth = screenWidth / 3;
        		int valueWidth = screenWidth - labelWidth - 3;
				try {
					JSONArray itemJsonArray = new JSONArray(result);
					// Each event yields five rows: title, group number, lane, start time and a
					// blank spacer.
					for(int i=0;i<itemJsonArray.length();i++){
						JSONObject itemJsonObj = (JSONObject) itemJsonArray.get(i);
						// Title reads scene_no.item_no, then group and item name, then item type,
						// joined with double spaces.
						String titleStr = itemJsonObj.get("scene_no") + "." + itemJsonObj.get("item_no") + "  "  + itemJsonObj.get("item_group") + itemJsonObj.get("item_name") + "  " + itemJsonObj.get("item_type");
						TableRow trTitle = new TableRow(new TableCell[]{
					 		    new TableCell(titleStr, screenWidth-2, LayoutParams.MATCH_PARENT, 0)
					 		});
						table.add(trTitle);
						TableRow trGroupNo = new TableRow(new TableCell[]{
							    new TableCell("组次：", labelWidth, LayoutParams.MATCH_PARENT, 0),
							    new TableCell(itemJsonObj.get("group_no"), valueWidth, LayoutParams.MATCH_PARENT, 0)
							});
						table.add(trGroupNo);
						TableRow trTrackNo = new TableRow(new TableCell[]{
							    new TableCell("泳道：", labelWidth, LayoutParams.MATCH_PARENT, 0),
							    new TableCell(itemJsonObj.get("track_no"), valueWidth, LayoutParams.MATCH_PARENT, 0)
							});
						table.add(trTrackNo);
						TableRow trStartTime = new TableRow(new TableCell[]{
							    new TableCell("比赛时间：", labelWidth, LayoutParams.MATCH_PARENT, 0),
							    new TableCell(itemJsonObj.get("start_time"), valueWidth, LayoutParams.MATCH_PARENT, 0)
							});
						table.add(trStartTime);
						
						ItemTableAdapter tableAdapter = new ItemTableAdapter(ItemDataActivity.this, table);
						lv.setAdapter(tableAdapter);
						lv.setOnItemClickListener(new ItemClickEvent());
						// Three empty cells separate one event's block from the next.
						TableRow trEmpty = new TableRow(new TableCell[]{
							    new TableCell("", screenWidth/3, LayoutParams.MATCH_PARENT, 0),
							    new TableCell("", screenWidth/3, LayoutParams.MATCH_PARENT, 0),
							    new TableCell("", screenWidth/3, LayoutParams.MATCH_PARENT, 0)
							});
						table.add(trEmpty);
					}
				} catch (JSONException je) {
					// A malformed element stops the loop; the rows already built stay in the list.
					Log.e(TAG, "解析JSON字符串异常！详细信息：[" + je.getMessage() + "]");
				}
			}else{
				// Hides the list entirely so only the no-result layout occupies the screen.
				lv.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onCancelled() {

		}
	}
	
	/**
	 * 从WebService调用getItemWithJson获取参赛项目相关信息
	 */
	private static String getJsonItemByWS(String matchNo,String sceneNo,String athlete)
	{
		// Starts empty so that every path that does not reach the decode step returns the "no
		// data" value.
		String matchData = "";
		String SERVICE_NS = "http://webservice.simple.com/";
		String SERVICE_URL = "http://service.example:8080/SRS/WS/" + serviceName;
		HttpTransportSE ht = new HttpTransportSE(SERVICE_URL);
	    ht.debug = true;
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    SoapObject request = new SoapObject(SERVICE_NS, itemMethodName);
	    //参数经Base64编码后提交
	    request.addProperty("matchNo",Base64Trans.encodeStr(matchNo));
	    request.addProperty("sceneNo",Base64Trans.encodeStr(sceneNo));
	    request.addProperty("athlete",Base64Trans.encodeStr(athlete));
	    envelope.bodyOut = request;
	    try {
	        // Passes a null SOAPAction; the method is identified by the request's namespace and
	        // method name.
	        ht.call(null, envelope);
	        if(envelope.getResponse()!=null){
	        	// The first property of the response body carries the encoded payload.
	        	String retStr = ((SoapObject)envelope.bodyIn).getProperty(0).toString();
	        	// A value rendered as ksoap2's anyType placeholder is treated as no payload and
	        	// cleared before decoding.
	        	if(retStr.contains("anyType"))
	        		retStr = "";
	        	matchData = Base64Trans.decodeStr(retStr);
	        	// An empty JSON array is normalised to the empty string so the caller needs to
	        	// check for one value only.
	        	if(matchData.equals("[]")){
	        		Log.i(TAG, "getJsonItemByWS服务器返回[]");
	        		matchData = "";
	        	}
	        }else{
	        	Log.i(TAG, "getJsonItemByWS无返回");
	        }
	    } catch (Exception e) {
	    	Log.i(TAG, "getJsonItemByWS异常，详细信息：[" + e.getMessage() + "]");
	    }
	    return matchData;
	}
	class ItemClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Acts only on the first back-key event, ignoring auto-repeats; it closes the database
	      // before finishing and plays the zoom-out exit animation.
	      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
	    	  if(dbm != null){
	    		  dbm.closeDB();
	    	  }
	    	  finish();
	    	  overridePendingTransition(0, R.anim.zoom_out);
	      }
	      return false;
	}
}

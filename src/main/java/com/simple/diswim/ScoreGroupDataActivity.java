/*
 * Shows the scores of one match group. onCreate reads the match, scene, item and group keys from
 * the launching Intent and starts a background task. The task calls a SOAP web service with
 * Base64-encoded parameters and gets back decoded JSON text, or an empty string when there is no
 * data or the call fails. onPostExecute turns each group in that JSON into a title row, a header
 * row, one row per result and a blank footer row, then passes them to RankTableAdapter; an empty
 * result shows the no-result layout instead. The back key closes the DBManager before finishing.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.util.Base64Trans;
import com.simple.diswim.util.RankTableAdapter;
import com.simple.diswim.util.RankTableAdapter.TableCell;
import com.simple.diswim.util.RankTableAdapter.TableRow;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ScoreGroupDataActivity extends Activity {
	private static final String TAG = "ScoreSearchGroupDataActivity";
	private ListView lv;
	private DBManager dbm;
	private static String serviceName = "NewMatchService";
	private static String scoreMethodName = "getScoreGroupWithJson";
	
	private LinearLayout scoreGroupDataLayout;
	private LinearLayout noResultLayout;
	
	private TextView itemTV;
	
	/**
	 * Set once in onCreate from the Intent extras and read later by scoreGroupDataTask; getString
	 * gives null for any key the caller did not put.
	 */
	String matchNo, matchName, sceneNo, sceneName, itemNo, itemName, groupNo, groupName;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws; it lets the
        // task show the title-bar spinner.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_score_group_data);
        Intent i = this.getIntent();
        Bundle b = i.getExtras();
        matchNo = b.getString("matchNo");
        matchName = b.getString("matchName");
        sceneNo = b.getString("sceneNo");
        sceneName = b.getString("sceneName");
        itemNo = b.getString("itemNo");
        itemName = b.getString("itemName");
        groupNo = b.getString("groupNo");
        groupName = b.getString("groupName");
        
        this.setTitle("分组成绩查询结果");
        scoreGroupDataLayout = (LinearLayout) findViewById(R.id.score_group_data_layout);
        noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
        lv = (ListView) findViewById(R.id.ScoreGroupDataLV);
        itemTV = (TextView) findViewById(R.id.tv_item);
        itemTV.setText(matchName);
        
        dbm = new DBManager(this);
        // The task is started once and its reference is not kept, so nothing cancels it when the
        // activity finishes.
        scoreGroupDataTask scoreGroupData = new scoreGroupDataTask();
        scoreGroupData.execute();
	}
    
    //WS获取成绩
    private static String getJsonScoreGroupByWS(String matchNo, String sceneNo, String itemNo, String groupNo){
        // Stays empty on every failure path, so callers can test only for "" rather than null.
        String matchData = "";
        HttpTransportSE ht = new HttpTransportSE(
                "http://scores.example:8080/SRS/WS/" + serviceName);
        ht.debug = true;// 调试用，可以抓取请求报文

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        SoapObject request = new SoapObject("http://webservice.simple.com/", scoreMethodName);
        //设置参数
        request.addProperty("matchNo", Base64Trans.encodeStr(matchNo));
        request.addProperty("sceneNo", Base64Trans.encodeStr(sceneNo));
        request.addProperty("itemNo", Base64Trans.encodeStr(itemNo));
        request.addProperty("groupNo", Base64Trans.encodeStr(groupNo));
        envelope.bodyOut = request;
        try {
            // A blocking network call, so this method must run off the main thread; it is only
            // called from doInBackground.
            ht.call(null, envelope);
            if(envelope.getResponse() != null){
                SoapObject object = (SoapObject) envelope.bodyIn;
                String retStr = object.getProperty(0).toString();
                // A reply that prints as a ksoap "anyType" object carries no string value, so it
                // is blanked before decoding.
                if(retStr.contains("anyType")) retStr = "";
                matchData = Base64Trans.decodeStr(retStr);
                // An empty JSON array is turned into "", so onPostExecute shows the no-result
                // layout rather than an empty table.
                if(matchData.equals("[]")){
                	Log.i(TAG, "getJsonScoreGroupByWS" + "服务器返回[]");
                	matchData = "";
                }
            }
            else Log.i(TAG, "getJsonScoreGroupByWS" + "无返回");
        } catch (Exception e) {
            // Any exception is logged and swallowed; the method then returns whatever matchData
            // held, normally "".
            Log.i(TAG, "getJsonScoreGroupByWS" + "异常，详细信息：[" + e.getMessage() + "]");
        }
        return matchData;
    }
    
    private class scoreGroupDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // 第一个执行方法
            setProgressBarIndeterminateVisibility(true);
            scoreGroupDataLayout.setVisibility(View.INVISIBLE);
            noResultLayout.setVisibility(View.INVISIBLE);
        }
 
        @Override
        protected String doInBackground(String... params) {
            //从远程查询
            String rankStr = getJsonScoreGroupByWS(matchNo, sceneNo, itemNo, groupNo);
            Log.i(TAG, "getJsonScoreGroupByWS" + "远程查询结果长度为：["+rankStr.length()+"]");
            return rankStr;
        }
 
        @Override
        protected void onProgressUpdate(Integer... progresses) {
            // 更新进度
        }
 
        @Override
        protected void onPostExecute(String result) {
        	// 执行完毕后，更新主界面显示
            ScoreGroupDataActivity.this.setProgressBarIndeterminateVisibility(false);
            scoreGroupDataLayout.setVisibility(View.VISIBLE);
            if(!result.equals("")){
	            ArrayList<TableRow> table = new ArrayList<TableRow>();
	            
	        	DisplayMetrics metrics = new DisplayMetrics();
	            WindowManager WM = (WindowManager) ScoreGroupDataActivity.this.getSystemService(Context.WINDOW_SERVICE);
	            WM.getDefaultDisplay().getMetrics(metrics);
	            float scale = metrics.density; 
	            // Subtracts 4dp rounded to pixels: at density 2.0 and 1080 px wide, 1080 − 8 =
	            // 1072. Any width under 1000 is then fixed at 800, whatever the screen size.
	            int screenWidth = metrics.widthPixels - (int) (4 * scale + 0.5F);
	            if(screenWidth < 1000){
	            	screenWidth = 800;
	            }
	            // One hundredth of the table width is the unit for the column widths; at 800 it is
	            // 8 px.
	            int cellWidth = screenWidth/100;
            	try {
            		JSONArray rankJsonArray = new JSONArray(result);
            		for(int i = 0; i < rankJsonArray.length(); i ++){
            			JSONObject scoreJsonObj = (JSONObject)rankJsonArray.get(i);
            			//项目及分组标题
            			String itemTitle = itemName.substring(itemName.indexOf("第") + 1, itemName.indexOf("项")) + itemName.substring(itemName.indexOf("项") + 1) + "  第" + scoreJsonObj.getString("group_no") + "组";
    	            	TableCell[] rankTitles = { 
            					new TableCell(sceneNo + "." + itemTitle, screenWidth - 2, LayoutParams.MATCH_PARENT, 0),
            					};
    	            	table.add(new TableRow(rankTitles));
    	            	String titleOrder = "名次";
    	            	// Heats and semi-finals label the order column "排序" (order) instead of
    	            	// "名次" (rank).
    	            	if(itemTitle.contains("预赛") || itemTitle.contains("半决赛"))
    	            		titleOrder = "排序";
    	            	//表头
    	            	TableCell[] titles = { 
        						new TableCell("泳道", cellWidth * 10, LayoutParams.MATCH_PARENT, 0),
        						new TableCell("分组" + titleOrder, cellWidth * 15, LayoutParams.MATCH_PARENT, 0),
        						new TableCell("姓名", cellWidth * 20, LayoutParams.MATCH_PARENT, 0),
        						new TableCell("代表队", cellWidth * 25, LayoutParams.MATCH_PARENT, 0),
        						new TableCell("成绩", cellWidth * 20, LayoutParams.MATCH_PARENT, 0),
        						new TableCell("备注", screenWidth - (cellWidth * 90) - 7, LayoutParams.MATCH_PARENT, 0),
        						//占位隐藏
        						new TableCell("", 0, LayoutParams.MATCH_PARENT, 0),
    	            	};
    	            	table.add(new TableRow(titles));
    	            	JSONArray subScoreJsonArray = scoreJsonObj.getJSONArray("scoreList");
            			for(int j = 0; j < subScoreJsonArray.length(); j ++){
    	            		JSONObject subScoreJsonObj = (JSONObject)subScoreJsonArray.get(j);
    	            		
    	            		//行项目
    	            		TableCell[] cells = { 
    	            				new TableCell(subScoreJsonObj.getString("track_no"), titles[0].width, LayoutParams.MATCH_PARENT, 0),
    	            				new TableCell(Integer.parseInt(subScoreJsonObj.getString("group_rank")) > 998 ? "" : subScoreJsonObj.getString("group_rank"), titles[1].width, LayoutParams.MATCH_PARENT, 0),
    	            				new TableCell(itemName.contains("接力") ? "" : subScoreJsonObj.getString("athlete"), titles[2].width, LayoutParams.MATCH_PARENT, 0),
    	            				new TableCell(subScoreJsonObj.getString("team_name"), titles[3].width, LayoutParams.MATCH_PARENT, 0),
    	            				new TableCell(transMilSecToTime(Integer.parseInt(subScoreJsonObj.getString("results"))), titles[4].width, LayoutParams.MATCH_PARENT, 0),
    	            				new TableCell(subScoreJsonObj.getString("remark"), titles[5].width, LayoutParams.MATCH_PARENT, 0),
    	            		};
    	            		table.add(new TableRow(cells));
    	            	}
            			TableCell[] rankFoot = { 
        						new TableCell("", screenWidth/2, LayoutParams.MATCH_PARENT, 0),
        						new TableCell("", screenWidth/2, LayoutParams.MATCH_PARENT, 0)
        						};
            			table.add(new TableRow(rankFoot));
            		}
	                RankTableAdapter tableAdapter = new RankTableAdapter(ScoreGroupDataActivity.this, table);
	                lv.setAdapter(tableAdapter);
	                // The listener's onItemClick is empty, so tapping a row does nothing.
	                lv.setOnItemClickListener(new ItemClickEvent());
            	} catch (JSONException e) {
            		// The layout is already visible at this point, but the adapter is never set,
            		// so the list stays empty.
            		Log.e(TAG, "解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
            	}
            } else {
            	lv.setVisibility(View.GONE);
            	noResultLayout.setVisibility(View.VISIBLE);
            }
        }
 
        @Override
        protected void onCancelled() {
            // 取消
        }
    }
    
    //毫秒转换为 分:秒.百分秒 格式
    private String transMilSecToTime(int milSecs){
    	// Zero and negative times show as "00:00.00".
    	if(milSecs <= 0) return "00:00.00";
    	DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// Rounds to hundredths of a second: 65432 becomes "65.43", giving second 65 and ".43",
		// which leads to "01:05.43". Rounding can carry over: 59999 becomes "60.00" and then
		// "01:00.00".
		String seconds = df.format(milSecs / 1000.0);
		int second = Integer.parseInt(seconds.substring(0, seconds.indexOf(".")));
		String milSec = seconds.substring(seconds.indexOf("."));
		if(second < 60)
			return "00:" + unitFormat(second) + milSec;
		else{
			int minute = second / 60;
			// An hour or more cannot fit in two minute digits, so it shows as "99:99.99".
			if(minute > 59) return "99:99.99";
			else{
				second = second % 60;
				return unitFormat(minute) + ":" + unitFormat(second) + milSec;
			}
		}
    }

	/**
	 * Pads 0–9 to two digits; negative values and values of 10 or more are returned as they are.
	 */
	private String unitFormat(int i) {   
		String retStr = null;   
		if (i >= 0 && i < 10)  
			retStr = "0" + Integer.toString(i);   
		else
			retStr = "" + i;
		return retStr;
	}
	
	class ItemClickEvent implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
            && event.getRepeatCount() == 0){
			// The database is closed here on the back path; other ways of leaving the activity do
			// not close it in this class.
			if(dbm != null) dbm.closeDB();
    		ScoreGroupDataActivity.this.finish();
    		// Runs right after finish() so the exit uses zoom_out and there is no enter animation.
    		overridePendingTransition(0, R.anim.zoom_out);
		}
        // Returns false for every key, so no key event is reported as consumed and super.onKeyDown
        // is never called.
        return false;
	}
}

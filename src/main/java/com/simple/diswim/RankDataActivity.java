/*
 * Shows the ranking table for one match, scene and item passed in the launching intent's extras.
 * onCreate reads the six extras and starts RankDataTask. Its background step calls
 * getJsonMatchRankByWS against a SOAP service with Base64-encoded parameters and gets back a
 * decoded JSON array string, or "" when there is nothing. onPostExecute then either shows the
 * no-result layout or hands RankTableAdapter a title row, a header row, one row per JSON object
 * and a footer row. The DBManager opened here is only closed by the back-key handler.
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

public class RankDataActivity extends Activity {
	private static final String TAG = "RankDataActivity";
	
	private TextView itemTV;
	private LinearLayout rankDataLayout;
	private LinearLayout noResultLayout;
	
	private ListView lv;
	
	/**
	 * Set once in onCreate from the extras and read later by the background task and by
	 * onPostExecute.
	 */
	String matchNo;
	String matchName;
	String sceneNo;
	String sceneName;
	String itemNo;
	String itemName;
	
	private DBManager dbm;
	//NewMatchService WS定义
	private static String serviceName = "NewMatchService";
	private static String rankMethodName = "getRankWithJson";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, and the task toggles the
		// indeterminate spinner it enables.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_rank_data);
    	
		Intent dataIntent = this.getIntent();
		Bundle dataBundle = dataIntent.getExtras();
    	// These are the six keys the search screen puts into the bundle, and getExtras must return
    	// a bundle here.
    	matchNo = dataBundle.getString("matchNo");
    	matchName = dataBundle.getString("matchName");
    	sceneNo = dataBundle.getString("sceneNo");
    	sceneName = dataBundle.getString("sceneName");
    	itemNo = dataBundle.getString("itemNo");
    	itemName = dataBundle.getString("itemName");
    	
    	setTitle("比赛成绩公告查询结果");
		rankDataLayout = (LinearLayout) findViewById(R.id.rank_data_layout);
    	noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
    	
	    lv = (ListView) this.findViewById(R.id.RankDataLV);
	    itemTV = (TextView) findViewById(R.id.tv_item);
	    itemTV.setText(matchName);
 	    
	    dbm = new DBManager(this);
	    
		// The network call runs off the UI thread, and the layouts stay hidden until
		// onPostExecute.
		RankDataTask rankData = new RankDataTask();
		rankData.execute();
	}
	
	//根据matchNo及sceneNo,itemNo从WS获取排名记录
	private static String getJsonMatchRankByWS(String matchNo, String sceneNo, String itemNo){
		String matchData = "";
		String wsdlUrl = "http://srs.example:8080/SRS/WS/";
		String namespace = "http://webservice.simple.com/";
	    // The endpoint is the base address followed by the service name, and the SOAP action
	    // passed to call below is null.
	    HttpTransportSE ht = new HttpTransportSE(wsdlUrl + serviceName);
	    ht.debug = true;
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	        SoapEnvelope.VER11);
	    SoapObject request = new SoapObject(namespace, rankMethodName);
	    //参数进行Base64编码后传递
	    request.addProperty("matchNo", Base64Trans.encodeStr(matchNo));
	    request.addProperty("sceneNo", Base64Trans.encodeStr(sceneNo));
	    request.addProperty("itemNo", Base64Trans.encodeStr(itemNo));
	    
	    envelope.bodyOut = request;
	    

	    try {	      
	    	ht.call(null, envelope);

	      if (envelope.getResponse() != null) {
	    	// The first property of the response body holds the encoded payload.
	    	SoapObject object = (SoapObject)envelope.bodyIn;
	        final String retStr = object.getProperty(0).toString();
	        
	        // A reply whose text contains "anyType" is treated as no data and is decoded from an
	        // empty string.
	        String rtnStr = (retStr.contains("anyType")) ? "" : retStr;
	        
	        //返回数据进行Base64解码
			matchData = Base64Trans.decodeStr(rtnStr);
			// An empty JSON array is collapsed to "", so the caller only has to test for "" to
			// mean no rows.
			if(matchData.equals("[]")){
				Log.i(TAG, "getJsonMatchRankByWS服务器返回[]");
				matchData = "";
			}				
	      } else {
	    	  Log.i(TAG, "getJsonMatchRankByWS无返回");
	      }
	    } catch (Exception e) {
	      // Any failure in the call, cast or decode is only logged, and matchData stays "" if the
	      // failure came before decoding.
	      Log.i(TAG, "getJsonMatchRankByWS异常，详细信息：[" + e.getMessage() + "]");
	    }
	    
	    return matchData;
	}
	
	//比赛结果转换
	private String transMilSecToTime(int milSecs){
		String retStr ="";
		
		// Zero or negative times, including a missing result mapped to 0, print as "00:00.00".
		if(milSecs <= 0) {
			retStr = "00:00.00";
			return retStr;
		}
		
		// US symbols guarantee the "." the split below relies on. Rounding to two decimals happens
		// before splitting, so 59999 ms becomes "60.00" and ends as "01:00.00". For 75432 ms the
		// string is "75.43", giving second 75, minute 1, remainder 15, and so "01:15.43".
		DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
		String seconds = df.format(milSecs/1000.0);
		int second = Integer.parseInt(seconds.substring(0,seconds.indexOf(".")));
		String milSec = seconds.substring(seconds.indexOf("."));
		if(second < 60){
			retStr = "00:" + unitFormat(second) + milSec;
		}else{
			int minute = second/60;
			// Sixty minutes or more is shown as the fixed cap "99:99.99".
			if(minute > 59) {
				retStr = "99:99.99";
			}else{
				second = second%60;
				retStr = unitFormat(minute) + ":" + unitFormat(second) + milSec;
			}			
		}
		
		return retStr;
	}
	
	//如果time小于10，时分秒前面补0，否则显示原值
	private String unitFormat(int i){
		// Pads 0 to 9 to two digits and prints larger or negative values unchanged, so 7 gives
		// "07" and 42 gives "42".
		String retStr = null;
		if(i >= 0 && i < 10){
			retStr = "0" + Integer.toString(i);
		}else{
			retStr = "" + i;
		}
		return retStr;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Acts only on the first back press, not on auto-repeat events: it closes the database and
		// finishes with the zoom-out animation. The method returns false for every key, so none is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (dbm != null) dbm.closeDB();
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			
		}
		
		return false;		
	}
	
	private class RankDataTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Both layouts are hidden while loading, so neither a stale table nor the empty
			// message shows.
			setProgressBarIndeterminateVisibility(true);
	    	
			rankDataLayout.setVisibility(View.INVISIBLE);
			noResultLayout.setVisibility(View.INVISIBLE);
		}

		protected String doInBackground(String... params) {	
			// Runs on the worker thread; the length is logged, and "" is the no-data signal for
			// onPostExecute.
			String rankStr = getJsonMatchRankByWS(matchNo, sceneNo, itemNo);
			
			Log.i(TAG, "getJsonMatchRankByWS远程查询结果长度为：["+rankStr.length()+"]");
			
			return rankStr;
		}
		
		@Override
	    protected void onProgressUpdate(Integer ... progresses) {
			
		}
		
		@Override
	    protected void onCancelled() {
			
		}


	    @SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
	   		setProgressBarIndeterminateVisibility(false);
	   		rankDataLayout.setVisibility(View.VISIBLE);
	   		
	   		// "" stands for an empty array, no response and a service failure alike, and all three
	   		// show the no-result layout.
	   		if(!result.equals("")){
	   			ArrayList<TableRow> table = new ArrayList<TableRow>();
	   			
	   			DisplayMetrics metrics = new DisplayMetrics();
	   			WindowManager WM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	   		    WM.getDefaultDisplay().getMetrics( metrics );
	   		    float scale = metrics.density;
	   		    // Usable width is the screen width minus 4 dp rounded to pixels. Anything under
	   		    // 1000 px is forced to 800, and cellWidth is a hundredth of that. Example: 720 px
	   		    // at density 2 gives 712, which is raised to 800, so cellWidth is 8.
	   		    int screenWidth = metrics.widthPixels - (int)(4 * scale + 0.5f);
	   		    //少于1000时重新赋值为800
	   		    if(screenWidth < 1000) screenWidth = 800;
	   		    int cellWidth = screenWidth/100;
	   		    
	   			//标题行
	   		    TableCell[] rankTitles= new TableCell[1];
	   		    // The title joins the text between the first "第" and the first "项" with everything
	   		    // after "项", so itemName must contain both, in that order, or substring throws.
	   		    String itemTitle = itemName.substring(itemName.indexOf("第") + 1,itemName.indexOf("项")) + 
		   				itemName.substring(itemName.indexOf("项") + 1);
	   		    rankTitles[0] = new TableCell(sceneNo + "." + itemTitle,screenWidth - 2,LayoutParams.MATCH_PARENT,0);
	   		    table.add(new TableRow(rankTitles));
	   		    
	   		    String titleOrder = "名次"; //如果是预赛或半决赛则显示排序
	   		    // Heats and semi-finals label the first column as an ordering rather than a final
	   		    // placing.
	   		    if(itemTitle.contains("预赛") || itemTitle.contains("半决赛")) titleOrder = "排序";
	   		    
	   		    //字段标题行
	   		    TableCell[] titles = new TableCell[7];
	   		    titles[0]= new TableCell(titleOrder,cellWidth*10,LayoutParams.MATCH_PARENT,0);
	   		    titles[1]= new TableCell("组/道",cellWidth*15,LayoutParams.MATCH_PARENT,0);
	   		    titles[2]= new TableCell("姓名",cellWidth*20,LayoutParams.MATCH_PARENT,0);
	   		    titles[3]= new TableCell("代表队",cellWidth*25,LayoutParams.MATCH_PARENT,0);
	   		    titles[4]= new TableCell("成绩",cellWidth*20,LayoutParams.MATCH_PARENT,0);
	   		    // The five fixed columns take 90 cell widths and the remark column gets the rest
	   		    // less 7 px; with cellWidth 8 that is 800 − 720 − 7 = 73. The seventh header cell
	   		    // has width 0, and data rows have only six cells.
	   		    titles[5]= new TableCell("备注",screenWidth-cellWidth*90-7,LayoutParams.MATCH_PARENT,0);
	   		    titles[6]= new TableCell("",0,LayoutParams.MATCH_PARENT,0);   		    
	   		    table.add(new TableRow(titles));
	   		    
	   			try {	   				
	   				JSONArray rankJsonArray = new JSONArray(result);
	   				String itemRank = "";
	   				String groupNo = "";
	   				String trackNo = "";
	   				String athlete = "";
	   				String teamName = "";
	   				String memo = "";
	   				int myResult = 0;
	   				for(int i=0;i<rankJsonArray.length();i++){
   						JSONObject rankJsonObj = (JSONObject) rankJsonArray.get(i);
   						
   						// Ranks above 998 are shown blank, and item_rank must parse as an integer.
   						itemRank = (Integer.parseInt(rankJsonObj.getString("item_rank")) > 998) ? 
   								"" : rankJsonObj.getString("item_rank");   						
   						groupNo = rankJsonObj.getString("group_no");
   						trackNo = rankJsonObj.getString("track_no");   						
   						// Relay items leave the athlete cell empty.
   						athlete = (itemName.contains("接力")) ? "" : rankJsonObj.getString("athlete");
   						teamName = rankJsonObj.getString("team_name");
   						memo = rankJsonObj.getString("remark");
   						// A missing or literal "null" result becomes 0, which prints as
   						// "00:00.00".
   						myResult = (rankJsonObj.getString("results") == null || rankJsonObj.getString("results").equals("null")) ? 0 : Integer.parseInt(rankJsonObj.getString("results"));
   						
   						TableCell[] cells= new TableCell[6];
   					    // Data cells reuse the header widths so the columns line up.
   					    cells[0]= new TableCell(itemRank,titles[0].width,LayoutParams.MATCH_PARENT,0);
   					    cells[1]= new TableCell(groupNo + "/" + trackNo,titles[1].width,LayoutParams.MATCH_PARENT,0);
   					    cells[2]= new TableCell(athlete,titles[2].width,LayoutParams.MATCH_PARENT,0);
   					    cells[3]= new TableCell(teamName,titles[3].width,LayoutParams.MATCH_PARENT,0);
   					    cells[4]= new TableCell(transMilSecToTime(myResult),titles[4].width,LayoutParams.MATCH_PARENT,0);
   					    cells[5]= new TableCell(memo,titles[5].width,LayoutParams.MATCH_PARENT,0);   					    	
   					    table.add(new TableRow(cells));
	   				}
	   				//列表最后一行
	   				TableCell[] rankFoot = new TableCell[2];
	   				// Closing row of two empty half-width cells.
	   				rankFoot[0] = new TableCell("",screenWidth/2,LayoutParams.MATCH_PARENT,0);
	   				rankFoot[1] = new TableCell("",screenWidth/2,LayoutParams.MATCH_PARENT,0);
	   				table.add(new TableRow(rankFoot));
	   				
	   				RankTableAdapter tableAdapter=new RankTableAdapter(RankDataActivity.this,table);
				    lv.setAdapter(tableAdapter);
				    
				    lv.setOnItemClickListener(new ItemClickEvent());	
				    
	   			} catch (JSONException e) {
	   				// On malformed JSON only a log entry is made; the list gets no adapter while
	   				// rankDataLayout stays visible.
	   				Log.e(TAG,"解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
	   			}	   	   					
	   		}else{
	   			// With no data the list is removed from the layout and the no-result layout is
	   			// shown instead.
	   			lv.setVisibility(View.GONE);
	   			noResultLayout.setVisibility(View.VISIBLE);
	   		}
	    }
	    
	}
	
	/**
	 * Attached to the list once a table is built; its handler is empty, so row clicks have no
	 * effect.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			
		}
	}

}

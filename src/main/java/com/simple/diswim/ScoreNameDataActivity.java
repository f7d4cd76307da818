/*
 * Shows the score details for one athlete or one team in a chosen scene and item. onCreate reads
 * the match, scene, item, athlete and team strings from the launching Intent, labels the header
 * and starts ScoreDataTask. The task's background step calls one of two SOAP queries and returns a
 * JSON array string, or "" when there is no data or the call fails. onPostExecute, on the UI
 * thread, turns each JSON record into rows of TableCell for ScoreTableAdapter, or shows the
 * no-result layout when the string is empty. The back key closes the DBManager created in onCreate
 * and finishes with a zoom-out animation.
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
import com.simple.diswim.util.ScoreTableAdapter;
import com.simple.diswim.util.ScoreTableAdapter.TableCell;
import com.simple.diswim.util.ScoreTableAdapter.TableRow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 个人成绩查询详细界面
 *
 */

public class ScoreNameDataActivity extends Activity {
	
	private static final String TAG = "ScoreDataActivity";
	
	/**
	 * serviceName is appended to the endpoint path, and each method name selects the remote
	 * operation put in the SOAP request.
	 */
	private static String serviceName = "NewMatchService";//比赛服务名 
	private static String scoreAthleteMethodName = "getResultByAthleteWithJson";//个人成绩查询方法名 
	private static String scoreTeamMethodName = "getResultByTeamNameWithJson";//团体成绩查询方法名 
	
	
	private ListView lv;//定义ListView组件  
	private DBManager dbm;//定义数据管理类
	private LinearLayout scoreNameDataLayout;//main内容布局
	private LinearLayout noResultLayout;//无成绩内容布局
	private TextView matchTV;//项目信息TV
	
	/**
	 * These are filled once in onCreate and then read by doInBackground on the worker thread;
	 * athlete and teamName must be non-null because .equals is called on them.
	 */
	String matchNo,matchName,sceneNo,sceneName,itemNo,itemName,athlete,teamName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws
		// when the feature is added after content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);//进度条风格样式
		
		setContentView(R.layout.activity_score_name_data);//设定窗口使用的布局文件
		
		//接收传入的参数值
		Intent dataIntent = getIntent();//接收传递来的Intent对象
        // The Intent must carry extras; every key is read with getString, so a missing key yields
        // null.
        Bundle dataBundle = dataIntent.getExtras();
        matchNo = dataBundle.getString("matchNo");
        matchName = dataBundle.getString("matchName");
        sceneNo = dataBundle.getString("sceneNo");
        sceneName = dataBundle.getString("sceneName");
        itemNo = dataBundle.getString("itemNo");
        itemName = dataBundle.getString("itemName");
        athlete = dataBundle.getString("athlete");
        teamName = dataBundle.getString("teamName");
        
        
        setTitle("个人成绩查询结果");//设定窗口标题
        
        scoreNameDataLayout = (LinearLayout)findViewById(R.id.score_name_data_layout);
        noResultLayout = (LinearLayout)findViewById(R.id.no_result_layout);
        
        lv = (ListView) findViewById(R.id.ScoreNameDataLV);//得到ListView引用  
        matchTV = (TextView)findViewById(R.id.tv_match);
        // The header uses the athlete name unless it is empty, then the team name; e.g. athlete ""
        // and teamName "A" give "A-[scene]-[item]".
        matchTV.setText(((athlete.equals(""))?teamName:athlete)+"-["+sceneName+"]-["+itemName+"]");
        dbm = new DBManager(ScoreNameDataActivity.this);//实例化数据库管理类
		
        // An AsyncTask instance runs only once, so each onCreate builds a new task.
        ScoreDataTask scoreData = new ScoreDataTask();
		scoreData.execute();
	}
	
	/**
	 * 用AsyncTask和线程，获取成绩信息
	 */
	private class ScoreDataTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);//显示进度对话框
			// Both layouts are hidden while loading, so neither an old table nor the no-result
			// message shows until onPostExecute decides.
			scoreNameDataLayout.setVisibility(View.INVISIBLE);
			noResultLayout.setVisibility(View.INVISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// This stays "" when athlete and teamName are both empty, and onPostExecute treats ""
			// as no result.
			String resultStr = "";
			
			// The athlete query takes priority; the team query runs only when athlete is empty.
			if(!athlete.equals("")){//查询运动员成绩
				resultStr = getJsonResultAthleteByWS(matchNo,sceneNo,itemNo,athlete);
				Log.i(TAG, "getJsonResultAthleteByWS返回值长度为：["+resultStr.length()+"]");
			} else if (!teamName.equals("")) {//查询团体成绩
				resultStr = getJsonResultTeamByWS(matchNo,sceneNo,itemNo,teamName);
				Log.i(TAG, "getJsonResultTeamByWS返回值长度为：["+resultStr.length()+"]");
			}
			return resultStr;
		}
		
		/**
		 * 该函数在调用{@link #publishProgress}时被执行.
		 * @see #execute(Object...)
		 * @see #publishProgress(Object...)
		 */
		protected void onProgressUpdate(Integer... progresses) {
		}
		
		//doInBackground成功执行后，ui主线程接收的数据
		@Override
		protected void onPostExecute(String result) {//执行结果变量在这里
			setProgressBarIndeterminateVisibility(false);//关闭滚动的进度条
			scoreNameDataLayout.setVisibility(View.VISIBLE);
			if(!result.equals("")){
				ArrayList<TableRow> table = new ArrayList<TableRow>();
				//动态获取屏幕适配参数。
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager WM = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				WM.getDefaultDisplay().getMetrics(metrics);
				float scale = metrics.density;
				// The usable width subtracts 4dp, rounded to pixels; e.g. 480px at density 1.5
				// gives 4*1.5+0.5=6.5, cast to 6, so displayWidth is 474, col1Width 118 and
				// col2Width 474-118-3=353.
				int displayWidth = metrics.widthPixels-(int)(4.0f*scale+0.5f);
				int col1Width = displayWidth/4;
				int col2Width = displayWidth-col1Width-3;
				try {
					JSONArray resultJsonArray = new JSONArray(result);
					// Each record adds 11 fixed rows, one row per entry in its results field, and
					// a footer row, so a record with 3 result entries adds 15 rows.
					for (int i = 0; i < resultJsonArray.length(); i++) {
						JSONObject resultJsonObj = (JSONObject) resultJsonArray.get(i);//得到jsonarray中的每一个jsonobject对象
						//排名>998的在页面上显示空字符串
						int itemRank = Integer.parseInt(resultJsonObj.getString("item_rank"));//项目名次
						String myItemRank = "";
						if(itemRank<=998){
							myItemRank = itemRank+"";
						}
						int groupRank = Integer.parseInt(resultJsonObj.getString("group_rank"));//小组名次
						String myGroupRank = "";
						if(groupRank<=998){
							myGroupRank = groupRank+"";
						}
						// This local athlete hides the field of the same name. For items whose
						// name contains "接力", the heading drops the athlete name.
						String athlete = "比赛信息 - ["+resultJsonObj.getString("athlete")+"]"; 
						if(resultJsonObj.getString("item_name").contains("接力")){
							athlete = "比赛信息";
						}
						// The heading cell spans the whole width less 2, with no second column.
						TableCell title = new TableCell(athlete, displayWidth-2, LayoutParams.MATCH_PARENT, 0);
						TableCell[] titleRow = {title};
						table.add(new TableRow(titleRow));
						
						TableCell sceneNoTitle = new TableCell("场次：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell sceneNoContent = new TableCell(resultJsonObj.getString("scene_no"), col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] sceneNoRow = {sceneNoTitle,sceneNoContent};
						table.add(new TableRow(sceneNoRow));
						
						TableCell itemTitle = new TableCell("项目：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell itemContent = new TableCell(("第"+resultJsonObj.getString("item_no")+"项  "+
								resultJsonObj.getString("item_group")+resultJsonObj.getString("item_name")+"  "+resultJsonObj.getString("item_type")), col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] itemRow = {itemTitle,itemContent};
						table.add(new TableRow(itemRow));
						
						String titleOrder = "名次";
						String itemType = resultJsonObj.getString("item_type").trim();
						// item_type is trimmed before comparing, and for "预赛" or "半决赛" the rank
						// labels use "排序" instead of "名次".
						if(itemType.equals("预赛") || itemType.equals("半决赛")){
							titleOrder = "排序";
						}
						TableCell itemRankTitle = new TableCell("项目"+titleOrder+"：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell itemRankContent = new TableCell(myItemRank, col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] itemRankRow = {itemRankTitle,itemRankContent};
						table.add(new TableRow(itemRankRow));
						
						TableCell groupNoTitle = new TableCell("组次：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell groupNoContent = new TableCell(resultJsonObj.getString("group_no"), col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] groupNoRow = {groupNoTitle,groupNoContent};
						table.add(new TableRow(groupNoRow));
						
						TableCell groupRankTitle = new TableCell("小组"+titleOrder+"：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell groupRankContent = new TableCell(myGroupRank, col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] groupRankRow = {groupRankTitle,groupRankContent};
						table.add(new TableRow(groupRankRow));
						
						TableCell trackNoTitle = new TableCell("泳道：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell trackNoContent = new TableCell(resultJsonObj.getString("track_no"), col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] trackNoRow = {trackNoTitle,trackNoContent};
						table.add(new TableRow(trackNoRow));
						
						TableCell team = new TableCell("所属代表队：", col1Width, LayoutParams.MATCH_PARENT, 0);
						// This local teamName hides the field of the same name for the rest of the
						// loop body.
						TableCell teamName = new TableCell(resultJsonObj.getString("team_name"), col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] row = {team,teamName};
						table.add(new TableRow(row));
						
						TableCell startTimeTitle = new TableCell("比赛时间：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell startTimeContent = new TableCell(resultJsonObj.getString("start_time"), col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] startTimeRow = {startTimeTitle,startTimeContent};
						table.add(new TableRow(startTimeRow));
						
						TableCell remarkTitle = new TableCell("备注：", col1Width, LayoutParams.MATCH_PARENT, 0);
						TableCell remarkContent = new TableCell(resultJsonObj.getString("remark"), col2Width, LayoutParams.MATCH_PARENT, 0);
						TableCell[] remarkRow = {remarkTitle,remarkContent};
						table.add(new TableRow(remarkRow));
						
						//比赛成绩标题栏（col占位置）
						TableCell c4 = new TableCell("比赛成绩", displayWidth-2, LayoutParams.MATCH_PARENT, 0);
						// Two zero-width empty cells give the score heading row three cells while
						// the first cell takes all the visible width.
						TableCell c5 = new TableCell("", 0, LayoutParams.MATCH_PARENT, 0);
						TableCell c6 = new TableCell("", 0, LayoutParams.MATCH_PARENT, 0);
						TableCell[] row2 = { c4,c5,c6 };
						table.add(new TableRow(row2));
						
						int splitLength = Integer.parseInt(resultJsonObj.getString("split_length"));//分段
						// results is a comma-separated list of "index_time" pairs, and each entry
						// is split on "_" below.
						String[] sectionResult = resultJsonObj.getString("results").split(",");
						for (int j = 0; j < sectionResult.length; j++) {
							String[] section = sectionResult[j].split("_");
							String scoreTitle = "";
							// The last entry, or a lone entry, is labelled "最终成绩". Earlier entries
							// use their index: "0" gives "R.T.", a number n gives n*splitLength
							// plus "米 ", and an empty index gives "分段成绩". E.g.
							// "0_0.65,1_30.12,2_1:02.30" with splitLength 50 gives "R.T.", "50米 "
							// and "最终成绩".
							if(sectionResult.length!=1 && j!=sectionResult.length-1){
								if(section[0].equals("0")){
									scoreTitle = "R.T.";
								} else if(!section[0].equals("")){
									scoreTitle = (Integer.parseInt(section[0])*splitLength)+"米 ";
								} else {
									scoreTitle = "分段成绩";
								}
							} else {
								scoreTitle = "最终成绩";
							}
							// The time stays empty when itemRank is above 998, unless the remark
							// contains "测试".
							String scoreContent = "";
							//若项目排名>998且备注不含“测试”的，成绩不显示
							if(itemRank>998 && !resultJsonObj.getString("remark").contains("测试")){
							} else {
								// Each entry needs an "_" so that section[1] exists.
								scoreContent = section[1];
							}
							TableCell c1 = new TableCell(scoreTitle, col1Width, LayoutParams.MATCH_PARENT, 0);
							TableCell c2 = new TableCell(scoreContent, col2Width, LayoutParams.MATCH_PARENT, 0);
							TableCell[] row1 = { c1,c2};
							table.add(new TableRow(row1));
						}
						//成绩TableRow尾部占位格
						TableCell tail1 = new TableCell("", displayWidth/4, LayoutParams.MATCH_PARENT, 0);
						TableCell tail2 = new TableCell("", displayWidth/4, LayoutParams.MATCH_PARENT, 0);
						TableCell tail3 = new TableCell("", displayWidth/4, LayoutParams.MATCH_PARENT, 0);
						TableCell tail4 = new TableCell("", displayWidth/4, LayoutParams.MATCH_PARENT, 0);
						// A footer row of four empty quarter-width cells closes each record.
						TableCell[] scoreFootRow = { tail1,tail2,tail3,tail4 };
						table.add(new TableRow(scoreFootRow));
					}
							
					// The adapter is built once, after every record has been turned into rows, and
					// it receives them in response order.
					ScoreTableAdapter adapter = new ScoreTableAdapter(ScoreNameDataActivity.this, table);
					lv.setAdapter(adapter);
					//给lv绑定事件监听器
					lv.setOnItemClickListener(new ItemClickEvent());
				} catch (JSONException e) {
					// On a JSON error no adapter is set and the rows built so far are dropped, so
					// the visible layout shows an empty list.
					Log.e(TAG, "解析JSON字符串异常！详细信息：["+e.getMessage()+"]");
				}
			} else {//没有获取到成绩，列表不显示，显示相应的布局
				// With no data, the list is removed from layout and noResultLayout replaces the
				// table.
				lv.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);
			}
		}
		@Override
		protected void onCancelled() {
			
		}
		
	}
	
	class ItemClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	}
	

	/**
	 * 运动员成绩信息查询方法 
	 */
	@SuppressWarnings("static-access")
	private static String getJsonResultAthleteByWS(String matchNo, String sceneNo,
			String itemNo, String athlete){
		String matchData = "";
		// A new transport and envelope are built on each call, so nothing is shared between
		// queries.
		HttpTransportSE ht = new HttpTransportSE("http://www.swim-results.example:8080/SRS/WS/"+serviceName);
		ht.debug = true; //调试 	
		// The request is sent as a SOAP 1.1 envelope, with the method element in the namespace
		// given to SoapObject.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//版本号，默认110
		
		SoapObject request = new SoapObject("http://webservice.simple.com/", scoreAthleteMethodName);//创建SoapObject对指方法
		// Every parameter is passed through Base64Trans.encodeStr before sending, and the reply is
		// passed through Base64Trans.decodeStr.
		request.addProperty("matchNo",Base64Trans.encodeStr(matchNo)); //比赛编号
		request.addProperty("sceneNo",Base64Trans.encodeStr(sceneNo)); //场次编号
		request.addProperty("itemNo",Base64Trans.encodeStr(itemNo)); //项目编号
		request.addProperty("athlete",Base64Trans.encodeStr(athlete)); //运动员姓名
		envelope.bodyOut = request;//设置SoapEnvelope.bodyOut  
        try {  
        	// The call is made with a null SOAPAction and blocks, which is why it runs only from
        	// doInBackground.
        	ht.call(null, envelope);//调用服务  
            if(envelope.getResponse() != null){  
                SoapObject sb = (SoapObject)envelope.bodyIn; 
                // Only the first property of the response body is read, as text.
                String retStr = sb.getProperty(0).toString();
                // A reply whose text contains "anyType" is treated as no data and cleared before
                // decoding.
                if(retStr.contains("anyType")){
                	retStr = "";
                }
                matchData = Base64Trans.decodeStr(retStr);
                // An empty JSON array becomes "", so callers test only for "" to detect no result.
                if(matchData.equals("[]")){
                	Log.i(TAG, "getJsonResultAthleteByWS服务器返回[]");
                	matchData = "";
                }
            } else {
            	Log.i(TAG, "getJsonResultAthleteByWS无返回");
            } 
        } catch(Exception e) {
        	// Any failure (network, cast or decoding) is printed, and the method returns whatever
        	// matchData held, which is "" if the failure came before decoding.
        	e.printStackTrace();
        }
		return matchData;
	}
	
	/**
	 * 队伍成绩信息查询方法 
	 */
	@SuppressWarnings("static-access")
	private static String getJsonResultTeamByWS(String matchNo, String sceneNo,
			String itemNo, String teamName){
		String matchData = "";
		HttpTransportSE ht = new HttpTransportSE("http://www.swim-results.example:8080/SRS/WS/"+serviceName);
		ht.debug = true; //调试 	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);//版本号，默认110
		
		// Built the same way as the athlete query, except for the remote method name and a
		// teamName property in place of athlete.
		SoapObject request = new SoapObject("http://webservice.simple.com/", scoreTeamMethodName);//创建SoapObject对指方法
		request.addProperty("matchNo",Base64Trans.encodeStr(matchNo)); //比赛编号
		request.addProperty("sceneNo",Base64Trans.encodeStr(sceneNo)); //场次编号
		request.addProperty("itemNo",Base64Trans.encodeStr(itemNo)); //项目编号
		request.addProperty("teamName",Base64Trans.encodeStr(teamName)); //队伍名称
		envelope.bodyOut = request;//设置SoapEnvelope.bodyOut  
        try {  
        	ht.call(null, envelope);//调用服务  
            if(envelope.getResponse() != null){  
                SoapObject sb = (SoapObject)envelope.bodyIn; 
                String retStr = sb.getProperty(0).toString();
                if(retStr.contains("anyType")){
                	retStr = "";
                }
                matchData = Base64Trans.decodeStr(retStr);
                // As in the athlete query, "[]" is mapped to "" so the caller shows the no-result
                // layout.
                if(matchData.equals("[]")){
                	Log.i(TAG, "getJsonResultTeamByWS服务器返回[]");
                	matchData = "";
                }
            } else {
            	Log.i(TAG, "getJsonResultTeamByWS无返回");
            } 
        } catch(Exception e) {
        	e.printStackTrace();
        }
		return matchData;
	}
	
	/**
	 * 按钮监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		switch (keyCode) {
			// Only the first back event, with repeatCount 0, acts, so holding the key does not
			// close the database or finish twice.
			case KeyEvent.KEYCODE_BACK:
				//判断是否已经触发一次事件（避免按两次按钮，出现两次回退情况）
				if (event.getRepeatCount() == 0) {
					//关闭数据库
					if (dbm != null){
						dbm.closeDB();
					}
					finish();
					// The transition is set after finish, with no enter animation and
					// R.anim.zoom_out as the exit animation.
					overridePendingTransition(0, R.anim.zoom_out);
				}
				break;
		}
		return false;
	}
	

}

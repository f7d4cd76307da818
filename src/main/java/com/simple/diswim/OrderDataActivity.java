/*
 * Fetches and shows a swimming start list for the match, scene, item and group passed in the
 * intent extras. onCreate stores those keys, and OrderDataTask then calls a SOAP 1.1 service on a
 * worker thread with Base64-encoded parameters, decoding the Base64 reply into JSON. On the UI
 * thread, a non-empty reply becomes table rows for OrderTableAdapter, sized to the screen width.
 * An empty string stands for no data, an exception, or a "[]" reply, and it shows the no-result
 * layout. The DBManager opened here is closed on the back key.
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
import com.simple.diswim.util.OrderTableAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OrderDataActivity extends Activity 
{
	private static final String TAG = "OrderDataActivity";
	
	private static String serviceName = "NewMatchService";
	private static String itemMethodName = "getOrderWithJson";
	private DBManager dbm;
	/**
	 * Set in onCreate before the task starts, then read by doInBackground on the worker thread.
	 */
	String matchNo, matchName, sceneNo, sceneName, itemNo, itemName, groupNo, groupName;
	private TextView matchTV;
	private ListView lv;
	private LinearLayout orderDataLayout;
	private LinearLayout noResultLayout;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    { 
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
        
        setContentView(R.layout.activity_order_data);
        
        //获取传递过来的查询参数
        Intent dataIntent = getIntent();
        Bundle dataBundle = dataIntent.getExtras();
        matchNo   = dataBundle.getString("matchNo");
        matchName = dataBundle.getString("matchName");
        sceneNo   = dataBundle.getString("sceneNo");
        sceneName = dataBundle.getString("sceneName");
        itemNo    = dataBundle.getString("itemNo");
        itemName  = dataBundle.getString("itemName");
        groupNo   = dataBundle.getString("groupNo");
        groupName = dataBundle.getString("groupName");
        
        setTitle("秩序单查询结果");
        
        orderDataLayout = (LinearLayout)findViewById(R.id.order_data_layout);
        noResultLayout  = (LinearLayout)findViewById(R.id.no_result_layout);
        
        //赛事表格TableView，存放入场顺序
 	    lv = (ListView)findViewById(R.id.OrderDataLV);
 	    
 	    matchTV = (TextView)findViewById(R.id.tv_match);
 	    matchTV.setText(matchName);
        
        dbm = new DBManager(this); 
        
        //执行异步任务
        OrderDataTask orderData = new OrderDataTask();
		orderData.execute();
    }
	
	/**
	 * Static and dependent only on its arguments and constants, so it can run on the worker
	 * thread. It returns the decoded JSON text, or an empty string when there is nothing to show.
	 */
	private static String getJsonMatchOrderByWS(String matchNo, String sceneNo, String itemNo, String groupNo) 
	{
		String matchData = "";
		//创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE ht = new HttpTransportSE("http://srs.example:8080/SRS/WS/" + serviceName);
		// With debug on, the transport keeps the raw request and response dumps.
		ht.debug =true;
		
		//使用SOAP1.1协议创建Envelop对象
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		// The namespace and method name must match the service's definition, or the call faults.
		SoapObject soapObject = new SoapObject("http://webservice.simple.com/", itemMethodName);
		// Every parameter is Base64-encoded by Base64Trans, matching the encoded reply decoded
		// below.
		soapObject.addProperty("matchNo", Base64Trans.encodeStr(matchNo));
		soapObject.addProperty("sceneNo", Base64Trans.encodeStr(sceneNo));
		soapObject.addProperty("itemNo", Base64Trans.encodeStr(itemNo));
		soapObject.addProperty("groupNo", Base64Trans.encodeStr(groupNo));
		envelope.bodyOut = soapObject;
		
		try
		{
			//调用WebSevice
			ht.call(null, envelope);
			if(envelope.getResponse() != null)
			{
				// The first property of the response body carries the Base64 payload.
				String retStr = ((SoapObject)envelope.bodyIn).getProperty(0).toString();
				// A reply containing "anyType" is taken as no value and blanked before decoding.
				if(retStr.contains("anyType"))
				{
					retStr = "";
				}
				matchData = Base64Trans.decodeStr(retStr);
				
				// An empty JSON array is turned into an empty string, so onPostExecute shows the
				// no-result layout.
				if(matchData.equals("[]"))
				{
					Log.i(TAG, "getJsonMatchOrderByWS服务器返回[]");
					matchData = "";
				}
			}
			else
			{
				Log.i(TAG, "getJsonMatchOrderByWS无返回");
			}
		}
		catch(Exception e)
		{
			// Exceptions are logged and swallowed, and the caller gets matchData as it stood.
			Log.i(TAG, "getJsonMatchOrderByWS异常，详细信息：[" + e.getMessage() + "]");
		}
        	
        return matchData;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//当为返回键时，返回上一个主窗口
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
				// The database is closed only on this back-key path.
				if(dbm != null)
				{
					dbm.closeDB();
				}
		    
				finish();
				overridePendingTransition(0, R.anim.zoom_out);
		    	return false;   
		}
		
		return false;   
	}  
	
	/**
	 * Attached to the list, but taps on rows do nothing.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener
	{ 
 		@Override
 		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
 		{
		}
	}
	
	private class OrderDataTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() 
		{
			// 尚未开始执行任务
			setProgressBarIndeterminateVisibility(true);
			// Both layouts stay hidden while the request runs, and onPostExecute decides which one
			// to show.
			orderDataLayout.setVisibility(View.INVISIBLE); 	
			noResultLayout.setVisibility(View.INVISIBLE); 		
		}
		
		@Override
		protected String doInBackground(String... params) 
		{
			String resultStr = "";
			resultStr = getJsonMatchOrderByWS(matchNo, sceneNo, itemNo, groupNo);
			
			Log.i(TAG,"getJsonMatchOrderByWS返回值长度为：[" + resultStr.length() + "]");
			
			return resultStr;
		}
		
		@Override 
		protected void onProgressUpdate(Integer... progresses) 
		{
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			setProgressBarIndeterminateVisibility(false);
			// The order layout is always shown. On an empty result, the list inside it is hidden
			// and the no-result layout appears instead.
			orderDataLayout.setVisibility(View.VISIBLE);  	
			
			if(!result.equals(""))
			{
				//建立表格
				ArrayList<OrderTableAdapter.TableRow> table = new ArrayList<OrderTableAdapter.TableRow>();
				
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager WM = (WindowManager)OrderDataActivity.this.getSystemService(Context.WINDOW_SERVICE);  
				WM.getDefaultDisplay().getMetrics(metrics);
				
				//注意，因为有margin的原因，可以使屏幕宽度变小，但无法使屏幕宽度变大
				float scale = metrics.density;// dp*scale = px
				// Width minus a 4dp margin, rounded to pixels. For example, at density 2.0 and 720
				// px wide, this gives 720 - (int)8.5 = 712.
				int screenWidth = metrics.widthPixels - (int)(4 * scale + 0.5f);
		        
		        //每1%分一个宽度
		        int cellWidth = screenWidth / 100;
		        
		        try 
		        {
		        	JSONArray orderJsonArr = new JSONArray(result);
		        	for(int i = 0; i < orderJsonArr.length(); i ++)
					{
		        		// Each element must be a JSON object, and any missing key throws
		        		// JSONException, which is caught below.
		        		JSONObject orderJsonObj = (JSONObject)orderJsonArr.get(i);
		        		//显示项目名称等
		        		String titleStr = orderJsonObj.getString("scene_no") + "." + orderJsonObj.getString("item_no") + "  " + orderJsonObj.getString("item_name") + "  " + "第" + orderJsonObj.getString("group_no") + "组";
			            OrderTableAdapter.TableCell titleCells[] = 
			            {
			                    new OrderTableAdapter.TableCell(titleStr, screenWidth - 2, LayoutParams.MATCH_PARENT, 0)
			            };		            
			            table.add(new OrderTableAdapter.TableRow(titleCells));
			            
			            //生成表头
			            OrderTableAdapter.TableCell cells[] = 
			            {
			                    new OrderTableAdapter.TableCell("泳道", cellWidth*20, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell("姓名", cellWidth*30, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell("所属代表队", screenWidth - cellWidth*70 - 5, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell("备注", cellWidth*20, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell("", 0, LayoutParams.MATCH_PARENT, 0)
			            };
			            
			            // The header has a fifth, zero-width empty cell; data rows use only the
			            // first four widths.
			            table.add(new OrderTableAdapter.TableRow(cells));
			            
			            //生成本组各泳道秩序
			            JSONArray subOrderJsonArray = orderJsonObj.getJSONArray("orderList");
			            for(int j = 0; j < subOrderJsonArray.length(); j ++)
						{	
			            	JSONObject subOrderJsonObj = (JSONObject)subOrderJsonArray.get(j);
			            	String myRemark = subOrderJsonObj.getString("remark").trim();
			            	String myAthlete;
			            	// The remark is kept only if it contains "测" or is exactly "弃权";
			            	// anything else is blanked.
			            	if(myRemark.contains("测") || myRemark.equals("弃权"))
			            	{
			            		
			            	}
			            	else
			            	{
			            		myRemark = "";
			            	}
			            	//接力项目不显示姓名
			            	if(orderJsonObj.getString("item_name").contains("接力"))
			            	{
			            		// Relay items, whose name contains "接力", show no athlete name.
			            		myAthlete = "";
			            	}
			            	else
			            	{
			            		myAthlete = subOrderJsonObj.getString("athlete");
			            	}
			            	//单个秩序行
				            OrderTableAdapter.TableCell subCells[] =
				            {
			                    new OrderTableAdapter.TableCell(subOrderJsonObj.getString("trackNo"), cells[0].width, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell(myAthlete, cells[1].width, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell(subOrderJsonObj.getString("teamName"), cells[2].width, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell(myRemark, cells[3].width, LayoutParams.MATCH_PARENT, 0)
				            };
				            
				            // Data cells reuse the header widths, so the columns line up under
				            // their headings.
				            table.add(new OrderTableAdapter.TableRow(subCells));
						}
			            
			            //每组末尾的空白行
			            OrderTableAdapter.TableCell orderFoot[] = 
			            {
			                    new OrderTableAdapter.TableCell("", screenWidth / 2, LayoutParams.MATCH_PARENT, 0),
			                    new OrderTableAdapter.TableCell("", screenWidth / 2, LayoutParams.MATCH_PARENT, 0)
			            };	
			            // A blank row of two half-width cells separates one group from the next.
			            table.add(new OrderTableAdapter.TableRow(orderFoot));
					}
		        	
		            // The adapter is set only after every group has parsed.
		            OrderTableAdapter tableAdapter = new OrderTableAdapter(OrderDataActivity.this, table);
		            lv.setAdapter(tableAdapter);
		            lv.setOnItemClickListener(new ItemClickEvent());
		        }
		        catch(JSONException e)
		        {
		        	// A parse error discards the rows built so far, and the list is left without a
		        	// new adapter.
		        	Log.e(TAG, "解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
		        }
			}
			else
			{
				// With no data, the list is removed from layout and the no-result message is
				// shown.
				lv.setVisibility(View.GONE); 	
				noResultLayout.setVisibility(View.VISIBLE); 
			}
		}
		
		@Override
		protected void onCancelled() 
		{
			// 取消了异步任务，其他线程调用AsyncTask.cancel(true)时触发
		}
	}
}

/*
 * Shows the schedule for one match, either for one scene or for all scenes, as a table built from
 * a delimited string read from the local database. onCreate reads the match and scene ids from the
 * launching intent, opens a DBManager and starts ScheduleDataTask. The task's doInBackground
 * queries the database off the UI thread, and onPostExecute parses the string into header, column
 * and data rows for ScheduleTableAdapter. The DBManager is shared by the back-key handler and the
 * task; whichever of them runs last closes it.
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
import com.simple.diswim.util.ScheduleTableAdapter;
import com.simple.diswim.util.ScheduleTableAdapter.TableCell;
import com.simple.diswim.util.ScheduleTableAdapter.TableRow;

import java.util.ArrayList;

public class ScheduleDataActivity extends Activity {
	private static final String TAG = "ScheduleDataActivity";
	private ListView lv;
	private LinearLayout scheduleDataLayout;
	private LinearLayout noResultLayout;
	private TextView matchTV;
	String matchNo;//比赛ID
	String sceneNo;//场次ID
	String sceneName;//场次名称
	String matchName;//比赛名称
	private DBManager dbm;
	private ScheduleDataTask scheduleData;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	
		setContentView(R.layout.activity_schedule_data);
		//获取Bundle参数
		Intent dataIntent=this.getIntent();
		// The caller must pass extras; sceneNo "0" selects the all-scenes layout in onPostExecute.
		Bundle dataBundle=dataIntent.getExtras();
		matchNo=dataBundle.getString("matchNo");
		sceneNo=dataBundle.getString("sceneNo");
		sceneName=dataBundle.getString("sceneName");
		matchName=dataBundle.getString("matchName");
		
		setTitle("比赛日程查询结果");
		scheduleDataLayout=(LinearLayout)findViewById(R.id.schedule_data_layout);
		noResultLayout=(LinearLayout)findViewById(R.id.no_result_layout);
		lv=(ListView)findViewById(R.id.ScheduleDataLV);
		matchTV=(TextView)findViewById(R.id.tv_match);
		matchTV.setText(matchName);
		// dbm must exist before the task starts, because doInBackground uses it.
		dbm=new DBManager(this);
		scheduleData=new ScheduleDataTask();
		scheduleData.execute();
	}
	
	/** 监听返回按钮点击事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on. The database is closed before finish so the
		// connection is not left open; while the query still runs, the task closes it when done.
		// Every key returns false.
		if((keyCode==KeyEvent.KEYCODE_BACK) && event.getRepeatCount()==0){
			if(dbm!=null && scheduleData.getStatus()==AsyncTask.Status.FINISHED)dbm.closeDB();
			finish();
			overridePendingTransition(0,R.anim.zoom_out);//指定关闭Activity动画
		}//if
		return false;
	}
	
	
	class ItemClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {	
		}
	}
	
	
	/** 比赛日程获取工作线程 */
	private class ScheduleDataTask extends AsyncTask<String,Integer,String>{
		@Override
		protected void onPreExecute(){
			// Both result layouts stay hidden until onPostExecute decides which one to show.
			setProgressBarIndeterminateVisibility(true);//本地查询开始,显示ProgressBar
			scheduleDataLayout.setVisibility(View.INVISIBLE);//整个查询结果内容不可见
			noResultLayout.setVisibility(View.INVISIBLE);//整个无数据显示不可见
		}

		@Override
		protected String doInBackground(String... params) {
			String scheduleStr=dbm.queryScheduleInfo(matchNo, sceneNo);
			Log.i(TAG, "queryScheduleInfo本地查询返回值长度为：["+scheduleStr.length()+"]");
			return scheduleStr;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPostExecute(String result){
	 		setProgressBarIndeterminateVisibility(false);
	 		scheduleDataLayout.setVisibility(View.VISIBLE);
	 		// An empty string means no schedule was found, so the else branch shows the no-result
	 		// layout instead of the list.
	 		if(!result.equals("")){//判断返回值之后的动作
	 			ArrayList<TableRow> t=new ArrayList<TableRow>();//声明Adapter适配器数据结构对象
	 			DisplayMetrics metrics=new DisplayMetrics();
	 			WindowManager WM=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
	 			WM.getDefaultDisplay().getMetrics(metrics);
	 			// Widths are computed in pixels, so a few dp of margin are converted with the
	 			// screen density.
	 			float sc= metrics.density;
	 			// Example: width 1080 px at density 3.0 gives 2*2*3+0.5 = 12.5, cast to 12, so
	 			// lWidth = 1068.
	 			int lWidth=metrics.widthPixels-(int)(2*2*sc+0.5f);	
	 			// Any width under 1000 px is replaced by 800 px.
	 			if(lWidth<1000) lWidth=800;
	 			int cCnt=100;
	 			// The layout is split into 100 units; with lWidth 1068 each unit is 10 px.
	 			int cWidth=lWidth/cCnt;//根据屏幕分辨率大小计算每个字段显示宽度
	 			// All-scenes format: scenes are separated by "@"; each scene is a header part,
	 			// then "$", then rows separated by "#", with fields separated by ",".
	 			if(sceneNo.equals("0")){//全部场次日程显示
	 				String[] rt=result.split("@");
	 				for(int i=0;i<rt.length;i++){
	 					String[] lrt=rt[i].split("\\$");
	 					String[] cT=lrt[0].split(",");
	 					TableCell[] rStC=new TableCell[2];
	 					// Fields 1 and 2 of the scene header fill a two-cell title row: 30 units,
	 					// then the rest less 2 px.
	 					rStC[0]=new TableCell(cT[1], 30*cWidth, LayoutParams.MATCH_PARENT, 0);
	 					rStC[1]=new TableCell(cT[2], lWidth-30*cWidth-2, LayoutParams.MATCH_PARENT, 0);
	 					t.add(new TableRow(rStC));
	 					TableCell[] tC=new TableCell[8];
	 					tC[0]=new TableCell("项次", 8*cWidth, LayoutParams.MATCH_PARENT, 0);
	 					tC[1]=new TableCell("分组", 20*cWidth, LayoutParams.MATCH_PARENT, 0);
	 					// The item column takes what the other six columns (74 units) leave, less
	 					// 8 px; with lWidth 1068 and 10 px units this is 1068-740-8 = 320 px.
	 					tC[2]=new TableCell("项目", lWidth-74*cWidth-6-2, LayoutParams.MATCH_PARENT, 0);
	 					tC[3]=new TableCell("赛别", 10*cWidth, LayoutParams.MATCH_PARENT, 0);
	 					tC[4]=new TableCell("人数", 10*cWidth, LayoutParams.MATCH_PARENT, 0);
	 					tC[5]=new TableCell("组次", 8*cWidth, LayoutParams.MATCH_PARENT, 0);
	 					tC[6]=new TableCell("开始时间", 18*cWidth, LayoutParams.MATCH_PARENT, 0);
	 					// The eighth header cell has zero width, so data rows use only the first
	 					// seven widths.
	 					tC[7]=new TableCell("", 0, LayoutParams.MATCH_PARENT, 0);
	 					t.add(new TableRow(tC));
	 					if(lrt.length>1){//如果有日程
	 						String[] cts=lrt[1].split("#");
	 						for(int k=0;k<cts.length;k++){
	 							String[] lc=cts[k].split(",");
	 							TableCell[] wC=new TableCell[7];
	 							for(int j=0;j<lc.length;j++){
	 								// Each data cell reuses the width of the header cell at the
	 								// same index, so values line up under their headings.
	 								wC[j]=new TableCell(lc[j], tC[j].width, LayoutParams.MATCH_PARENT, 0);
	 							}//for j
	 							t.add(new TableRow(wC));
	 						}//for k
	 					}//if
	 					// A blank full-width row closes each scene, including scenes without
	 					// schedule rows.
	 					TableCell[] footTableCell={new TableCell("", lWidth, LayoutParams.MATCH_PARENT, 0)};
	 					t.add(new TableRow(footTableCell));
	 				}//for i
	 			}else{//单个场次
	 				// Single-scene format: the same header part and "$"-separated rows as one
	 				// scene of the all-scenes case, with no "@".
	 				String[] lrt=result.split("\\$");
 					String[] cT=lrt[0].split(",");
 					TableCell[] rStC=new TableCell[2];
 					rStC[0]=new TableCell(cT[1], 30*cWidth, LayoutParams.MATCH_PARENT, 0);
 					rStC[1]=new TableCell(cT[2], lWidth-30*cWidth-2, LayoutParams.MATCH_PARENT, 0);
 					t.add(new TableRow(rStC));
 					TableCell[] tC=new TableCell[8];
 					tC[0]=new TableCell("项次", 8*cWidth, LayoutParams.MATCH_PARENT, 0);
 					tC[1]=new TableCell("分组", 20*cWidth, LayoutParams.MATCH_PARENT, 0);
 					tC[2]=new TableCell("项目", lWidth-74*cWidth-6-2, LayoutParams.MATCH_PARENT, 0);
 					tC[3]=new TableCell("赛别", 10*cWidth, LayoutParams.MATCH_PARENT, 0);
 					tC[4]=new TableCell("人数", 10*cWidth, LayoutParams.MATCH_PARENT, 0);
 					tC[5]=new TableCell("组次", 8*cWidth, LayoutParams.MATCH_PARENT, 0);
 					tC[6]=new TableCell("开始时间", 18*cWidth, LayoutParams.MATCH_PARENT, 0);
 					tC[7]=new TableCell("", 0, LayoutParams.MATCH_PARENT, 0);
 					t.add(new TableRow(tC));
 					if(lrt.length>1){//如果有日程
 						String[] cts=lrt[1].split("#");
 						for(int k=0;k<cts.length;k++){
 							String[] lc=cts[k].split(",");
 							TableCell[] wC=new TableCell[7];
 							for(int j=0;j<lc.length;j++){
 								wC[j]=new TableCell(lc[j], tC[j].width, LayoutParams.MATCH_PARENT, 0);
 							}//for j
 							t.add(new TableRow(wC));
 						}//for k
 						// Here the blank closing row is added only when there are schedule rows.
 						TableCell[] footTableCell={new TableCell("", lWidth, LayoutParams.MATCH_PARENT, 0)};
 						t.add(new TableRow(footTableCell));
 					}
	 			}
	 			// The adapter gets every row in the order built: title, headings, data and closing
	 			// rows for each scene.
	 			ScheduleTableAdapter sResultDetailTA=new ScheduleTableAdapter(ScheduleDataActivity.this, t);
	 			lv.setAdapter(sResultDetailTA);//进行适配
	 			lv.setOnItemClickListener(new ItemClickEvent());//项目单击事件
	 		}else{
	 			// The outer layout was already made visible, so the list is removed and the
	 			// no-result layout is shown inside it.
	 			lv.setVisibility(View.GONE);
	 			noResultLayout.setVisibility(View.VISIBLE);
			}
			if(isFinishing())dbm.closeDB();//查询中已按返回键，查询结束后关闭数据库
		}

		@Override
		protected void onCancelled() {}
	}
	
}

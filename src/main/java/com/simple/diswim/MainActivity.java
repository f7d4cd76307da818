/*
 * Shows a three-tab pager. On every start it registers the device with a SOAP service, asks that
 * service whether a newer app version exists, and then wakes two worker threads that tell the home
 * and search fragments to sync. Fragments built by the adapter or restored by the FragmentManager
 * are kept in shared fields so those threads can post to their syncHandler. The refresh menu item
 * repeats the wake-up. An upgrade offer from the server leads to a download task that writes the
 * package to external storage, checks its signature and hands it to the installer.
 */
package com.simple.diswim;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.util.Base64Trans;
import com.simple.diswim.util.PagerSlidingTabStrip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends FragmentActivity {
	ViewPager mViewPager;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private DBManager dbm;
	private ProgressDialog mainDialog;
	private static final String TAG = "MainActivity";
	private String upgradeUrl = "";
	private String upgradeFileName = "";
	private ProgressDialog upgradeDialog;
	private String devId = "";
	
	private static String matchServiceName = "NewMatchService";
	private static String checkAppVerMethodName = "checkAppVer4Android";
	private static String checkInMethodName = "checkIn";
	
	SyncHomeThread syncHomeThread;
	SyncSearchThread syncSearchThread;
	
	HomeFragment homeFragment;
	SearchFragment searchFragment;
	MoreFragment moreFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setOverflowShowingAlways();
		// On API levels above 9 every thread-policy check is switched off, so nothing this thread
		// does is flagged by StrictMode.
		if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		//获取屏幕的相关信息
		dm = getResources().getDisplayMetrics();
		
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		
		
		// getItem on this adapter fills homeFragment, searchFragment and moreFragment, which the
		// sync threads later read.
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), getBaseContext());
		
		pager.setAdapter(adapter);
		
		tabs.setViewPager(pager);
		// Runs after dm is read, because every size set in setTabsValue is converted from dp or sp
		// to pixels through dm.
		setTabsValue();
		
		mainDialog = new ProgressDialog(MainActivity.this);
		
		upgradeDialog = new ProgressDialog(MainActivity.this);
		
		dbm = new DBManager(this);
		
		// Must be set before SyncTask starts, since its doInBackground sends devId to the server.
		devId = this.getDevId();
		Log.i(TAG, "设备ID:[" + devId + "]");
		
		// Each thread starts inside its constructor and blocks in wait() until setStatus(true).
		// Both must exist before SyncTask runs, because doInBackground calls setStatus on them.
		syncHomeThread = new SyncHomeThread();
		syncSearchThread = new SyncSearchThread();
		
		//每次启动都要与服务器进行同步
		SyncTask sync = new SyncTask();
		sync.execute();
	}

	/**
	 * With shouldExpand on, the three tabs share the full width. Heights and text size go through
	 * applyDimension, so a 4 dp indicator on a density-2.0 screen becomes 8 px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		
		// 设置Tab Indicator及选中Tab文字的颜色：天蓝色
		tabs.setIndicatorColor(Color.parseColor("#17B4EB"));
		tabs.setSelectedTextColor(Color.parseColor("#17B4EB"));
		
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retvalue = false;
		int id = item.getItemId();
		// Settings is consumed without any action. Refresh starts FreshTask but leaves retvalue
		// false, so it still falls through to the superclass and returns its result.
		if (id == R.id.action_settings) {
			retvalue = true;
		} else if (id == R.id.menu_refresh) {
			FreshTask fresh = new FreshTask();
			fresh.execute();
		}
		
		if (retvalue) {
			return retvalue;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
    //设置即使有物理菜单键，也显示Actionbar上的overflow menu
    private void setOverflowShowingAlways() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection forces the private sHasPermanentMenuKey flag to false, so the overflow
            // menu shows even on devices with a menu key. If the field is absent, the exception is
            // only printed and behaviour is unchanged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	//页面重建时由FragmentManager恢复的Fragment不经过getItem，在此记下
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if(fragment instanceof HomeFragment) homeFragment = (HomeFragment)fragment;
		if(fragment instanceof SearchFragment) searchFragment = (SearchFragment)fragment;
		if(fragment instanceof MoreFragment) moreFragment = (MoreFragment)fragment;
	}
	
	@Override
	public void onDestroy(){
		// Interrupting the threads makes their wait() throw, and run() then returns. A thread
		// interrupted while not waiting gets the exception at its next wait().
		super.onDestroy();
		
		//结束同步线程
		syncHomeThread.interrupt();
		syncSearchThread.interrupt();
		dbm.closeDB();
		Log.i(TAG, "DBManager关闭");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean retvalue = false;
		
		// Checking for a repeat count of 0 means holding back shows only one dialog. Returning
		// true consumes the key, so the default back handling never finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmQuit();
			retvalue = true;
		}else{
			retvalue = super.onKeyDown(keyCode, event);
		}
		
		return retvalue;
	}
	
	private void confirmQuit(){
		new AlertDialog.Builder(MainActivity.this)
		.setTitle("提示")
		.setMessage("确定退出吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses both progress dialogs before finish() so no dialog window outlives the
				// activity.
				if(dbm != null) dbm.closeDB();
				if(mainDialog != null) mainDialog.dismiss();
				if(upgradeDialog != null) upgradeDialog.dismiss();
				
				MainActivity.this.finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.setCancelable(false)
		.show();
	}
	
	//向服务器登记设备信息，返回解码后的结果
	private static String checkInByWS(String devId)
	{
		final String namespace = "http://webservice.simple.com/";
		final String url = "http://srs-host.example:8080/SRS/WS/" + matchServiceName;
		String msgData = "";
		
		// Both the request parameter and the reply are Base64-wrapped through Base64Trans, in each
		// direction.
		HttpTransportSE ht = new HttpTransportSE(url);
		ht.debug = true; //使用调试功能
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = new SoapObject(namespace, checkInMethodName);
		
		request.addProperty("devId", Base64Trans.encodeStr(devId));
		
		envelope.bodyOut = request;
		
		try {
            ht.call(null, envelope);
            
            SoapObject response = null;
            String retStr = "";
            
            // A null response or an exception leaves msgData as "", so callers only ever get the
            // decoded reply or an empty string.
            if(envelope.getResponse() != null){
            	response = (SoapObject)envelope.bodyIn;
            	retStr = response.getProperty(0).toString();
            	// A reply whose text contains "anyType" is treated as carrying no value and is
            	// replaced by "" before decoding.
            	if(retStr.contains("anyType")) {
            		retStr = "";
            	}
                
            	msgData = Base64Trans.decodeStr(retStr);
            }else{
            	Log.i(TAG, "checkInByWS无返回值");
            }                
        }catch (Exception e) {
        	Log.i(TAG, "checkInByWS异常，详细信息：[" + e.getMessage() + "]");
		}
		
		return msgData;
	}
	
	/**
	 * Falls back to "1.0" if the package lookup throws.
	 */
	private String getAppVer(){
		String retValue = "1.0";
		
		try{
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			retValue = info.versionName;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return retValue;
	}
	
	/**
	 * Builds eight comma-separated fields in a fixed order: Android ID, device ID, software
	 * version, network country, operator code, operator name, network type and app version.
	 * StringBuffer appends a null value as "null", so the field count stays the same when a value
	 * is missing.
	 */
	private String getDevId(){
		StringBuffer retId = new StringBuffer();
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		retId.append(androidId).append(",");
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		retId.append(tm.getDeviceId()).append(",")
			 .append(tm.getDeviceSoftwareVersion()).append(",")
			 .append(tm.getNetworkCountryIso()).append(",")
			 .append(tm.getNetworkOperator()).append(",")
			 .append(tm.getNetworkOperatorName()).append(",")
			 .append(tm.getNetworkType());
		retId.append(",").append(this.getAppVer());
		
		return retId.toString();
	}
	
	//向服务器检查App版本，有新版本时返回升级信息的JSON字符串，否则返回空串
	private static String checkAppVerByWS(String clientVer)
	{
		final String namespace = "http://webservice.simple.com/";
		final String url = "http://srs-host.example:8080/SRS/WS/" + matchServiceName;
		String msgData = "";
		
		HttpTransportSE ht = new HttpTransportSE(url);
		ht.debug = true; //使用调试功能
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		SoapObject request = new SoapObject(namespace, checkAppVerMethodName);
		
		request.addProperty("clientVer", Base64Trans.encodeStr(clientVer));
		
		envelope.bodyOut = request;
		
		try {
            ht.call(null, envelope);
            
            SoapObject response = null;
            String retStr = "";
            
            if(envelope.getResponse() != null){
            	response = (SoapObject)envelope.bodyIn;
            	retStr = response.getProperty(0).toString();
            	if(retStr.contains("anyType")) {
            		retStr = "";
            	}
                
            	msgData = Base64Trans.decodeStr(retStr);
            	
            	// An empty JSON object from the server also becomes "", so callers treat both ""
            	// and "{}" as "no upgrade".
            	if(msgData.equals("{}")){
            		Log.i(TAG, "checkAppVerByWS服务器返回{}");
            		msgData = "";
            	}
            }else{
            	Log.i(TAG, "checkAppVerByWS无返回值");
            }                
        }catch (Exception e) {
        	Log.i(TAG, "checkAppVerByWS异常，详细信息：[" + e.getMessage() + "]");
		}
		
		return msgData;
	}
	
	/**
	 * Supplies three tabs. getCount comes from TITLES, so positions are 0 to 2, and titles and
	 * icons are looked up by the same position.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TitleIconTabProvider {
		private final int[] TITLES = { R.string.title_section1, R.string.title_section2, R.string.title_section3};
		/**
		 * Holds the three default icons followed by the three pressed icons, in the same tab
		 * order.
		 */
		private final int[] icons = {
				R.drawable.tab_msg_default, R.drawable.tab_query_default, 
				R.drawable.tab_more_default,
				R.drawable.tab_msg_press, R.drawable.tab_query_press, 
				R.drawable.tab_more_press};
		private Context ctx;
		
		public MyPagerAdapter(FragmentManager fm, Context ctx) {
			super(fm);
			this.ctx = ctx;
		}

		/**
		 * Returns the fragment already held in the activity field when one exists, whether it was
		 * created earlier here or restored through onAttachFragment. This way a tab never gets two
		 * instances.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment retFragment;
			
			switch(position){
			case 0:
				if(homeFragment == null){
					homeFragment = new HomeFragment();
				}
				retFragment = homeFragment;
				break;
			case 1:
				if(searchFragment == null){
					searchFragment = new SearchFragment();
				}
				retFragment = searchFragment;
				break;
			case 2:
				if(moreFragment == null){
					moreFragment = new MoreFragment();
				}
				retFragment = moreFragment;
				break;
			// Not reached while getCount is 3.
			default:
				retFragment = null;
				break;
			}
			
			return retFragment;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return ctx.getString(TITLES[position]);
		}

		@Override
		public int getPageIconResId(int position) {
			return icons[position];
		}
		
	}
	
	/**
	 * Wakes on demand and sends what=1 to the home fragment's syncHandler once per wake.
	 */
	class SyncHomeThread extends Thread{
		public boolean isRun = false;
		
		public SyncHomeThread(){
			start();
		}
		
		/**
		 * Synchronized on the thread object, which is the same monitor run() holds, so notify()
		 * reaches a run() blocked in wait().
		 */
		public synchronized void setStatus(boolean isRun){
			this.isRun = isRun;
			notify();
		}
		
		@Override
		public synchronized void run() {
			while(true){
				if(!isRun){
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				try {
					Message msg = new Message();
					msg.what = 1;
					homeFragment.syncHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					isRun = false;
				}
			}
		}
		
	}
	
	/**
	 * Works the same way as SyncHomeThread but posts to the search fragment's syncHandler.
	 */
	class SyncSearchThread extends Thread{
		public boolean isRun = false;
		
		public SyncSearchThread(){
			start();
		}
		
		public synchronized void setStatus(boolean isRun){
			this.isRun = isRun;
			notify();
		}
		
		@Override
		public synchronized void run() {
			while(true){
				if(!isRun){
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
				try {
					Message msg = new Message();
					msg.what = 1;
					searchFragment.syncHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					isRun = false;
				}
			}
		}
		
	}
	
	/**
	 * Runs once per onCreate. It checks in first, then checks the version, then wakes both sync
	 * threads whatever the two calls returned.
	 */
	private class SyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			//向Web服务器推送设备号信息，记录设备号
			String checkInResult = checkInByWS(devId);
			Log.i(TAG, "设备检入结果：[" + checkInResult + "]");
			
			// An empty string means no upgrade, a failed call, or an empty reply. In all three
			// cases onPostExecute shows nothing.
			String retCode = checkAppVerByWS(getAppVer());
			
			syncHomeThread.setStatus(true);
			syncSearchThread.setStatus(true);
			
			return retCode;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			//已退出时不再弹出升级提示框
			if(!result.equals("") && !isFinishing()){
				// Hides the refresh spinner in case FreshTask is showing it when the upgrade
				// prompt appears.
				mainDialog.hide();
				
				//弹出升级提示框
				try {
					// The reply must hold upgrade_url, upgrade_ver and upgrade_note. If any is
					// missing or the text is not JSON, a JSONException is logged and no prompt is
					// shown.
					JSONObject matchJsonObj = new JSONObject(result);
					
					// Kept in a field because the positive-button listener reads it when the user
					// accepts.
					upgradeUrl = matchJsonObj.getString("upgrade_url");
					
					AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
			        .setTitle("应用升级V" + matchJsonObj.getString("upgrade_ver"))
			        .setMessage(matchJsonObj.getString("upgrade_note"))
			        .setCancelable(false)
			        .setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			    			UpgradeTask upgradeTask = new UpgradeTask();
			    			upgradeTask.execute(upgradeUrl);
			            }
					 })
			        .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {

			            }
			        })
			        .create();
					alertDialog.show();
				} catch (JSONException e) {
					Log.e(TAG, "检查App版本解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
				}
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Shows a modal spinner. doInBackground only wakes the sync threads and returns "1", so the
	 * spinner hides as soon as the wake-up is signalled, not when the fragments finish syncing.
	 */
	private class FreshTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			mainDialog.setTitle("数据同步");
			mainDialog.setMessage("正在与服务器同步，请稍候...");
			mainDialog.setIndeterminate(false);
			mainDialog.setCancelable(false);
			mainDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mainDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			syncHomeThread.setStatus(true);
			syncSearchThread.setStatus(true);
			
			return "1";
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			if(!result.equals("")){
				mainDialog.hide();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Downloads the file named in params[0] to external storage, reports percentage progress, and
	 * on success checks the signature and launches the installer.
	 */
	private class UpgradeTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			upgradeDialog.setTitle("下载升级包");
			upgradeDialog.setMax(100);
			upgradeDialog.setMessage("正在下载中，请稍候...");
			upgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			upgradeDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String retResult = "1";
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// The saved file name is the text after the last "/", so "dl/app-2.apk" becomes
				// "app-2.apk". It is kept in a field so onPostExecute can rebuild the same path.
				upgradeFileName = params[0].substring(params[0].lastIndexOf("/") + 1);
				
				URL downloadURL = new URL(params[0]);
				
				URLConnection conn = downloadURL.openConnection();
				conn.connect();
				is = conn.getInputStream();
				
				// An unknown length (reported as -1) or a length of 0 aborts the download, and the
				// task result becomes "0".
				int fileSize = conn.getContentLength();
				if(fileSize <= 0) throw new RuntimeException("无法获取文件大小 ");
				if(is == null) throw new RuntimeException("stream is null"); 
				
				if(fileSize > 0 && is != null){
					fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + upgradeFileName);
	                // Reads in chunks of up to 1024 bytes and writes each chunk as read.
	                byte[] buf = new byte[1024];
	                int downLoadFileSize = 0;
	                int size = 0;
	                while(-1 != (size = is.read(buf))){
	                	downLoadFileSize += size;
            			fos.write(buf,0,size);
            			
            			//计算进度
            			int progress = (int)(((float)downLoadFileSize/fileSize) * 100);
            			// Float division comes before scaling, so 512 of 2048 bytes gives 0.25 ×
            			// 100 = 25. Integer division would give 0 until the download finished.
            			publishProgress(progress);
	                }
	                //数据流提前结束时升级包不完整
	                if(downLoadFileSize != fileSize) throw new RuntimeException("升级包下载不完整");
	                
	                //关闭流
	                is.close();
	                fos.close();
				}else{
					Log.i(TAG, "获取下载程序包失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including the size and completeness checks above, reports "0". The
				// finally block closes whatever was opened.
				retResult = "0";
			} finally {
				//出错时也关闭连接与文件
				AboutUsActivity.closeStreams(is, fos);
			}
			
			return retResult;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			super.onProgressUpdate(progresses);
			// Runs on the UI thread with the percentage published in doInBackground.
			upgradeDialog.setProgress(progresses[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// "1" is returned only when every byte of the declared length was written.
			if(result.equals("1")){
				upgradeDialog.hide();
				
				//调用安装程序安装
				String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + upgradeFileName;
				//升级包须与当前应用的包名及签名一致
				if(!AboutUsActivity.isSignedAsCurrentApp(MainActivity.this, fileName)){
					Toast.makeText(MainActivity.this, "升级包校验失败", Toast.LENGTH_LONG).show();
					return;
				}
				// Hands the saved package to the system installer as an APK file URI.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
				startActivity(intent);
			}else{
				upgradeDialog.hide();
				Toast.makeText(MainActivity.this, "升级包下载失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}

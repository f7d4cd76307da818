/*
 * Shows the about screen as a three-row list. The first two rows open WebViewActivity with a title
 * and a urlType code, and the third starts a version check. CheckVerTask sends the installed
 * versionName, Base64-encoded, to a SOAP service; when the reply describes a newer release, a
 * dialog offers to start UpgradeTask with the download URL. UpgradeTask streams the package into
 * the external storage root, reports percentage progress, and hands the file to the package
 * installer only if its package name and signatures match this app's. The two tasks share the
 * upgradeUrl and upgradeFileName fields and the two progress dialogs created in onCreate.
 */
package com.simple.diswim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.simple.diswim.util.Base64Trans;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 关于数智赛事通页面
 *
 */
public class AboutUsActivity extends Activity {
	private static final String TAG = "AboutUsActivity";
	
	/**
	 * Last path segment of the service endpoint; checkAppVerByWS appends it to the base address.
	 */
	private static String matchServiceName = "MatchService";
	
	/**
	 * SOAP operation name, combined with the namespace when the request is built.
	 */
	private static String checkAppVerMethodName = "checkAppVer4Android";
	
	private ListView aboutListView;					//关于列表
	private AboutListViewAdapter aboutAdapter;		//适配器
	
	private TextView sstVersionTV;
	
	/**
	 * Both dialogs are created once in onCreate and reused by every task run, so each onPreExecute
	 * sets them up again.
	 */
	private ProgressDialog upgradeDialog;			//进度对话框
	private ProgressDialog checkVerDialog;			//检查版本对话框
	
	/**
	 * Set by CheckVerTask from the upgrade_url field of the server reply and passed to UpgradeTask
	 * as its only parameter.
	 */
	private String upgradeUrl = "";
	/**
	 * Written in UpgradeTask.doInBackground and read again in onPostExecute to rebuild the saved
	 * file's path.
	 */
	private String upgradeFileName = "";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        
        this.setTitle("关于数智赛事通");
        
        upgradeDialog = new ProgressDialog(AboutUsActivity.this);			//升级进度条
        checkVerDialog = new ProgressDialog(AboutUsActivity.this);			//版本检查进度条
        
        aboutListView = (ListView) findViewById(R.id.about_sst_lv);
        aboutAdapter = new AboutListViewAdapter();
        aboutListView.setAdapter(aboutAdapter);
        aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of the rows built in AboutListViewAdapter's
				// constructor, so changing one requires changing the other.
				switch(position) {
					case 0:
						//功能介绍
						Intent funcIntent = new Intent(AboutUsActivity.this,WebViewActivity.class);
						Bundle sstDataBundle = new Bundle();
						sstDataBundle.putString("title", "功能介绍");
						//功能介绍的URL参数为"0"
						sstDataBundle.putString("urlType", "0");
						funcIntent.putExtras(sstDataBundle);
						AboutUsActivity.this.startActivity(funcIntent);
						AboutUsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						break;
					case 1:
						//关于数智体育
						Intent disIntent = new Intent(AboutUsActivity.this,WebViewActivity.class);
						Bundle disDataBundle = new Bundle();
						disDataBundle.putString("title", "关于数智体育");
						//关于数智体育的URL参数为"1"
						disDataBundle.putString("urlType", "1");
						disIntent.putExtras(disDataBundle);
						AboutUsActivity.this.startActivity(disIntent);
						AboutUsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						break;
					case 2:
						// A fresh task is created on every click because an AsyncTask instance can
						// be executed only once.
						CheckVerTask checkVerTask = new CheckVerTask();
						checkVerTask.execute();
						break;
				}
				
			}
		});
        
        sstVersionTV = (TextView) findViewById(R.id.sst_version);
        // getVersion supplies the installed versionName, or 1.0 when it cannot be read.
        sstVersionTV.setText("当前版本：数智赛事通 V" + getVersion());
    }
	
	 /**
     * App检查新版本方法
     * 参数：App当前版本号
     * @return String	返回带有升级版本信息、APK下载地址、升级说明等信息的json字符串，如果已经是最新版本，返回的json字符串为""，检查失败时返回null
     */
    private static String checkAppVerByWS(String clientVer){
    	// Stays empty when the call returns no response, becomes null when any exception is
    	// thrown, and otherwise holds the decoded reply.
    	String msgData = "";
        
    	HttpTransportSE ht = new HttpTransportSE("http://srs-service.example:8080/SRS/WS/" + matchServiceName);
        ht.debug = true;
        //创建soap信封
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        SoapObject request = new SoapObject("http://webservice.simple.com/",checkAppVerMethodName);
        
        // The argument and the reply both travel Base64-encoded through Base64Trans.
        request.addProperty("clientVer", Base64Trans.encodeStr(clientVer));
        
        envelope.bodyOut = request;
        
        try { 
        	// Blocking network call; it runs only from CheckVerTask.doInBackground, off the main
        	// thread.
        	ht.call(null, envelope);
            if(envelope.getResponse() != null){  
            	SoapObject result = (SoapObject)envelope.bodyIn;
	            String retStr = result.getProperty(0).toString();
	            // A reply whose text contains anyType is treated as an empty string, which the
	            // caller reads as already up to date.
	            if(retStr.contains("anyType")) retStr = "";
	            
            	msgData = Base64Trans.decodeStr(retStr);
            }else{  
            	Log.i(TAG,"无返回值");  
            }
        } catch (Exception e) {
			// Network, parsing and decoding failures all end here and return null, which
			// CheckVerTask reports as a failed check.
			Log.i(TAG,"checkAppVerByWS异常，详细信息：[" + e.getMessage() + "]");
			msgData = null;
		}
        
        return msgData;
    }
	
    
    //得到当前软件版本号
    public String getVersion() {
     // Returned unchanged when the package information cannot be read.
     String retVer = "1.0";
     try {
      PackageManager manager = this.getPackageManager();
      PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
      retVer = info.versionName;
  } catch (Exception e) {
   e.printStackTrace();
  }
     return retVer;
    }

    //判断升级包与当前应用的包名及签名是否一致（MainActivity、H5WebViewActivity的升级包也由此校验）
    static boolean isSignedAsCurrentApp(Context context, String apkPath) {
    	try {
    		PackageManager manager = context.getPackageManager();
    		PackageInfo apkInfo = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    		PackageInfo selfInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    		// Rejects the package if it cannot be parsed as an archive, carries no signatures, or
    		// declares a package name other than this app's.
    		if (apkInfo == null || apkInfo.signatures == null || apkInfo.signatures.length == 0
    				|| selfInfo.signatures == null || !context.getPackageName().equals(apkInfo.packageName)) {
    			return false;
    		}
    		// Arrays.equals compares the two signature arrays element by element and in order, so
    		// both must hold the same signatures in the same order.
    		return Arrays.equals(apkInfo.signatures, selfInfo.signatures);
    	} catch (Exception e) {
    		Log.i(TAG, "升级包签名检查异常，详细信息：[" + e.getMessage() + "]");
    		// Any exception counts as a mismatch, so the caller does not install a package it
    		// could not check.
    		return false;
    	}
    }

    //关闭升级包下载用的流，下载出错时也须关闭（MainActivity、H5WebViewActivity共用）
    static void closeStreams(Closeable... streams) {
    	// Null entries are skipped, and an IOException from one stream is printed without stopping
    	// the remaining streams from being closed.
    	for (Closeable stream : streams) {
    		try {
    			if (stream != null) stream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * 关于列表适配器
     *
     */
	public class AboutListViewAdapter extends BaseAdapter{
		
		/**
		 * Built once in the constructor; getView returns these same views for each position and
		 * never uses convertView.
		 */
		View[] itemViews;

		public AboutListViewAdapter(){
			itemViews = new View[3];
			itemViews[0] = makeItemView("功能介绍", 1);
			itemViews[1] = makeItemView("关于数智体育", 2);
			itemViews[2] = makeItemView("版本检查", 3);
		}

		@Override
		public int getCount() {
			return itemViews.length;
		}
		
		@Override
		public View getItem(int position) {
			return itemViews[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 引入布局文件，并根据传入的参数创建View对象
		 */
		private View makeItemView(String itemTitle, int imgType) {
			LayoutInflater inflater = (LayoutInflater) AboutUsActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the row is not attached to anything until the ListView
			// places it.
			View itemView = inflater.inflate(R.layout.about_item, null);
			
			TextView title = (TextView) itemView
					.findViewById(R.id.about_item_title);
			title.setText(itemTitle);
			
			return itemView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemViews[position];
		}
		
	}
	
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only the first key-down of a back press acts; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Dialogs are dismissed before finish so neither stays attached to the closing window.
			if(upgradeDialog != null) upgradeDialog.dismiss();
			if(checkVerDialog != null) checkVerDialog.dismiss();
			
			finish();
			AboutUsActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return false; 
	}
	
	 /**
     * 升级包下载异步任务类
     *
     */
    private class UpgradeTask extends AsyncTask<String, Integer, String>{
		 	
    	@Override  
        protected void onPreExecute() {  
    		//显示下载进度对话框
    		upgradeDialog.setTitle("下载升级包");
            // The scale runs from 0 to 100 because doInBackground publishes a percentage.
            upgradeDialog.setMax(100);  
            upgradeDialog.setMessage("正在下载中，请稍候...");
            upgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            upgradeDialog.show();
        } 

		@Override
		protected String doInBackground(String... params) {
			 InputStream is = null;
			 FileOutputStream fos = null;
			 try {
				 // The file name is the text after the last slash of the URL, so a URL ending in
				 // /files/sst.apk saves sst.apk; a URL with no slash uses the whole string.
				 upgradeFileName = params[0].substring(params[0].lastIndexOf("/") + 1);
				 
				 URL downloadURL = new URL(params[0]);
	             URLConnection conn = downloadURL.openConnection();
	             conn.connect();
	             is = conn.getInputStream();
	             int fileSize = conn.getContentLength();      // 根据响应获取文件大小
	             // A missing or zero Content-Length aborts the download, because both the
	             // percentages and the completeness check need the total size.
	             if(fileSize <= 0) throw new RuntimeException("无法获取文件大小 ");
	             if(is == null)    throw new RuntimeException("stream is null");
	             if(fileSize > 0 && is != null){
	            	 // The file is written to the root of external storage, replacing any file
	            	 // with the same name.
	            	 fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + upgradeFileName);
	            	 byte buf[] = new byte[1024];
	            	 int downLoadFileSize = 0;
		             int size = 0;
		             
		             while((size = is.read(buf)) != -1){
		            	 downLoadFileSize += size;
		            	 fos.write(buf, 0, size);
		            	 
		            	 // Floating-point division keeps the ratio from truncating to zero: with
		            	 // fileSize 2048, the first 1024-byte read gives (1024 / 2048.0) * 100 =
		            	 // 50.
		            	 int progress = (int)((downLoadFileSize / (float)fileSize) * 100);
		            	 publishProgress(progress);
		             }
		             // A stream that ends before the announced length leaves a truncated package.
		             if(downLoadFileSize != fileSize) throw new RuntimeException("升级包下载不完整");
		             
		             is.close();
			       	 fos.close(); 
			       	 
			       	 // "1" marks success for onPostExecute.
			       	 return "1";
	             }else{
	            	 Log.i(TAG,"获取下载程序包失败！");
	             }
			 } catch (Exception e) {
	                e.printStackTrace();
			 } finally {
				 // Closed here too, so a failed read or write leaks neither the connection nor the file.
				 closeStreams(is, fos);
			 }

			// Any failure above ends here, and onPostExecute then starts no install.
			return "0";
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			super.onProgressUpdate(progresses); 

            upgradeDialog.setProgress(progresses[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground and rebuilds the path from the same
			// storage root and upgradeFileName.
			if(result.equals("1")){
                upgradeDialog.hide();
	               
	       	    String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+upgradeFileName;

	       	    // The downloaded package is checked before installation; on a mismatch a toast is
	       	    // shown and the file is left in place without being installed.
	       	    if (!isSignedAsCurrentApp(AboutUsActivity.this, fileName)) {
	       	    	Toast.makeText(AboutUsActivity.this, "升级包校验失败", Toast.LENGTH_LONG).show();
	       	    	return;
	       	    }

	       	    //启动安装程序
	           	Intent intent = new Intent(Intent.ACTION_VIEW);
	       		// An ACTION_VIEW intent with the package-archive MIME type hands the file to the
	       		// system installer.
	       		intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
	       		startActivity(intent);
	       	}else{
	       		upgradeDialog.hide();
	       		Toast.makeText(AboutUsActivity.this, "升级包下载失败", Toast.LENGTH_LONG).show();
	       	}
		}

		@Override
		protected void onCancelled() {

		}
    }
    
    
    /**
     * 版本检查异步任务类
     *
     */
    private class CheckVerTask extends AsyncTask<String, Integer, String>{
		 	
    	@Override  
        protected void onPreExecute() {  
    		checkVerDialog.setTitle("检查应用版本");
            checkVerDialog.setMessage("正在检查，请稍候...");
            checkVerDialog.setIndeterminate(false);
            // Not cancelable, so the spinner stays until onPostExecute hides it.
            checkVerDialog.setCancelable(false);
            checkVerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            checkVerDialog.show();
        } 

		@Override
		protected String doInBackground(String... params) {
	      	 // getVersion runs here on the background thread; it only reads package information.
	      	 return AboutUsActivity.checkAppVerByWS(getVersion());
		}
		
		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		@Override
		protected void onPostExecute(String result) {
			checkVerDialog.hide();
			
			// An empty result means no newer version and shows the up-to-date toast; null means
			// the check failed.
			if(result == null){
				Toast.makeText(AboutUsActivity.this, "版本检查失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}else if(!result.equals("")){
				try{
					// The reply is expected to be a JSON object with upgrade_url, upgrade_ver and
					// upgrade_note; if a key is missing or the JSON is malformed, the error is
					// only logged and no dialog appears.
					JSONObject matchJsonObj = new JSONObject(result);
					upgradeUrl = matchJsonObj.getString("upgrade_url");
					AlertDialog alertDialog = new AlertDialog.Builder(AboutUsActivity.this)   
					.setTitle("应用升级V" + matchJsonObj.getString("upgrade_ver"))
					.setMessage(matchJsonObj.getString("upgrade_note"))   
					.setPositiveButton("马上升级",  
					new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int which) {   
							UpgradeTask upgradeTask = new UpgradeTask();  
					    	// Reads upgradeUrl at click time, and builds a new UpgradeTask because
					    	// each instance runs once.
					    	upgradeTask.execute(upgradeUrl);
						}   
					})   
					.setNegativeButton("下次再说",  
							new DialogInterface.OnClickListener() {   
								// The negative button only closes the dialog.
								public void onClick(DialogInterface dialog, int which) { 
							}   
					}).create();   
					alertDialog.show();
				}catch(JSONException e){
					Log.e(TAG,"检查App版本解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
				}
			}else{
				Toast.makeText(AboutUsActivity.this, "当前已是最新版本", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {

		}
    }

}

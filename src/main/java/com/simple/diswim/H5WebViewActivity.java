/*
 * Shows the app's main screen in a WebView whose page address comes from a SOAP web service, and
 * in parallel checks the device in and asks the same service whether a newer build exists.
 * onCreate sets up the WebView, then starts LoadURLTask and SyncTask. Each task makes its SOAP
 * call off the UI thread and acts on the decoded JSON reply in onPostExecute. If the reply offers
 * an upgrade, the user can start UpgradeTask, which streams the package to external storage while
 * updating upgradeDialog, checks the file, and hands it to the system installer. upgradeUrl and
 * upgradeFileName are fields so that later callbacks can read values set by earlier steps.
 */
package com.simple.diswim;

import android.annotation.SuppressLint;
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
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.simple.diswim.util.Base64Trans;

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

/**
 * 这个是真正显示操作页面的Activity
 **/
@SuppressLint("SetJavaScriptEnabled")
public class H5WebViewActivity extends Activity {
	private static final String TAG = "H5WebViewActivity";
	private WebView webView;
	private ProgressDialog mainDialog;// 主界面等待对话框
	/**
	 * Created once in onCreate and reused by every UpgradeTask, whose onPreExecute sets its title,
	 * range and style each time before showing it.
	 */
	private ProgressDialog upgradeDialog; // 升级包下载对话框
	// 升级包下载路径
	private String upgradeUrl = "";
	/**
	 * Set in UpgradeTask.doInBackground from the part of the URL after the last slash, and read
	 * again in onPostExecute to rebuild the saved file's path.
	 */
	private String upgradeFileName = "";// 升级包下载文件名
	/**
	 * Comma-joined identity string from getDevId, assigned in onCreate before SyncTask is started,
	 * so the background check-in always sees it filled.
	 */
	private String devId = "";

	/**
	 * All three SOAP helpers append this name to the same base address; the method-name fields
	 * below select which service operation is invoked.
	 */
	private static String matchServiceName = "NewMatchService";
	private static String checkInMethodName = "checkIn";
	private static String checkAppVerMethodName = "checkAppVer4Android";
	private static String getH5UrlMethodName = "getH5UrlWithJson";
	private static String clientType = "android";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws once the content view has been
		// set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_h5_web_view);

		final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);
		setOverflowShowingAlways();
		// Lifts the thread policy so network or disk work on the main thread is not flagged, on
		// API levels above 9.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		devId = getDevId();
		Log.i(TAG, "设备ID:[" + devId + "]");
		mainDialog = new ProgressDialog(this);
		upgradeDialog = new ProgressDialog(this);
		webView = (WebView) findViewById(R.id.h5WebViewWV);
		// Hides the bar when a load reaches 100 and shows it again on the first progress report
		// below 100 of the next load.
		webView.setWebChromeClient(new WebChromeClient(){
	           @Override
	           public void onProgressChanged(WebView view, int progress) {
	                if(progress==100){
	                	bar.setVisibility(View.INVISIBLE);
	                }else{
	                	if(View.INVISIBLE==bar.getVisibility()){
	                		bar.setVisibility(View.VISIBLE);
	                	}
	                	bar.setProgress(progress);
	                }
	                super.onProgressChanged(view, progress);
	             }
		   });
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);
		// 不使用缓存，每次都从网络加载
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());

		// The two tasks are independent and their callbacks may arrive in either order; each
		// handles its own reply on the UI thread.
		LoadURLTask loadURL = new LoadURLTask();
		loadURL.execute();
		SyncTask sync = new SyncTask();
		sync.execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Check if the key event was the Back button and if there's history
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && (event.getRepeatCount() == 0)) {
	    	webView.goBack();
	        return true;
	    }
	    // Back key with no web page history closes the activity
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	       finish();
	       // 左滑动效果
		   this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	    }
		// Every other key, and a Back press that finished the activity, returns false so default
		// key handling still sees the event.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		} else if (id == R.id.menu_refresh) {
			// A fresh instance is needed because an AsyncTask can be executed only once;
			// refreshing re-requests the page address and reloads.
			LoadURLTask loadURL = new LoadURLTask();
			loadURL.execute();
		}
		return super.onOptionsItemSelected(item);
	}
	
	// Forces the overflow menu to show even on devices with a permanent menu key.
	private void setOverflowShowingAlways() {
	    try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        // Reads a private framework field by reflection; if it is missing or inaccessible, the
	        // exception is only printed and the menu behaves as before.
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        menuKeyField.setAccessible(true);
	        menuKeyField.setBoolean(config, false);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * Returns the decoded reply, or "" when there is no response, the call throws, or the decoded
	 * text is "{}". Callers therefore only need to test for "".
	 */
	private static String getH5URLByWS(String clientType) {
		String h5Url = "";
		// WEB服务器地址
		final String SERVER_IP = "http://ws.example:8080/SRS/WS/"
				+ matchServiceName;
		// 四步走，首先创建HttpTransportSE对象，构造方法参数是WSDL文档的URL地址
		HttpTransportSE ht = new HttpTransportSE(SERVER_IP);
		ht.debug = true;
		// 第二步，创建SoapObject对象，需要参数(namepace,方法名)
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(
				"http://webservice.simple.com/", getH5UrlMethodName);
		// 如果调用的方法有参数，则使用，设置参数的方法(参数名称，参数值)
		request.addProperty("clientType", Base64Trans.encodeStr(clientType));
		envelope.bodyOut = request;
		try {
			// 调用WEB Services方法
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject object = (SoapObject) envelope.bodyIn;
				String retStr = object.getProperty(0).toString();
				// A reply whose text contains anyType is treated as empty before decoding.
				if (retStr.contains("anyType")) {
					retStr = "";
				}
				h5Url = Base64Trans.decodeStr(retStr);
				if (h5Url.equals("{}")) {
					Log.i(TAG, "getH5URLByWS服务器返回{}");
					h5Url = "";
				}
				Log.i(TAG, "getAppURLByWS服务器返回结果:[" + h5Url + "]");
			} else {
				Log.i(TAG, "getH5URLByWS无返回值");
			}
		} catch (Exception e) {
			Log.i(TAG, "getH5URLByWS异常，详细信息：[" + e.getMessage() + "]");
		}
		
		return h5Url;
	}

	/**
	 * Same call pattern as getH5URLByWS, but a "{}" reply is not turned into ""; SyncTask only
	 * logs the result.
	 */
	private static String checkInByWS(String devId) {
		String msgData = "";
		// WEB服务器地址
		final String SERVER_IP = "http://ws.example:8080/SRS/WS/"
				+ matchServiceName;
		// 四步走，首先创建HttpTransportSE对象，构造方法参数是WSDL文档的URL地址
		HttpTransportSE ht = new HttpTransportSE(SERVER_IP);
		ht.debug = true;
		// 第二步，创建SoapObject对象，需要参数(namepace,方法名)
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(
				"http://webservice.simple.com/", checkInMethodName);
		// 如果调用的方法有参数，则使用，设置参数的方法(参数名称，参数值)
		request.addProperty("devId", Base64Trans.encodeStr(devId));
		envelope.bodyOut = request;
		try {
			// 调用WEB Services方法
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject object = (SoapObject) envelope.bodyIn;
				String retStr = object.getProperty(0).toString();
				if (retStr.contains("anyType")) {
					retStr = "";
				}
				// 真正处理展示信息
				msgData = Base64Trans.decodeStr(retStr);
			} else {
				Log.i(TAG, "checkInByWS无返回值");
			}
		} catch (Exception e) {
			Log.i(TAG, "checkInByWS异常，详细信息：[" + e.getMessage() + "]");
		}
		
		return msgData;
	}

	/**
	 * An empty result means no upgrade is offered; SyncTask relies on this to skip the dialog.
	 */
	private static String checkAppVerByWS(String clientVer) {
		String msgData = "";
		// WEB服务器地址
		final String SERVER_IP = "http://ws.example:8080/SRS/WS/"
				+ matchServiceName;
		// 四步走，首先创建HttpTransportSE对象，构造方法参数是WSDL文档的URL地址
		HttpTransportSE ht = new HttpTransportSE(SERVER_IP);
		ht.debug = true;
		// 第二步，创建SoapObject对象，需要参数(namepace,方法名)
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		SoapObject request = new SoapObject(
				"http://webservice.simple.com/", checkAppVerMethodName);
		// 如果调用的方法有参数，则使用，设置参数的方法(参数名称，参数值)
		request.addProperty("clientVer", Base64Trans.encodeStr(clientVer));
		envelope.bodyOut = request;
		try {
			// 调用WEB Services方法
			ht.call(null, envelope);
			if (envelope.getResponse() != null) {
				SoapObject object = (SoapObject) envelope.bodyIn;
				String retStr = object.getProperty(0).toString();
				if (retStr.contains("anyType")) {
					retStr = "";
				}
				msgData = Base64Trans.decodeStr(retStr);
				// 服务器返回空时，为"{}"
				if (msgData.equals("{}")) {
					Log.i(TAG, "checkAppVerByWS服务器返回{}");
					msgData = "";
				}
				Log.i(TAG, "checkAppVerByWS服务器返回结果:[" + msgData + "]");
			} else {
				Log.i(TAG, "checkAppVerByWS无返回值");
			}
		} catch (Exception e) {
			Log.i(TAG, "checkAppVerByWS异常，详细信息：[" + e.getMessage() + "]");
		}
		return msgData;
	}
	
	/**
	 * Falls back to "1.0" when the package lookup throws, so callers always get a non-null default
	 * in that case.
	 */
	private String getAppVer() {
		String appVer = "1.0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			appVer = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appVer;
	}

	/**
	 * Builds ANDROID_ID, device ID, software version, network country ISO, operator, operator
	 * name, network type and app version, in that order, separated by commas. A null value is
	 * written as the text "null" by StringBuffer.
	 */
	private String getDevId() {
		StringBuffer retId = new StringBuffer();
		// 获取android Id,不需要任何权限
		String androidId = Settings.Secure.getString(
				this.getContentResolver(), Settings.Secure.ANDROID_ID);
		retId.append(androidId).append(",");
		// 获取IMEI号,需要获取READ_PHONE_STATE权限
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		retId.append(tm.getDeviceId()).append(",").append(tm.getDeviceSoftwareVersion())
				.append(",").append(tm.getNetworkCountryIso()).append(",")
				.append(tm.getNetworkOperator()).append(",").append(tm.getNetworkOperatorName())
				.append(",").append(tm.getNetworkType()).append(",").append(getAppVer());
		return retId.toString();
	}
	
 
 	/**
	 * 获取服务器中的H5URL异步任务 .
	 */
	private class LoadURLTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

		}

		/**
		 * 从服务器拿取数据
		 */
		@Override
		protected String doInBackground(String... params) {
			// clientType is the static "android" value, so every request asks for the same
			// client's page.
			return H5WebViewActivity.getH5URLByWS(clientType);
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		/**
		 * 加载服务器返回的H5页面
		 *
		 * @param result
		 *            为得到的json字符串
		 */
		@Override
		protected void onPostExecute(String result) {
			// An empty result means the service gave nothing usable, so the current page stays
			// unchanged.
			if (!result.equals("")) {
				try {
					// If the JSON lacks "h5_url", getString throws JSONException; the error is
					// logged and no page is loaded.
					JSONObject jsonObj = new JSONObject(result);
					String urlStr = jsonObj.getString("h5_url");
					// An empty address sends the user to MainActivity, and finish removes this
					// screen from the back stack.
					if (urlStr != null && (!urlStr.equals(""))) {
						webView.loadUrl(urlStr);
					} else {
						// 修改成消息提示并切换到旧版本
						Toast.makeText(H5WebViewActivity.this,
							"服务器忙碌，正在切换旧版本。。。",
							Toast.LENGTH_LONG).show();
						// 需要打开其它的Activity
						Intent intent = new Intent(H5WebViewActivity.this, 
								MainActivity.class);
						startActivity(intent); 
						finish();
					}
				} catch (JSONException e) {
					Log.e(TAG, "getAppURLByWS解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
				}
			}
		}

		/**
		 * 当取消的时候的操作
		 */
		@Override
		protected void onCancelled() {

		}
	}
	

	/**
	 * 设备检入并检查应用升级的异步任务 .
	 */
	private class SyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}

		/**
		 * 从服务器拿取数据
		 */
		@Override
		protected String doInBackground(String... params) {
			// 先向WS注册
			String checkInResult = H5WebViewActivity.checkInByWS(devId);
			// The upgrade check below runs whatever the check-in returned.
			Log.i(TAG, "设备检入结果：[" + checkInResult + "]");
			// 然后是否有返回到升级地址
			return H5WebViewActivity.checkAppVerByWS(getAppVer());
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
		}

		/**
		 * 有新版本时显示升级对话框
		 *
		 * @param result
		 *            为得到的json字符串
		 */
		@Override
		protected void onPostExecute(String result) {
			// 已按返回键退出时不再弹出升级对话框
			if (!result.equals("") && !isFinishing()) {
				// Hides the main dialog before the upgrade prompt is built.
				mainDialog.hide();
				try {
					JSONObject matchJsonObj = new JSONObject(result);
					// Kept in a field so the positive button's listener can pass it to UpgradeTask
					// later. A missing key throws before any dialog is shown.
					upgradeUrl = matchJsonObj.getString("upgrade_url");
					// Not cancelable, so the user must pick one of the two buttons; "later" just
					// closes the dialog.
					AlertDialog alertDialog = new AlertDialog.Builder(
							H5WebViewActivity.this)
							.setTitle("应用升级V" + matchJsonObj.getString("upgrade_ver"))
							.setMessage(matchJsonObj.getString("upgrade_note"))
							.setCancelable(false)
							.setPositiveButton("马上升级",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											UpgradeTask upgradeTask = new UpgradeTask();
											upgradeTask.execute(upgradeUrl);
										}
									})
							.setNegativeButton("下次再说",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					alertDialog.show();
				} catch (JSONException e) {
					Log.e(TAG, "检查App版本解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
				}
			}
		}

		/**
		 * 当取消的时候的操作
		 */
		@Override
		protected void onCancelled() {

		}
	}


	/**
	 * 下载升级包异步任务 .
	 * */
	private class UpgradeTask extends AsyncTask<String, Integer, String> {
		/**
		 * 显示下载进度对话框
		 * */
		@Override
		protected void onPreExecute() {
			upgradeDialog.setTitle("下载升级包");
			upgradeDialog.setMax(100);
			upgradeDialog.setMessage("正在下载中，请稍候...");
			upgradeDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			upgradeDialog.show();
		}

		/**
		 * 从网络上获取升级包
		 * */
		@Override
		protected String doInBackground(String... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Takes the text after the last slash, e.g. "a/b/app.apk" gives "app.apk"; a URL
				// without a slash gives the whole string.
				upgradeFileName = params[0].substring(params[0].lastIndexOf("/") + 1);
				URL downloadURL = new URL(params[0]);
				URLConnection conn = downloadURL.openConnection();
				conn.connect();
				// 请求数据流的链接
				is = conn.getInputStream();
				int fileSize = conn.getContentLength();
				// getContentLength returns -1 when the server does not send a length; the thrown
				// exception is caught below and the task returns "0".
				if (fileSize <= 0) {
					throw new RuntimeException("无法获取文件大小 ");
				}
				if (is == null) {
					throw new RuntimeException("stream is null");
				}
				if ((fileSize > 0) && (is != null)) {
					fos = new FileOutputStream(Environment
							.getExternalStorageDirectory()
							.getAbsolutePath() + File.separator + upgradeFileName);
					byte[] buf = new byte[1024];
					int downLoadFileSize = 0;
					int size;
					int progress;
					while ((size = is.read(buf)) != -1) {
						downLoadFileSize += size;
						fos.write(buf, 0, size);
						// Float division keeps the fraction; e.g. 512 of 2048 bytes gives 0.25 ×
						// 100 = 25, and integer division would give 0 until the end.
						progress = (int) (((float) downLoadFileSize / fileSize) * 100f);
						this.publishProgress(progress);
					}
					// 数据流提前结束时升级包不完整
					if (downLoadFileSize != fileSize) {
						throw new RuntimeException("升级包下载不完整");
					}
					is.close();
					fos.close();
					// "1" is the only success marker that onPostExecute checks.
					return "1";
				} else {
					Log.i(TAG, "获取下载程序包失败！");
					return "0";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 出错时也关闭连接与文件
				AboutUsActivity.closeStreams(is, fos);
			}
			// Reached after any exception in the try block, including a short download or a
			// missing length.
			return "0";
		}

		/**
		 * 当下载的状态 通知主线程
		 **/
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			super.onProgressUpdate(progresses);
			// Runs on the UI thread with the percentage passed to publishProgress.
			upgradeDialog.setProgress(progresses[0]);
		}

		/**
		 * 下载完成
		 * */
		@Override
		protected void onPostExecute(String result) {
			// The path is rebuilt from the same external-storage root and file name that
			// doInBackground wrote to.
			if (result.equals("1")) {
				upgradeDialog.hide();
				String fileName = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + upgradeFileName;
				// 升级包须与当前应用的包名及签名一致
				if (!AboutUsActivity.isSignedAsCurrentApp(H5WebViewActivity.this, fileName)) {
					Toast.makeText(H5WebViewActivity.this, "升级包校验失败",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Hands the saved file to the system package installer. It is only reached after
				// the check above passes.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(fileName)),
						"application/vnd.android.package-archive");
				// 更新软件
				startActivity(intent);
			} else {
				upgradeDialog.hide();
				Toast.makeText(H5WebViewActivity.this, "升级包下载失败",
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * 当取消的时候的操作
		 */
		@Override
		protected void onCancelled() {

		}
	}

}

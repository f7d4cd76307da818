/*
 * Shows a web page whose address comes from a SOAP web service, looked up by the column type
 * passed in. onCreate reads the title and urlType extras, sets up the WebView and starts
 * LoadURLTask. The task's background step calls getAppURLByWS off the UI thread, and that call
 * returns decoded text or an empty string. onPostExecute then reads the android_app_url value from
 * that JSON text, loads it into the same WebView and hides the title-bar spinner. The back key
 * walks the WebView history first and closes the screen only when there is none left.
 */
package com.simple.diswim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.simple.diswim.util.Base64Trans;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 加载URL组件
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
	
	private static final String TAG = "WebViewActivity";
	
	private WebView webView;				// 打开url显示组件
	
	private String title;						// 栏目标题
	private String urlType;						// 栏目
	
	/**
	 * The service name is appended to the endpoint path, and the method name names the SOAP
	 * operation; both are static but not final.
	 */
	private static String matchServiceName = "MatchService";				// 赛事接口服务名
	private static String getAppURLMethodName = "getAppURL4Android";			// 取URL接口方法名
	
    /** 初始化 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置标题栏显示滚动
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // requestWindowFeature above must run before setContentView, because Android rejects
        // feature requests once content has been added.
        setContentView(R.layout.activity_web_view);
        
        Intent dataIntent = getIntent();
        // The starting Intent must carry extras holding "title" and "urlType"; urlType is read
        // later by the background task.
        Bundle dataBundle = dataIntent.getExtras();
        // 取得参数值
        title = dataBundle.getString("title");
        urlType = dataBundle.getString("urlType");
        
        setTitle(title);
        
        // 打开url展示框
        webView = (WebView) findViewById(R.id.webViewWV);
        // 获取设置对象
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        // 设置使能JavaScript开关
        webView.getSettings().setJavaScriptEnabled(true);    
        
        // 设置缓存机制
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
        
        // 指定WebViewClient，新的URL在同一个webview中打开
        webView.setWebViewClient(new WebViewClient());
        
        // 自定义后台线程
        LoadURLTask loadURL = new LoadURLTask();
        
        // 执行下载，不传参数
        loadURL.execute();
        
    }

    // 从中间层取url值
  	private static String getAppURLByWS(String urlType) {
  		
  		// Stays empty on every failure path, so callers test for "" and not for null.
  		String msgData = "";
  		
  		// 创建HttpTransportSE对象，传递WebService服务器地址
  		HttpTransportSE ht = new HttpTransportSE("http://www.match-service.example:8080/SRS/WS/" + matchServiceName);
  		
  		ht.debug = true;
  		
  		// 创建SoapSerializationEnvelope对象
  		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
  		
  		// 创建SoapObject对象，指定webService的命名空间，以及调用的方法名
  		SoapObject rpc = new SoapObject("http://webservice.simple.com/", getAppURLMethodName);
  		
  		// The service receives urlType only in its Base64Trans.encodeStr form, under the property
  		// name "URLType".
  		rpc.addProperty("URLType", Base64Trans.encodeStr(urlType));
  		
  		// 将SoapObject对象指定为SoapSerializationEnvelope对象的传出SoapObject包
  		envelope.bodyOut = rpc;
  		
  		// Any exception from the call, the cast or decoding is caught and logged here, and the
  		// method then returns the empty default.
  		try {
  			// 调用WebService服务器
  			ht.call(null, envelope);
  			
  			// 判断返回值
  			if (envelope.getResponse() != null) {
  				// 取得返回值
  				String retStr = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
  				
  				// 返回值含"anyType"时视为无内容
  				if (retStr.contains("anyType")) {
  					// A response containing "anyType" is treated as no content, so an empty string
  					// is decoded instead.
  					retStr = "";
  				}
  				
  				// 解密
  				msgData = Base64Trans.decodeStr(retStr);
  				
  				// 若服务器返回"{}"，则msgData置空串
  				if (msgData.equals("{}")) {
  				    Log.i(TAG, "getAppURLByWS服务器返回{}");
  				    
  					// Turning "{}" into an empty string makes onPostExecute skip JSON parsing
  					// entirely.
  					msgData = "";
  				}
  				
  			} else {
  				Log.i(TAG, "getAppURLByWS无返回值");
  			}
  			
  		} catch (Exception e) {
  			Log.i(TAG, "getAppURLByWS异常，详细信息：[" + e.getMessage() + "]");
  		}
  		
  		return msgData;
  	}
  	
    /**
     * The execute parameters are unused; the task reads urlType from the enclosing activity
     * instead.
     */
    private class LoadURLTask extends AsyncTask<String, Integer, String> {
        
        // 方法1：onPreExecute()，该方法会在执行task前被调用，一般用来做一些初始化操作
        protected void onPreExecute() {
            // 进度条显示
            setProgressBarIndeterminateVisibility(true);
        }

        // 方法2：doInBackground (Params...)，在onPreExecute()完成后，将立即调用此方法。
        // 这个方法是执行后台任务的核心部分，将在后台线程池中执行。
        protected String doInBackground(String... params) {
        	
            // This runs on a worker thread, so it only fetches and returns text and touches no
            // views.
            return getAppURLByWS(urlType);
        }

        // 方法3：onProgressUpdate(Progress...)，在任务执行过程中调用publishProgress(Progress…)时被调用。
        // 该方法在UI线程内被调用执行
        protected void onProgressUpdate(Integer... progresses) {
        	
        }

        // 方法4：onPostExecute(Result)，当后台操作结束时，此方法将会被调用，计算结果将做为参数传递到此方法中。
        protected void onPostExecute(String result) {
        	
        	// An empty result means the service gave nothing usable; the spinner is hidden either
        	// way.
        	if (!result.equals("")) {
        		try {
					
					// 将String数据转化成Json格式对象，获取其中的数据
					JSONObject jsonObj = new JSONObject(result);
					
					// getString throws JSONException when the key is absent, which the catch below
					// logs.
					String urlStr = jsonObj.getString("android_app_url");
					
					if (urlStr != null && !urlStr.equals("")) {
					    // The page opens inside this WebView because onCreate installed a plain
					    // WebViewClient.
					    webView.loadUrl(urlStr);
					}
					
				} catch (JSONException e) {
					Log.e(TAG, "getAppURLByWS解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
				}
			}
        	
        	// 隐藏进度条显示
            setProgressBarIndeterminateVisibility(false);
            
        }
        
        // 方法5：onCancelled()，在用户取消线程操作的时候调用。在主UI线程中调用
        protected void onCancelled() {
        	
        }
    }
    
    // 物理键返回时，返回上一页面
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
    	
    	boolean retFlag = false;
    	
    	// Checking getRepeatCount() == 0 ignores the repeated events sent while the key is held
    	// down.
    	if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && event.getRepeatCount() == 0) {
    		webView.goBack();  
    		
    		// Returning true consumes the key, so the activity stays open after stepping back a
    		// page.
    		retFlag = true;
    	
    	} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		finish();  
    		
    		// This call comes right after finish() to set the exit animation for closing this
    		// screen.
    		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    		
    	}  
    	
    	// Returns false for every case except a history step, including a back press that has
    	// already finished the activity.
    	return retFlag;
    	
    }
    
}

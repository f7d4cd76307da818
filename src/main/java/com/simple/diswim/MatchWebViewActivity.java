/*
 * Shows a web page in a WebView, taking the page title and URL from the intent extras "title" and
 * "info". onCreate first starts a task that only shows the title-bar spinner for about two
 * seconds. It then sets up the WebView for single-column layout, JavaScript and no caching, and
 * loads the URL inside the app. The back key steps back through the WebView history before it
 * closes the activity with a slide animation.
 */
package com.simple.diswim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressLint("SetJavaScriptEnabled") 
public class MatchWebViewActivity extends Activity {
	private String title;
	private String urlStr;
	private WebView webView;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws. It enables the title-bar
        // spinner that LoadURLTask toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);  
        
        setContentView(R.layout.activity_web_view);
        //获取传递过来的URL值
        Intent dataIntent = getIntent();
        Bundle dataBundle = dataIntent.getExtras();
        // The intent must carry extras, or getExtras returns null and this line fails.
        title = dataBundle.getString("title");
        urlStr = dataBundle.getString("info");
        
        setTitle(title);
        
        //执行异步任务
        LoadURLTask loadURL = new LoadURLTask();
		// The task only sleeps, so the spinner is not tied to page loading. It hides after about
		// two seconds however long the page takes.
		loadURL.execute();
        
        webView = (WebView)findViewById(R.id.webViewWV);
        
        WebSettings webSettings = webView.getSettings();
		//LayoutAlgorithm有四种
		//1.NARROW_COLUMNS 可能的话使所有列的宽度不超过屏幕宽度
		//2.NORMAL 正常显示不做任何渲染
		//3.SINGLE_COLUMN 把所有内容放到WebView宽度中
		//4.TEXT_AUTOSIZING
		//采用第三种，里面的内容不需要横向滚动
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
 
		//设置支持JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		//设置缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(urlStr);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The repeat-count check means holding the key steps back only one page.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()&&event.getRepeatCount()==0)
		{	
			webView.goBack();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
		{
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		// The event is reported as unhandled even after finish, so the system's default back
		// handling also runs.
		return false; 
	} 
    
	private class LoadURLTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute() 
		{
			// 尚未开始执行任务
			setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String retStr = "";
			try {
				// Two-second delay; the empty result is ignored by onPostExecute.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return retStr;
		}
		
		@Override 
		protected void onProgressUpdate(Integer... progresses) 
		{
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			// 完成，结束
			setProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		protected void onCancelled() 
		{
			// 取消了异步任务，其他线程调用AsyncTask.cancel(true)时触发
		}
	}
}

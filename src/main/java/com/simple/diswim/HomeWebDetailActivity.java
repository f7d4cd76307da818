/*
 * Opens the URL passed as the info extra in a WebView titled with the title extra, with JavaScript
 * on and caching off. LoadURLTask only shows the window's indeterminate spinner for a fixed two
 * seconds, independent of the page load. Back steps through the WebView history first and closes
 * the screen only when there is no page to return to.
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
public class HomeWebDetailActivity extends Activity {
	private WebView homeWebView;

	private String title;
	private String info;// 详细信息（URL）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_home_web_detail);

		Intent dataIntent = getIntent();
		Bundle dataBundle = dataIntent.getExtras();
		title = dataBundle.getString("title");
		info = dataBundle.getString("info");
		setTitle(title);

		// The task runs alongside the page load below and does not wait for it.
		LoadURLTask loadURL = new LoadURLTask();
		loadURL.execute();

		homeWebView = (WebView) findViewById(R.id.homeDetailWV);

		WebSettings webSettings = homeWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		homeWebView.getSettings().setJavaScriptEnabled(true);

		// LOAD_NO_CACHE fetches every page from the network instead of the cache.
		homeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		homeWebView.loadUrl(info);

		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		homeWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& homeWebView.canGoBack()
				&& event.getRepeatCount() == 0) {
			homeWebView.goBack();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		}
		return false;
	}

	private class LoadURLTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(String... params) {
			String retStr = "";
			try {
				// The sleep is the whole task, so the spinner shows for a fixed time.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return retStr;
		}

		@Override
		protected void onPostExecute(String result) {
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onCancelled() {

		}
	}
}

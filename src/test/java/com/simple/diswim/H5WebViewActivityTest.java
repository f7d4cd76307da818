/*
 * Tests the portal screen. On start it asks the server for the portal address, loads it into its
 * WebView, records a check-in and offers an upgrade dialog. The first test stops the server to
 * provoke a download failure and restarts it in finally, so later tests still have a server. The
 * second holds AsyncTask work in a list so that it completes after the screen has closed. The
 * third calls the private LoadURLTask's onPostExecute by reflection.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.simple.srs.SrsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H5WebViewActivityTest extends AppTestSupport {

	private static final String H5 = "http://results.example:8080/SRS/resources/html/h5.html";

	/** The service's h5_url in the WebView, check-in and upgrade dialog; menu refresh loads the portal again; a failed download is reported. */
	@Test
	public void loadsThePortalChecksInAndOffersUpgrade() throws Exception {
		// The check-in count is read before start, so the wait below sees only this screen's
		// check-in.
		final int checkIns = server.checkIns.size();
		final H5WebViewActivity activity = Robolectric.buildActivity(H5WebViewActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final WebView wv = (WebView) activity.findViewById(R.id.h5WebViewWV);
		// All three must hold at once: the portal page is loaded, a new check-in exists and
		// exactly one version 1.1 dialog is shown.
		waitFor(() -> H5.equals(shadowOf(wv).getLastLoadedUrl()) && server.checkIns.size() > checkIns
				&& MainActivityTest.shown(activity, "应用升级V1.1").size() == 1);

		// 页面内跳转之后，菜单刷新回到门户页
		wv.loadUrl("http://results.example:8080/SRS/resources/html/about.html");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> H5.equals(shadowOf(wv).getLastLoadedUrl()));

		// With the server stopped, the download started by the upgrade button cannot connect.
		server.stop();
		try {
			upgrade(activity);
			waitFor(() -> "升级包下载失败".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			// Restores the server for the remaining tests; the base class stops whichever instance
			// this field holds.
			server = SrsServer.start(8080);
		}
	}

	/** Back before the version check answers; the answer then shows no dialog on the closed screen. */
	@Test
	public void leavingBeforeTheVersionCheckShowsNoDialog() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// From here on, AsyncTasks are added to the list instead of running, so the version check
		// cannot answer until the list is run by hand.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		H5WebViewActivity activity = Robolectric.buildActivity(H5WebViewActivity.class).setup().get();
		// Back arrives before any held task runs, and the screen must already be finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// Runs the held tasks now; their results reach the screen only on the idle that follows.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MainActivityTest.shown(activity, "应用升级V1.1").size());
	}

	/** Taps 马上升级 on the upgrade dialog. */
	private static void upgrade(H5WebViewActivity activity) {
		ShadowToast.reset();
		MainActivityTest.shown(activity, "应用升级V1.1").get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** A reply with an empty h5_url, which the stand-in's data cannot give, switches to MainActivity; the foreign package is not installed. */
	@Test
	public void emptyH5UrlSwitchesToMainActivity() throws Exception {
		final H5WebViewActivity activity = Robolectric.buildActivity(H5WebViewActivity.class).setup().get();
		final WebView wv = (WebView) activity.findViewById(R.id.h5WebViewWV);
		waitFor(() -> H5.equals(shadowOf(wv).getLastLoadedUrl()) && MainActivityTest.shown(activity, "应用升级V1.1").size() == 1);
		upgrade(activity);
		waitFor(() -> "升级包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		// LoadURLTask is an inner class, so its constructor takes the activity as its parameter
		// and must be opened with setAccessible.
		Class<?> task = Class.forName(H5WebViewActivity.class.getName() + "$LoadURLTask");
		Constructor<?> create = task.getDeclaredConstructor(H5WebViewActivity.class);
		create.setAccessible(true);
		Method post = task.getDeclaredMethod("onPostExecute", String.class);
		post.setAccessible(true);
		// A reply whose h5_url is empty must produce the notice toast, start MainActivity and
		// finish this screen.
		post.invoke(create.newInstance(activity), "{\"h5_url\":\"\"}");
		assertEquals("服务器忙碌，正在切换旧版本。。。", ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}

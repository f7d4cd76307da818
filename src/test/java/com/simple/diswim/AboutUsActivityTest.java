/*
 * Drives the about screen from the main screen's third tab, where the first list item starts
 * AboutUsActivity. The test then checks the version line, the two web-page items and the upgrade
 * item in turn. Each intent the screen starts is passed to Robolectric.buildActivity, so the next
 * screen runs as it would after a real start. waitFor pumps the main looper while the network
 * replies arrive.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends AppTestSupport {

	/** From the 更多 tab; version text, the two pages by URL type, version check whose package fails the signature check. */
	@Test
	public void showsVersionOpensPagesAndRefusesForeignPackage() throws Exception {
		MainActivity main = MainActivityTest.startMain();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Idling lets the pager attach the third tab's views before its list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView more = (ListView) main.findViewById(R.id.more_item_lv);
		// Builds the row view at position 0 and clicks it, as a tap on the first item would.
		more.performItemClick(more.getAdapter().getView(0, null, more), 0, 0);
		final AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("当前版本：数智赛事通 V1.0", ((TextView) about.findViewById(R.id.sst_version)).getText().toString());

		ListView lv = (ListView) about.findViewById(R.id.about_sst_lv);
		String[] titles = {"功能介绍", "关于数智体育"};
		String[] pages = {"features.html", "about.html"};
		for (int i = 0; i < 2; i++) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
			Intent page = shadowOf(about).getNextStartedActivity();
			// urlType is the list position as a string, 0 then 1, and WebViewActivity turns it
			// into the title and page checked next.
			assertEquals(i + "", page.getStringExtra("urlType"));
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
			assertEquals(titles[i], web.getTitle().toString());
			final WebView wv = (WebView) web.findViewById(R.id.webViewWV);
			final String url = "http://results.example:8080/SRS/resources/html/" + pages[i];
			waitFor(() -> url.equals(shadowOf(wv).getLastLoadedUrl()));
		}

		// The third item starts the version check, which must end in exactly one upgrade dialog.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		waitFor(() -> MainActivityTest.shown(about, "应用升级V1.1").size() == 1);
		AlertDialog upgrade = MainActivityTest.shown(about, "应用升级V1.1").get(0);
		ShadowToast.reset();
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "升级包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		// The 4096-byte package is written to external storage before the check rejects it, and no
		// install screen is started afterwards.
		assertEquals(4096, new File(Environment.getExternalStorageDirectory(), "diswim_1.1.apk").length());
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}

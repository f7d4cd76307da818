/*
 * Robolectric tests of MainActivity: its three-tab layout, the start-up check-in and the upgrade
 * dialog, a menu refresh that re-lists home messages and restores a deleted match, Back asking
 * before quitting, and a re-created instance whose old sync threads end. Start-up work runs on
 * background threads and posted messages, so the tests poll with waitFor and drain the main looper
 * before asserting. Robolectric keeps toasts and shown dialogs for the whole process, so shown()
 * filters dialogs by their owning activity and ShadowToast is reset before each toast the test
 * waits for.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.HomeMsg;
import com.simple.diswim.util.PagerSlidingTabStrip;
import com.simple.srs.SrsServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	@Test
	public void opensWithThreeTitledTabs() {
		// setup() takes the activity through create, start and resume with no extras. The idle
		// then runs the messages the activity posted, such as the work that builds the tab strip.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		// The strip's first child is the row that holds one view per tab. findText reads the title
		// whether a tab is a TextView or a group around one, and position 1 is the second tab.
		LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		assertEquals(activity.getString(R.string.title_section2), findText(strip.getChildAt(1)));
	}

	/** Check-in, upgrade dialog and download whose foreign package is not installed, menu re-sync of both tabs, Back asks to quit. */
	@Test
	public void checksInUpgradesResyncsAndAsksToQuit() throws Exception {
		// Counted before the start so check-ins left by earlier tests are ignored; this run's
		// check-in is the entry at index checkIns.
		final int checkIns = server.checkIns.size();
		final MainActivity activity = startMain();
		final DBManager dbm = new DBManager(activity);
		waitFor(() -> server.checkIns.size() > checkIns && shown(activity, "应用升级V1.1").size() == 1);
		// The check-in's last comma-separated field is 1.0, which is below the V1.1 that the
		// dialog offers.
		assertTrue(server.checkIns.get(checkIns).endsWith(",1.0"));
		AlertDialog upgrade = shown(activity, "应用升级V1.1").get(0);
		assertEquals("1.新增成绩公告查询；2.修正已知问题", shadowOf(upgrade).getMessage().toString());

		ShadowToast.reset();
		// The download completes to a 4096-byte file on external storage but fails its check, so
		// only the toast appears and no activity is started.
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "升级包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4096, new File(Environment.getExternalStorageDirectory(), "diswim_1.1.apk").length());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// 菜单刷新：首页按库重新列出（已读标志），赛事查询从服务端补回本地删掉的赛事
		final ListView home = (ListView) activity.findViewById(R.id.home_message_lv);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 6 && dbm.queryMatchInfo().size() == 2);
		Thread.sleep(300); // 启动时的同步先做完
		// Applies what the start-up sync posted before the database is changed below, so those
		// results cannot overwrite the refreshed state.
		shadowOf(Looper.getMainLooper()).idle();
		// Marking the newest message read and deleting M001 locally means the refresh must both
		// re-read the flags from the database and fetch M001 back from the server. The newest
		// message is expected at list position 1, with its new sign hidden.
		HomeMsg newest = dbm.queryHomeMsg().get(0);
		dbm.updateIsNew(0, newest.get_id());
		dbm.deleteMatchInfo("M001");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> home.getAdapter().getView(1, null, home).findViewById(R.id.home_message_sign_image)
				.getVisibility() == View.GONE && dbm.queryMatchInfo().size() == 2);

		// Back does not finish the activity at once. It shows a dialog titled 提示, and only that
		// dialog's positive button finishes it, once the looper is drained.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = shown(activity, "提示").get(0);
		assertEquals("确定退出吗？", shadowOf(quit).getMessage().toString());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/** Re-created (as on rotation): the old sync threads end, menu refresh reaches the restored home tab; a failed download is reported. */
	@Test
	public void recreatedMainResyncsRestoredTabsAndReportsFailedDownload() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity old = controller.get();
		waitFor(() -> shown(old, "应用升级V1.1").size() == 1);
		controller.recreate();
		final MainActivity activity = controller.get();
		// The sync threads are read from the old, destroyed instance. Each gets up to two seconds
		// to end, and both must have ended by then.
		old.syncHomeThread.join(2000);
		old.syncSearchThread.join(2000);
		assertFalse(old.syncHomeThread.isAlive() || old.syncSearchThread.isAlive());

		final DBManager dbm = new DBManager(activity);
		// shown() filters by owner, so only the new instance's own upgrade dialog counts, not the
		// one the old instance left in the shadow list.
		waitFor(() -> shown(activity, "应用升级V1.1").size() == 1
				&& ((ListView) activity.findViewById(R.id.home_message_lv)).getAdapter() != null);
		Thread.sleep(300); // 启动时的同步先做完
		shadowOf(Looper.getMainLooper()).idle();
		dbm.updateIsNew(0, dbm.queryHomeMsg().get(0).get_id());
		// This can pass only if the menu refresh reaches the home tab that the new instance
		// restored.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		final ListView home = (ListView) activity.findViewById(R.id.home_message_lv);
		waitFor(() -> home.getAdapter().getView(1, null, home).findViewById(R.id.home_message_sign_image)
				.getVisibility() == View.GONE);

		// With the server stopped, the download fails and gives the download-failed toast. The
		// finally block restarts the server on port 8080 and stores it back in the field for later
		// tests.
		server.stop();
		try {
			ShadowToast.reset();
			shown(activity, "应用升级V1.1").get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> "升级包下载失败".equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			server = SrsServer.start(8080);
		}
	}

	/** MainActivity as LoginActivity starts it, with the tabs laid out. */
	static MainActivity startMain() {
		Bundle extras = new Bundle();
		extras.putString("matchNo", "M002");
		extras.putString("userId", "coach");
		extras.putString("userPwd", "coach456");
		extras.putString("matchName", "2024年秋季游泳锦标赛");
		// 触屏手机处于触摸模式（Robolectric默认不是，返回键会先交给取得焦点的Tab）
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtras(extras)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Alert dialogs with this title that the activity has shown, oldest first (a previous test's tasks may still show theirs). */
	static List<AlertDialog> shown(Activity owner, String title) {
		List<AlertDialog> ret = new ArrayList<AlertDialog>();
		// This list holds every dialog shown in the process, including those of old or earlier
		// activities.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			// A dialog's context is often a wrapper around the activity, so base contexts are
			// unwrapped until the owner is reached. The c != owner check is needed because an
			// Activity is itself a ContextWrapper and would otherwise be unwrapped past.
			while (c != owner && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// String.valueOf turns a missing title into "null", so an untitled dialog never
			// matches an ordinary title.
			if (c == owner && d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				ret.add((AlertDialog) d);
			}
		}
		return ret;
	}

	/**
	 * A depth-first search that returns the text of the first TextView in child order, or null
	 * when the subtree holds none.
	 */
	static String findText(android.view.View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String s = findText(g.getChildAt(i));
				if (s != null) return s;
			}
		}
		return null;
	}
}

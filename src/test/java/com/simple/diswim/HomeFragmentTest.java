/*
 * Tests the home tab's message list against the server and the local database. It covers the first
 * and second sync, opening news and notices, the long-press menu, pull-to-refresh and load-more,
 * and loads that end after the activity is destroyed. The adapter puts a header at position 0 and
 * a footer at the end, so the helpers shift by one and stop before the last position. A DBManager
 * on the same activity reads back what the tab stored. longPress and titles are also used by
 * HomeMsgRulesTest.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.util.HomeDynamicListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestSupport {

	private static final String NEWS2 = "http://www.swim.example:8080/SRS/resources/html/news2.html";

	/** First sync stores and lists, second asks only for newer; tap news / notice; pin, unpin, delete; pull and more. */
	@Test
	public void syncsListsOpensPinsDeletesAndPulls() throws Exception {
		final MainActivity activity = MainActivityTest.startMain();
		final DBManager dbm = new DBManager(activity);
		final HomeDynamicListView lv = (HomeDynamicListView) activity.findViewById(R.id.home_message_lv);
		// Six positions are the header, four messages and the footer.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6);
		assertEquals(Arrays.asList("检录须知", "首日比赛回顾", "日程调整通知", "2024年秋季游泳锦标赛开幕"), titles(lv));
		// A message not yet opened shows its badge; after row 1 is tapped below, its badge is
		// gone.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.home_message_sign_image).getVisibility());
		assertEquals("2024年10月13日", ((TextView) row(lv, 0).findViewById(R.id.home_message_date)).getText().toString());
		// The memo is cut to its first 20 characters and ends with three dots.
		assertEquals("http://www.swim.exam...", ((TextView) row(lv, 1).findViewById(R.id.home_message_memo)).getText().toString());

		// 再次同步只取更新的消息：库里不重复
		final ListAdapter first = lv.getAdapter();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// A sync installs a new adapter, so a different instance shows that the second sync has
		// finished.
		waitFor(() -> lv.getAdapter() != first);
		assertEquals(4, dbm.queryHomeMsg().size());
		assertEquals("4", dbm.queryMaxLocalMsgNo());

		// 点新闻：网页详情载入页面地址，角标消失
		lv.performItemClick(row(lv, 1), 2, 2);
		Intent news = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeWebDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("首日比赛回顾", news.getStringExtra("title"));
		HomeWebDetailActivity web = Robolectric.buildActivity(HomeWebDetailActivity.class, news).setup().get();
		assertEquals(NEWS2, shadowOf((WebView) web.findViewById(R.id.homeDetailWV)).getLastLoadedUrl());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.home_message_sign_image).getVisibility());
		// queryHomeMsg index 1 is the same message, now stored with isNew 0.
		assertEquals(0, dbm.queryHomeMsg().get(1).getIsNew());

		// 点公告：本地详情显示正文与时间
		lv.performItemClick(row(lv, 2), 3, 3);
		HomeLocalDetailActivity local = Robolectric.buildActivity(HomeLocalDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("第二场比赛推迟至15:30开始，请各队做好准备。", text(local, R.id.detailTV));
		assertEquals("发布时间：2024年10月12日", text(local, R.id.timeTV));

		// 长按：置顶、取消置顶、删除
		longPress(lv, 2, "置顶");
		// The row pinned from list index 2 is stored with isTop 3, and unpinning below puts it
		// back in third place.
		assertEquals(Arrays.asList("日程调整通知", "检录须知", "首日比赛回顾", "2024年秋季游泳锦标赛开幕"), titles(lv));
		assertEquals(3, dbm.queryHomeMsg().get(0).getIsTop());
		longPress(lv, 0, "取消置顶");
		assertEquals(Arrays.asList("检录须知", "首日比赛回顾", "日程调整通知", "2024年秋季游泳锦标赛开幕"), titles(lv));
		assertEquals(0, dbm.queryHomeMsg().get(2).getIsTop());
		// Deleting the top message still leaves the highest stored number at 4, so a later sync
		// asks only for messages after it.
		longPress(lv, 0, "删除");
		assertEquals(Arrays.asList("首日比赛回顾", "日程调整通知", "2024年秋季游泳锦标赛开幕"), titles(lv));
		assertEquals(3, dbm.queryHomeMsg().size());
		assertEquals("4", dbm.queryMaxLocalMsgNo());

		// 下拉刷新与“更多”都交给HomeFragment.onRefreshOrMore，完成后表头表尾复位
		final View header = lv.getChildAt(0);
		final int rows = lv.getAdapter().getCount();
		touch(lv, MotionEvent.ACTION_DOWN, 5);
		// A 995-pixel drag down from near the top, followed by release, starts a refresh.
		touch(lv, MotionEvent.ACTION_MOVE, 1000);
		touch(lv, MotionEvent.ACTION_UP, 1000);
		waitFor(() -> lv.getAdapter().getCount() > rows && header.getPaddingTop() < 0);
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), MainActivityTest.findText(header));
		final int refreshed = lv.getAdapter().getCount();
		// The last adapter position is the footer; clicking it asks for more rows and shows the
		// loading label until they arrive.
		final View footer = lv.getAdapter().getView(refreshed - 1, null, lv);
		footer.performClick();
		assertEquals(activity.getString(R.string.loading_label), MainActivityTest.findText(footer));
		waitFor(() -> lv.getAdapter().getCount() > refreshed
				&& activity.getString(R.string.loadmore_label).equals(MainActivityTest.findText(footer)));
	}

	/** Loads that end after the screen is left build no rows on the detached tabs and find their database open. */
	@Test
	public void loadsEndingAfterTheScreenIsLeftBuildNoRows() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		waitFor(() -> MainActivityTest.shown(activity, "应用升级V1.1").size() == 1
				&& ((ListView) activity.findViewById(R.id.home_message_lv)).getAdapter() != null);
		Thread.sleep(300); // 启动时的同步先做完
		shadowOf(Looper.getMainLooper()).idle();
		List<Runnable> queued = new ArrayList<Runnable>();
		// Queued from here on, so both syncs started next run only after the activity has been
		// destroyed.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		HomeFragment home = activity.homeFragment;
		// Both tabs are asked through their sync handlers to load, and their work is held in the
		// queue.
		home.syncHandler.handleMessage(Message.obtain(null, 1));
		activity.searchFragment.syncHandler.handleMessage(Message.obtain(null, 1));
		// The whole lifecycle ends before any held load has run.
		controller.pause().stop().destroy();
		queued.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(home.getActivity());
	}

	private static View row(HomeDynamicListView lv, int index) {
		// index + 1 skips the header at adapter position 0.
		return lv.getAdapter().getView(index + 1, null, lv);
	}

	static List<String> titles(HomeDynamicListView lv) {
		List<String> ret = new ArrayList<String>();
		// Runs from 1 to count-2, skipping the header and the footer.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
			ret.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.home_message_title)).getText().toString());
		}
		return ret;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Long press on a row as the list shows it, then the context menu item with this title. */
	static void longPress(HomeDynamicListView lv, int index, String title) {
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt sees only visible rows, so adapter position index+1 becomes a child index by
		// subtracting the first visible position.
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(index + 1 - lv.getFirstVisiblePosition())));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(title)) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Both times are now, so each event stands alone; x stays at 10 and only y differs between
		// calls.
		MotionEvent ev = MotionEvent.obtain(now, now, action, 10, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}
}

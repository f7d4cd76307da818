/*
 * Robolectric tests that drive MainActivity's match search tab through its seven entries, each
 * search form and the data screen it opens, then check the DBManager and time-format rules those
 * screens rely on. Helpers chain the screens: click turns a list entry into the Intent it started,
 * open builds and lays out the target activity, search presses the form's button and opens the
 * data screen, and rows flattens that screen's ListView into "|"-joined cell texts. Data comes
 * from the server started on port 8080 and from rows written through DBManager. AsyncTasks run
 * inline unless a test installs a queue to decide when each load ends. Tests that stop the server
 * restart it in a finally block.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import com.simple.diswim.db.DBHelper;
import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.MatchInfo;
import com.simple.srs.SrsServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The match search tab, its seven entries, their search and data screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest extends AppTestSupport {
	/**
	 * The name the service gives match M002, expected in the stored row, the match spinner and the
	 * extras passed to the search screens.
	 */
	static final String M2 = "2024年秋季游泳锦标赛";

	/**
	 * Runs before every test, so each test starts with inline tasks.
	 * leavingAScreenWhileItLoadsCrashesNothing swaps in a queue partway through.
	 */
	@Before
	public void runTasksInline() {
		// Each sync runs whole inside one turn of the main looper, so the test never sees one half done
		// (MainActivity's start-up sync message may or may not reach the search tab).
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void searchTabSyncsMatchesAndOpensTheSevenEntries() throws Exception {
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		// M001 is seeded as finished (isOver 1), M002 as running with a stale name and scene, and
		// M009 as running.
		dbm.addJsonMatchSchedule(match("M001", "本地邀请赛", 1), scenes("1", "旧第一场"));
		dbm.addJsonMatchSchedule(match("M002", "旧名称", 0), scenes("9", "旧场次"));
		dbm.addJsonMatchSchedule(match("M009", "已撤销的赛事", 0), scenes("1", "第一场"));
		MainActivity main = startMain();
		// running match replaced, finished match kept as stored, match gone from the service deleted
		assertEquals("M002|" + M2 + "|0|1_第一场,2_第二场,;M001|本地邀请赛|1|1_旧第一场,;", summary(dbm));
		Spinner spn = (Spinner) main.findViewById(R.id.spn_match);
		// Two matches are left, and the first, M002, is selected, so every entry below works on
		// M002.
		assertEquals(2, spn.getCount());
		assertEquals(M2, spn.getSelectedItem().toString());
		assertNotEquals(Color.WHITE, ((TextView) spn.getSelectedView()).getCurrentTextColor()); // readable on the light page

		Class<?>[] targets = {MatchWebViewActivity.class, ScheduleSearchActivity.class, OrderSearchActivity.class,
				ItemSearchActivity.class, ScoreSearchActivity.class, AllroundSearchActivity.class, RankSearchActivity.class};
		// Entry 0, the introduction, gets a title and an info URL. Entries 1 to 6 get the selected
		// match's number and name.
		for (int i = 0; i < 7; i++) {
			Intent in = click(main, i);
			assertEquals(targets[i].getName(), in.getComponent().getClassName());
			if (i == 0) {
				assertEquals("赛事介绍", in.getStringExtra("title"));
				assertEquals("http://results.example:8080/SRS/resources/html/m002.html", in.getStringExtra("info"));
			} else {
				assertEquals("M002", in.getStringExtra("matchNo"));
				assertEquals(M2, in.getStringExtra("matchName"));
			}
		}

		// no match: the service is down and nothing is stored
		server.stop();
		try {
			// With both matches deleted and the service down, the refresh leaves nothing to list,
			// and the spinner empties.
			dbm.deleteMatchInfo("M001");
			dbm.deleteMatchInfo("M002");
			shadowOf(main).clickMenuItem(R.id.menu_refresh);
			waitFor(() -> spn.getCount() == 0);
			// click returns null because no activity was started; the entry shows a toast instead.
			assertEquals(null, click(main, 3));
			assertEquals("当前没有可供查询的赛事，请稍后再试！", ShadowToast.getTextOfLatestToast());
		} finally {
			server = SrsServer.start(8080);
		}
	}

	@Test
	public void matchIntroductionLoadsTheMatchUrl() throws Exception {
		MatchWebViewActivity web = open(MatchWebViewActivity.class, click(startMain(), 0));
		assertEquals("赛事介绍", web.getTitle().toString());
		assertEquals("http://results.example:8080/SRS/resources/html/m002.html",
				shadowOf((WebView) web.findViewById(R.id.webViewWV)).getLastLoadedUrl());
	}

	@Test
	public void scheduleOfAllScenesAndOfOneScene() throws Exception {
		ScheduleSearchActivity search = open(ScheduleSearchActivity.class, click(startMain(), 1));
		Spinner spn = (Spinner) search.findViewById(R.id.spn_scene);
		assertEquals("全部", spn.getSelectedItem().toString());
		String head = "项次|分组|项目|赛别|人数|组次|开始时间|";
		// With the scene spinner on 全部, each scene gives a header row (name|date and time), the
		// column row, one row per item and an empty row.
		assertEquals(Arrays.asList("第一场|2024-10-12 09:00", head, "1|女子|200米个人混合泳|预赛|5|2|09:00",
				"2|男子|50米仰泳|预赛|3|1|09:40", "", "第二场|2024-10-12 15:30", head,
				"3|女子|200米个人混合泳|决赛|3|1|15:30", "4|女子|4x100米混合泳接力|决赛|2|1|16:00", ""),
				rows(search(search, ScheduleDataActivity.class, R.id.ScheduleDataLV)));
		// Position 0 is 全部, so position 2 is the second scene, and only its block is listed.
		select(spn, 2);
		assertEquals(Arrays.asList("第二场|2024-10-12 15:30", head, "3|女子|200米个人混合泳|决赛|3|1|15:30",
				"4|女子|4x100米混合泳接力|决赛|2|1|16:00", ""),
				rows(search(search, ScheduleDataActivity.class, R.id.ScheduleDataLV)));
	}

	@Test
	public void startListsPerHeat() throws Exception {
		OrderSearchActivity search = open(OrderSearchActivity.class, click(startMain(), 2));
		String head = "泳道|姓名|所属代表队|备注|";
		// first scene, "全部" items and groups: every heat of the scene
		List<String> all = rows(search(search, OrderDataActivity.class, R.id.OrderDataLV));
		// Each heat block is a title, the column row, one row per lane and a "|" separator. The 17
		// rows are the first item's heat 1 (6 rows, 0 to 5), its heat 2 (5 rows, 6 to 10) and the
		// second item's single heat (6 rows, 11 to 16).
		assertEquals(Arrays.asList("1.1  200米个人混合泳  第1组", head, "3|孙丽|上海队|", "4|林芳|天津队|", "5|吴静|北京队|弃权", "|"),
				all.subList(0, 6));
		assertEquals("1.1  200米个人混合泳  第2组", all.get(6));
		assertEquals("1.2  50米仰泳  第1组", all.get(11));
		assertEquals(17, all.size());
		// second scene, the relay, its first heat: no names
		select((Spinner) search.findViewById(R.id.spn_scene), 1);
		select((Spinner) search.findViewById(R.id.spn_item), 2);
		select((Spinner) search.findViewById(R.id.spn_group), 1);
		search.findViewById(R.id.btn_search).performClick();
		Intent in = shadowOf(search).getNextStartedActivity();
		// Relay lanes have an empty name cell and show only the team.
		assertEquals(Arrays.asList("2.4  4x100米混合泳接力  第1组", head, "3||联队|", "4||天津队|", "|"),
				rows((ListView) open(OrderDataActivity.class, in).findViewById(R.id.OrderDataLV)));
		// a heat the service does not have
		in.putExtra("groupNo", "3");
		OrderDataActivity none = open(OrderDataActivity.class, in);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_result_layout).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.OrderDataLV).getVisibility());
	}

	@Test
	public void athletesEvents() throws Exception {
		ItemSearchActivity search = open(ItemSearchActivity.class, click(startMain(), 3));
		search.findViewById(R.id.btn_search).performClick();
		// The name field is still empty here, so pressing search only shows a toast.
		assertEquals("场次和姓名不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.edt_item_athlete)).setText("林芳");
		// Each event is a title row, label|value rows for heat, lane and time, and a "||"
		// separator.
		assertEquals(Arrays.asList("1.1  女子200米个人混合泳  预赛", "组次：|1", "泳道：|4", "比赛时间：|09:00", "||",
				"2.3  女子200米个人混合泳  决赛", "组次：|1", "泳道：|4", "比赛时间：|15:30", "||",
				"2.4  女子4x100米混合泳接力  决赛", "组次：|1", "泳道：|3", "比赛时间：|16:00", "||"),
				rows(search(search, ItemDataActivity.class, R.id.ItemDataLV)));
	}

	@Test
	public void resultsByHeatAndByNameOrTeam() throws Exception {
		ScoreSearchActivity search = open(ScoreSearchActivity.class, click(startMain(), 4));
		// Both fragments have their own btn_search, so the search goes through the overload that
		// takes the fragment's view as the form.
		View byGroup = search.groupFragment.getView(), byName = search.nameFragment.getView();
		// by heat: first scene, first item, all heats
		List<String> heats = rows(search(search, byGroup, ScoreGroupDataActivity.class, R.id.ScoreGroupDataLV));
		assertEquals(Arrays.asList("1.1  女子200米个人混合泳  预赛  第1组", "泳道|分组排序|姓名|代表队|成绩|备注|",
				"3|2|孙丽|上海队|02:21.23|", "4|1|林芳|天津队|02:19.87|", "5||吴静|北京队|00:00.00|弃权", "|"),
				heats.subList(0, 6));
		// The first item has two heats: 6 rows for heat 1 plus 5 for heat 2 make 11.
		assertEquals(11, heats.size());
		select((Spinner) byGroup.findViewById(R.id.spn_group), 2);
		assertEquals(Arrays.asList("1.1  女子200米个人混合泳  预赛  第2组", "泳道|分组排序|姓名|代表队|成绩|备注|",
				"3|2|何佳|广州队|02:22.56|", "4|1|郑敏|天津队|02:20.41|", "|"),
				rows(search(search, byGroup, ScoreGroupDataActivity.class, R.id.ScoreGroupDataLV)));
		// by name or team
		byName.findViewById(R.id.btn_search).performClick();
		// Name and team are both empty, so only a toast is shown.
		assertEquals("姓名和代表队不能同时为空！", ShadowToast.getTextOfLatestToast());
		((TextView) byName.findViewById(R.id.edt_item_athlete)).setText("林芳");
		List<String> mine = rows(search(search, byName, ScoreNameDataActivity.class, R.id.ScoreNameDataLV));
		// The first event's block fills rows 0 to 16 and ends with split times and the final time.
		assertEquals(Arrays.asList("比赛信息 - [林芳]", "场次：|1", "项目：|第1项  女子200米个人混合泳  预赛", "项目排序：|1",
				"组次：|1", "小组排序：|1", "泳道：|4", "所属代表队：|天津队", "比赛时间：|09:00", "备注：|", "比赛成绩",
				"R.T.|0.68", "50米 |31.00", "100米 |1:07.80", "150米 |1:47.20", "最终成绩|2:19.87", ""), mine.subList(0, 17));
		// the final has no times yet
		assertEquals(Arrays.asList("项目：|第3项  女子200米个人混合泳  决赛", "项目名次：|", "最终成绩|", ""),
				Arrays.asList(mine.get(19), mine.get(20), mine.get(28), mine.get(29)));
		((TextView) byName.findViewById(R.id.edt_item_athlete)).setText("");
		((TextView) byName.findViewById(R.id.edt_item_team)).setText("联队");
		List<String> team = rows(search(search, byName, ScoreNameDataActivity.class, R.id.ScoreNameDataLV));
		// A team-only search has a title without a bracketed name, and its first event is the
		// relay in scene 2.
		assertEquals(Arrays.asList("比赛信息", "场次：|2", "项目：|第4项  女子4x100米混合泳接力  决赛"), team.subList(0, 3));
		// a match whose first scene has no items yet
		new DBManager(search).addJsonMatchSchedule(match("X1", "赛", 0), scenes("1", "上午"));
		search = open(ScoreSearchActivity.class, new Intent().putExtra("matchNo", "X1").putExtra("matchName", "赛"));
		search.groupFragment.getView().findViewById(R.id.btn_search).performClick();
		assertEquals("没有项目数据，暂时无法查询！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void allroundGroupsItemsAndDetail() throws Exception {
		MainActivity main = startMain();
		// Position 1 of the match spinner is M001, the match that has all-round data.
		select((Spinner) main.findViewById(R.id.spn_match), 1);
		AllroundSearchActivity search = open(AllroundSearchActivity.class, click(main, 5));
		DBManager dbm = new DBManager(search);
		assertEquals(Arrays.asList("少年甲组", "少年乙组"), Arrays.asList(dbm.getGroupSpinnerDataNoAll("M001")));
		assertEquals("50米自由泳,50米仰泳", dbm.queryAr("102"));
		select((Spinner) search.findViewById(R.id.spn_group), 1);
		assertEquals("女子全能", ((Spinner) search.findViewById(R.id.spn_item)).getSelectedItem().toString());
		// Each athlete row holds rank, name, team, total, average, remark, then time and score per
		// sub-item. For example, 760 + 700 = 1460 and 1460 / 2 = 730.00. The fouled row has 740 +
		// 0 = 740, an average of 370.00 and no rank.
		assertEquals(Arrays.asList("名次|姓名|代表队|总分|平均分|备注|50米自由泳(成绩/分数)|50米仰泳(成绩/分数)",
				"1|林芳|天津队|1460|730.00||30.10|760|35.20|700", "|何佳|广州队|740|370.00|犯规|30.60|740||0"),
				rows(search(search, AllroundDataActivity.class, R.id.AllroundDataLV)));
	}

	@Test
	public void rankList() throws Exception {
		RankSearchActivity search = open(RankSearchActivity.class, click(startMain(), 6));
		// Rows are ordered by time, with group/lane shown as "1/4". The withdrawn entry keeps
		// 00:00.00, has no rank and comes last.
		assertEquals(Arrays.asList("1.1  女子200米个人混合泳  预赛", "排序|组/道|姓名|代表队|成绩|备注|",
				"1|1/4|林芳|天津队|02:19.87|", "2|2/4|郑敏|天津队|02:20.41|", "3|1/3|孙丽|上海队|02:21.23|",
				"4|2/3|何佳|广州队|02:22.56|", "|1/5|吴静|北京队|00:00.00|弃权", "|"),
				rows(search(search, RankDataActivity.class, R.id.RankDataLV)));
	}

	@Test
	public void matchInfoShowsAStoredMatch() throws Exception {
		// Started only so the search tab's sync stores M001 with the service's details.
		startMain();
		MatchInfoActivity info = open(MatchInfoActivity.class, new Intent().putExtra("matchNo", "M001"));
		int[] ids = {R.id.match_name_tv, R.id.match_place_tv, R.id.start_date_tv, R.id.end_date_tv, R.id.match_remark_tv};
		String[] want = {"2023年春季游泳邀请赛", "体育中心游泳馆", "2023-04-15", "2023-04-16",
				"http://results.example:8080/SRS/resources/html/m001.html"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], ((TextView) info.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void leavingAScreenWhileItLoadsCrashesNothing() throws Exception {
		Intent in = click(startMain(), 4);
		List<Runnable> queued = new ArrayList<Runnable>();
		// From here, tasks are queued, not run, so the test chooses when each load ends relative
		// to the activity's teardown.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		ActivityController<ScoreSearchActivity> score = Robolectric.buildActivity(ScoreSearchActivity.class, in).setup();
		idle();
		queued.remove(0).run(); // the heat tab's load ends before the screen goes, the name tab's after
		score.pause().stop().destroy();
		queued.remove(0).run();
		idle();
		// sceneNo and sno let the same intent also serve the data screens that read them.
		in.putExtra("sceneNo", "0").putExtra("sno", "102");
		for (Class<? extends Activity> c : Arrays.asList(ScheduleSearchActivity.class, ScheduleDataActivity.class,
				OrderSearchActivity.class, ItemSearchActivity.class, AllroundDataActivity.class, RankSearchActivity.class,
				MatchInfoActivity.class)) {
			Activity a = Robolectric.buildActivity(c, in).setup().get();
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Takes the single load the screen queued and runs it after Back. remove(0) throws if
			// a screen queued nothing.
			queued.remove(0).run();
			idle();
			assertTrue(a.isFinishing());
		}
	}

	// ---- the rules these screens rest on ----

	@Test
	public void dbSpinnerDataAndScheduleStringKeepTheirShapes() throws Exception {
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		// X1 has two scenes. Items 1 and 2 have 2 heats and 1 heat, and item 3 has none. X3 is
		// added with no schedule at all.
		dbm.addJsonMatchSchedule(match("X1", "赛", 0), "[{\"scene_no\":\"1\",\"scene_name\":\"上午\",\"start_time\":\"09:00\","
				+ "\"schedules\":[" + item(1, "女子", "100米蛙泳", "预赛", 16, 2) + "," + item(2, "男子", "50米蝶泳", "预赛", 8, 1) + "]},"
				+ "{\"scene_no\":\"2\",\"scene_name\":\"下午\",\"start_time\":\"15:00\",\"schedules\":["
				+ item(3, "女子", "100米蛙泳", "决赛", 8, 0) + "]}]");
		dbm.addJsonMatchSchedule(match("X2", "别的赛", 0), scenes("3", "晚上"));
		dbm.addMatch(match("X3", "无日程的赛", 1));
		assertEquals(1, dbm.queryMatchInfo("X3").getIsOver());
		String i1 = "1_第1项  女子100米蛙泳  预赛", i2 = "2_第2项  男子50米蝶泳  预赛", i3 = "3_第3项  女子100米蛙泳  决赛";
		String all = "0_全部", g1 = "1_第1组", g2 = "2_第2组";
		// Each scene reads as "no_name,", including a trailing comma after the last one.
		assertEquals("1_上午,2_下午,", dbm.queryMatchScene("X1"));
		// The last argument adds the leading 0_全部 entry when it is 1.
		assertEquals("[1_上午, 2_下午]", Arrays.deepToString(dbm.getSceneSpinnerData("X1", 0)));
		assertEquals("[0_全部, 1_上午, 2_下午]", Arrays.deepToString(dbm.getSceneSpinnerData("X1", 1)));
		// item rows line up with the scene rows; scene 0 ("全部") holds only "0_全部"
		assertEquals(Arrays.deepToString(new String[][] {{all}, {all, i1, i2}, {all, i3}}),
				Arrays.deepToString(dbm.getSceneItemSpinnerData("X1", 1, 1)));
		assertEquals(Arrays.deepToString(new String[][] {{i1, i2}, {i3}}), Arrays.deepToString(dbm.getSceneItemSpinnerData("X1", 0, 0)));
		// group rows line up with the item rows; item 0 ("全部") and an item without heats hold only "0_全部"
		assertEquals(Arrays.deepToString(new String[][][] {{{all}, {all, g1, g2}, {all, g1}}, {{all}, {all}}}),
				Arrays.deepToString(dbm.getSceneItemGroupSpinnerData("X1", 0, 1, 1)));
		assertEquals(Arrays.deepToString(new String[][][] {{{all, g1, g2}, {all, g1}}, {{all}}}),
				Arrays.deepToString(dbm.getSceneItemGroupSpinnerData("X1", 0, 0, 1)));
		// "@" ends each scene block only when the answer spans several scenes
		assertEquals("1,上午,09:00$1,女子,100米蛙泳,预赛,16,2,09:00#2,男子,50米蝶泳,预赛,8,1,09:00#@"
				+ "2,下午,15:00$3,女子,100米蛙泳,决赛,8,0,09:00#@", dbm.queryScheduleInfo("X1", "0"));
		assertEquals("2,下午,15:00$3,女子,100米蛙泳,决赛,8,0,09:00#", dbm.queryScheduleInfo("X1", "2"));
		dbm.deleteMatchInfo("X1");
		// Deleting X1 removes its schedule as well, while X2's scenes remain.
		assertEquals("", dbm.queryScheduleInfo("X1", "0"));
		assertEquals("3_晚上,", dbm.queryMatchScene("X2"));

		// all-round titles: blank and "null" sub-items are left out; items are "sno_itemName" per group
		dbm.addJsonAr("[" + ar(7, "甲组", "男子全能", "50米蝶泳", "null", " 50米蛙泳 ")
				+ "," + ar(8, "乙组", "女子全能", "50米仰泳") + "," + ar(9, "甲组", "女子全能", "50米自由泳") + "]");
		// The padded sub-item comes back trimmed, and "null" is dropped.
		assertEquals("50米蝶泳,50米蛙泳", dbm.queryAr("7"));
		assertEquals("[甲组, 乙组]", Arrays.toString(dbm.getGroupSpinnerDataNoAll("X1")));
		// Items are grouped by group name: sno 7 and 9 are in 甲组 and sno 8 is in 乙组.
		assertEquals("[[7_男子全能, 9_女子全能], [8_女子全能]]",
				Arrays.deepToString(dbm.getGroupItemSpinnerDataNoAll("X1")));
		// deleteAr returns the number of rows deleted for X1, here all three.
		assertEquals(3, dbm.deleteAr("X1"));
		assertEquals("", dbm.queryAr("7"));

		// upgrade from version 1, which had item_info and no results_ar
		DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
		// Recreates the version-1 schema by hand, so onUpgrade must rebuild results_ar for queryAr
		// to answer "" without failing.
		helper.getWritableDatabase().execSQL("DROP TABLE results_ar");
		helper.getWritableDatabase().execSQL("CREATE TABLE item_info(_id INTEGER)");
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals("", new DBManager(RuntimeEnvironment.getApplication()).queryAr("7"));
	}

	@Test
	public void matchSyncKeepsLocalDataOfflineAndReplacesAMatchFinishedSinceItsLastSync() throws Exception {
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		dbm.addJsonMatchSchedule(match("M001", "旧名称", 0), scenes("1", "旧场次"));
		dbm.addJsonMatchSchedule(match("M009", "已撤销的赛事", 0), scenes("1", "第一场"));
		String stored = summary(dbm);
		// With the service down, start-up must keep both stored matches untouched, including M009.
		server.stop();
		MainActivity main;
		try {
			main = startMain();
			assertEquals(stored, summary(dbm));
			assertEquals(2, ((Spinner) main.findViewById(R.id.spn_match)).getCount());
		} finally {
			server = SrsServer.start(8080);
		}
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> !summary(dbm).equals(stored));
		// Once the service is back, M001, stored as running but now finished on the service, is
		// replaced with its full data, and M009 is removed.
		assertEquals("M002|" + M2 + "|0|1_第一场,2_第二场,;M001|2023年春季游泳邀请赛|1|1_第一场,2_第二场,;", summary(dbm));
	}

	@Test
	public void rankAndHeatTablesFormatTimesAlike() throws Exception {
		// Worked cases: 83456 ms is 1 min 23.456 s, which shows as 01:23.46. 59999 rounds up and
		// carries to 01:00.00. Negatives give zero, and one hour or more gives 99:99.99.
		int[] ms = {0, -5, 9050, 54870, 83456, 59999, 600000, 3599990, 3600000};
		String[] want = {"00:00.00", "00:00.00", "00:09.05", "00:54.87", "01:23.46", "01:00.00", "10:00.00", "59:59.99", "99:99.99"};
		for (Class<?> c : new Class<?>[] {RankDataActivity.class, ScoreGroupDataActivity.class}) {
			// transMilSecToTime is private, so it is called through reflection.
			Method m = c.getDeclaredMethod("transMilSecToTime", int.class);
			m.setAccessible(true);
			// get() without setup() only constructs the activity, which is enough for this method.
			Object a = Robolectric.buildActivity(c.asSubclass(Activity.class)).get();
			for (int i = 0; i < ms.length; i++) {
				assertEquals(c.getSimpleName() + " " + ms[i], want[i], m.invoke(a, ms[i]));
			}
		}
	}

	// ---- helpers ----

	/** Starts the main screen and waits for the search tab's first sync. */
	static MainActivity startMain() throws Exception {
		// Started without extras, unlike MainActivityTest.startMain. It waits until the search
		// tab's list has an adapter, which is taken as the end of the first sync.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> {
			ListView lv = (ListView) main.findViewById(R.id.search_item_lv);
			return lv != null && lv.getAdapter() != null;
		});
		return main;
	}

	static <T extends Activity> T open(Class<T> c, Intent in) {
		T a = Robolectric.buildActivity(c, in).setup().get();
		idle();
		return a;
	}

	/** Presses the screen's search button and returns the list of the data screen it opens. */
	static ListView search(Activity a, Class<? extends Activity> data, int listId) {
		return search(a, a.getWindow().getDecorView(), data, listId);
	}

	static ListView search(Activity a, View form, Class<? extends Activity> data, int listId) {
		form.findViewById(R.id.btn_search).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		// Fails at once if the button opened a screen other than the expected one, before its list
		// is read.
		assertEquals(data.getName(), in.getComponent().getClassName());
		return (ListView) open(data, in).findViewById(listId);
	}

	static void select(Spinner spn, int position) {
		spn.setSelection(position);
		// The idle lets the selection listener run, so spinners that depend on this one refill
		// before the next step.
		idle();
	}

	static Intent click(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.search_item_lv);
		// Builds the row view from the adapter because the list may not be laid out. The result is
		// null when the click started no activity.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	static MatchInfo match(String no, String name, int isOver) {
		MatchInfo m = new MatchInfo();
		m.setMatchNo(no);
		m.setMatchName(name);
		// Venue, dates and URL are empty, so these matches carry only number, name and isOver.
		m.setMatchVenue("");
		m.setStartDate("");
		m.setEndDate("");
		m.setMatchUrl("");
		m.setIsOver(isOver);
		return m;
	}

	static String scenes(String sceneNo, String sceneName) {
		// One scene with an empty start time and no schedules.
		return "[{\"scene_no\":\"" + sceneNo + "\",\"scene_name\":\"" + sceneName + "\",\"start_time\":\"\",\"schedules\":[]}]";
	}

	static String item(int no, String group, String name, String type, int players, int heats) {
		// split_length is always 50 and start_time is always 09:00, whatever the item.
		return "{\"item_no\":\"" + no + "\",\"item_group\":\"" + group + "\",\"item_name\":\"" + name + "\",\"item_type\":\""
				+ type + "\",\"split_length\":50,\"player_num\":" + players + ",\"heat_num\":" + heats + ",\"start_time\":\"09:00\"}";
	}

	static String ar(int sno, String group, String name, String... subs) {
		StringBuilder sb = new StringBuilder("{\"sno\":\"" + sno + "\",\"match_no\":\"X1\",\"group_name\":\"" + group
				+ "\",\"item_name\":\"" + name + "\"");
		// All five sub_item_name fields are always written, and the missing ones are empty
		// strings. match_no is always X1.
		for (int k = 0; k < 5; k++) {
			sb.append(",\"sub_item_name").append(k + 1).append("\":\"").append(k < subs.length ? subs[k] : "").append('"');
		}
		return sb.append('}').toString();
	}

	static String summary(DBManager dbm) {
		StringBuilder sb = new StringBuilder();
		for (MatchInfo m : dbm.queryMatchInfo()) {
			sb.append(m.getMatchNo()).append('|').append(m.getMatchName()).append('|').append(m.getIsOver())
					.append('|').append(dbm.queryMatchScene(m.getMatchNo())).append(';');
		}
		return sb.toString();
	}

	/** The rows of a table screen's list, each as its cell texts joined by "|". */
	static List<String> rows(ListView lv) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Assumes each row is a group whose direct children are all TextViews. An empty cell
			// gives an empty segment, so a two-cell blank row reads as "|".
			ViewGroup row = (ViewGroup) lv.getAdapter().getView(i, null, lv);
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < row.getChildCount(); k++) {
				sb.append(k > 0 ? "|" : "").append(((TextView) row.getChildAt(k)).getText());
			}
			ret.add(sb.toString());
		}
		return ret;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

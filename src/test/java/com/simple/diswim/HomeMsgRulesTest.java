/*
 * Tests DBManager directly on the application database. It covers the order of unpinned and pinned
 * messages, unpinning, pseudo-deletion, the highest stored message number and how the receive time
 * is shown. The second test also starts the real home tab and uses HomeFragmentTest's long-press
 * helper, so the list and the database act together. msg builds a minimal message, and ids and
 * idOf read back the current order and the database ids.
 */
package com.simple.diswim;

import static org.junit.Assert.assertEquals;

import com.simple.diswim.db.DBManager;
import com.simple.diswim.entity.HomeMsg;
import com.simple.diswim.util.HomeDynamicListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DBManager's home message rules, as HomeFragment relies on them. */
@RunWith(RobolectricTestRunner.class)
public class HomeMsgRulesTest {

	/** Unpinned newest first, pinned above them latest pin first, unpin returns, pseudo-delete hides but keeps the newest msg no. */
	@Test
	public void ordersPinsPseudoDeletesAndKeepsNewestMsgNo() throws Exception {
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		assertEquals("", dbm.queryMaxLocalMsgNo());
		dbm.addHomeMsg(Arrays.asList(msg("1", ""), msg("2", ""), msg("3", "")));
		assertEquals(Arrays.asList("3", "2", "1"), ids(dbm));

		// updateIsTop takes the value to store and then the row id; a non-zero value pins the row
		// and 0 unpins it.
		dbm.updateIsTop(2, idOf(dbm, "1"));
		Thread.sleep(1100); // 置顶时间精确到秒
		dbm.updateIsTop(1, idOf(dbm, "2"));
		// Message 2 was pinned later, so it leads, and both pinned rows sit above the unpinned
		// message 3.
		assertEquals(Arrays.asList("2", "1", "3"), ids(dbm));
		dbm.updateIsTop(0, idOf(dbm, "2"));
		// Once unpinned, message 2 is listed after 3, and its pin time is cleared.
		assertEquals(Arrays.asList("1", "3", "2"), ids(dbm));
		HomeMsg unpinned = dbm.queryHomeMsg().get(2);
		assertEquals(0, unpinned.getIsTop());
		assertEquals("", unpinned.getTopTime());

		// deleteHomeMsg takes the id as a string and returns the number of rows it changed, 1
		// here.
		assertEquals(1, dbm.deleteHomeMsg(idOf(dbm, "3") + ""));
		assertEquals(Arrays.asList("1", "2"), ids(dbm));
		// The hidden row still counts, so the highest number stays 3.
		assertEquals("3", dbm.queryMaxLocalMsgNo());
		dbm.addHomeMsg(Arrays.asList(msg("12", "")));
		// 12 wins over 3, so numbers are compared as numbers; compared as text, "3" would sort
		// above "12".
		assertEquals("12", dbm.queryMaxLocalMsgNo());
	}

	/** Unpinning a row whose stored index is past the end of a list shortened by deletes puts it last. */
	@Test
	public void unpinsAfterDeletesAtTheEnd() throws Exception {
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		// Listed newest first, the rows are 5, 4, 3, 2, 1.
		dbm.addHomeMsg(Arrays.asList(msg("1", ""), msg("2", ""), msg("3", ""), msg("4", ""), msg("5", "")));
		final HomeDynamicListView lv = (HomeDynamicListView) MainActivityTest.startMain().findViewById(R.id.home_message_lv);
		AppTestSupport.waitFor(() -> lv.getAdapter() != null);
		// Position 5 is row index 4, message 1, after the header.
		lv.setSelection(5); // the fifth row, scrolled into view
		// Pinning message 1 gives 1,5,4,3,2, and deleting row 1 three times removes 5, 4 and 3,
		// leaving 1,2. Message 1's stored place is now past the end, so unpinning it puts it last:
		// 2,1.
		HomeFragmentTest.longPress(lv, 4, "置顶");
		for (int i = 0; i < 3; i++) {
			HomeFragmentTest.longPress(lv, 1, "删除");
		}
		HomeFragmentTest.longPress(lv, 0, "取消置顶");
		assertEquals(Arrays.asList("标题2", "标题1"), HomeFragmentTest.titles(lv));
	}

	/** transDate: today as time, this year as month and day, other years with the year, short text blank. */
	@Test
	public void showsReceiveTimeByDay() {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Another day in the current year: January 1, or December 31 when today is January 1.
		String otherDay = today.substring(0, 4) + (today.endsWith("0101") ? "1231" : "0101");
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		// Times have 12 digits; message 4 has only 10 and shows blank.
		dbm.addHomeMsg(Arrays.asList(msg("1", today + "0905"), msg("2", otherDay + "1200"),
				msg("3", "201905061230"), msg("4", "2019050612")));
		List<String> shown = new ArrayList<String>();
		for (HomeMsg m : dbm.queryHomeMsg()) {
			shown.add(m.getRcvTime());
		}
		// Newest first: 4 is blank, 3 shows its year, 2 shows month and day, and 1 shows today
		// with hours and minutes.
		assertEquals(Arrays.asList("", "2019年05月06日",
				otherDay.substring(4, 6) + "月" + otherDay.substring(6) + "日", "今天09:05"), shown);
	}

	private static HomeMsg msg(String msgId, String rcvTime) {
		HomeMsg m = new HomeMsg();
		m.setMsgId(msgId);
		m.setMsgType(1);
		m.setIsNew(1);
		m.setTopTime("");
		m.setRcvTime(rcvTime);
		m.setMsgTitle("标题" + msgId);
		m.setMsgMemo("");
		m.setMsgInfo("内容" + msgId);
		m.setRemark("");
		return m;
	}

	private static List<String> ids(DBManager dbm) {
		List<String> ret = new ArrayList<String>();
		for (HomeMsg m : dbm.queryHomeMsg()) {
			ret.add(m.getMsgId());
		}
		return ret;
	}

	private static int idOf(DBManager dbm, String msgId) {
		for (HomeMsg m : dbm.queryHomeMsg()) {
			if (m.getMsgId().equals(msgId)) return m.get_id();
		}
		throw new AssertionError(msgId);
	}
}

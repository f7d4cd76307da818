/*
 * Stores and reads the app's local data in one SQLite database: home messages with pin, read and
 * soft-delete flags; matches with their scenes and schedule items parsed from JSON; and result
 * rows, also parsed from JSON. Every method uses the single writable connection opened in the
 * constructor, so closeDB must come last. Each write that spans several rows or tables runs in one
 * transaction that is committed only when every step succeeds. Tables are linked by match_no and,
 * for schedules, scene_no, and the read methods turn rows into objects, delimited strings or
 * nested label arrays whose indexes line up with each other.
 */
package com.simple.diswim.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.simple.diswim.entity.HomeMsg;
import com.simple.diswim.entity.MatchInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化SQLiteDatabase对象
 */
public class DBManager {
	
	// 日志标致
	private static final String TAG = "DBManager";
	
	/**
	 * Only used in the constructor to obtain the connection kept in db.
	 */
	private DBHelper helper;
	/**
	 * Single writable connection shared by every method; it is opened once in the constructor and
	 * released only by closeDB.
	 */
	private SQLiteDatabase db;
	/**
	 * Produces 14-digit timestamps whose text order matches time order, which lets queryHomeMsg
	 * sort pinned rows by top_time as plain strings.
	 */
	private SimpleDateFormat sdf;
	
	/**
	 * Opening the database here means any method can be called right after construction.
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mcontext.openOrCreateDatabase(mName, mFlags, mFactory);所以要确保context已初始化;
		db = helper.getWritableDatabase();
		sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
	}

	/**
	 * <p>添加首页消息信息</p>
	 *
	 * @param List<HomeMsg> homeMsgs
	 */
	public void addHomeMsg(List<HomeMsg> homeMsgs) {
		// One transaction covers the whole list, so either every message is stored or, if any
		// insert throws, all of them are rolled back; it also avoids one commit per row.
		db.beginTransaction(); // 开始事务
		try {
			for (HomeMsg homeMsg : homeMsgs) {
				// VALUES is positional, so the order must match home_msg's column order. The
				// leading null lets SQLite assign _id, and the trailing literal 0 stores is_del as
				// not deleted, so new messages appear in queryHomeMsg.
				db.execSQL("INSERT INTO home_msg VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
						new Object[] {
								homeMsg.getMsgId(),
								homeMsg.getMsgType(),
								homeMsg.getIsNew(),
								homeMsg.getIsTop(),
								homeMsg.getTopTime(),
								homeMsg.getRcvTime(),
								homeMsg.getMsgTitle(),
								homeMsg.getMsgMemo(),
								homeMsg.getMsgInfo(),
								homeMsg.getRemark()}
				);
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			// Commits only if setTransactionSuccessful was reached; on any exception before that,
			// the inserts are rolled back.
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * <p>查询首页消息信息</p>
	 *
	 * @return List<HomeMsg>
	 */
	public LinkedList<HomeMsg> queryHomeMsg() {
		LinkedList<HomeMsg> homeMsgs = new LinkedList<HomeMsg>();
		// Two passes build one list: pinned messages first, most recently pinned first, because
		// top_time holds the timestamp text written by updateIsTop. Soft-deleted rows (is_del = 1)
		// are excluded in both passes.
		Cursor c1 = db.rawQuery("SELECT * FROM home_msg WHERE is_top > 0 " +
				                           "and is_del = 0 ORDER BY top_time DESC", null);
		while (c1.moveToNext()) {
			HomeMsg homeMsg = new HomeMsg();
			homeMsg.set_id(c1.getInt(c1.getColumnIndex("_id")));
			homeMsg.setMsgId(c1.getString(c1.getColumnIndex("msg_id")));
			homeMsg.setMsgType(c1.getInt(c1.getColumnIndex("msg_type")));
			homeMsg.setIsNew(c1.getInt(c1.getColumnIndex("is_new")));
			homeMsg.setIsTop(c1.getInt(c1.getColumnIndex("is_top")));
			homeMsg.setTopTime(c1.getString(c1.getColumnIndex("top_time")));
			// rcv_time is turned into display text here, so the returned object holds the
			// formatted label, not the stored value.
			homeMsg.setRcvTime(transDate(c1.getString(c1.getColumnIndex("rcv_time"))));
			homeMsg.setMsgTitle(c1.getString(c1.getColumnIndex("msg_title")));
			homeMsg.setMsgMemo(c1.getString(c1.getColumnIndex("msg_memo")));
			homeMsg.setMsgInfo(c1.getString(c1.getColumnIndex("msg_info")));
			homeMsg.setRemark(c1.getString(c1.getColumnIndex("remark")));
			homeMsgs.add(homeMsg);
		}
		c1.close();
		// Unpinned messages follow, ordered by msg_id descending. A row with a negative is_top
		// matches neither query and is not returned.
		Cursor c2 = db.rawQuery("SELECT * FROM home_msg WHERE is_top == 0 " +
				                           "and is_del = 0 ORDER BY msg_id DESC", null);
		while (c2.moveToNext()) {
			HomeMsg homeMsg = new HomeMsg();
			homeMsg.set_id(c2.getInt(c2.getColumnIndex("_id")));
			homeMsg.setMsgId(c2.getString(c2.getColumnIndex("msg_id")));
			homeMsg.setMsgType(c2.getInt(c2.getColumnIndex("msg_type")));
			homeMsg.setIsNew(c2.getInt(c2.getColumnIndex("is_new")));
			homeMsg.setIsTop(c2.getInt(c2.getColumnIndex("is_top")));
			homeMsg.setTopTime(c2.getString(c2.getColumnIndex("top_time")));
			homeMsg.setRcvTime(transDate(c2.getString(c2.getColumnIndex("rcv_time"))));
			homeMsg.setMsgTitle(c2.getString(c2.getColumnIndex("msg_title")));
			homeMsg.setMsgMemo(c2.getString(c2.getColumnIndex("msg_memo")));
			homeMsg.setMsgInfo(c2.getString(c2.getColumnIndex("msg_info")));
			homeMsg.setRemark(c2.getString(c2.getColumnIndex("remark")));
			homeMsgs.add(homeMsg);
		}
		c2.close();
		return homeMsgs;  
	}
	
	/**
	 * <p>传递过来的yyyyMMddHHmm的String类型日期，转换为中文String日期</p>
	 * 
	 * @param dateStr String
	 * @return String
	 */
	private String transDate(String dateStr) {
		String retStr = "";
		// Input shorter than 12 characters after trimming yields an empty string. Longer input is
		// read only through its first 12 characters (yyyyMMddHHmm), so a 14-digit stored timestamp
		// is accepted too.
		if (dateStr.trim().length() >= 12) {
			Calendar cal = Calendar.getInstance();
			int y = cal.get(Calendar.YEAR);
			// Calendar months are zero-based, hence the +1 before comparing with the two-digit
			// month taken from the string.
			int m = cal.get(Calendar.MONTH) + 1;
			int d = cal.get(Calendar.DATE);
			String year = dateStr.substring(0, 4);
			String month = dateStr.substring(4, 6);
			String day = dateStr.substring(6, 8);
			// Characters 8 to 12 become HH:mm, e.g. "1430" gives "14:30".
			String time = new StringBuilder(dateStr.substring(8, 10)).append(":")
					.append(dateStr.substring(10, 12)).toString();
			// Three outcomes: a different year gives year年month月day日; the same year with the same
			// month and day gives 今天 plus HH:mm; otherwise month月day日. Parts keep their leading
			// zeros in the text, e.g. month "03" stays "03", while parseInt reads it as 3 for the
			// comparison.
			if (Integer.parseInt(year) != y) {// 不是今年的
				retStr = new StringBuilder(year).append("年").append(month).append("月").append(day)
						.append("日").toString();
			} else {// 是今年的
				if ((Integer.parseInt(month) == m) && (Integer.parseInt(day) == d)) {// 今天
					retStr = "今天" + time;
				} else {
					retStr = new StringBuilder(month).append("月").append(day).append("日").toString();
				}
			}
		}
		return retStr;
	}

	/**
	 * 查询本地数据库首页消息中最新的那条消息消息号
	 *
	 * @return String
	 */
	public String queryMaxLocalMsgNo() {
		String ret = "";
		// Relies on SQLite's rule that a bare column next to max() takes its value from the row
		// holding the maximum, so msg_id comes from the row with the largest _id. Soft-deleted
		// rows still count, since no is_del filter is applied.
		Cursor c = db.rawQuery("SELECT max(_id), msg_id FROM home_msg ", null);
		while (c.moveToNext()) {
			ret = c.getString(c.getColumnIndex("msg_id"));
		}
		c.close();
		// On an empty table the aggregate still returns one row, with msg_id NULL; this maps it to
		// an empty string so callers never receive null.
		if (ret == null) {
			ret = "";
		}
		return ret;
	}

	/**
	 * <p>根据首页消息编号（主键），更新其是否点击更新标致（“isNew”字段内容）</p>
	 *
	 * @param isNew 是否点击更新标致（0-未点击，1-已点击）
	 * @return int
	 */
	public int updateIsNew(int isNew, int _id) {
		ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待更新的数据
		cv.put("is_new", isNew);
		// Returns the number of rows whose _id matched, 0 when none did.
		return db.update("home_msg", cv, "_id = ?", new String[]{String.valueOf(_id)}); // 执行更新
	}

	/**
	 * <p>根据首页消息编号（主键），更新其置顶标致（“isTop”字段内容），</p>
	 * <p>以及置顶时间（“topTime”字段内容）</p>
	 *
	 * @param isTop 是否置顶标致（0-不置顶，正整数-顺序置顶）
	 */
	public void updateIsTop(int isTop, int _id) {
		ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待更新的数据
		cv.put("is_top", isTop);
		db.beginTransaction(); // 开始事务
		try {
			// Any positive isTop counts as pinned. Pinning stamps the current time so queryHomeMsg
			// lists this message first; pinning an already pinned row again moves it back to the
			// top.
			if (isTop > 0) {// 若置顶，更新置顶时间
				cv.put("top_time", sdf.format(new Date()));
				db.update("home_msg", cv, "_id = ?", new String[]{String.valueOf(_id)}); // 执行更新
			} else {// 若不置顶，则清空置顶时间
				// Unpinning stores an empty top_time, and is_top 0 moves the row into the second,
				// msg_id-ordered pass of queryHomeMsg.
				cv.put("top_time", "");
				db.update("home_msg", cv, "_id = ?", new String[]{String.valueOf(_id)}); // 执行更新
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * <p>根据首页消息编号（_id），更新其删除标致（is_del），即旧信息伪删除</p>
	 *
	 * @param _id 主键Id
	 * @return int
	 */
	public int deleteHomeMsg(String _id) {
		ContentValues cv = new ContentValues(); // 实例化一个ContentValues用来装载待更新的数据
		// Soft delete: the row stays in home_msg, but both queries in queryHomeMsg filter on
		// is_del = 0, so it drops out of the list.
		cv.put("is_del", 1);
		return db.update("home_msg", cv, "_id = ?", new String[]{String.valueOf(_id)});
	}

	/**
	 * <p>添加赛事基础信息</p>
	 *
	 * @param MatchInfo match
	 */
	public void addMatch(MatchInfo match) {
		db.beginTransaction(); // 开始事务
		try {
			// Same positional insert as the match_info step of addJsonMatchSchedule; the null lets
			// SQLite assign _id.
			db.execSQL("INSERT INTO match_info VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{
							match.getMatchNo(),
							match.getMatchName(),
							match.getMatchVenue(),
							match.getStartDate(),
							match.getEndDate(),
							match.getMatchUrl(),
							match.getIsOver()}
			);
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}

	}

	/**
	 * <p>添加赛事日程信息（包括竞赛日程信息、比赛项目信息、单圈米数信息、项目发表组别等信息）</p>
	 *
	 * @param MatchInfo match 赛事基本信息
	 * @param String scheduleJsonStr 竞赛日程信息的JSON字符串
	 */
	public void addJsonMatchSchedule(MatchInfo match, String scheduleJsonStr) {
		// The match row, every scene and every schedule item go into one transaction, so invalid
		// input leaves no partial match behind.
		db.beginTransaction(); // 开始事务
		try {
			// 添加赛事基础信息（match_info）
			db.execSQL("INSERT INTO match_info VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{
							match.getMatchNo(),
							match.getMatchName(),
							match.getMatchVenue(),
							match.getStartDate(),
							match.getEndDate(),
							match.getMatchUrl(),
							match.getIsOver()}
			);
			// Expected shape: an array of scene objects, each with scene_no, scene_name,
			// start_time and a schedules array whose objects carry item_no, item_group, item_name,
			// item_type, split_length, player_num, heat_num and start_time. A missing key throws
			// JSONException.
			JSONArray sceneJsonArr = new JSONArray(scheduleJsonStr); // 创建该字符串对应的JSON数组
			// 轮次数组开始
			for (int i = 0; i < sceneJsonArr.length(); i++) {
				// The cast assumes each element is an object; anything else throws
				// ClassCastException, which is not caught here but still rolls back through
				// finally.
				JSONObject sceneJsonObj = (JSONObject) sceneJsonArr.get(i);
				// 添加轮次信息（scene_info）
				db.execSQL("INSERT INTO scene_info VALUES(null, ?, ?, ?, ?)",
						new Object[]{
								sceneJsonObj.getString("scene_no"),
								sceneJsonObj.getString("scene_name"),
								sceneJsonObj.getString("start_time"),
								match.getMatchNo()}
				);
				JSONArray scheduleJsonArray = sceneJsonObj.getJSONArray("schedules");
				// 比赛项目数组开始
				for (int j = 0; j < scheduleJsonArray.length(); j++) {
					JSONObject scheduleJsonObj = (JSONObject) scheduleJsonArray.get(j);
					// 添加竞赛项目信息（schedule_info）
					db.execSQL("INSERT INTO schedule_info VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[]{
									scheduleJsonObj.getString("item_no"),
									scheduleJsonObj.getString("item_group"),
									scheduleJsonObj.getString("item_name"),
									scheduleJsonObj.getString("item_type"),
									scheduleJsonObj.getString("split_length"),
									scheduleJsonObj.getString("player_num"),
									scheduleJsonObj.getString("heat_num"),
									scheduleJsonObj.getString("start_time"),
									sceneJsonObj.getString("scene_no"),
									match.getMatchNo()}
					);
				}
				// 比赛项目数组结束
			}
			// 轮次数组结束
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (JSONException e) {
			// Because setTransactionSuccessful is skipped on this path, endTransaction rolls back
			// the match_info row as well; the caller gets no exception, only this log line.
			Log.e(TAG, "解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	
	/**
	 * <p>删除所有赛事基础信息、竞赛日程信息</p>
	 *
	 * @param matchNo 赛事编号
	 * @return int
	 */
	public int deleteMatchInfo(String matchNo) {
		int ret = 0;
		db.beginTransaction(); // 开始事务
		try {
			// Child rows are deleted before the match row, all in one transaction, so a failure
			// leaves all three tables unchanged.
			db.delete("schedule_info", "match_no = ?", new String[]{matchNo});
			db.delete("scene_info", "match_no = ?", new String[]{matchNo});
			// Only the match_info count is returned; deleted scene and schedule rows are not
			// counted.
			ret = db.delete("match_info", "match_no = ?", new String[]{matchNo});
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
		return ret;
	}
	
	/**
	 * <p>查询赛事基础信息</p>
	 * 
	 * @return List<MatchInfo>
	 */
	public List<MatchInfo> queryMatchInfo() {
		List<MatchInfo> matchList = new ArrayList<MatchInfo>();
		// Each row becomes a new MatchInfo; an empty table yields an empty list.
		Cursor c1 = db.rawQuery("SELECT * FROM match_info ORDER BY match_no DESC", null);
		while (c1.moveToNext()) {
			MatchInfo match = new MatchInfo();
			match.set_id(c1.getInt(c1.getColumnIndex("_id")));
			match.setMatchNo(c1.getString(c1.getColumnIndex("match_no")));
			match.setMatchName(c1.getString(c1.getColumnIndex("match_name")));
			match.setMatchVenue(c1.getString(c1.getColumnIndex("match_venue")));
			match.setStartDate(c1.getString(c1.getColumnIndex("start_date")));
			match.setEndDate(c1.getString(c1.getColumnIndex("end_date")));
			match.setMatchUrl(c1.getString(c1.getColumnIndex("match_url")));
			match.setIsOver(c1.getInt(c1.getColumnIndex("is_over")));
			matchList.add(match);
		}
		c1.close();
		return matchList;
	}
	
	/**
	 * <p>根据赛事编号查询赛事基础信息</p>
	 * 
	 * @return MatchInfo
	 */
	public MatchInfo queryMatchInfo(String matchNo) {
		// With no matching row, this unfilled MatchInfo is returned rather than null; if several
		// rows share matchNo, the loop leaves the last row's values.
		MatchInfo match = new MatchInfo();
		Cursor c = db.rawQuery("SELECT * FROM match_info WHERE match_no = ?",
				               new String[]{matchNo});
		while (c.moveToNext()) {
			match.set_id(c.getInt(c.getColumnIndex("_id")));
			match.setMatchNo(c.getString(c.getColumnIndex("match_no")));
			match.setMatchName(c.getString(c.getColumnIndex("match_name")));
			match.setMatchVenue(c.getString(c.getColumnIndex("match_venue")));
			match.setStartDate(c.getString(c.getColumnIndex("start_date")));
			match.setEndDate(c.getString(c.getColumnIndex("end_date")));
			match.setMatchUrl(c.getString(c.getColumnIndex("match_url")));
			match.setIsOver(c.getInt(c.getColumnIndex("is_over")));
		}
		c.close();
		return match;
	}
	
	/**
	 * <p>根据赛事编号查询赛事轮次（即下拉框该刷新轮次）</p>
	 * 
	 * @return String
	 */
	public String queryMatchScene(String matchNo) {
		StringBuffer roundSB = new StringBuffer();
		Cursor c = db.rawQuery("SELECT * FROM scene_info WHERE match_no = ? order by scene_no",
				               new String[]{matchNo});
		while (c.moveToNext()) {
			// Appends "sceneNo_sceneName," per scene in scene_no order, keeping a trailing comma,
			// e.g. scenes 1 A and 2 B give "1_A,2_B,"; no scenes give an empty string.
			roundSB.append(c.getInt(c.getColumnIndex("scene_no"))).append("_")
			       .append(c.getString(c.getColumnIndex("scene_name"))).append(",");
		}
		c.close();
		return roundSB.toString();
	}
	
	/**
	 * <p>根据赛事编号查询竞赛日程信息（即下拉框滑动至轮次名称后，刷新项目列表）</p>
	 * 
	 * @param matchNo 赛事编号
	 * @param sceneNo 轮次编号
	 * @return String
	 */
	public String queryScheduleInfo(String matchNo, String sceneNo) {
		StringBuffer retSB = new StringBuffer(); // 待封装的数据
		String sceneSql = "SELECT * FROM scene_info where match_no = ? "; // 拼接获取轮次SQL语句
		String[] sceneArgs = new String[]{matchNo};
		// sceneNo "0" selects every scene of the match; any other value restricts the query to
		// that one scene.
		if (!sceneNo.equals("0")) {
			sceneSql += "and scene_no = ?";
			sceneArgs = new String[]{matchNo, sceneNo};
		}
		sceneSql += " ORDER BY scene_no";
		Cursor c1 = db.rawQuery(sceneSql, sceneArgs);
		// The row count decides whether the "@" separator is written below, so it is read before
		// the loop.
		int sceneCount = c1.getCount();
		while (c1.moveToNext()) {
			int mySceneNo = c1.getInt(c1.getColumnIndex("scene_no"));
			String sceneName = c1.getString(c1.getColumnIndex("scene_name"));
			String sceneStartTime = c1.getString(c1.getColumnIndex("start_time"));
			// Each scene block starts with a header "sceneNo,name,startTime$", followed by one
			// "itemNo,group,name,type,players,heats,startTime#" entry per item; split_length is
			// not included.
			retSB.append(mySceneNo).append(",").append(sceneName).append(",")
			     .append(sceneStartTime).append("$"); // 设置轮次信息
			// 比赛项目数组开始
			String scheduleSql = "SELECT * FROM schedule_info where "
					             + "match_no = ? "
					             + "and scene_no = " + mySceneNo + " "
					             + "ORDER BY item_no"; // 拼接SQL语句
			Cursor c2 = db.rawQuery(scheduleSql, new String[]{matchNo}); // 执行SQL，获取游标
			while (c2.moveToNext()) { // 循环项目信息数据
				int itemNo = c2.getInt(c2.getColumnIndex("item_no"));
				String itemGroup = c2.getString(c2.getColumnIndex("item_group"));
				String itemName = c2.getString(c2.getColumnIndex("item_name"));
				String itemType = c2.getString(c2.getColumnIndex("item_type"));
				int playerNum = c2.getInt(c2.getColumnIndex("player_num"));
				int heatNum = c2.getInt(c2.getColumnIndex("heat_num"));
				String startTime = c2.getString(c2.getColumnIndex("start_time"));
				retSB.append(itemNo).append(",").append(itemGroup).append(",")
				     .append(itemName).append(",").append(itemType).append(",")
				     .append(playerNum).append(",").append(heatNum).append(",")
				     .append(startTime).append("#"); // 封装项目信息
			}
			c2.close(); // 关闭游标
			// 轮次数组(列表)结束
			if (sceneCount > 1) {
				retSB.append("@"); // 封装轮次拼接分隔符（若数据有多个轮次）
			}
		}
		c1.close(); // 关闭游标
		return retSB.toString();
	}
	
	/**
	 * <p>获取赛事信息轮次下拉框数据</p>
	 * 
	 * @param matchNo 赛事编号
	 * @param sceneAll 是否需要包括全部轮次（0-不需要，1-需要）
	 * @return String[]
	 */
	public String[] getSceneSpinnerData(String matchNo, int sceneAll) {
		List<String> sceneList = new ArrayList<String>();
		String sceneSql = "select scene_no, scene_name from scene_info where "
				          + "match_no = ? order by scene_no";
		Cursor c = db.rawQuery(sceneSql, new String[]{matchNo});
		// The "0_全部" entry is added only when sceneAll is 1 and always comes first; the other
		// entries follow as "sceneNo_sceneName" in scene_no order.
		if (sceneAll == 1) {
			sceneList.add("0_全部");
		}
		while (c.moveToNext()) {
			int sceneNo = c.getInt(c.getColumnIndex("scene_no"));
			String sceneName = c.getString(c.getColumnIndex("scene_name"));
			sceneList.add(sceneNo + "_" + sceneName);
		}
		c.close();
		// Copies the list into an array of exactly its size; with no scenes and sceneAll 0 the
		// array is empty.
		String[] retData = new String[sceneList.size()];
		for (int i = 0; i < sceneList.size(); i++) {
			retData[i] = sceneList.get(i);
		}
		return retData;
	}
	
	/**
	 * <p>获取赛事信息轮次下拉框包含项目的下拉框数据</p>
	 * 
	 * @param matchNo 赛事编号
	 * @param sceneAll 轮次数据是否需要包括全部（0-不需要，1-需要）
	 * @param itemAll 项目数据是否需要包括全部（0-不需要，1-需要）
	 * @return String[][]
	 */
	public String[][] getSceneItemSpinnerData(String matchNo, int sceneAll, int itemAll) {
		List<String> sceneList = new ArrayList<String>();
		String sceneSql = "select scene_no from scene_info where "
				            + "match_no = ? order by scene_no";
		Cursor c = db.rawQuery(sceneSql, new String[]{matchNo});
		int sceneNo = 0;
		if (sceneAll == 1) {
			// With sceneAll 1, scene number 0 comes first; index i of the returned array always
			// matches position i of this list.
			sceneList.add(sceneNo + "");// 1、先添加轮次全部
		}
		while (c.moveToNext()) {// 轮次数组开始
			sceneNo = c.getInt(c.getColumnIndex("scene_no"));
			sceneList.add(sceneNo + "");
		}
		c.close();
		/************************* 封装一维数组 *************************/
		String[][] retData = new String[sceneList.size()][];
		for (int i = 0; i < sceneList.size(); i++) {
			String tmpSceneNo = sceneList.get(i);
			// The 0 entry is queried like any other scene, so its row lists only schedule rows
			// stored with scene_no 0, plus the optional "0_全部".
			String itemSql = "select item_no, item_group, item_name, item_type from schedule_info where "
					             + "match_no = ? and scene_no = " + tmpSceneNo
					             + " order by item_no";
			Cursor c1 = db.rawQuery(itemSql, new String[]{matchNo});
			List<String> itemList = new ArrayList<String>();
			if (itemAll == 1) {
				itemList.add("0_全部");
			}
			while (c1.moveToNext()) {// 项目数组开始
				int itemNo = c1.getInt(c1.getColumnIndex("item_no"));
				String itemGroup = c1.getString(c1.getColumnIndex("item_group"));
				String itemName = c1.getString(c1.getColumnIndex("item_name"));
				String itemType = c1.getString(c1.getColumnIndex("item_type"));
				// Label format is "itemNo_第itemNo项  groupname  type", e.g. item 5 with group G,
				// name N and type T gives "5_第5项  GN  T".
				itemList.add(itemNo + "_" + "第" + itemNo + "项  "
					           + itemGroup + itemName + "  " + itemType);
			}// 项目数组结束
			c1.close();
			/************************* 封装二维数组 *************************/
			retData[i] = new String[itemList.size()];
			for (int j = 0; j < itemList.size(); j++) {
				retData[i][j] = itemList.get(j);
			}
		}
		return retData;
	}
	
	/**
	 * <p>获取赛事信息轮次下拉框包含项目包含组别的下拉框数据</p>
	 * 
	 * @param matchNo 赛事编号
	 * @param sceneAll 轮次数据是否需要包括全部（0-不需要，1-需要）
	 * @param itemAll 项目数据是否需要包括全部（0-不需要，1-需要）
	 * @return String[][][]
	 */
	public String[][][] getSceneItemGroupSpinnerData(String matchNo, int sceneAll, int itemAll, int groupAll) {
		// Three levels aligned by index: scenes, then the items of each scene, then the heat
		// groups of each item, so retData[i][j][k] is group k of item j in scene i.
		List<String> sceneList = new ArrayList<String>();
		String sceneSql = "select scene_no from scene_info where "
				            + "match_no = ? order by scene_no";
		Cursor c = db.rawQuery(sceneSql, new String[]{matchNo});
		int sceneNo = 0;
		if (sceneAll == 1) {
			sceneList.add(sceneNo + "");// 1、先添加轮次全部
		}
		while (c.moveToNext()) {// 轮次数组开始
			sceneNo = c.getInt(c.getColumnIndex("scene_no"));
			sceneList.add(sceneNo + "");
		}
		c.close();
		/************************* 封装一维数组 *************************/
		String[][][] retData = new String[sceneList.size()][][];
		for (int i = 0; i < sceneList.size(); i++) {
			String tmpSceneNo = sceneList.get(i);
			String itemSql = "select item_no from schedule_info where "
					             + "match_no = ? and scene_no = " + tmpSceneNo
					             + " order by item_no";
			Cursor c1 = db.rawQuery(itemSql, new String[]{matchNo});
			List<String> itemList = new ArrayList<String>();
			int itemNo = 0;
			if (itemAll == 1) {
				// Item 0 stands for all items and is queried like a real item number in the group
				// step below.
				itemList.add(itemNo + "");// 1、先添加项目全部
			}
			while (c1.moveToNext()) {// 项目数组开始
				itemNo = c1.getInt(c1.getColumnIndex("item_no"));
				itemList.add(itemNo + "");
			}// 项目数组结束
			c1.close();
			/************************* 封装二维数组 *************************/
			retData[i] = new String[itemList.size()][];
			for (int j = 0; j < itemList.size(); j++) {// 项目数组开始
				String tmpItemNo = itemList.get(j);
				// Reads heat_num for this scene and item; if several rows match, the last one read
				// wins, and no matching row leaves heatNum at 0.
				String groupSql = "select heat_num from schedule_info where "
						             + "match_no = ? and scene_no = " + tmpSceneNo
						             + " and item_no = " + tmpItemNo;
				Cursor c2 = db.rawQuery(groupSql, new String[]{matchNo});
				int heatNum = 0; // 组数
				while (c2.moveToNext()) {
					heatNum = c2.getInt(c2.getColumnIndex("heat_num"));
				}
				c2.close(); // 关闭游标
				List<String> groupList = new ArrayList<String>();
				if (groupAll == 1) {
					groupList.add("0_全部");
				}
				// Groups are numbered 1 to heatNum, e.g. heatNum 3 with groupAll 1 gives "0_全部",
				// "1_第1组", "2_第2组", "3_第3组"; heatNum 0 leaves only the optional all entry, or an
				// empty array.
				if (heatNum > 0) {
					for (int m = 1; m <= heatNum; m++) {
						groupList.add(m + "" + "_" + "第" + m + "组");
					}
				}
				/************************* 封装三维数组 *************************/
				retData[i][j] = new String[groupList.size()];
				for (int k = 0; k < groupList.size(); k++) {
					retData[i][j][k] = groupList.get(k);
				}
			}// 项目数组结束
		}
		return retData;
	}
	
	/**
	 * <p>获取赛事成绩组别下拉框（不含全部）数据</p>
	 * 
	 * @param matchNo 赛事编号
	 * @return String[]
	 */
	public String[] getGroupSpinnerDataNoAll(String matchNo) {
		List<String> groupList = new ArrayList<String>();
		// Group names come from results_ar, not from the schedule tables, so there are entries
		// only after addJsonAr has stored results for the match. With no ORDER BY, the order is
		// whatever SQLite returns.
		String groupSql = "select distinct(group_name) from results_ar where match_no = ?";
		Cursor c = db.rawQuery(groupSql, new String[]{matchNo});
		while (c.moveToNext()) {
			String groupName = c.getString(c.getColumnIndex("group_name"));
			groupList.add(groupName);
		}
		c.close();
		String[] retData = new String[groupList.size()];
		for (int i = 0; i < groupList.size(); i++) {
			retData[i] = groupList.get(i);
		}
		return retData;
	}
	
	/**
	 * <p>获取赛事成绩组别下拉框包含项目（不含全部）的下拉框数据</p>
	 * 
	 * @param matchNo 赛事编号
	 * @return String[][]
	 */
	public String[][] getGroupItemSpinnerDataNoAll(String matchNo) {
		List<String> groupList = new ArrayList<String>();
		String groupSql = "select distinct(group_name) from results_ar where match_no = ?";
		Cursor c = db.rawQuery(groupSql, new String[]{matchNo});
		while (c.moveToNext()) {
			String groupName = c.getString(c.getColumnIndex("group_name"));
			groupList.add(groupName);
		}
		c.close();
		/*********************** 封装一维数组 ***********************/
		String[][] retData = new String[groupList.size()][];
		// Index i of the result matches group i of groupList; each inner array holds
		// "sno_itemName" entries for that group, with no all entry.
		for (int i = 0; i < groupList.size(); i++) {
			String tmpGroupName = groupList.get(i);
			String itemSql = "select sno, item_name from results_ar where "
					             + "match_no = ? and group_name = ?";
			// The group name is passed as a bound argument, so it is matched literally as text.
			Cursor c1 = db.rawQuery(itemSql, new String[]{matchNo, tmpGroupName});
			List<String> itemList = new ArrayList<String>();
			while (c1.moveToNext()) {
				int sno = c1.getInt(c1.getColumnIndex("sno"));
				String itemName = c1.getString(c1.getColumnIndex("item_name"));
				itemList.add(sno + "_" + itemName);
			}
			c1.close();
			/*********************** 封装二维数组 ***********************/
			retData[i] = new String[itemList.size()];
			for (int j = 0; j < itemList.size(); j++) {
				retData[i][j] = itemList.get(j);
			}
		}
		return retData;
	}
	
	/**
	 * <p>添加赛事成绩信息（包括成绩信息、组别项目总单位信息等）</p>
	 * 
	 * @param String arStr成绩信息
	 */
	public void addJsonAr(String arStr) {
		db.beginTransaction(); // 开始事务
		try {
			// Expects an array of objects, each with sno, match_no, group_name, item_name and
			// sub_item_name1 to sub_item_name5; the match number comes from each object, not from
			// a parameter.
			JSONArray arJsonArray = new JSONArray(arStr);
			for (int i = 0; i < arJsonArray.length(); i++) {
				JSONObject arJsonObj = (JSONObject) arJsonArray.get(i);
				// 添加成绩信息（results_ar）
				db.execSQL("INSERT INTO results_ar VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[]{
								arJsonObj.getString("sno"),
								arJsonObj.getString("match_no"),
								arJsonObj.getString("group_name"),
								arJsonObj.getString("item_name"),
								arJsonObj.getString("sub_item_name1").trim(),
								arJsonObj.getString("sub_item_name2").trim(),
								arJsonObj.getString("sub_item_name3").trim(),
								arJsonObj.getString("sub_item_name4").trim(),
								arJsonObj.getString("sub_item_name5").trim()}
				);
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} catch (JSONException e) {
			// Any parse error rolls back every row of this batch, since setTransactionSuccessful
			// is skipped, and is only logged.
			Log.e(TAG, "解析JSON字符串异常！详细信息：[" + e.getMessage() + "]");
		} finally {
			db.endTransaction(); // 结束事务
		}
	}
	
	/**
	 * <p>根据成绩序号查询子项目名称，以逗号拼接</p>
	 *
	 * @param sno 成绩序号
	 * @return String
	 */
	public String queryAr(String sno) {
		StringBuffer retSB = new StringBuffer();
		String arSql = "SELECT * FROM results_ar where sno = ?";
		Cursor c1 = db.rawQuery(arSql, new String[]{sno});
		// Only the first row is used if several share sno. Values that are empty or the literal
		// text "null" are skipped, and a comma precedes every kept value after the first column,
		// so names "", "X", "Y" give ",X,Y".
		if (c1.moveToNext()) {// 只取第一条数据
			String subItemName1 = c1.getString(c1.getColumnIndex("sub_item_name1"));
			String subItemName2 = c1.getString(c1.getColumnIndex("sub_item_name2"));
			String subItemName3 = c1.getString(c1.getColumnIndex("sub_item_name3"));
			String subItemName4 = c1.getString(c1.getColumnIndex("sub_item_name4"));
			String subItemName5 = c1.getString(c1.getColumnIndex("sub_item_name5"));
			if (!(subItemName1.equals("") || subItemName1.equals("null"))) {
				retSB.append(subItemName1);
			}
			if (!(subItemName2.equals("") || subItemName2.equals("null"))) {
				retSB.append(",").append(subItemName2);
			}
			if (!(subItemName3.equals("") || subItemName3.equals("null"))) {
				retSB.append(",").append(subItemName3);
			}
			if (!(subItemName4.equals("") || subItemName4.equals("null"))) {
				retSB.append(",").append(subItemName4);
			}
			if (!(subItemName5.equals("") || subItemName5.equals("null"))) {
				retSB.append(",").append(subItemName5);
			}
		}
		c1.close();
		return retSB.toString();
	}
	
	/**
	 * <p>删除所有赛事成绩信息</p>
	 *
	 * @param matchNo 赛事编号
	 * @return int
	 */
	public int deleteAr(String matchNo) {
		int ret = 0;
		db.beginTransaction(); // 开始事务
		try {
			// Returns how many result rows of the match were removed, 0 when none existed.
			ret += db.delete("results_ar", "match_no = ?", new String[]{matchNo});
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
		return ret;
	}

	/**
	 * 返回当前数据库中的所有表名组成的集合
	 *
	 * @return List<String>
	 */
	public List<String> getTableList() {
		List<String> retList = new ArrayList<String>();
		// Reads SQLite's own catalog, so the list holds every table in the file, which can include
		// internal ones such as android_metadata, not only the application's tables.
		Cursor cursor = db.rawQuery("select name from sqlite_master where type='table';", null);
		while (cursor.moveToNext()) {
			String tableName = cursor.getString(0);
			Log.i(TAG, "[" + tableName + "]表已经存在！");
			retList.add(tableName);
		}
		cursor.close();
		return retList;
	}

	/**
	 * 删除指定表名的数据表
	 *
	 * @param tableName 表名
	 */
	public void deleteTable(String tableName) {
		// Without IF EXISTS, dropping a table that does not exist makes execSQL throw an
		// SQLException.
		db.execSQL("DROP TABLE " + tableName);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closes the shared connection; since db is never reopened, this instance cannot run
		// queries afterwards.
		db.close();
	}

}

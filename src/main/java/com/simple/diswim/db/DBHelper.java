/*
 * Owns the local SQLite file diswim.db at schema version 2 through SQLiteOpenHelper. onCreate
 * builds five tables: home messages, matches, schedule, scenes and parsed results. onUpgrade drops
 * the older tables and rebuilds them, then calls onCreate so that results_ar is added as well.
 * Every CREATE uses IF NOT EXISTS, so the second pass skips tables that already exist. An upgrade
 * keeps no rows from the dropped tables.
 */
package com.simple.diswim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {
	
	// 日志TAG
	private static final String TAG = "DBHelper";

	// 数据库文件名
	private static final String DATABASE_NAME = "diswim.db";

	// 数据库版本号
	private static final int DATABASE_VERSION = 2;
	
	public DBHelper(Context context) {
		// SQLiteOpenHelper compares this version with the stored one. A missing file leads to
		// onCreate, and an older stored version leads to onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库第一次被创建时，执行例化操作。此后只在升级时由onUpgrade调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 创建首页消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS home_msg(" +
					   "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "msg_id VARCHAR, " +
					   "msg_type INTEGER, " +
					   "is_new INTEGER, " +
					   "is_top INTEGER, " +
					   "top_time VARCHAR, " +
					   "rcv_time VARCHAR, " +
					   "msg_title VARCHAR, " +
					   "msg_memo VARCHAR, " +
					   "msg_info TEXT, " +
					   "remark VARCHAR, " +
					   "is_del INTEGER)");
		
		Log.i(TAG, "建表[home_msg]");
		
		// 创建赛事表
		db.execSQL("CREATE TABLE IF NOT EXISTS match_info(" +
					   "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "match_no VARCHAR, " +
					   "match_name VARCHAR, " +
					   "match_venue VARCHAR, " +
					   "start_date VARCHAR, " +
					   "end_date VARCHAR, " +
					   "match_url VARCHAR, " +
					   "is_over INTEGER)");
		
		// match_no is stored as text and is the value that schedule_info, scene_info and
		// results_ar use to refer back to a match.
		Log.i(TAG, "建表[match_info]");
		
		// 创建赛程表
		db.execSQL("CREATE TABLE IF NOT EXISTS schedule_info(" +
				       "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "item_no INTEGER, " +
					   "item_group VARCHAR, " +
					   "item_name VARCHAR, " +
					   "item_type VARCHAR, " +
					   "split_length INTEGER, " +
					   "player_num INTEGER, " +
					   "heat_num INTEGER, " +
					   "start_time VARCHAR, "+
					   "scene_no INTEGER, " +
					   "match_no VARCHAR)");
		
		// Each schedule row points to its scene through scene_no plus match_no, since scene
		// numbers alone repeat across matches.
		Log.i(TAG, "建表[schedule_info]");
		
		// 创建场次表
		db.execSQL("CREATE TABLE IF NOT EXISTS scene_info(" +
				       "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "scene_no INTEGER, " +
					   "scene_name VARCHAR, " +
					   "start_time VARCHAR, " +
					   "match_no VARCHAR)");
		
		Log.i(TAG, "建表[scene_info]");
		
		// 创建成绩解析结果表
		db.execSQL("CREATE TABLE IF NOT EXISTS results_ar(" +
				   "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				   "sno INTEGER, " +					// 序号
				   "match_no VARCHAR, " +				// 赛事编号
				   "group_name VARCHAR, " +				// 组别
				   "item_name VARCHAR, " +				// 项目名称
				   "sub_item_name1 VARCHAR, " +			// 子项目1
				   "sub_item_name2 VARCHAR, " +			// 子项目2
				   "sub_item_name3 VARCHAR, " +			// 子项目3
				   "sub_item_name4 VARCHAR, " +			// 子项目4
				   "sub_item_name5 VARCHAR)");			// 子项目5
		
		// The five sub_item_name columns are fixed, so a result row holds at most five sub-items.
		Log.i(TAG, "建表[results_ar]");
		
	}

	// 当打开数据库时传入的版本号与当前的版本号不同时会调用该方法
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// A plain DROP TABLE throws when the table is absent, so this path expects the old schema
		// to contain each table named here.
		db.execSQL("DROP TABLE home_msg");
		
		Log.i(TAG, "删表[home_msg]");
	
		db.execSQL("DROP TABLE match_info");
		
		Log.i(TAG, "删表[match_info]");
		
		db.execSQL("DROP TABLE schedule_info");
		
		Log.i(TAG, "删表[schedule_info]");
		
		db.execSQL("DROP TABLE scene_info");
		
		Log.i(TAG, "删表[scene_info]");
		
		// item_info is dropped but is created again neither here nor in onCreate.
		db.execSQL("DROP TABLE item_info");
		
		Log.i(TAG, "删表[item_info]");
		
		// 创建首页消息表
		db.execSQL("CREATE TABLE IF NOT EXISTS home_msg(" +
					   "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "msg_id VARCHAR, " +
					   "msg_type INTEGER, " +
					   "is_new INTEGER, " +
					   "is_top INTEGER, " +
					   "top_time VARCHAR, " +
					   "rcv_time VARCHAR, " +
					   "msg_title VARCHAR, " +
					   "msg_memo VARCHAR, " +
					   "msg_info TEXT, " +
					   "remark VARCHAR, " +
					   "is_del INTEGER)");
		
		// The statements below repeat the onCreate definitions and must be kept identical to them.
		Log.i(TAG, "建表[home_msg]");
		
		// 创建赛事表
		db.execSQL("CREATE TABLE IF NOT EXISTS match_info(" +
					   "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "match_no VARCHAR, " +
					   "match_name VARCHAR, " +
					   "match_venue VARCHAR, " +
					   "start_date VARCHAR, " +
					   "end_date VARCHAR, " +
					   "match_url VARCHAR, " +
					   "is_over INTEGER)");
		
		Log.i(TAG, "建表[match_info]");
		
		// 创建赛程表
		db.execSQL("CREATE TABLE IF NOT EXISTS schedule_info(" +
				       "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "item_no INTEGER, " +
					   "item_group VARCHAR, " +
					   "item_name VARCHAR, " +
					   "item_type VARCHAR, " +
					   "split_length INTEGER, " +
					   "player_num INTEGER, " +
					   "heat_num INTEGER, " +
					   "start_time VARCHAR, "+
					   "scene_no INTEGER, " +
					   "match_no VARCHAR)");
		
		Log.i(TAG, "建表[schedule_info]");
		
		// 创建场次表
		db.execSQL("CREATE TABLE IF NOT EXISTS scene_info(" +
				       "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					   "scene_no INTEGER, " +
					   "scene_name VARCHAR, " +
					   "start_time VARCHAR, " +
					   "match_no VARCHAR)");
		
		Log.i(TAG, "建表[scene_info]");
		
		// 创建版本1没有的成绩解析结果表（onCreate均为CREATE TABLE IF NOT EXISTS，已建的表不变）
		onCreate(db);
	}

}

/*
 * Holder for one scene row. Its snake_case field names are the same as the scene_info column names
 * in DBHelper, and it does no validation.
 */
package com.simple.diswim.entity;

/**
 * 场次信息表
 */
public class SceneInfo {
	
	private int _id;			// 编号id
	
	/**
	 * Compared with scene_no in schedule_info to find a scene's events.
	 */
	private int scene_no;		// 序号
	
	private String scene_name;		// 场次名称
	
	private String start_time;		// 开始时间
	
	/**
	 * Text key shared with match_info and schedule_info.
	 */
	private String match_no;			// 赛事编号
	
	public int get_id() {
		return _id;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public int getScene_no() {
		return scene_no;
	}
	
	public void setScene_no(int scene_no) {
		this.scene_no = scene_no;
	}
	
	public String getScene_name() {
		return scene_name;
	}
	
	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}
	
	public String getStart_time() {
		return start_time;
	}
	
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	
	public String getMatch_no() {
		return match_no;
	}
	
	public void setMatch_no(String match_no) {
		this.match_no = match_no;
	}
	
}

/*
 * Holder for one schedule row, with camelCase fields and plain getters and setters. It carries
 * item number, gender group, name, type, entrant and heat counts and start time. It has no fields
 * for split length, scene number or match number.
 */
package com.simple.diswim.entity;

/**
 * 赛程信息表
 */
public class ScheduleInfo {
	
	private int _id;			// 自动累加编号
	
	private int itemNo;			// 项目号
	
	private String genderGroup;	// 性别组
	
	private String itemName;	// 项目名称
	
	private String itemType;	// 项目类型
	
	/**
	 * Both counts default to 0 when unset, and nothing checks that they are positive.
	 */
	private int playerNum;		// 参赛人数
	
	private int heatNum;		// 组数
	
	/**
	 * Kept as text, so any time format the source uses passes through unchanged.
	 */
	private String startTime;	// 开始首段时间
	
	public int get_id() {
		return _id;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public int getItemNo() {
		return itemNo;
	}
	
	public void setItemNo(int itemNo) {
		this.itemNo = itemNo;
	}
	
	public String getGenderGroup() {
		return genderGroup;
	}
	
	public void setGenderGroup(String genderGroup) {
		this.genderGroup = genderGroup;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public String getItemType() {
		return itemType;
	}
	
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	
	public int getPlayerNum() {
		return playerNum;
	}
	
	public void setPlayerNum(int playerNum) {
		this.playerNum = playerNum;
	}
	
	public int getHeatNum() {
		return heatNum;
	}
	
	public void setHeatNum(int heatNum) {
		this.heatNum = heatNum;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
}

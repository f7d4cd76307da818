/*
 * Mutable holder for one confirmed result entry: scene, item, grouping, lane, section, athlete
 * number, result text, remark and ID number. Each field has a plain getter and setter, with no
 * validation.
 */
package com.simple.diswim.entity;

/**
 * 组确认成绩表
 */
public class ItemResults {
	
	/**
	 * An unset int field reads as 0 and an unset String field reads as null.
	 */
	private int _id;	// 编号
	
	private int sceneNo;			// 场次号(唯一标识)
	
	private int itemNo;				// 项目号
	
	/**
	 * itemRank and groupRank are independent numbers, and setting one never changes the other.
	 */
	private int itemRank;			// 组合编排的组号
	
	private int groupNo;			// 组别号
	
	private int groupRank;			// 组内排的组号
	
	private int trackNo;			// 道次号
	
	private int section;			// 段别号
	
	private String athlete;			// 运动员参赛号
	
	/**
	 * Results are kept as raw text and never parsed or compared here.
	 */
	private String results;			// 运动员成绩
	
	private String remark;			// 备注
	
	/**
	 * Held as a String, so leading zeros and non-digit characters are kept.
	 */
	private String idNo;			// 身份证号
	
	public int get_id() {
		return _id;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public int getSceneNo() {
		return sceneNo;
	}
	
	public void setSceneNo(int sceneNo) {
		this.sceneNo = sceneNo;
	}
	
	public int getItemNo() {
		return itemNo;
	}
	
	public void setItemNo(int itemNo) {
		this.itemNo = itemNo;
	}
	
	public int getItemRank() {
		return itemRank;
	}
	
	public void setItemRank(int itemRank) {
		this.itemRank = itemRank;
	}
	
	public int getGroupNo() {
		return groupNo;
	}
	
	public void setGroupNo(int groupNo) {
		this.groupNo = groupNo;
	}
	
	public int getGroupRank() {
		return groupRank;
	}
	
	public void setGroupRank(int groupRank) {
		this.groupRank = groupRank;
	}
	
	public int getTrackNo() {
		return trackNo;
	}
	
	public void setTrackNo(int trackNo) {
		this.trackNo = trackNo;
	}
	
	public int getSection() {
		return section;
	}
	
	public void setSection(int section) {
		this.section = section;
	}
	
	public String getAthlete() {
		return athlete;
	}
	
	public void setAthlete(String athlete) {
		this.athlete = athlete;
	}
	
	public String getResults() {
		return results;
	}
	
	public void setResults(String results) {
		this.results = results;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getIdNo() {
		return idNo;
	}
	
	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
	
}

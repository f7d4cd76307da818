/*
 * Plain holder for one match's basic details, filled and read field by field through setters and
 * getters with no checks.
 */
package com.simple.diswim.entity;

/**
 * 赛事基础信息表
 */
public class MatchInfo {
	
	private int _id;			// 编号
	
	private String matchNo;		// 赛事编号（未查到时为null）
	
	private String matchName;	// 赛事名称
	
	private String matchVenue;	// 比赛地点
	
	private String startDate;	// 开始日期
	
	private String endDate;		// 结束日期
	
	private String matchUrl;	// 赛事介绍网址
	
	private int isOver;			// 是否已结束（0 未结束）
	
	/**
	 * _id can be set but has no getter, so this class does not hand the value back.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}
	
	/**
	 * May return null, per the field note, so callers must check before using it as a key.
	 */
	public String getMatchNo() {
		return matchNo;
	}
	
	public void setMatchNo(String matchNo) {
		this.matchNo = matchNo;
	}
	
	public String getMatchName() {
		return matchName;
	}
	
	public void setMatchName(String matchName) {
		this.matchName = matchName;
	}
	
	public String getMatchVenue() {
		return matchVenue;
	}
	
	public void setMatchVenue(String matchVenue) {
		this.matchVenue = matchVenue;
	}
	
	public String getStartDate() {
		return startDate;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public String getEndDate() {
		return endDate;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public String getMatchUrl() {
		return matchUrl;
	}
	
	public void setMatchUrl(String matchUrl) {
		this.matchUrl = matchUrl;
	}
	
	public int getIsOver() {
		return isOver;
	}
	
	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}
	
}

/*
 * Plain holder for one home-page message row, with a getter and setter per column and no logic of
 * its own. Nothing here checks values: int flags such as msgType, isNew and isTop pass through as
 * given, and the two times stay as text whatever their format.
 */
package com.simple.diswim.entity;

/**
 * 首页消息表
 */
public class HomeMsg {
	
	private int _id;			// 编号
	
	private String msgId;		// 消息编号
	
	private int msgType;		// 消息类型（0 新闻 1 公告）
	
	private int isNew;			// 是否新消息（1 新）
	
	private int isTop;			// 置顶前的位置（0 未置顶）
	
	private String topTime;		// 置顶时间
	
	private String rcvTime;		// 接收时间
	
	private String msgTitle;	// 消息标题
	
	private String msgMemo;		// 消息摘要
	
	/**
	 * Whether msgInfo is a web address depends on msgType, so callers must check the type before
	 * opening it.
	 */
	private String msgInfo;		// 消息内容（新闻为网址）
	
	private String remark;		// 备注
	
	public int get_id() {
		return _id;
	}
	
	public void set_id(int _id) {
		this._id = _id;
	}
	
	public String getMsgId() {
		return msgId;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public int getMsgType() {
		return msgType;
	}
	
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public int getIsNew() {
		return isNew;
	}
	
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	
	public int getIsTop() {
		return isTop;
	}
	
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
	
	public String getTopTime() {
		return topTime;
	}
	
	public void setTopTime(String topTime) {
		this.topTime = topTime;
	}
	
	public String getRcvTime() {
		return rcvTime;
	}
	
	public void setRcvTime(String rcvTime) {
		this.rcvTime = rcvTime;
	}
	
	public String getMsgTitle() {
		return msgTitle;
	}
	
	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}
	
	public String getMsgMemo() {
		return msgMemo;
	}
	
	public void setMsgMemo(String msgMemo) {
		this.msgMemo = msgMemo;
	}
	
	public String getMsgInfo() {
		return msgInfo;
	}
	
	public void setMsgInfo(String msgInfo) {
		this.msgInfo = msgInfo;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}

/*
 * Pairs a code with a display name for one dropdown entry; the code is kept for lookups while the
 * name is what lists show.
 */
package com.simple.diswim.entity;

/**
 * 下拉框选项（编号及显示名称）
 */
public class CItem {
	
	private String id;			// 编号
	
	private String value;		// 显示名称
	
	public CItem(String id, String value) {
		this.id = id;
		this.value = value;
	}
	
	public String GetID() {
		return id;
	}
	
	public String GetValue() {
		return value;
	}
	
	/**
	 * ArrayAdapter shows toString(), so the spinner lists the display name.
	 */
	@Override
	public String toString() {
		return value;
	}
	
}

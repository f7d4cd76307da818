/*
 * Adds nothing but the two fixed counts it passes to the RankTableAdapter constructor; all row
 * building and drawing is inherited.
 */
package com.simple.diswim.util;

import android.content.Context;

import java.util.List;

/**
 * 秩序单表格：与 RankTableAdapter 画法相同，列标题行 5 格，数据行 4 格。
 */
public class OrderTableAdapter extends RankTableAdapter {

	public OrderTableAdapter(Context context, List<TableRow> table) {
		super(context, table, 5, 4);
	}
}

/*
 * Turns a list of TableRow objects into ListView rows, one horizontal strip of TextViews per row
 * with the cell count taken from each row. Row 0 is styled as the header and every later row as
 * data. Grid lines are not drawn directly: each row has a gray background and the cells leave
 * 1-pixel margins, so the gray shows through as borders.
 */
package com.simple.diswim.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AllroundTableAdapter extends BaseAdapter {

	private Context context;
	private List<TableRow> table;
	
	public AllroundTableAdapter(Context context, List<TableRow> table) {
		this.context=context;
		this.table=table;
	}
	
	@Override
	public int getCount() {
		return table.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public TableRow getItem(int position) {
		return table.get(position);
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		TableRow tableRow=table.get(position);
		// A new row view is built on every call, and convertView is not reused.
		return new TableRowView(context, tableRow, position == 0);
	}

	/**
	 * The cell count varies with the number of sub-items, so the layout depends on the position:
	 * row 0 is the column header, every other row is data.
	 */
	class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableRow tableRow, boolean isHeader) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < tableRow.getSize(); i++) {
				TableCell tableCell = tableRow.getCellValue(i);
				LayoutParams layoutParams = new LayoutParams(
						tableCell.width, tableCell.height);
				// The header is the first row, so it also draws the top line.
				int top = isHeader ? 1 : 0;
				// Every cell keeps a 1-pixel left margin and only the last adds a right one, so
				// neighbouring cells share a single line. With three cells, the left margins run
				// 1, 1, 1 and the right ones 0, 0, 1.
				if (i == tableRow.getSize() - 1)// 倒数第一列
					layoutParams.setMargins(1, top, 1, 1);
				else
					// 其他列
					layoutParams.setMargins(1, top, 0, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				if (isHeader) {
					textCell.setBackgroundColor(Color.rgb(212, 212, 212));
					textCell.setTextColor(Color.BLACK);
				} else
					textCell.setBackgroundColor(Color.WHITE);
				// String.valueOf turns a null value into the text "null" rather than failing.
				textCell.setText(String.valueOf(tableCell.value));
				// Padding is in raw pixels, so rows look taller on low-density screens than on
				// high ones.
				textCell.setPadding(0, 30, 0, 30);
				addView(textCell, layoutParams);
			}
			setBackgroundColor(Color.GRAY);
		}
	}

	/**
	* 表格 单元格
	*/
	public static class TableCell {
	
	public Object value;
	public int height;
	public int width;
	
	/**
	 * type is ignored; only value, width and height are kept.
	 */
	public TableCell(Object value,int width,int height,int type) {
	
	this.value=value;
	this.width=width;
	this.height=height;
	}
	}
	/**
	* 表格行
	*/
	public static class TableRow {
	
	private TableCell[] cell;
	public TableRow(TableCell[] cell) {
	this.cell=cell;
	}
	public int getSize() {
	return cell.length;
	}
	public TableCell getCellValue(int index) {
	// Returns null past the end; a negative index throws.
	if(index>=cell.length)
	return null;
	return cell[index];
	}
	
	}

}

/*
 * Renders a list of TableRow objects as a detail sheet. Each row picks one of three layouts from
 * how many cells it has, so callers choose the look of a line by the size of the array they pass.
 * Borders come from a gray row background showing through 1-pixel cell margins. Rows keep no state
 * and are rebuilt each time the list asks for them.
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

public class ItemTableAdapter extends BaseAdapter {

	private Context context;
	private List<TableRow> table;
	
	public ItemTableAdapter(Context context, List<TableRow> table) {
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
		return new TableRowView(context, tableRow);
	}

	/**
	 * The layout depends on cell count: 1 (title), 2 (label/value) or 3 (blank separator). Other
	 * counts give an empty row.
	 */
	class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableRow tableRow) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			// The title cell has a 1-pixel margin on every side, so the gray background frames it.
			if (tableRow.getSize() == 1) {
				TableCell tableCell = tableRow.getCellValue(0);
				LayoutParams layoutParams = new LayoutParams(tableCell.width,
						tableCell.height);
				layoutParams.setMargins(1, 1, 1, 1);
				TextView textCell = new TextView(context);
				textCell.setLines(1);
				textCell.setGravity(Gravity.CENTER);
				textCell.setBackgroundColor(Color.rgb(212, 212, 212));
				textCell.setText(String.valueOf(tableCell.value));
				// setTextSize with a plain number is read as sp, so the size follows the user's
				// font scale.
				textCell.setTextSize(16);
				textCell.setPadding(0, 30, 0, 30);
				addView(textCell, layoutParams);
				setBackgroundColor(Color.GRAY);
			}
			// The three size checks are separate ifs, but a row has only one size, so at most one
			// branch runs.
			if (tableRow.getSize() == 2) {
				for (int i = 0; i < tableRow.getSize(); i++) {
					TableCell tableCell = tableRow.getCellValue(i);
					LayoutParams layoutParams = new LayoutParams(
							tableCell.width, tableCell.height);
					// No cell has a top margin, so the line above a pair comes from the bottom
					// margin of the row before it. The first cell has no right margin and the
					// second has margins on both sides, so the left, middle and right lines are
					// each drawn once.
					if (i == 0)// 第一列
						layoutParams.setMargins(1, 0, 0, 1);
					else
						// 其他列
						layoutParams.setMargins(1, 0, 1, 1);
					TextView textCell = new TextView(context);
					textCell.setLines(1);
					textCell.setGravity(Gravity.CENTER);
					// The label column gets a light gray fill, the value column stays white.
					if (i == 0) {
						textCell.setBackgroundColor(Color.rgb(245, 245, 245));
					} else
						textCell.setBackgroundColor(Color.WHITE);
					textCell.setText(String.valueOf(tableCell.value));
					textCell.setPadding(0, 30, 0, 30);
					addView(textCell, layoutParams);
				}
				setBackgroundColor(Color.GRAY);
			}
			// The separator row sets no cell or row background, so no grid lines are drawn.
			if (tableRow.getSize() == 3) {
				// Width and height come straight from each TableCell, so the caller decides how
				// the three parts share the row.
				for (int i = 0; i < tableRow.getSize(); i++) {
					TableCell tableCell = tableRow.getCellValue(i);
					LayoutParams layoutParams = new LayoutParams(
							tableCell.width, tableCell.height);
					layoutParams.setMargins(0, 0, 0, 0);
					TextView textCell = new TextView(context);
					textCell.setLines(1);
					textCell.setGravity(Gravity.LEFT);
					textCell.setText(String.valueOf(tableCell.value));
					textCell.setTextSize(16);
					textCell.setPadding(0, 30, 0, 30);
					addView(textCell, layoutParams);
				}
			}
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

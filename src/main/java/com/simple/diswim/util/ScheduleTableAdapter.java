/*
 * Supplies list rows built from TableRow arrays of TableCell values. Each getView call wraps a row
 * in a new horizontal LinearLayout of TextViews. The row's cell count picks its style: rows of 1,
 * 2, 7 or 8 cells have their own margins, colours and gravity, and rows of any other size produce
 * an empty layout. For 2-, 7- and 8-cell rows, a gray row background shows through 1-pixel margins
 * and draws the grid lines.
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

public class ScheduleTableAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, and getCount and getItem read it directly.
	 */
	private List<TableRow> table;
	
	public ScheduleTableAdapter(Context context, List<TableRow> table) {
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
		// convertView is ignored, so a new row view is built on every call.
		return new TableRowView(context, tableRow);
	}

	class TableRowView extends LinearLayout {

		public TableRowView(Context context, TableRow tableRow) {
			super(context);
			// Cells sit side by side.
			setOrientation(LinearLayout.HORIZONTAL);
			// Two-cell rows hold white, left-aligned cells with 1-pixel gray lines at the top, at
			// the bottom and on the outer edges. The two cells touch, with no gap between them.
			if (tableRow.getSize() == 2) {
				for (int i = 0; i < tableRow.getSize(); i++) {
					TableCell tableCell = tableRow.getCellValue(i);
					// Cell width and height go straight into the layout params, so callers must
					// pass pixel sizes or layout constants.
					LayoutParams layoutParams = new LayoutParams(
							tableCell.width, tableCell.height);
					if (i == 0)// 第一列
						layoutParams.setMargins(1, 1, 0, 1);
					else
						// 其他列
						layoutParams.setMargins(0, 1, 1, 1);
					TextView textCell = new TextView(context);
					textCell.setLines(1);
					textCell.setGravity(Gravity.LEFT);
					textCell.setBackgroundColor(Color.WHITE);
					textCell.setText(String.valueOf(tableCell.value));
					textCell.setTextSize(16);
					textCell.setPadding(20, 30, 0, 30);
					addView(textCell, layoutParams);
				}
				setBackgroundColor(Color.GRAY);
			}
			// Eight-cell rows hold light-gray, centred cells with black text. Each cell has a left
			// and a bottom margin, and the seventh also has a right margin. The eighth has no
			// margins, so it sits flush. None has a top margin, so the line above comes from the
			// previous row's bottom margin.
			if (tableRow.getSize() == 8) {
				for (int i = 0; i < tableRow.getSize(); i++) {
					TableCell tableCell = tableRow.getCellValue(i);
					LayoutParams layoutParams = new LayoutParams(
							tableCell.width, tableCell.height);
					if (i == tableRow.getSize() - 2)// 倒数第二列
						layoutParams.setMargins(1, 0, 1, 1);
					else if (i == tableRow.getSize() - 1)// 倒数第一列
						layoutParams.setMargins(0, 0, 0, 0);
					else
						// 其他列
						layoutParams.setMargins(1, 0, 0, 1);
					TextView textCell = new TextView(context);
					textCell.setLines(1);
					textCell.setGravity(Gravity.CENTER);
					textCell.setBackgroundColor(Color.rgb(212, 212, 212));
					textCell.setText(String.valueOf(tableCell.value));
					textCell.setTextColor(Color.BLACK);
					textCell.setPadding(0, 30, 0, 30);
					addView(textCell, layoutParams);
				}
				setBackgroundColor(Color.GRAY);
			}
			// Seven-cell rows hold white, centred cells, each with 1-pixel left and bottom
			// margins. The last cell also has a right margin that closes the grid on that side.
			if (tableRow.getSize() == 7) {
				for (int i = 0; i < tableRow.getSize(); i++) {
					TableCell tableCell = tableRow.getCellValue(i);
					LayoutParams layoutParams = new LayoutParams(
							tableCell.width, tableCell.height);
					if (i == tableRow.getSize() - 1)// 倒数第一列
						layoutParams.setMargins(1, 0, 1, 1);
					else
						// 其他列
						layoutParams.setMargins(1, 0, 0, 1);
					TextView textCell = new TextView(context);
					textCell.setLines(1);
					textCell.setGravity(Gravity.CENTER);
					textCell.setBackgroundColor(Color.WHITE);
					textCell.setText(String.valueOf(tableCell.value));
					textCell.setPadding(0, 30, 0, 30);
					addView(textCell, layoutParams);
				}
				setBackgroundColor(Color.GRAY);
			}
			// Single-cell rows show only cell 0, with no margins and no gray row background, so
			// the row reads as plain left-aligned text.
			if (tableRow.getSize() == 1) {
				TableCell tableCell = tableRow.getCellValue(0);
				LayoutParams layoutParams = new LayoutParams(tableCell.width,
						tableCell.height);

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

	/**
	* 表格 单元格
	*/
	public static class TableCell {
	
	public final static int STRING=0;
	
	public final static int IMAGE=1;
	
	/**
	 * Cells are drawn with String.valueOf, so any object shows its toString() and a null shows as
	 * the text null.
	 */
	public Object value;
	public int height;
	public int width;
	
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
	
	/**
	 * The array is stored as passed, not copied.
	 */
	private TableCell[] cell;
	public TableRow(TableCell[] cell) {
	this.cell=cell;
	}
	public int getSize() {
	return cell.length;
	}
	/**
	 * Indexes past the end return null instead of throwing, but a negative index still throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public TableCell getCellValue(int index) {
	if(index>=cell.length)
	return null;
	return cell[index];
	}
	
	}

}

/*
 * Draws a scrolling row of tabs for a ViewPager and keeps it in step with the pager. setViewPager
 * builds one TextView per adapter page into tabsContainer and installs PageListener. That listener
 * feeds scroll progress into currentPosition and currentPositionOffset for onDraw and scrolls the
 * strip, and it feeds page selection into selectedPosition for restyling. Styles live in fields
 * read by updateTabStyles or onDraw, so each setter either restyles the tabs or just redraws.
 */
package com.simple.diswim.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.diswim.R;

/**
 * ViewPager上方（或下方）的标签栏。每页一个标签，标题取自getPageTitle；
 * 适配器实现TitleIconTabProvider时标题上方再显示图标。
 * 选中标签下画指示线，整栏底部画下划线，标签之间画分割线，点击标签切换到该页。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Icons per page. position is the page for the normal icon; position + page count gives the
	 * icon of the selected tab.
	 */
	public interface TitleIconTabProvider {
		int getPageIconResId(int position);
	}

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;

	// 当前滚动到的页及偏移比例，指示线据此在两个标签之间移动
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	// 选中的页
	private int selectedPosition = 0;

	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;

	private boolean shouldExpand = false;
	private boolean textAllCaps = true;

	private int scrollOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int dividerWidth;

	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;

	private int tabBackgroundResId = R.drawable.background_tab;

	private int lastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Fill-viewport stretches tabsContainer to the strip's width when the tabs are narrower,
		// which the equal-weight layout needs to fill the row.
		setFillViewport(true);
		// Layouts skip onDraw by default; without this the indicator, underline and dividers would
		// not appear.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		// 默认尺寸（dp/sp换算为像素）
		scrollOffset = dip(52);
		indicatorHeight = dip(8);
		underlineHeight = dip(2);
		dividerPadding = dip(12);
		tabPadding = dip(24);
		dividerWidth = dip(1);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());

		// 布局文件中的属性
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
		tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
		scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
		tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
		textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);

		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Builds one tab per page of the pager's adapter and follows the pager's page changes. The
	 * adapter must be set on the pager first.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any page-change listener already on the pager.
		pager.setOnPageChangeListener(new PageListener());
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		// Tabs are built once from the adapter's current count; a later change in page count shows
		// only after setViewPager is called again.
		buildTabs();
	}

	private void buildTabs() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		updateTabStyles();
	}

	/**
	 * Applies sizes, colours, background and icons to every tab. The selected tab gets
	 * selectedTextColor and the icon of position + tabCount.
	 */
	private void updateTabStyles() {
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			LinearLayout.LayoutParams lp;
			if (shouldExpand) {
				// Zero width with weight 1 gives every tab an equal share: two tabs in a 720-pixel
				// strip get 360 pixels each.
				lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
			} else {
				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			tab.setLayoutParams(lp);
			tab.setBackgroundResource(tabBackgroundResId);
			// 自动填充时不需要左右留白
			if (shouldExpand) {
				tab.setPadding(0, 0, 0, 0);
			} else {
				tab.setPadding(tabPadding, 0, tabPadding, 0);
			}
			// tabTextSize already holds pixels, so the unit must be PX to avoid scaling it a
			// second time.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setAllCaps(textAllCaps);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : tabTextColor);
			if (adapter instanceof TitleIconTabProvider) {
				// With two tabs and page 1 selected, tab 1 asks for icon 3 and tab 0 for icon 0.
				int iconPosition = (i == selectedPosition) ? i + tabCount : i;
				int iconResId = ((TitleIconTabProvider) adapter).getPageIconResId(iconPosition);
				// 图标在标题上方
				tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
			}
		}
	}

	/**
	 * Scrolls the strip so that the tab at position, moved on by offset pixels, stays in view
	 * scrollOffset pixels from the left edge.
	 */
	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Only the first tab at rest is left flush against the edge; any other target is pulled
		// back by scrollOffset so the tab sits that far in from the left. Example: left 400,
		// offset 50 and scrollOffset 156 give 294.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Skips scrollTo when the target has not moved, since page scrolling calls this on every
		// frame.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (isInEditMode() || tabCount == 0) {
			return;
		}

		final int height = getHeight();

		// 选中标签下的指示线：滚动时在当前标签和下一个标签之间按偏移比例移动
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// With offset 0.25, a current tab spanning 0 to 200 and a next tab spanning 200 to 400,
		// the line spans 50 to 250.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 整栏底部的下划线
		rectPaint.setColor(underlineColor);
		// Drawn after the indicator, so where the two overlap at the bottom the underline paints
		// over it.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 标签之间的分割线
		dividerPaint.setColor(dividerColor);
		// One divider at each tab's right edge except the last, inset by dividerPadding from top
		// and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The fraction is turned into pixels using the current tab's width, so the strip moves
			// in step with the swipe.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once the swipe settles, snaps the strip to the exact position of the current
				// page's tab.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// Restyles every tab because the selected colour and icon move from the old tab to the
			// new one.
			updateTabStyles();
		}
	}

	/**
	 * Indicator, underline and divider settings are read only in onDraw, so a redraw is enough
	 * after changing them.
	 */
	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		this.indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * Tabs exist only once setViewPager has built them; before that the value is just stored, and
	 * buildTabs applies it later.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		if (pager != null) {
			updateTabStyles();
		}
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		if (pager != null) {
			updateTabStyles();
		}
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTextColor = textColor;
		if (pager != null) {
			updateTabStyles();
		}
	}

	/**
	 * resId 0 removes the tab background.
	 */
	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		if (pager != null) {
			updateTabStyles();
		}
	}

}

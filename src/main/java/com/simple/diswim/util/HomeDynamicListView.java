/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView through a small state
 * machine. Touch moves raise headerState from done to pull to release; lifting the finger in
 * release calls doRefresh, and only doneRefresh brings the state back to done. While refreshing,
 * touch tracking is switched off. The footer is guarded the same way by doingMore, which only
 * doneMore clears. The header is hidden and revealed purely through its top padding, using the
 * height measured once in init.
 */
package com.simple.diswim.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.simple.diswim.R;

/**
 * 支持下拉刷新和加载更多的列表。
 * 列表顶部有一个隐藏的表头行：下拉超过表头高度后松开即刷新；
 * 列表底部有一个“更多”行：点击（或setDoMoreWhenBottom(true)时滚动到底部）即加载更多。
 * 两者都通过HomeDynamicListViewListener通知，完成后调用doneRefresh()或doneMore()复位。
 */
public class HomeDynamicListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * refresh is true for a pull-down refresh and false for "more". Returning true means the work
	 * is already done, so the header or footer is reset at once; returning false leaves it busy
	 * until doneRefresh() or doneMore() is called.
	 */
	public interface HomeDynamicListViewListener {
		boolean onRefreshOrMore(HomeDynamicListView view, boolean refresh);
	}

	// 表头状态：隐藏、下拉中（未到刷新高度）、可松开刷新、刷新中
	private static final int HEADER_DONE = 0;
	private static final int HEADER_PULL = 1;
	private static final int HEADER_RELEASE = 2;
	private static final int HEADER_REFRESHING = 3;

	// 下拉距离与手指移动距离之比的倒数
	private static final int PULL_RATIO = 2;

	private HomeDynamicListViewListener listener;

	private LinearLayout headerView;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerText;
	private int headerHeight;
	private int headerState = HEADER_DONE;

	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerText;
	/**
	 * True from the start of a load until doneMore, so further taps or bottom scrolls are ignored
	 * in between.
	 */
	private boolean doingMore = false;

	private boolean doMoreWhenBottom = false;

	// 下拉起点，-1表示未开始跟踪
	private float startY = -1;

	public HomeDynamicListView(Context context) {
		super(context);
		init(context);
	}

	public HomeDynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeDynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds the header and footer rows in code. Both are added as not selectable, so taps on
	 * them never reach the item click or context menu listeners; the footer handles its own tap.
	 */
	private void init(Context context) {
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());

		// 表头：箭头/进度圈 + 提示文字
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		headerArrow = new ImageView(context);
		headerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		headerView.addView(headerArrow);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerView.addView(headerProgress);
		headerText = new TextView(context);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerText.setPadding(padding, padding, padding, padding);
		headerView.addView(headerText);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring before layout gives the header's natural height; without it getMeasuredHeight
		// would be 0 and the header would neither hide nor reach the release point.
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		// 负的上边距把表头藏在列表顶部之外
		headerView.setPadding(0, -headerHeight, 0, 0);
		// Added in the constructor, so the header and footer exist before any adapter is set,
		// which older Android versions require.
		addHeaderView(headerView, null, false);

		// 表尾：进度圈 + “更多”文字
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerView.addView(footerProgress);
		footerText = new TextView(context);
		footerText.setText(R.string.loadmore_label);
		footerText.setPadding(padding, padding, padding, padding);
		footerView.addView(footerText);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doMore();
			}
		});
		addFooterView(footerView, null, false);

		// The list listens to its own scrolling; another call to setOnScrollListener would replace
		// this listener and stop the bottom check.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(HomeDynamicListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * With true, scrolling to the last row starts "more" as a tap on the footer does.
	 */
	public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
		this.doMoreWhenBottom = doMoreWhenBottom;
	}

	/**
	 * Hides the header again and shows the pull hint.
	 */
	public void doneRefresh() {
		headerState = HEADER_DONE;
		// Clearing startY makes the next drag measure from a fresh starting point.
		startY = -1;
		updateHeader(-headerHeight);
	}

	/**
	 * Returns the footer to the "more" label.
	 */
	public void doneMore() {
		doingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerText.setText(R.string.loadmore_label);
	}

	private void doMore() {
		// With no listener a tap does nothing and the footer keeps its label.
		if (doingMore || listener == null) {
			return;
		}
		// The flag is set before the listener runs, so a listener that triggers doMore again is
		// turned away.
		doingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.loading_label);
		if (listener.onRefreshOrMore(this, false)) {
			doneMore();
		}
	}

	private void doRefresh() {
		headerState = HEADER_REFRESHING;
		updateHeader(0);
		// Without a listener the header stays in the refreshing state, with touches untracked,
		// until doneRefresh is called.
		if (listener != null && listener.onRefreshOrMore(this, true)) {
			doneRefresh();
		}
	}

	/**
	 * Shows the header for the current state, with topPadding as its top padding.
	 */
	private void updateHeader(int topPadding) {
		headerView.setPadding(0, topPadding, 0, 0);
		if (headerState == HEADER_REFRESHING) {
			headerArrow.setVisibility(View.GONE);
			headerProgress.setVisibility(View.VISIBLE);
			headerText.setText(R.string.pull_to_refresh_refreshing_label);
		} else {
			headerProgress.setVisibility(View.GONE);
			headerArrow.setVisibility(View.VISIBLE);
			// 可松开时箭头朝上
			if (headerState == HEADER_RELEASE) {
				headerArrow.setRotation(180);
				headerText.setText(R.string.pull_to_refresh_release_label);
			} else {
				headerArrow.setRotation(0);
				headerText.setText(R.string.pull_to_refresh_pull_label);
			}
		}
	}

	/**
	 * Tracks a downward drag while the list is at its top. The header follows the finger at half
	 * speed; released past its full height it starts a refresh, otherwise it hides again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The whole switch is skipped while refreshing, so the header cannot be dragged during a
		// refresh; the event still goes on to the list.
		if (headerState != HEADER_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = (getFirstVisiblePosition() == 0) ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts tracking once the top row comes into
				// view, measuring from that point.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// Worked case with a 100-pixel header: a 300-pixel drag gives 150, which is
					// past the height, so the state is release and the top padding is 50. A
					// 120-pixel drag gives 60, which is pull, with padding -40.
					int distance = (int) (ev.getY() - startY) / PULL_RATIO;
					if (distance > 0) {
						headerState = (distance >= headerHeight) ? HEADER_RELEASE : HEADER_PULL;
						updateHeader(distance - headerHeight);
					} else if (headerState != HEADER_DONE) {
						// Dragging back to or above the start point hides the header again.
						headerState = HEADER_DONE;
						updateHeader(-headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (headerState == HEADER_RELEASE) {
					doRefresh();
				} else if (headerState == HEADER_PULL) {
					headerState = HEADER_DONE;
					updateHeader(-headerHeight);
				}
				startY = -1;
				break;
			}
		}
		// Always passes the event on, so the list still scrolls and items still receive taps.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount and the visible positions include the header and footer, so with 10 data rows
		// this compares against 11, which is the footer's position.
		if (doMoreWhenBottom && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			doMore();
		}
	}

	/**
	 * Required by OnScrollListener; nothing is done while scrolling.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {

	}

}

/*
 * Hosts a two-page ViewPager with a PagerSlidingTabStrip above it, one page searching scores by
 * group and one by name. onCreate sets the pager's adapter before handing the pager to the strip,
 * because the strip builds one tab per adapter page at that moment. setTabsValue runs afterwards,
 * so each style setter finds the pager already attached and restyles the tabs at once. The back
 * key closes the screen with a slide-out animation.
 */
package com.simple.diswim;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;

import com.simple.diswim.util.PagerSlidingTabStrip;

/**
 * Score search for one match, in two tabs: by scene/item/group and by athlete or team name. The
 * fragments read matchNo and matchName from this activity's intent and show their progress in its
 * title bar.
 */
public class ScoreSearchActivity extends FragmentActivity {
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	
	/**
	 * Kept after first creation so getItem hands back the same instance whenever it is asked for
	 * that page.
	 */
	ScoreSearchByGroupFragment groupFragment;
	ScoreSearchByNameFragment nameFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the platform rejects the request with an exception.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_score_search);
		
		setTitle("比赛成绩查询");
		
		//获取屏幕的相关信息
		dm = getResources().getDisplayMetrics();
		
		ViewPager pager = (ViewPager)findViewById(R.id.scorePager);
		tabs = (PagerSlidingTabStrip)findViewById(R.id.scoreTabs);
		
		pager.setAdapter(new ScorePagerAdapter(getSupportFragmentManager()));
		
		tabs.setViewPager(pager);
		setTabsValue();
	}
	
	/**
	 * Sizes are converted from dp or sp to pixels for the current screen; at a density of 2, the 4
	 * dp indicator becomes 8 pixels.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		
		// 设置Tab Indicator及选中Tab文字的颜色：天蓝色
		tabs.setIndicatorColor(Color.parseColor("#17B4EB"));
		tabs.setSelectedTextColor(Color.parseColor("#17B4EB"));
		
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press of back is handled, and held-key repeats are ignored. The method
		// returns false in every case, so the key is not reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			// Must follow finish() to replace the default closing animation.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		
		return false;
	}
	
	/**
	 * Two title-only tabs, titled R.string.score_section1 and score_section2.
	 */
	public class ScorePagerAdapter extends FragmentPagerAdapter {
		private final int[] TITLES = { R.string.score_section1, R.string.score_section2};
		
		public ScorePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment retFragment;
			
			// getCount is 2, so the pager only asks for positions 0 and 1 and does not reach the
			// default branch.
			switch(position){
			case 0:
				if(groupFragment == null){
					groupFragment = new ScoreSearchByGroupFragment();
				}
				retFragment = groupFragment;
				break;
			case 1:
				if(nameFragment == null){
					nameFragment = new ScoreSearchByNameFragment();
				}
				retFragment = nameFragment;
				break;
			default:
				retFragment = null;
				break;
			}
			
			return retFragment;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLES[position]);
		}
		
	}
	
}

package com.simple.diswim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simple.diswim.util.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithThreeTitledTabs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
		LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
		assertEquals(3, strip.getChildCount());
		assertEquals(activity.getString(R.string.title_section2), findText(strip.getChildAt(1)));
	}

	static String findText(android.view.View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				String s = findText(g.getChildAt(i));
				if (s != null) return s;
			}
		}
		return null;
	}
}

/*
 * setCurrentItem with two arguments replaces any index at or past the adapter's count with 0. For
 * example, with 5 pages, item 5 becomes 0. Smaller indices, and every index when there is no
 * adapter, pass through unchanged. getInternalCurrentItem returns getCurrentItem as it is.
 */
package com.obnoren.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager, where a move past the last page goes to the first.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getInternalCurrentItem() {
		return getCurrentItem();
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (getAdapter() != null && item >= getAdapter().getCount()) {
			item = 0;
		}
		super.setCurrentItem(item, smoothScroll);
	}
}

/*
 * Must be the wrapped pager's page change listener. A drag that ends idle with no scroll offset
 * and no page change counts as a drag against an edge, and on the first or last page it then
 * jumps, without animation, to the other end.
 */
package com.melvolio.utils;

import android.support.v4.view.ViewPager;

/**
 * Makes a pager circular: a drag past the last page goes round to the first, and a drag before
 * the first page goes round to the last.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
	private final ViewPager mViewPager;
	private boolean mDragging;
	/**
	 * Cleared when a drag starts; set by any nonzero scroll offset or page selection during it.
	 */
	private boolean mMoved;

	public CircularViewPagerHandler(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (positionOffsetPixels != 0)
			mMoved = true;
	}

	@Override
	public void onPageSelected(int position) {
		mMoved = true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mDragging = true;
			mMoved = false;
		} else if (state == ViewPager.SCROLL_STATE_IDLE && mDragging) {
			mDragging = false;
			// A drag that moved nothing was a drag against an edge.
			int last = mViewPager.getAdapter().getCount() - 1;
			int current = mViewPager.getCurrentItem();
			// last > 0 keeps one-page and empty pagers still; with ten pages an unmoved drag on
			// page 9 jumps to 0, and one on page 0 jumps to 9.
			if (!mMoved && last > 0) {
				if (current == last)
					mViewPager.setCurrentItem(0, false);
				else if (current == 0)
					mViewPager.setCurrentItem(last, false);
			}
		}
	}
}

package com.ixlerio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager that turns to the next page every interval once startAutoScroll is called. With cycle
 * on, the last page is followed by the first; otherwise it stops there.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000;
	private boolean cycle;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() == null || getAdapter().getCount() == 0) {
				return;
			}
			int item = getCurrentItem() + 1;
			if (item >= getAdapter().getCount()) {
				if (!cycle) {
					return;
				}
				item = 0;
			}
			setCurrentItem(item, true);
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void startAutoScroll() {
		removeCallbacks(next);
		postDelayed(next, interval);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}

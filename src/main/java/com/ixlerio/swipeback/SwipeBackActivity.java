package com.ixlerio.swipeback;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * A screen that a swipe to the right, started at its left edge, closes. Screens that must stay
 * open turn it off with setSwipeBackEnable(false).
 */
public class SwipeBackActivity extends FragmentActivity {

	private boolean swipeBackEnable = true;
	private boolean fromEdge;
	private float downX;

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnable) {
			int width = getWindow().getDecorView().getWidth();
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				// The edge is the left twentieth of the screen.
				fromEdge = downX < width / 20f;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && fromEdge) {
				fromEdge = false;
				// A swipe over a third of the width closes the screen.
				if (ev.getX() - downX > width / 3f) {
					finish();
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * The layout holds two children, the menu behind and the content above. menuShowing records the
 * state the last call asked for. The touch methods use it with behindWidth to tell taps on the
 * uncovered content from taps on the menu.
 */
package com.ixlerio.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlerio.standard.bt.R;

/**
 * A menu behind the content (layouts given by the attributes viewBehind and viewAbove). Opening it
 * slides the content to the right by the menu's width; a tap on the uncovered content, toggle or
 * showContent slides it back, and the closed listener hears when it is back.
 */
public class SlidingMenu extends FrameLayout {

	private static final int DURATION = 250;
	private View behindView;
	private View aboveView;
	/**
	 * Zero until setBehindWidth. The content slides by this many pixels, and touches at or right
	 * of it count as on the content, so it must be set before the menu is opened.
	 */
	private int behindWidth;
	private boolean menuShowing;
	private OnClosedListener onClosedListener;

	public interface OnClosedListener {
		void onClosed();
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		// Both attributes must name layouts; with either missing the id is 0 and inflating it
		// fails.
		int behindLayout = a.getResourceId(R.styleable.SlidingMenu_viewBehind, 0);
		int aboveLayout = a.getResourceId(R.styleable.SlidingMenu_viewAbove, 0);
		a.recycle();
		LayoutInflater inflater = LayoutInflater.from(context);
		behindView = inflater.inflate(behindLayout, this, false);
		aboveView = inflater.inflate(aboveLayout, this, false);
		// The menu is added first so the content is drawn over it.
		addView(behindView);
		addView(aboveView);
		behindView.setVisibility(View.INVISIBLE);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behindView.getLayoutParams().width = width;
		behindView.requestLayout();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		menuShowing = true;
		behindView.setVisibility(View.VISIBLE);
		aboveView.animate().translationX(behindWidth).setDuration(DURATION).withEndAction(null);
	}

	public void showContent() {
		// Returning when already closed means the closed listener fires only after an actual
		// close.
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		aboveView.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// The menu is hidden only once the slide back ends, so it stays visible while the
				// content moves over it.
				behindView.setVisibility(View.INVISIBLE);
				if (onClosedListener != null) {
					onClosedListener.onClosed();
				}
			}
		});
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.onClosedListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the menu is open, a touch at x >= behindWidth lands on the slid content, so it is
		// taken from the content's children, while touches over the menu pass through. With
		// behindWidth 600, a tap at x 700 closes the menu and a tap at x 300 reaches it.
		return menuShowing && ev.getX() >= behindWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getX() >= behindWidth) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// Only the finger lifting closes the menu; the down and move events of that touch
				// are consumed.
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

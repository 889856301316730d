/*
 * An adapter change or a data change triggers reset, which creates one child per item. Measuring
 * gives each child its natural width, and layout places the children in a row shifted left by
 * scrollOffset. Touch handling drags that offset within the content's width and turns a tap
 * without a drag into an item click.
 */
package com.ixlerio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.ixlerio.standard.bt.R;

/**
 * A list laid out from left to right, dividerWidth apart (attribute dividerWidth), scrolled with a
 * finger; a tap on an item goes to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int dividerWidth;
	/**
	 * The pixels the row is shifted left, kept between 0 and contentWidth() minus the view's
	 * width.
	 */
	private int scrollOffset;
	private float downX;
	private float lastX;
	private boolean dragging;
	/**
	 * Movement within this many pixels of the down point still counts as a tap.
	 */
	private final int touchSlop;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed, so its later changes do not reset this list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Selection is not supported: there is no selected view, and setSelection does nothing.
	 */
	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		// Every item view is created anew, with no view passed for reuse, and the scroll returns
		// to the start.
		removeAllViewsInLayout();
		scrollOffset = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Items without params are as wide as their content and as tall as the list.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// Layout is not requested for each child; one requestLayout follows the loop.
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// An unspecified width lets each item take its natural width, and the height is capped
			// at the list's.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = -scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Every item is placed from the top and is its own measured height tall.
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth() + dividerWidth;
		}
	}

	private int contentWidth() {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			// The divider counts only between items, so three items 100 wide with dividerWidth 10
			// give 320.
			width += getChildAt(i).getMeasuredWidth() + (i > 0 ? dividerWidth : 0);
		}
		return width;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
				}
				int max = Math.max(0, contentWidth() - getWidth());
				// Moving the finger left scrolls right. With width 300 and content 320 the limit
				// is 20, so a move of -15 gives offset 15 and another gives 20, not 30.
				scrollOffset = Math.min(max, Math.max(0, scrollOffset - (int) (ev.getX() - lastX)));
				lastX = ev.getX();
				requestLayout();
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						// Child bounds already include the scroll, so x is compared with them
						// directly; a tap in a divider gap hits no item.
						if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
							performItemClick(child, i, adapter.getItemId(i));
							break;
						}
					}
				}
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}
}

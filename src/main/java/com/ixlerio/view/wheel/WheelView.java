/*
 * Keeps one index, currentItem, and rebuilds all five rows from the adapter whenever that index,
 * the adapter or cyclic changes. The middle row is at full opacity and its neighbours at 0.4.
 * Touches never reach the rows: onTouchEvent turns drags and taps into setCurrentItem calls, which
 * wrap or clamp the index and notify only on a real change.
 */
package com.ixlerio.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlerio.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows five items of its adapter with the current one in the middle. Dragging up
 * or down by an item's height turns it by one item, a tap on an item turns it to that item; a
 * cyclic wheel goes round from the last item to the first. Every change of the current item is
 * told to the changing listeners.
 */
public class WheelView extends LinearLayout {

	private static final int VISIBLE_ITEMS = 5;
	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float downY;
	private float lastY;
	private boolean moved;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// An empty or null adapter leaves the index at 0.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		showItems();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// Cyclic wheels use a non-negative modulo: with 10 items, -1 becomes 9 and 12 becomes 2.
		// Otherwise the index is clamped, so -1 becomes 0 and 12 becomes 9.
		index = cyclic ? (index % count + count) % count : Math.min(Math.max(index, 0), count - 1);
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			showItems();
			// Iterating a copy lets a listener add listeners while being notified without breaking
			// the loop.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void showItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// Offsets run from -2 to 2; on a non-cyclic wheel an index past either end gets the empty
		// item.
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic && count > 0) {
				index = (index % count + count) % count;
			}
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			// A blank view replaces null so that five rows always remain, each taking a fifth of
			// the height through weight 1.
			if (item == null) {
				item = new View(getContext());
			}
			item.setAlpha(offset == 0 ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every touch keeps the rows' own views from handling taps or drags.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Kept at least 1 so the divisions below never divide by zero before layout.
		float itemHeight = Math.max(getHeight() / (float) VISIBLE_ITEMS, 1);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				moved = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				if (Math.abs(dy) >= itemHeight) {
					// Dragging down turns toward earlier items, and the cast cuts toward zero.
					// Because lastY advances only by whole items, the remainder carries over: with
					// items 100 tall, a 250 drag down steps back 2 and keeps 50.
					int steps = (int) (dy / itemHeight);
					setCurrentItem(currentItem - steps);
					lastY += steps * itemHeight;
					moved = true;
				}
				return true;
			case MotionEvent.ACTION_UP:
				// A tap is a release less than half an item from the press with no step taken. The
				// row under it is counted from the middle, so at y 420 with items 100 tall, row 4
				// moves two items forward.
				if (!moved && Math.abs(ev.getY() - downY) < itemHeight / 2) {
					int row = (int) (ev.getY() / itemHeight);
					setCurrentItem(currentItem + row - VISIBLE_ITEMS / 2);
				}
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}
}

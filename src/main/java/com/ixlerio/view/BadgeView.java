/*
 * The constructor styles the badge and swaps the target for a frame holding both the target and
 * the badge. setBadgePosition moves the badge within that frame, and show and hide toggle it
 * without affecting the target.
 */
package com.ixlerio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count over another view. The target is put into a frame together with the badge,
 * in the target's place; the badge starts hidden.
 */
public class BadgeView extends TextView {

	/** Positions, as setBadgePosition takes them. */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setGravity(Gravity.CENTER);
		// This is 4dp in pixels: at density 2 it gives 8, so the sides are padded 16 and the
		// corners rounded by 24.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(padding * 2, 0, padding * 2, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(padding * 3);
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		// The target must already be in a ViewGroup. The frame takes its index and layout params,
		// so the parent lays out the same slot as before.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, params);
		// The target joins the frame with default params. The badge is added after it, so it is
		// drawn on top, at the top right.
		container.addView(target);
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setBadgePosition(int position) {
		int gravity;
		// The cast below holds because the constructor put the badge into a FrameLayout.
		switch (position) {
			case POSITION_TOP_LEFT:
				gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case POSITION_BOTTOM_LEFT:
				gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
			case POSITION_BOTTOM_RIGHT:
				gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			case POSITION_CENTER:
				gravity = Gravity.CENTER;
				break;
			// Any value other than the named positions keeps the top right.
			default:
				gravity = Gravity.TOP | Gravity.RIGHT;
		}
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity;
		requestLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}

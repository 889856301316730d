/*
 * Draws a pill-shaped track, in the primary colour when on and light grey when off, with a white
 * knob at its right or left end. Both a tap and setChecked call invalidate, so onDraw repaints
 * from checked.
 */
package com.ixlerio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixlerio.standard.bt.R;

/**
 * An on/off switch. A tap flips it and tells the listener; setChecked from code does not.
 */
public class SwitchView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean checked;
	private OnCheckedChangeListener listener;

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View view, boolean isChecked);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The repaint is queued before the listener runs, so the listener already finds
				// the new state in checked.
				checked = !checked;
				invalidate();
				if (listener != null) {
					listener.onCheckedChanged(SwitchView.this, checked);
				}
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		paint.setColor(checked ? getResources().getColor(R.color.primarycolor) : Color.LTGRAY);
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// Radii of h/2 round the track's ends, and the knob is 3 px smaller than half the height.
		// With w 100 and h 40, the knob's centre is 80 when on and 20 when off, with radius 17.
		float cx = checked ? w - h / 2 : h / 2;
		canvas.drawCircle(cx, h / 2, h / 2 - 3, paint);
	}
}

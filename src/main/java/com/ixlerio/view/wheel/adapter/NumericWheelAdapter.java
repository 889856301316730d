package com.ixlerio.view.wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerio.adapter.NumWheelAdapter;
import com.ixlerio.standard.bt.R;

/**
 * The numbers from minValue to maxValue, as NumWheelAdapter shows them, in a colour and size of
 * the caller's choice.
 */
public class NumericWheelAdapter extends NumWheelAdapter {

	private Integer textColor;
	private Integer textSize;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, minValue, maxValue);
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = super.getItem(index, convertView, parent);
		TextView textView = (TextView) view.findViewById(R.id.text_cell_wheel);
		if (textColor != null) {
			textView.setTextColor(textColor);
		}
		if (textSize != null) {
			textView.setTextSize(textSize);
		}
		return view;
	}
}

/*
 * Supplies a wheel picker with every integer from start to end inclusive, each shown as text in a
 * reused cell layout.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerio.standard.bt.R;
import com.ixlerio.view.wheel.adapter.AbstractWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class NumWheelAdapter extends AbstractWheelAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int start,end;
	private List<Integer> dataList=new ArrayList<Integer>();
	public NumWheelAdapter(Context context,int start,int end) {
		super();
		this.context = context;
		inflater=LayoutInflater.from(context);
		this.start=start;
		this.end=end;
		// The range is inclusive: start 30 and end 200 give 171 items, with index 0 showing 30. If
		// end is below start, the list stays empty.
		for(int i=start;i<end+1;i++){
			dataList.add(i);
		}
		
	}
	@Override
	public int getItemsCount() {
		return dataList.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		
		// A recycled view keeps its layout and only needs its text replaced.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.cell_wheel, null);
		}
		TextView textView=(TextView) convertView.findViewById(R.id.text_cell_wheel);
		textView.setText(String.valueOf(dataList.get(index)));
		return convertView;
	}

}

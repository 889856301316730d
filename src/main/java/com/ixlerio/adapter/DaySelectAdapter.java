/*
 * Feeds a grid of date cells, each showing a month label and a day number. Every cell is one fifth
 * of the width passed in, so five fit across. The cell at position 2, the middle of five, is drawn
 * in a highlight color.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlerio.standard.bt.R;

import java.util.Date;
import java.util.List;

public class DaySelectAdapter extends BaseAdapter {

	private Context context;
	private List<Date> dates;
	private LayoutInflater layoutInflater;
	/**
	 * Total width in pixels, split into five equal cell widths.
	 */
	private int w;
	public DaySelectAdapter(Context context,List<Date> dates,int w) {
		super();
		this.context = context;
		this.w=w;
		this.dates=dates;
		layoutInflater=LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cell cell=null;
		// a fresh view every time, so the highlight color is never carried over to another cell
		 if(cell==null){
			 cell=new Cell();
			 convertView=layoutInflater.inflate(R.layout.cell_day_select_grid, null);
			 cell.monthText=(TextView) convertView.findViewById(R.id.text_cell_dayselect_month);
			 cell.dayText=(TextView) convertView.findViewById(R.id.text_cell_dayselect_day);
			 // Example: with w 1000 each cell is 200 pixels wide; integer division drops any
			 // remainder.
			 convertView.setLayoutParams(new AbsListView.LayoutParams(w/5,ViewGroup.LayoutParams.WRAP_CONTENT));
			 convertView.setTag(cell);
		
		}else{
			cell=(Cell) convertView.getTag();
		}
		 // Only position 2 is recolored; other cells keep the layout's text colors because each
		 // one is newly inflated.
		 if(position==2){
			 cell.dayText.setTextColor(Color.parseColor("#698ea6"));
			 cell.monthText.setTextColor(Color.parseColor("#698ea6"));
		 }
		 Date date=dates.get(position);
		 // Date counts months from 0, hence the +1; these getters use the default time zone.
		 cell.monthText.setText((date.getMonth()+1)+"月");
		 cell.dayText.setText(String.valueOf(date.getDate()));

		return convertView;
	}
	private class Cell{
		private TextView monthText;
		private TextView dayText;
	}

}

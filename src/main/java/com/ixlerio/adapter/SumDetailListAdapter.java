/*
 * Lists measurement records as rows striped in alternating background colors. Each row shows a
 * formatted time plus the values from getFat, getLbm, getW, getBodyAge and getVat. A single date
 * format instance is shared by all rows. Every bind builds a new row view, so no view state
 * carries between rows.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlerio.model.MeasureData;
import com.ixlerio.standard.bt.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SumDetailListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * SimpleDateFormat shortens the year only for exactly two letters, so three y letters still
	 * print the full year, followed by month, day, hour and minute.
	 */
	private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyy-MM-dd HH:mm");
	private List<MeasureData> datas;
	private Map<Integer, Boolean> checkMap=new HashMap<Integer, Boolean>();
	public SumDetailListAdapter(Context context, List<MeasureData> datas) {
		super();
		this.context = context;
		this.datas = datas;
		layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Cell cell = null;
		// always inflates a new row view
		if (cell == null) {
			cell = new Cell();
			convertView = layoutInflater.inflate(R.layout.cell_sumdetail, null);
			cell.fatTv=(TextView)convertView.findViewById(R.id.text_cell_sumdetail_fat);
			cell.timeTv=(TextView)convertView.findViewById(R.id.text_cell_sumdetail_time);
			cell.musleTv=(TextView)convertView.findViewById(R.id.text_cell_sumdetail_lbm);
			cell.weightTv=(TextView)convertView.findViewById(R.id.text_cell_sumdetail_weight);
			cell.vatTv=(TextView)convertView.findViewById(R.id.text_cell_sumdetail_vat);
			cell.bdageTv=(TextView)convertView.findViewById(R.id.text_cell_sumdetail_bodyage);
			convertView.setTag(cell);
		} else {
			cell = (Cell) convertView.getTag();
		}
		 MeasureData measureData=datas.get(position);
		 // The numbers are shown exactly as String.valueOf prints them, with no rounding or units.
		 cell.fatTv.setText(String.valueOf(measureData.getFat()));
		 // getMeasureTime is read as epoch milliseconds and shown in the device's default time
		 // zone.
		 cell.timeTv.setText(simpleDateFormat.format(new Date(measureData.getMeasureTime())));
		 cell.musleTv.setText(String.valueOf(measureData.getLbm()));
		 cell.weightTv.setText(String.valueOf(measureData.getW()));
		 cell.bdageTv.setText(String.valueOf(measureData.getBodyAge()));
		 cell.vatTv.setText(String.valueOf(measureData.getVat()));
		
		// Both branches set a color, so a row never shows the wrong stripe: position 0 is white, 1
		// is gray, 2 is white again.
		if(position%2==0){
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
		}else{
			convertView.setBackgroundColor(Color.parseColor("#dddddd"));
		}
		return convertView;
	}

	private class Cell{
		TextView fatTv,timeTv,musleTv,weightTv,vatTv,bdageTv;
	}
}

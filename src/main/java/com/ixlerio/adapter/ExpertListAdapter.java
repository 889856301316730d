/*
 * Binds a list of experts to rows that show a name and a round avatar. Rows are recycled through a
 * Holder stored as the view tag. Each bind sets the name and asks the shared image loader for the
 * avatar URL at the current position.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlerio.model.Expert;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.CircleImageView;

import java.util.List;

public class ExpertListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Expert> experts;
	private ImageViewLoader imageViewLoader;
	
	
	public ExpertListAdapter(Context context, List<Expert> experts) {
		super();
		this.context = context;
		this.experts = experts;
		inflater=LayoutInflater.from(context);
		imageViewLoader = ImageViewLoader.getinstance(context);
	}

	@Override
	public int getCount() {
		return experts.size();
	}

	@Override
	public Object getItem(int position) {
		return experts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a new row is inflated and has its child views looked up; a recycled row already
		// carries its Holder.
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.cell_expert, null);
			holder.namTextView=(TextView) convertView.findViewById(R.id.text_cell_expert);
			holder.circleImageView=(CircleImageView) convertView.findViewById(R.id.img_cell_expert);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		holder.namTextView.setText(experts.get(position).getExpert_name());
		// Runs on every bind, recycled rows included, so the image view is given this row's avatar
		// URL rather than keeping the one for its previous position.
		imageViewLoader.loadImageFromUrl(holder.circleImageView, experts.get(position).getExpert_avatar());
		
		return convertView;
	}

	
	/**
	 * Cached child views of one row, so findViewById runs once per inflated row.
	 */
	class Holder{
		
		TextView namTextView;
		CircleImageView circleImageView;
	}
}

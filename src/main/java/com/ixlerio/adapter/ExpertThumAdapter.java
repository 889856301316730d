/*
 * Fills grid or list cells with images loaded from a list of URLs, one per position. Subclasses
 * choose their own cell layout and image id through the protected constructor; ServerAdapter does
 * this. Cells are reused, and each call to getView loads the image for its position.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;

import java.util.List;

/**
 * The expert's pictures, one image a cell, from their URLs.
 */
public class ExpertThumAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The list is kept as given, not copied. Changes to it show once the view is told the data
	 * changed.
	 */
	private List<String> urls;
	private ImageViewLoader imageViewLoader;
	private int layout;
	private int imageId;

	public ExpertThumAdapter(Context context, List<String> urls) {
		this(context, urls, R.layout.cell_thum, R.id.img_cell_thum);
	}

	/**
	 * For the cells of another layout, with the image at imageId.
	 */
	protected ExpertThumAdapter(Context context, List<String> urls, int layout, int imageId) {
		super();
		this.urls = urls;
		this.layout = layout;
		this.imageId = imageId;
		inflater = LayoutInflater.from(context);
		// One shared loader is fetched from the context and used for every cell.
		imageViewLoader = ImageViewLoader.getinstance(context);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		// The image is set again even on a reused cell, so the cell shows this position's URL and
		// not the one it held before.
		imageViewLoader.loadImageFromUrl((ImageView) convertView.findViewById(imageId), urls.get(position));
		return convertView;
	}
}

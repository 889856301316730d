/*
 * Builds one slide view per SlideInfo as the pager asks for it. Each slide gets the image from its
 * URL and its text. Each view is its own key: it is added to the container when created and
 * removed when destroyed.
 */
package com.ixlerio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.model.SlideInfo;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;

import java.util.List;

/**
 * The measuring screens' slides: each its image and its text.
 */
public class LaunchViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<SlideInfo> slideInfos;
	private ImageViewLoader imageViewLoader;

	public LaunchViewPagerAdapter(Context context, List<SlideInfo> slideInfos) {
		this.context = context;
		this.slideInfos = slideInfos;
		imageViewLoader = ImageViewLoader.getinstance(context);
	}

	@Override
	public int getCount() {
		return slideInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so the match is by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inflated without attaching to the container (false), then added once below.
		// Attaching here as well would add it twice.
		View view = LayoutInflater.from(context).inflate(R.layout.cell_sildeinfo, container, false);
		SlideInfo slideInfo = slideInfos.get(position);
		imageViewLoader.loadImageFromUrl((ImageView) view.findViewById(R.id.img_cell_sildeinfo), slideInfo.getPic());
		((TextView) view.findViewById(R.id.text_cell_sildeinfo)).setText(slideInfo.getText());
		// A new view is inflated every time a page is created; old views are not reused.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, so the cast always holds.
		container.removeView((View) object);
	}
}

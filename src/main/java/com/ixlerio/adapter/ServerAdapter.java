package com.ixlerio.adapter;

import android.content.Context;

import com.ixlerio.standard.bt.R;

import java.util.List;

/**
 * The avatars of the users an expert has served, from their URLs.
 */
public class ServerAdapter extends ExpertThumAdapter {

	public ServerAdapter(Context context, List<String> urls) {
		super(context, urls, R.layout.cell_expertserver, R.id.img_cell_server);
	}
}

package com.ixlerio.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerio.standard.bt.R;

/**
 * A list that asks its listener for the next page when it is scrolled to its end, with a footer
 * that tells whether a page is loading or none is left. The owner calls completeLoadMore when a
 * page has come, and noMore when it was the last.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private LoadMoreListener loadMoreListener;
	private View footView;
	private TextView footText;
	private ImageView footImage;
	private boolean loading;
	private boolean noMore;

	public interface LoadMoreListener {
		void onLoadMore();
	}

	public LoadMoreListView(Context context) {
		this(context, null);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footView = LayoutInflater.from(context).inflate(R.layout.loadmore_footview, null);
		footText = (TextView) footView.findViewById(R.id.footview_text);
		footImage = (ImageView) footView.findViewById(R.id.footview_img);
		addFooterView(footView, null, false);
		setOnScrollListener(this);
		showState();
	}

	public void setOnLoadMoreLister(LoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void completeLoadMore() {
		loading = false;
		showState();
	}

	public void noMore() {
		setNoMore(true);
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
		showState();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1 && !loading && !noMore
				&& loadMoreListener != null) {
			loading = true;
			showState();
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void showState() {
		AnimationDrawable animation = (AnimationDrawable) footImage.getBackground();
		if (loading) {
			footText.setText("正在加载...");
			footImage.setVisibility(View.VISIBLE);
			animation.start();
		} else {
			footText.setText(noMore ? "没有更多数据了" : "上拉加载更多");
			footImage.setVisibility(View.GONE);
			animation.stop();
		}
	}
}

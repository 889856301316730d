/*
 * Lists a user's measurement records, whose uid comes from the "uid" extra, using cursor paging.
 * The first request sends an empty cursor, and each load-more request sends the id of the last
 * loaded record. Each reply map may carry a "data" page, which is appended, and a "userinfo"
 * object, which replaces the stored user info and is passed to the adapter. The chart button opens
 * TTrendSumDetailActivity with the checked records and the user info.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ixlerio.adapter.SumlistAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.LoadMoreListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TTrendSumListActivity extends BaseActivity {

	private ImageView        backImageView;
	private LoadMoreListView loadMoreListView;
	private String                uid;
	private SumlistAdapter   adapter;
	/**
	 * It is null when the adapter is built and is filled in by the first reply that carries
	 * "userinfo".
	 */
	private UserInfo        userInfo;
	private List<MeasureData> measureDatas = new ArrayList<MeasureData>();
	private ImageView       titleChartImg;

	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_ttrendsumlist);
		setContent(R.layout.activity_ttrendsumlist);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		titleChartImg = (ImageView) findViewById(R.id.image_act_trendsumlist_chat);
		loadMoreListView = (LoadMoreListView) findViewById(R.id.listview_act_trendsumlist);
	}

	@Override
	public void initData() {
		uid = getIntent().getExtras().getString("uid");
		adapter = new SumlistAdapter(this, measureDatas, userInfo);
		// An empty cursor asks for the first page; later pages send the last record's id instead.
		provider.getDataByUid(uid, "");
	}

	@Override
	public void fillView() {
		loadMoreListView.setAdapter(adapter);
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TTrendSumListActivity.this.finish();
			}
		});
		adapter.setOnCheckChangeListener(new SumlistAdapter.OnCheckChangeListener() {

			@Override
			public void onCheckChange() {
			}
		});
		loadMoreListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The id of the last loaded record acts as the cursor, so every page continues
				// after what is already shown.
				provider.getDataByUid(uid, measureDatas.get(measureDatas.size()-1).getId());
			}
		});
		titleChartImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// At least two checked records are needed before the chart screen opens.
				if(adapter.getCheckDatas().size()>1){
					Intent intent = new Intent(TTrendSumListActivity.this,TTrendSumDetailActivity.class);
					intent.putExtra("selectDatas",(Serializable) adapter.getCheckDatas());
					intent.putExtra("userInfo", userInfo);
					startActivity(intent);
				}else{
					showToast("至少两条数据");
				}
			}
		});

	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getDataByUid")) {
			Map<String, Object> map = (Map<String, Object>) object;
			List<MeasureData> datas = (List<MeasureData>) map.get("data");
			UserInfo uinfo = (UserInfo) map.get("userinfo");
			// A reply without "userinfo" keeps the user info already held.
			if(uinfo!=null){
				userInfo = uinfo;
				adapter.setUserInfo(userInfo);
			}
			if(datas!=null){
				// An empty page ends paging; completeLoadMore is called in handleActionFinish,
				// after a request succeeds or fails.
				if (datas.isEmpty()) {
					loadMoreListView.noMore();
				} else {
					measureDatas.addAll(datas);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if(actionName.equals("getDataByUid")){
			loadMoreListView.completeLoadMore();
		}
	}

}

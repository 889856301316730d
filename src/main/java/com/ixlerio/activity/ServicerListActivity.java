/*
 * Paged product list for one expert: the expert id arrives as the "eid" extra and every request
 * sends it with the current page number. Page 1 is requested when the view is filled, and each
 * load-more scroll requests the next page and appends its results. A page shorter than 10 items,
 * or an empty one, marks the end of the list.
 */
package com.ixlerio.activity;

import android.view.View;
import android.widget.ImageView;

import com.ixlerio.adapter.ProductAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.model.Product;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class ServicerListActivity extends BaseActivity {
	private ImageView                  backImageView;
	private List<Product> products = new ArrayList<Product>();
	private ProductAdapter             adapter;
	private LoadMoreListView           listView;
	/**
	 * Page number of the last request, starting at 1 and raised before each load-more request.
	 */
	private int                        page = 1;
	private int eid = -1;
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_servicelist);
		setTitelBar(R.layout.titlebar_onlineservice);
		backImageView    =  (ImageView)findViewById(R.id.image_title_back);
		listView       =  (LoadMoreListView)findViewById(R.id.listview_frg_mall);
	}

	@Override
	public void initData() {
		adapter = new ProductAdapter(this, products);
		// Falls back to -1 when no "eid" extra is present, and that value is sent as "-1".
		eid = getIntent().getIntExtra("eid", -1);
	}

	@Override
	public void fillView() {
		listView.setAdapter(adapter);
		provider.getProductList(page,eid+"");
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {		

			@Override
			public void onLoadMore() {
				page++;
				provider.getProductList(page,eid+"");
			}
		});
		
		
		
	}
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getProductList")) {
			List<Product> list = (List<Product>) object;
			if(list.isEmpty()){
				listView.noMore();
			}else{
				// 10 is treated as a full page; for example, 7 items are still added to the list
				// but stop any further loading.
				if(list.size()<10){
					listView.noMore();
				}
				products.addAll(list);
			}
			listView.completeLoadMore();
			adapter.notifyDataSetChanged();
		}
	}
	
}

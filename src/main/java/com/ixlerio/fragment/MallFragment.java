/*
 * Lists store products in a LoadMoreListView, fetching them from DataProvider one page at a time.
 * fillView attaches the adapter and requests page 1, and each load-more event increments page and
 * requests the next one. Results come back through handleActionSuccess under "getProductList".
 * They are appended to the list the adapter was built with, and then the view is refreshed.
 */
package com.ixlerio.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlerio.activity.MainActivity;
import com.ixlerio.adapter.ProductAdapter;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.model.Product;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @title 商店
 */
public class MallFragment extends BaseFragment {

    private DataProvider provider;
    private List<Product> products = new ArrayList<>();
    private ProductAdapter adapter;
    private ImageView navigationImageView;
    /**
     * Page number of the last request; it starts at 1 and only grows, by one per load-more event.
     */
    private int page = 1;
    private LoadMoreListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_mall, container, false);
        }
        return mFragmentView;
    }

    @Override
    public void initViewFromXML() {
        navigationImageView = (ImageView) getView().findViewById(R.id.image_frg_mall_naviation);
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_frg_mall);
    }

    @Override
    public void initData() {
        adapter = new ProductAdapter(mActivity, products);
        provider = new DataProvider(mActivity, this);
    }

    @Override
    public void fillView() {
        listView.setAdapter(adapter);
        provider.getProductList(page, "");
    }

    @Override
    public void initListener() {
        navigationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).onNavigation();
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request, so the first load-more asks for page 2.
                page++;
                provider.getProductList(page, "");
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object response) {
        super.handleActionSuccess(actionName, response);
        if (actionName.equals("getProductList")) {
            List<Product> products = (List<Product>) response;
            // A page of fewer than 10 items counts as the last one. For example, 23 products
            // arrive as 10, 10 and 3, and the 3-item page both adds its items and calls noMore. An
            // empty page calls noMore and adds nothing.
            if (products.isEmpty()) {
                listView.noMore();
            } else {
                if (products.size() < 10) {
                    listView.noMore();
                }
                // this.products is the list handed to the adapter in initData; the local products
                // holds only the new page.
                this.products.addAll(products);
            }
            // completeLoadMore runs in every case, including the last page, so the list leaves its
            // loading state before the data change is announced.
            listView.completeLoadMore();
            adapter.notifyDataSetChanged();
        }
    }
}

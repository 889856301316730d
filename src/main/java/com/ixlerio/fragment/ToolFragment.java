/*
 * Shows the tools page. The provider is created once and asked for the online count when the view
 * is filled. Its answer comes back through handleActionSuccess, which writes it into the count
 * text. The navigation icon hands control to the hosting MainActivity, and the sixth tool starts
 * ADDXWKDActivity for the stored uid.
 */
package com.ixlerio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerio.activity.ADDXWKDActivity;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

/**
 * @title 工具: six tools and the count of users online. The sixth, 询问开单, opens a new order; the
 * others have no screen yet.
 */
public class ToolFragment extends BaseFragment {

	private DataProvider provider;
	private ImageView navigationImage;
	private TextView countTextView;
	private View xwkdLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in mFragmentView and returned again when the view is
		// recreated, so the layout is inflated once per fragment instance.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.fragment_tool, container, false);
		}
		return mFragmentView;
	}

	@Override
	public void initData() {
		// fillView calls this provider, so initData must have run before it.
		provider = new DataProvider(mActivity, this);
	}

	@Override
	public void initViewFromXML() {
		// getView() is non-null only after onCreateView has returned, so these lookups must come
		// after it.
		navigationImage = (ImageView) getView().findViewById(R.id.image_title_navigation);
		countTextView = (TextView) getView().findViewById(R.id.text_frg_tool_count);
		xwkdLayout = getView().findViewById(R.id.linear_frg_tool_6);
	}

	@Override
	public void fillView() {
		provider.vtoolMainUi();
	}

	@Override
	public void initListener() {
		// The cast requires the fragment to be hosted by MainActivity; any other host throws
		// ClassCastException on the tap.
		navigationImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).onNavigation();
			}
		});
		xwkdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ADDXWKDActivity.class);
				// An empty string goes out when no uid is stored.
				intent.putExtra("uid", PreferenceHelper.getString("uid", ""));
				startActivity(intent);
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object obj) {
		super.handleActionSuccess(actionName, obj);
		if (actionName.equals("vtoolMainUi")) {
			// The result is appended as text, so 12 gives "12人在线".
			countTextView.setText(obj + "人在线");
		}
	}
}

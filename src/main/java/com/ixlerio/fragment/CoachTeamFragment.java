package com.ixlerio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.activity.MainActivity;
import com.ixlerio.activity.UserCoachActivity;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

/**
 * The V-coach group page of the uid in the arguments, in a WebView: its daka_sns links open a
 * member's sign-in page, other links load in place. The team and coach diary pages, and the coach
 * hub's plan and lesson tabs, are built the same way on their own layout, page and links.
 */
public class CoachTeamFragment extends BaseFragment {

	protected String uid;
	protected WebView webView;
	protected int webViewId = R.id.webview_act_webview;
	protected int progressId = R.id.progressbar_webprogress;
	private ImageView navigationImage;
	private TextView titleTextView;
	private ProgressBar progressBar;

	public static Fragment getInstance(Bundle bundle) {
		Fragment fragment = new CoachTeamFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	protected int getLayout() {
		return R.layout.fragment_coachteam;
	}

	protected String getTitle() {
		return "V教练小组";
	}

	protected String getUrl() {
		return DataProvider.HOST + "vcoach.htm?os=android&uid=" + uid;
	}

	/**
	 * Handles a link of the page's own; false lets it load in place.
	 */
	protected boolean openLink(String url) {
		if (url.startsWith("hyd://www.hyd.com?action=daka_sns")) {
			Intent intent = new Intent(mActivity, UserCoachActivity.class);
			intent.putExtra("uid", CommonFuncationHelper.urlParamsPase(url).get("param"));
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(getLayout(), container, false);
		}
		return mFragmentView;
	}

	@Override
	public void initData() {
		uid = getArguments().getString("uid");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initViewFromXML() {
		navigationImage = (ImageView) getView().findViewById(R.id.image_frg_mall_naviation);
		titleTextView = (TextView) getView().findViewById(R.id.text_title);
		webView = (WebView) getView().findViewById(webViewId);
		progressBar = (ProgressBar) getView().findViewById(progressId);
		// The coach hub's tabs have neither title nor menu icon of their own.
		if (titleTextView != null) {
			titleTextView.setText(getTitle());
		}
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!openLink(url)) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.loadUrl(getUrl());
	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
		if (navigationImage == null) {
			return;
		}
		navigationImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).onNavigation();
			}
		});
	}
}

package com.ixlerio.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixlerio.activity.PlanDetailActivity;
import com.ixlerio.activity.PlanVideoActivity;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.Map;

/**
 * @title 教练计划: the uid's plan page in the coach hub. Its plan_detail and plan_video links open
 * those pages, other links load in place. The lesson tab is built the same way on its own layout.
 */
public class CoachPlanFragment extends BaseFragment {

	protected String uid;
	protected int layout = R.layout.fragment_coach_plan;
	protected int webViewId = R.id.webview_frg_coachplan;
	protected int progressId = R.id.progressbar_frg_coachplan;
	protected String page = "plan.htm";
	private WebView webView;
	private ProgressBar progressBar;

	public CoachPlanFragment(String uid) {
		this.uid = uid;
	}

	/**
	 * Opens the screen that a link of the page's own names; false lets the link load in place.
	 */
	protected boolean openLink(String url) {
		Class<?> screen;
		if (url.startsWith("hyd://www.hyd.com?action=plan_detail")) {
			screen = PlanDetailActivity.class;
		} else if (url.startsWith("hyd://www.hyd.com?action=plan_video")) {
			screen = PlanVideoActivity.class;
		} else {
			return false;
		}
		Map<String, String> link = CommonFuncationHelper.urlParamsPase(url);
		Intent intent = new Intent(mActivity, screen);
		intent.putExtra("uid", uid);
		intent.putExtra("id", link.get("id"));
		intent.putExtra("title", link.get("title"));
		startActivity(intent);
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(layout, container, false);
		}
		return mFragmentView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initViewFromXML() {
		webView = (WebView) getView().findViewById(webViewId);
		progressBar = (ProgressBar) getView().findViewById(progressId);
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
		webView.loadUrl(DataProvider.HOST + page + "?os=android&uid=" + uid);
	}

	@Override
	public void initData() {
	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
	}
}

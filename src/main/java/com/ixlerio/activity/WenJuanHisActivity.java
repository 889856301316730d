package com.ixlerio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.Map;

/**
 * The questionnaire history of a user (extra "uid"). Its links open a questionnaire's analysis, an
 * order's analysis, or a new order; other links load in place.
 */
public class WenJuanHisActivity extends BaseActivity {

	private WebView webView;
	private ProgressBar progressBar;
	private ImageView backImageView;
	private String uid;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		// The starting intent must carry extras with a "uid" entry. The same uid goes into the
		// page URL and into every screen this page opens.
		uid = getIntent().getExtras().getString("uid");
		String url = DataProvider.HOST + "wenjuanHis.htm?os=android&uid=" + uid;

		setTitelBar(R.layout.titlebar_wenjuanhis);
		setContent(R.layout.activity_webview);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		webView = (WebView) findViewById(R.id.webview_act_webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_webprogress);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// The branch order matters. "action=wenjuanKaidan" is a prefix of
		// "action=wenjuanKaidanAnalysis", so the analysis prefix must be tested first, or analysis
		// links would open the new-order screen.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("hyd://www.hyd.com?action=wenjuanAnalysis")) {
					open(WenJuanDetailActivity.class, CommonFuncationHelper.urlParamsPase(url));
				} else if (url.startsWith("hyd://www.hyd.com?action=wenjuanKaidanAnalysis")) {
					open(XWKDDetailActivity.class, CommonFuncationHelper.urlParamsPase(url));
				} else if (url.startsWith("hyd://www.hyd.com?action=wenjuanKaidan")) {
					Intent intent = new Intent(WenJuanHisActivity.this, ADDXWKDActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true every time means the WebView never navigates by itself. Plain
				// links are loaded again by hand in the else branch.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// The bar stays visible until the page reports 100, then it is hidden.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.loadUrl(url);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Opens the given screen with this user's uid and the link map's "wid" entry. If the link has
	 * no "wid", a null extra is sent.
	 */
	private void open(Class<?> screen, Map<String, String> link) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("uid", uid);
		intent.putExtra("wid", link.get("wid"));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new order made from here shows in the list when it comes back.
		webView.reload();
	}

	/**
	 * The whole view is built in onCreate, so these hooks are left empty.
	 */
	@Override
	public void initViewFromXML() {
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

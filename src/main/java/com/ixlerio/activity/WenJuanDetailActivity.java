/*
 * Shows an analysis web page for a uid and wid from the intent and keeps its own history of
 * visited pages. Each link the user follows pushes the current address onto urls and loads the new
 * one. The title-bar back button and the hardware back key both pop that stack, and close the
 * screen only once it is empty. The page reloads whenever the screen resumes.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.ArrayList;

/**
 * 加载WebView页面
 * 
 * 
 */
public class WenJuanDetailActivity extends BaseActivity {
	private TextView titleTextView;
	private ImageView backImageView; // 标题栏返回按钮
	private ProgressBar progressBar; // 讲度条
	private WebView webView;

	private String title;
	private String mUrl;

	/**
	 * Back stack of earlier page addresses with the newest at index 0, while mUrl holds the
	 * address currently loaded.
	 */
	private ArrayList<String> urls = new ArrayList<String>();

	private String uid;
	private String wid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSwipeBackEnable(false);
		Intent intent = getIntent();
		uid = intent.getExtras().getString("uid");
		wid = intent.getExtras().getString("wid");
		mUrl = DataProvider.HOST + "wenjuanAnalysis.htm?uid=" + uid
				+ "&wid=" + wid;
		setTitelBar(R.layout.titlebar_wenjuandetail);
		setContent(R.layout.activity_webview);

		titleTextView = (TextView) findViewById(R.id.text_title);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		webView = (WebView) findViewById(R.id.webview_act_webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_webprogress);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Push before overwriting mUrl. For example, starting on A and following B then C
				// leaves urls as [B, A] with mUrl C; two backs load B then A, and a third
				// finishes.
				urls.add(0, mUrl);
				mUrl = url;
				view.loadUrl(url);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.loadUrl(mUrl);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (urls.isEmpty()) {
					finish();
				} else {
					// Pages loaded by the app through loadUrl do not pass through
					// shouldOverrideUrlLoading, so popping does not push the address again.
					mUrl = urls.remove(0);
					webView.loadUrl(mUrl);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (urls.isEmpty()) {
				finish();
			} else {
				mUrl = urls.remove(0);
				webView.loadUrl(mUrl);
			}
			// The back key is consumed whether it navigated or finished, so default back handling
			// never runs; other keys fall through to the superclass.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so returning from another screen
		// refreshes the current page.
		webView.reload();
	}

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

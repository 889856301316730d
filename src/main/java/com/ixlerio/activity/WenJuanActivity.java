/*
 * Shows a questionnaire web page for the uid passed in the intent and turns special in-page links
 * into app actions. The WebViewClient checks each followed link. The gobackapp action closes the
 * screen. The daka_sns action opens UserCoachActivity for the link's param and then closes. The
 * fits_program action swaps in a plan page on FITS_HOST and reveals the next button, and any other
 * link loads in place. Progress comes from the WebChromeClient, and the title-bar back and next
 * buttons either close the screen or move on to UserCoachActivity.
 */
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
import android.widget.TextView;

import com.ixlerio.MainApplication;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.Map;

/**
 * 加载WebView页面
 * 
 */
public class WenJuanActivity extends BaseActivity {
	private TextView titleTextView;
	private ImageView backImageView;
	private ImageView nextImageview;
	private ProgressBar progressBar; // 讲度条
	private WebView webView;

	private String url;
	/**
	 * User id from the launching intent, which the next button reuses; the plan page instead takes
	 * the uid carried in its own link.
	 */
	private String uid;
	private UserInfo userInfo;
	// Where the plan pages are served; a setting, as DataProvider.HOST is.
	public static String FITS_HOST = "http://203.0.113.10:80/";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSwipeBackEnable(false);
		MainApplication mainApplication = (MainApplication) getApplication();
		userInfo = mainApplication.getUserInfo();
		// Requires the launching intent to carry extras with a uid string, which goes into the
		// first page's query.
		uid = getIntent().getExtras().getString("uid");
		url = DataProvider.HOST + "wenjuan.htm?os=android&uid=" + uid;

		setTitelBar(R.layout.titlebar_wenquan);
		setContent(R.layout.activity_webview);

		titleTextView = (TextView) findViewById(R.id.text_title);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		nextImageview = (ImageView) findViewById(R.id.image_title_next);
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
				// Hidden on every intercepted link, so only the plan branch below leaves it
				// visible.
				nextImageview.setVisibility(View.GONE);
				if (url.startsWith("hyd://www.hyd.com?action=gobackapp")) {
					WenJuanActivity.this.finish();
				}

				else if (url
						.startsWith("hyd://www.hyd.com?action=daka_sns")) {
					// Parses the link's query into a map, and its param value becomes the uid
					// handed to UserCoachActivity.
					Map<String, String> map = CommonFuncationHelper
							.urlParamsPase(url);
					Intent intent = new Intent(WenJuanActivity.this,
							UserCoachActivity.class);
					intent.putExtra("uid", map.get("param"));
					startActivity(intent);
					WenJuanActivity.this.finish();
				} else if (url
						.startsWith("hyd://www.hyd.com?action=fits_program")) {
					Map<String, String> map = CommonFuncationHelper
							.urlParamsPase(url);
					// For example, uid=5 and param=7 in the link give FITS_HOST followed by the
					// plan page with os=android, uid=5 and param=7.
					String resultUrl = FITS_HOST + "fits_program.htm?os=android&uid="
							+ map.get("uid") + "&param=" + map.get("param");
					titleTextView.setText("瘦身方案");
					view.loadUrl(resultUrl);
					nextImageview.setVisibility(View.VISIBLE);
					// The fresh flag is cleared the first time the plan page is reached, and the
					// changed UserInfo is stored back on the application so later readers see
					// false.
					if (userInfo.isFresh()) {
						userInfo.setFresh(false);
						MainApplication mainApplication = (MainApplication) getApplication();
						mainApplication.setUserInfo(userInfo);
					}
				} else {
					titleTextView.setText("问卷");
					view.loadUrl(url);
				}
				// Returning true keeps the WebView from handling the navigation itself; each
				// branch that stays on screen has already called loadUrl.
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// The bar shows for any progress below 100 and hides once the page reports
				// complete.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.loadUrl(url);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WenJuanActivity.this.finish();
			}
		});
		nextImageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WenJuanActivity.this, UserCoachActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
				WenJuanActivity.this.finish();
			}
		});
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

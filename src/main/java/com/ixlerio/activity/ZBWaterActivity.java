package com.ixlerio.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.model.MeasureData;
import com.ixlerio.standard.bt.R;

/**
 * What the body water indicator means: a page from the assets in a WebView. The vat and kcal
 * screens are the same with their own layouts and page.
 */
public class ZBWaterActivity extends BaseActivity {

	private ImageView backImageView;
	private WebView webView;
	private String page;
	private MeasureData data;

	@Override
	public void initViewFromXML() {
		showPage(R.layout.titlebat_water, R.layout.activity_water, R.id.webview_act_zbwater, "zb_water.html");
	}

	protected void showPage(int titleBar, int content, int webViewId, String page) {
		setTitelBar(titleBar);
		setContent(content);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		webView = (WebView) findViewById(webViewId);
		this.page = page;
	}

	@Override
	public void initData() {
		data = (MeasureData) getIntent().getExtras().get("data");
	}

	@Override
	public void fillView() {
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadUrl("file:///android_asset/" + page);
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

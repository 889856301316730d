/*
 * Shows a user's diary page from the server in a WebView, building its URL from the "uid" extra
 * and keeping a newest-first list of the URLs visited. The WebViewClient puts each link the page
 * follows at the front of that list. The back key removes the front entry and reloads the new one
 * until only the starting URL is left, then falls back to normal back handling. The chat icon
 * opens a trend list for the same uid, and the title back arrow closes the screen.
 */
package com.ixlerio.activity;

import android.annotation.SuppressLint;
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

public class LifeDailyNomalActivity extends BaseActivity{
	
	private WebView webView;
	private ProgressBar progressBar;
	private String uid;
	private String nick;
	private ImageView backImageView;
	private TextView titleTextView;
	private ImageView chatImg;
	private String url;
	
	
	/**
	 * Visited URLs, newest at index 0; the starting URL is added first, so it stays at the end.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		
		uid = getIntent().getExtras().getString("uid");
		nick = getIntent().getExtras().getString("nick");
		// A uid of "42" gives HOST + "/my_daka_sns.htm?os=android&uid=42"; the uid goes in
		// unencoded.
		url = DataProvider.HOST + "/my_daka_sns.htm?os=android&uid=" + uid;
		
		setTitelBar(R.layout.titlebar_lifedaily_nomal);
		setContent(R.layout.activity_webview);	
		
		chatImg = (ImageView) findViewById(R.id.image_title_chat);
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
		
		titleTextView.setText(nick);
		titleTextView.setText("查看日记");
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each intercepted link goes to the front of urls and loads in this same WebView;
				// returning true stops the WebView from also loading it itself.
				urls.add(0, url);
				view.loadUrl(url);
				return true;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				// The bar hides only at exactly 100, so each new load shows it again.
				if(newProgress == 100){
					progressBar.setVisibility(View.GONE);
				}else{
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		urls.add(url);
		webView.loadUrl(url);
		
		
		/**
		 * Listener
		 */
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		chatImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LifeDailyNomalActivity.this,TTrendSumListActivity.class);
				intent.putExtra("uid",uid);
				startActivity(intent);
			}
		});

	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean ret = true;  
        // Requiring more than one entry leaves at least one after the removal below, so get(0)
        // cannot fail; with only the start URL left, the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && urls.size() > 1) {
           webView.goBack();
           // Removing the current page puts the previous one at index 0, which is then loaded
           // straight after goBack.
           urls.remove(0);
           String url = urls.get(0);
           webView.loadUrl(url);
            
        } else {  
            ret = super.onKeyDown(keyCode, event);  
        }  
        return ret;  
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

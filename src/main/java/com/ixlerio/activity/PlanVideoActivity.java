/*
 * Shows a plan's video page in a WebView, loading a URL built from the "uid" and "id" extras and
 * titling the screen with the "title" extra. Links the page follows are put at the front of a
 * newest-first URL list. The back key removes the front entry and reloads the new one until only
 * the starting URL remains, after which normal back handling applies. The title back arrow closes
 * the screen.
 */
package com.ixlerio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.MainApplication;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.model.UserInfo;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.ArrayList;

public class PlanVideoActivity extends BaseActivity{
	
	private WebView webView;
	private ImageView backImageView;
	private ProgressBar progressBar;
	private TextView titleTextView;
	
	private UserInfo userInfo;
	
	/**
	 * Newest URL at index 0, with the starting URL at the end.
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private String id;
	private String uid;
	private String title;
	
	private String url;
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		
		userInfo = ((MainApplication) getApplication()).getUserInfo();
		id = getIntent().getExtras().getString("id");
		uid = getIntent().getExtras().getString("uid");
		title = getIntent().getExtras().getString("title");
		// With uid "7" and id "3" this gives HOST + "/plan_video.htm?os=android&uid=7&id=3"; the
		// values go in unencoded.
		url = DataProvider.HOST + "/plan_video.htm?os=android&uid=" + uid + "&id=" + id;
		
		setTitelBar(R.layout.titlebar_lifedaily_nomal);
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
		
		titleTextView.setText(title);
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// and records each step in urls.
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
				// The bar shows for any progress below 100 and hides at 100, so it comes back on
				// each new load.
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

	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        boolean ret = true;  
        // The size check leaves at least one entry after the removal below, so get(0) always has
        // an element; once only the start URL remains, the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && urls.size() > 1) {
           webView.goBack();
           // Removing the current page puts the previous one at index 0, which is loaded straight
           // after goBack.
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

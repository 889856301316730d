/*
 * Shows the coach's team diary page in a WebView, built from the uid extra and a coachUid that
 * starts empty. A custom-scheme link opens LifeDailyNomalActivity for the member it names, and
 * every other link loads in place. The add icon opens AddMemberActivity for a result, and a
 * RESULT_OK reply rebuilds the URL with the returned coachUid and reloads it.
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

import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.Map;

/**
 * 教练日记的页面
 *
 */
public class LifeDailyCoachActivity extends BaseActivity {
	
	private String url;
	private WebView webView; 
	private ProgressBar progressBar;
	private TextView titleTextView;
	private ImageView backImageView;
	private ImageView addImageView;
	private String uid;
	/**
	 * Starts as the empty string, so the first URL carries an empty coachUid parameter; only
	 * onActivityResult changes it.
	 */
	private String coachUid = "";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		
		// getExtras is used without a check, so the caller must supply a uid extra.
		uid = getIntent().getExtras().getString("uid");	
	    url=DataProvider.HOST+"/team.htm?os="+"android"+"&uid="+uid+"&coachUid="+coachUid;

		setTitelBar(R.layout.titlebar_lifedaily_coach);		
		setContent(R.layout.activity_webview);
		titleTextView=(TextView) findViewById(R.id.text_title);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		addImageView = (ImageView) findViewById(R.id.image_title_add);
		
		
		webView=(WebView) findViewById(R.id.webview_act_webview);
		progressBar = (ProgressBar) findViewById(R.id.progressbar_webprogress);

		
		
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		titleTextView.setText("查看日记");
		webView.setWebViewClient(new WebViewClient(){
	    	   @Override
	    	   public boolean shouldOverrideUrlLoading(WebView view, String url)
	    	   {   
					// A matching link opens a native diary screen, and returning true keeps the
					// WebView on the current page.
					if (url.startsWith("hyd://www.hyd.com?action=my_daka_sns")) {
						Map<String, String> map = CommonFuncationHelper
								.urlParamsPase(url);
						Intent intent = new Intent(LifeDailyCoachActivity.this,LifeDailyNomalActivity.class);
						// The member's uid comes from the link's param value and their nickname
						// from nick; either is null if it is missing from the link.
						intent.putExtra("uid", map.get("param"));
						intent.putExtra("nick", map.get("nick"));
					    LifeDailyCoachActivity.this.startActivity(intent);
					}else {
						// Any other link loads in this same view instead of being handed off.
						view.loadUrl(url);
					}	    		  
	    		   return true;
	    	   }
	    });
		webView.setWebChromeClient(new WebChromeClient(){
			   @Override
			   public void onProgressChanged(WebView view, int newProgress) {
			    //加载的进度 
				   super.onProgressChanged(view, newProgress);
				   progressBar.setProgress(newProgress);
				   // Progress runs from 0 to 100; the bar shows until the page reports 100.
				   if(newProgress == 100){
					   progressBar.setVisibility(View.GONE);
				   }else{
					   progressBar.setVisibility(View.VISIBLE);
				   }
			   } 
		});
		webView.loadUrl(url);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				LifeDailyCoachActivity.this.finish();							
			}
		});	
		addImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//添加下级组员
				startActivityForResult(new Intent(LifeDailyCoachActivity.this, AddMemberActivity.class), 1234);
				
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
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results with no data, leave the page as it is.
        if (resultCode == RESULT_OK && data != null) {
        	// AddMemberActivity always returns an empty coachUid, so the reloaded URL ends up the
        	// same as the first one.
        	coachUid = data.getExtras().getString("coachUid");
        	// The URL is rebuilt the same way as in onCreate so the uid parameter stays and only
        	// coachUid changes.
        	url=DataProvider.HOST+"/team.htm?os="+"android"+"&uid="+uid+"&coachUid="+coachUid;
    		webView.loadUrl(url);
        }
    }
}

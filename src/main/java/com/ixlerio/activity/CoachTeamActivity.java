/*
 * Shows the V coach group page in a WebView for the uid passed in. It takes over link handling so
 * that one custom-scheme action opens UserCoachActivity for another user, while every other link
 * loads in the same view. A progress bar tracks page loading, and the back icon closes the screen.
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
 * V教练小组的页面
 *
 */
public class CoachTeamActivity extends BaseActivity {
	
	private String url;
	private WebView webView; 
	private ProgressBar progressBar;
	private TextView titleTextView;
	private ImageView backImageView;
	private String uid;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		
		// getExtras is used without a check, so the caller must put a uid extra on the intent.
		uid = getIntent().getExtras().getString("uid");	
		// The page URL carries os=android and the caller's uid as query parameters.
		url= DataProvider.HOST+"vcoach.htm?os="+"android"+"&uid="+uid;
				
		setTitelBar(R.layout.titlebar_coachteam);		
		setContent(R.layout.activity_webview);
		titleTextView=(TextView) findViewById(R.id.text_title);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
	
		
		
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
		titleTextView.setText("V教练小组");
		webView.setWebViewClient(new WebViewClient(){
	    	   @Override
	    	   public boolean shouldOverrideUrlLoading(WebView view, String url)
	    	   {   
	    		   // A matching link is turned into a native screen, and the WebView stays on the
	    		   // current page.
	    		   if (url.startsWith("hyd://www.hyd.com?action=daka_sns")) {
						Map<String, String> map = CommonFuncationHelper.urlParamsPase(url);
						Intent intent = new Intent(CoachTeamActivity.this,UserCoachActivity.class);
						// The target user's id is carried in the link's param value; it is null if
						// the link has no param.
						intent.putExtra("uid", map.get("param"));					
						CoachTeamActivity.this.startActivity(intent);
					}else {
						  // Any other URL loads in this same view, and returning true stops the
						  // WebView from also handling it.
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
				   // Progress runs from 0 to 100; the bar stays visible until the page reports
				   // 100.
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
				CoachTeamActivity.this.finish();							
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

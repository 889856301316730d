/*
 * Shows a course detail page, chosen by the uid and cid extras, in a WebView titled with the title
 * extra. Every link is loaded in the same view and pushed onto the front of urls, so that list
 * acts as a history stack with the newest page at index 0. The hardware back key pops that stack
 * while there is an earlier page, and the back icon closes the screen.
 */
package com.ixlerio.activity;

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
 * 课程详情的页面
 *
 */
public class CouserDetailActivity extends BaseActivity {
	
	private String url;
	private WebView webView; 
	private ProgressBar progressBar;
	private TextView titleTextView;
	private ImageView backImageView;
	private String title ;
	private String uid;
	private String cid;
	private ArrayList<String> urls = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		
		// uid, cid and title all come from getExtras without a check, so the caller must supply
		// them.
		uid = getIntent().getExtras().getString("uid");	
		cid = getIntent().getExtras().getString("cid");	
		title = getIntent().getExtras().getString("title");
		
		url=DataProvider.HOST+"/courseDetail.htm?os=android&uid="+uid+"&cid="+cid;
		
		setTitelBar(R.layout.titlebar_lifedaily_nomal);		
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
		titleTextView.setText(title);
		webView.setWebViewClient(new WebViewClient(){
	    	   @Override
	    	   public boolean shouldOverrideUrlLoading(WebView view, String url)
	    	   {   
	    		
	    			// Inserting at index 0 keeps the newest page first; onKeyDown depends on that
	    			// order.
	    			urls.add(0, url);
	    		    view.loadUrl(url);
	    		   return true;
	    	   }
	    });
		webView.setWebChromeClient(new WebChromeClient(){
			   @Override
			   public void onProgressChanged(WebView view, int newProgress) {
			    //加载的进度 
				   super.onProgressChanged(view, newProgress);
				   // Progress runs from 0 to 100; the bar hides only once the page reports 100.
				   progressBar.setProgress(newProgress);
				   if(newProgress == 100){
					   progressBar.setVisibility(View.GONE);
				   }else{
					   progressBar.setVisibility(View.VISIBLE);
				   }
			   } 
		});
		// Seeds the stack with the first page; the list is empty here, so it lands at index 0.
		urls.add(url);
		webView.loadUrl(url);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				CouserDetailActivity.this.finish();							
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
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	boolean isOnKeyDown=false;
	 	  // Only acts while there is an earlier entry, so the first page is never popped and back
	 	  // then falls through to the default handling.
	 	  if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && urls.size() > 1) {
	 		webView.goBack();
	 		// Trace: open A gives [A], tap B gives [B, A], and back removes B to leave [A], so A
	 		// is loaded again.
	 		urls.remove(0);
	 		String url = urls.get(0);
	 		webView.loadUrl(url);
	 	    return true;
	 	  }else{
	 		  // Other keys, or back on the first page, go to the default Activity handling.
	 		  isOnKeyDown = super.onKeyDown(keyCode, event);
	 	  }
	     return isOnKeyDown;       
	 }
}

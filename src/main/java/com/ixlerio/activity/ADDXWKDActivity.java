/*
 * Shows a questionnaire web page for the user passed in as the uid extra and steers the page's
 * navigation from Java. When the page moves to the analysis page, that page is loaded, its wid
 * query value is kept and the suggest icon appears. Tapping the icon opens XWKDSuggestActivity
 * with wid and uid. A custom-scheme link closes the screen, and every resume reloads the WebView.
 */
package com.ixlerio.activity;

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

import java.util.ArrayList;
import java.util.Map;

public class ADDXWKDActivity extends BaseActivity {
	
	private String mUrl;
	private WebView webView; 
	private ProgressBar progressBar;
	private TextView titleTextView;
	private ImageView backImageView;
	private ImageView suggestImg;
	private String title ;
	private String uid;
	private String wid;
	private ArrayList<String> urls = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		
		// getExtras is used without a check, so whoever starts this screen must supply a uid
		// extra.
		uid = getIntent().getExtras().getString("uid");	
		mUrl=DataProvider.HOST+"wenjuanKaidan.htm?uid="+uid;

		setTitelBar(R.layout.titlebar_xwkddetail);		
		setContent(R.layout.activity_webview);
		titleTextView=(TextView) findViewById(R.id.text_title);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		suggestImg = (ImageView) findViewById(R.id.image_title_suggest);
		// Hidden until the analysis page is reached, so wid has been read before the icon can be
		// tapped.
		suggestImg.setVisibility(View.GONE);
		
		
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
		// Returning true means the WebView never follows a link by itself. Only the two recognised
		// prefixes lead to any action, and any other link is consumed with nothing loaded.
		webView.setWebViewClient(new WebViewClient(){
	    	   @Override
	    	   public boolean shouldOverrideUrlLoading(WebView view, String url)
	    	   {               
	    		
	    		   if(url.startsWith("hyd://www.hyd.com?action=gowendaKaidanHistory")){
	    			   ADDXWKDActivity.this.finish();
	    		   }else if(url.startsWith("http://api.webapp.example/wenjuanKaidanAnalysis.htm")){
	    			   
	    			    view.loadUrl(url);
	    			    // Parses the query string into a map; wid becomes null if the analysis URL
	    			    // carries no wid parameter.
	    			    Map<String,String>map = CommonFuncationHelper.urlParamsPase(url);
	    			    wid = map.get("wid");	 
	    			    suggestImg.setVisibility(View.VISIBLE);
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
				   // Progress runs from 0 to 100: the bar shows while loading and hides once the
				   // page reports 100.
				   if(newProgress == 100){
					   progressBar.setVisibility(View.GONE);
				   }else{
					   progressBar.setVisibility(View.VISIBLE);
				   }
			   } 
		});
		webView.loadUrl(mUrl);
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ADDXWKDActivity.this.finish();
			}
		});
	
		suggestImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent suggest = new Intent(ADDXWKDActivity.this,XWKDSuggestActivity.class);
				// wid holds the value from the most recent analysis URL intercepted above.
				suggest.putExtra("wid", wid);
				suggest.putExtra("uid", uid);
			    startActivity(suggest);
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
	public void onResume() {
		super.onResume();
		// onResume also runs straight after onCreate, so the first page is loaded and then
		// reloaded. Coming back from the suggest screen refreshes whatever page is current.
		webView.reload();
	}

}

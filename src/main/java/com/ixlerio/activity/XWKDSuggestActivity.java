/*
 * Shows a comment page for a uid and wid from the intent on a fixed host and offers to share a
 * screenshot of the screen. Links load in the same WebView with no history kept, so the back
 * button simply closes the screen. The share button opens a bottom dialog with SMS, WeChat and
 * Moments options. Each option captures the activity's decor view, saves it under
 * Constants.ImageCachePath as screenshot.png, and hands that file to the chosen channel.
 */
package com.ixlerio.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.standard.bt.R;

import java.io.File;
import java.util.ArrayList;

public class XWKDSuggestActivity extends BaseActivity {

	private TextView titleTextView;
	private ImageView backImageView; // 标题栏返回按钮
	private ImageView shareImg; // 标题栏分享按钮
	private ProgressBar progressBar; // 讲度条
	private WebView webView;

	private String title;
	private String mUrl;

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
		// Built from a fixed host rather than DataProvider.HOST, unlike the two analysis screens.
		mUrl = "http://api.scale.example/wenjuanKaidanCommentViewOrEdit.htm?uid="
				+ uid + "&wid=" + wid;
		setTitelBar(R.layout.titlebar_xwksuggest);
		setContent(R.layout.activity_webview);

		titleTextView = (TextView) findViewById(R.id.text_title);
		shareImg = (ImageView) findViewById(R.id.image_title_share);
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
				// Every followed link replaces the page and nothing is pushed, so there is no
				// in-page back navigation here.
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
				finish();
			}
		});

		shareImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume, which includes right after onCreate and coming back from a share
		// target.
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

	public void showShareDialog() {
		// The dialog is shown first and only gets its content view and window layout at the end of
		// this method.
		final Dialog shareDailog = new Dialog(this, R.style.myDialogstyle);
		shareDailog.show();
		// Inflated without a parent, so its sizing comes from the window attributes applied below.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_share,
				null);
		LinearLayout smsLayout = (LinearLayout) view
				.findViewById(R.id.layout_dialog_share_sms);
		LinearLayout wechatLayout = (LinearLayout) view
				.findViewById(R.id.layout_dialog_share_wechat);
		LinearLayout firendLayout = (LinearLayout) view
				.findViewById(R.id.layout_dialog_share_friends);
		TextView cancleTv = (TextView) view
				.findViewById(R.id.text_dialog_share_cancle);

		TextView trendTV = (TextView) view
				.findViewById(R.id.text_dialog_share_trend);
		// The trend option in the shared dialog layout is hidden on this screen.
		trendTV.setVisibility(View.GONE);
		smsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDailog.dismiss();
				
				// Captures the activity's own decor view, not the dialog's separate window; every
				// option writes the same file name, so each share overwrites the last screenshot.
				Bitmap shoot = CommonFuncationHelper
						.printScreen(getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath,
						"screenshot.png", shoot);

				Intent intentMesasge = new Intent(Intent.ACTION_SEND);
				intentMesasge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Attaches the saved file as a file Uri; subject and sms_body carry the same text
				// for apps that read either key.
				intentMesasge.putExtra(
						Intent.EXTRA_STREAM,
						Uri.fromFile(new File(Constants.ImageCachePath + "screenshot.png")));
				intentMesasge.putExtra("subject", "乐康体脂秤，这是我的测量数据");
				intentMesasge.putExtra("sms_body", "乐康体脂秤，这是我的测量数据");
				intentMesasge.setType("image/*");
				// Sends directly to this named messaging component, or says that none was
				// found.
				intentMesasge.setClassName("com.android.mms",
						"com.android.mms.ui.ComposeMessageActivity");
				try {
					startActivity(intentMesasge);
				} catch (ActivityNotFoundException e) {
					showToast("未找到短信应用");
				}
			}
		});

		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDailog.dismiss();
				Bitmap shoot = CommonFuncationHelper
						.printScreen(getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath,
						"screenshot.png", shoot);
				// The title, saved screenshot path and link are passed to setShareData right
				// before the WeChat share call.
				setShareData("乐康体脂秤", Constants.ImageCachePath
						+ "screenshot.png", "http://www.scale.example");
				shareWeChat();
			}
		});

		firendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other two options, this one dismisses the dialog only after the share
				// call.
				Bitmap shoot = CommonFuncationHelper
						.printScreen(getWindow().getDecorView());
				FileHelper.saveBitmap(Constants.ImageCachePath,
						"screenshot.png", shoot);
				setShareData("乐康体脂秤", Constants.ImageCachePath
						+ "screenshot.png", "http://www.scale.example");
				shareWechatMoments();
				shareDailog.dismiss();
			}
		});

		cancleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDailog.dismiss();
			}
		});
		shareDailog.setContentView(view);
		Window dialogWindow = shareDailog.getWindow();
		// Anchors the dialog at the bottom, as tall as its content and as wide as the display.
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
		dialogWindow.setAttributes(layoutParams);
		// Reuses the dialog style resource for the window animations.
		dialogWindow.setWindowAnimations(R.style.myDialogstyle);
	}
}

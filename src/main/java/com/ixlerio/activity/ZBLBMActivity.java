/*
 * Shows a lean body mass explanation: a formatted paragraph, a fixed LBM chart and a muscle chart
 * chosen by the user's sex. initData sets the image loader and display width that fillView uses,
 * so it must run first. Both images go through the same load-then-resize pattern, where each
 * callback sets its own ImageView to the screen width less a margin with the bitmap's aspect
 * ratio. The back arrow closes the screen.
 */
package com.ixlerio.activity;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.MainApplication;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.model.UserInfo;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZBLBMActivity extends BaseActivity{
	private ImageView backImageView;
	private ImageView lbmimg1,lbmimg2;
	private TextView tv;
	private ImageViewLoader imageViewLoader;
	private int deviceWidth;
	
	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebat_lbm);
	    setContent(R.layout.activity_lbm);
	    
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		tv = (TextView) findViewById(R.id.tv_act_zblbm);
		lbmimg1 = (ImageView) findViewById(R.id.img_zb_lbm1);
		lbmimg2 = (ImageView) findViewById(R.id.img_zb_lbm2);
	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(this);
		deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void fillView() {
		// Only the part inside the font tag is shown in that color once Html.fromHtml parses the
		// string.
		String htmlText = "根据美国FDA对身体成分测量仪中规定的肌肉量(Muscle Mass)标准为去脂体重减去无机物(骨骼矿物质)，即包括了<font color=\"#01a7e1\" >骨骼肌和非骨骼肌(平滑肌和心肌)。</font>如图所示";
		tv.setText(Html.fromHtml(htmlText));

		MainApplication app = (MainApplication) getApplication();
		UserInfo userInfo = app.getUserInfo();
		String path = "";
		// Sex 1 gets the male muscle chart and any other value gets the female one. Without user
		// info, path stays empty and the request for lbmimg2 still goes out.
		if( userInfo != null){
			if(userInfo.getSex() == 1){
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_muscle_male.png");
			}else{
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_muscle_female.png");
			}
		}
		// The sex-specific chart goes to lbmimg2 and the fixed chart to lbmimg1. Each callback
		// resizes only its own view, so a failed load leaves the other image unaffected.
		imageViewLoader.loadImageFromUrlWithSize(lbmimg2, path, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(loadedImage != null){
					int ow = loadedImage.getWidth();
					int oh = loadedImage.getHeight();
					// Example: with a 1080-px display and dip2px returning 144 for 48, w = 936,
					// and a 780×520 bitmap gets h = 936*520/780 = 624. Integer division drops any
					// fraction.
					int w = deviceWidth - CommonFuncationHelper.dip2px(ZBLBMActivity.this, 48);
					int h = w * oh / ow;
					lbmimg2.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					lbmimg2.setImageBitmap(loadedImage);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		// This chart is the same for every user, so it needs no user info.
		String lbmPath = ImageDownloader.Scheme.ASSETS.wrap("zb_lbm.png");
		imageViewLoader.loadImageFromUrlWithSize(lbmimg1, lbmPath, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if(loadedImage != null){
					int ow = loadedImage.getWidth();
					int oh = loadedImage.getHeight();
					int w = deviceWidth - CommonFuncationHelper.dip2px(ZBLBMActivity.this, 48);
					int h = w * oh / ow;
					lbmimg1.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					lbmimg1.setImageBitmap(loadedImage);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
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

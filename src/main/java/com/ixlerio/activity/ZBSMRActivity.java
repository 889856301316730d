/*
 * Shows a skeletal muscle explanation: a formatted paragraph and two fixed asset pictures that do
 * not depend on the user or a measurement. initData sets the image loader and display width that
 * fillView uses, so it must run first. Each of the two loads resizes its own ImageView in its
 * callback to the screen width less a margin, keeping the bitmap's aspect ratio. The back arrow
 * closes the screen.
 */
package com.ixlerio.activity;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZBSMRActivity extends BaseActivity{
	private ImageView backImageView;
	private TextView tv;
	private ImageViewLoader imageViewLoader;
	private ImageView bmcimg2,bmcimg1;
	private int deviceWidth;

	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebat_smr);
	    setContent(R.layout.activity_smr);
	    
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		tv = (TextView) findViewById(R.id.tv_act_zbsmr);
		bmcimg1 = (ImageView) findViewById(R.id.img_zb_smr1);
		bmcimg2 = (ImageView) findViewById(R.id.img_zb_smr2);
	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(this);
		deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void fillView() {
		// The colored span uses #6d749d, and Html.fromHtml renders only that first sentence in it.
		String htmlText = "<font color=\"#6d749d\">骨骼肌可以通过运动得到锻炼（增加）</font>。通过增长骨骼肌、提高基础代谢提高自身消耗能量的能力。";
		tv.setText(Html.fromHtml(htmlText));

		// The .jpg asset goes to bmcimg2; the second request below loads a .png into bmcimg1.
		String path = ImageDownloader.Scheme.ASSETS.wrap("zb_bmc2.jpg");
		imageViewLoader.loadImageFromUrlWithSize(bmcimg2, path, new ImageLoadingListener() {
			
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
				// A null bitmap leaves the view at its layout size.
				if(loadedImage != null){
					int ow = loadedImage.getWidth();
					int oh = loadedImage.getHeight();
					// Example: on a 720-px-wide screen where dip2px returns 96 for 48, w = 624,
					// and a 1200×600 bitmap gets h = 624*600/1200 = 312.
					int w = deviceWidth - CommonFuncationHelper.dip2px(ZBSMRActivity.this, 48);
					int h = w * oh / ow;
					bmcimg2.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					bmcimg2.setImageBitmap(loadedImage);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		// Each image request carries its own listener, so each callback sizes only the view it was
		// given.
		String bmc1Path = ImageDownloader.Scheme.ASSETS.wrap("zb_bmc1.png");
		imageViewLoader.loadImageFromUrlWithSize(bmcimg1,bmc1Path, new ImageLoadingListener() {
			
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
					int w = deviceWidth - CommonFuncationHelper.dip2px(ZBSMRActivity.this, 48);
					int h = w * oh / ow;
					bmcimg1.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					bmcimg1.setImageBitmap(loadedImage);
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

/*
 * Shows a body fat rate explanation: a formatted paragraph and a chart chosen by the user's sex
 * from the app's assets. initData sets the image loader and display width that fillView uses, so
 * it must run first. The load callback scales the chart to the screen width less a margin, keeping
 * its aspect ratio. The back arrow closes the screen.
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
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.net.ImageViewLoader;
import com.ixlerio.standard.bt.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZBFatActivity extends BaseActivity{
	private ImageView backImageView;
	private ImageView fatimg;
	private TextView tv;
	private MeasureData data;
	private ImageViewLoader imageViewLoader;
	private int deviceWidth;
	
	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_fatrate);
	    setContent(R.layout.activity_fatrate);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		fatimg = (ImageView) findViewById(R.id.img_act_zbfat);
		tv = (TextView) findViewById(R.id.tv_act_zbfat);
	}

	@Override
	public void initData() {
		data = (MeasureData) getIntent().getExtras().get("data");
		imageViewLoader = ImageViewLoader.getinstance(this);
		deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void fillView() {
		// Only the first sentence sits inside the font tag, so Html.fromHtml shows it in that
		// color and the rest in the TextView's own color.
		String htmlText = "<font color=\"#01a7e1\">体脂率是指人体内脂肪重量在人体总体重中所占的比例。</font>脂肪分为皮下脂肪和内脏脂肪，其含量的多少跟身材的健美程度和身体的健康程度都直接相关。下图为不同体脂率对应的身材示例图。";
		tv.setText(Html.fromHtml(htmlText));

		MainApplication app = (MainApplication) getApplication();
		UserInfo userInfo = app.getUserInfo();
		String path = "";
		if( userInfo != null){
			// Sex 1 picks the male chart and any other value picks the female one. With no user
			// info, path stays empty and the load is still requested.
			if(userInfo.getSex() == 1){
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_fat_male.png");
			}else{
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_fat_female.png");
			}
		}
		imageViewLoader.loadImageFromUrlWithSize(fatimg, path, new ImageLoadingListener() {
			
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
					// The margin here is the pixel value for 32 rather than 48. If dip2px returns
					// 96 on a 1080-px-wide screen, w is 984, and a 500×1000 bitmap gets h =
					// 984*1000/500 = 1968.
					int w = deviceWidth - CommonFuncationHelper.dip2px(ZBFatActivity.this, 32);
					int h = w * oh / ow;
					fatimg.setLayoutParams(new LinearLayout.LayoutParams(w, h));
					fatimg.setImageBitmap(loadedImage);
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

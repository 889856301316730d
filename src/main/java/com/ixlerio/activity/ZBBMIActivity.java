/*
 * Shows a BMI explanation screen with a fixed BMI chart and a body-figure picture chosen from the
 * measurement passed in the intent. initData reads the MeasureData extra, the image loader and the
 * display width, and fillView needs all three, so initData must run first. fillView grades the BMI
 * with bmi() and the body fat with fat(), using the user's sex from MainApplication, and maps the
 * two grades to one of five figure assets. Each load callback then resizes its ImageView to the
 * screen width less a margin, keeping the bitmap's aspect ratio.
 */
package com.ixlerio.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class ZBBMIActivity extends BaseActivity{
	private ImageView backImageView;
	private ImageView img1,img2;
	/**
	 * Measurement from the starting intent; fillView reads its BMI and fat values from it.
	 */
	private MeasureData data;
	private ImageViewLoader imageViewLoader;
	/**
	 * Display width in pixels, read once in initData and used by both load callbacks to size their
	 * images.
	 */
	private int deviceWidth;
	@Override
	public void initViewFromXML() {

		setTitelBar(R.layout.titlebar_bmi);
		setContent(R.layout.activity_bmi);
		backImageView = (ImageView) findViewById(R.id.image_title_back);
		img1 = (ImageView) findViewById(R.id.img_act_bmi1);
		img2 = (ImageView) findViewById(R.id.img_act_bmi2);
	}

	@Override
	public void initData() {
		// The starting intent must carry a MeasureData under the key "data"; with no extras at
		// all, getExtras() returns null and this line throws.
		data = (MeasureData)getIntent().getExtras().get("data");
		imageViewLoader = ImageViewLoader.getinstance(this);
		deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void fillView() {
		MainApplication app = (MainApplication) getApplication();
		UserInfo userInfo = app.getUserInfo();
		// Without user info from MainApplication, neither image is requested, because the fat
		// grade depends on the user's sex.
		if( userInfo != null){
			int bmilevel = bmi(data.getBmi());
			int fatlevel = fat(userInfo, data.getFat());
			// pick the figure image from the BMI level and the body fat level
			int imgindex = 0;
			// Example: a user of sex 1 with BMI 22 (level 2) and fat 15 (level 2) gets index 4,
			// zb_figure4.png; BMI 27 (level 3) with fat 25 (level 3) gets index 2. BMI levels 3
			// and 4 lead to the same indexes.
			switch (bmilevel) {
			case 1:
				switch (fatlevel) {
				case 1:
				case 2:
					imgindex = 3;
					break;
				case 3:
				case 4:
					imgindex = 1;
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (fatlevel) {
				case 1:
				case 2:
					imgindex = 4;
					break;
				case 3:
				case 4:
					imgindex = 1;
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (fatlevel) {
				case 1:
				case 2:
					imgindex = 5;
					break;
				case 3:
				case 4:
					imgindex = 2;
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (fatlevel) {
				case 1:
				case 2:
					imgindex = 5;
					break;
				case 3:
				case 4:
					imgindex = 2;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// If either grade is 0, which happens when its input is NaN, imgindex stays 0 and no
			// figure file is chosen.
			String path = "";
			switch (imgindex) {
			case 1:
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_figure1.png");
				break;
			case 2:
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_figure2.png");
				break;
			case 3:
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_figure3.png");
				break;
			case 4:
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_figure4.png");
				break;
			case 5:
				path = ImageDownloader.Scheme.ASSETS.wrap("zb_figure5.png");
				break;
			default:
				break;
			}
			imageViewLoader.loadImageFromUrlWithSize(img2,path, new ImageLoadingListener() {
				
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
						// Width is the display width minus the pixel value dip2px returns for 48,
						// and height keeps the bitmap's ratio using integer math. Example: 1080 −
						// 144 = 936, and a 600×400 bitmap gets h = 936*400/600 = 624.
						int w = deviceWidth - CommonFuncationHelper.dip2px(ZBBMIActivity.this, 48);
						int h = w * oh / ow;
						img2.setLayoutParams(new LinearLayout.LayoutParams(w, h));
						img2.setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			// The BMI chart is the same for every user and is sized the same way as the figure.
			String bmiPath = ImageDownloader.Scheme.ASSETS.wrap("BMIzb.png");
			imageViewLoader.loadImageFromUrlWithSize(img1,bmiPath, new ImageLoadingListener() {
				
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
						int w = deviceWidth - CommonFuncationHelper.dip2px(ZBBMIActivity.this, 48);
						int h = w * oh / ow;
						img1.setLayoutParams(new LinearLayout.LayoutParams(w, h));
						img1.setImageBitmap(loadedImage);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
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
	
	/**
	 * Grades body fat into 1, 2 or 3 with bands that depend on sex: sex 1 uses below 10, 10 to 17
	 * and above 17, and any other value uses below 17, 17 to 23 and above 23. A NaN fat fails
	 * every test and returns 0.
	 */
	public int fat(UserInfo userInfo,float fat){
		int fatlevel = 0;
		if(userInfo.getSex() == 1){
			if(fat <10){
				fatlevel = 1;
			}else if(fat >=10 && fat <=17){
				fatlevel = 2;
			}else if(fat >17){
				fatlevel = 3;
			}
		}else{
			if(fat < 17){
				fatlevel = 1;
			}else if(fat >=17 && fat<=23){
				fatlevel = 2;
			}else if(fat > 23){
				fatlevel = 3;
			}
		}
		return fatlevel;
	}
	
	/**
	 * Grades a BMI into 1 below 18.4, 2 up to 24.9, 3 up to 29.9 and 4 above that. The float is
	 * widened to double for each test, so 24.95 lands in level 3. NaN fails every test and gives
	 * 0.
	 */
	public int bmi(float bmi){
		int bmilevel = 0;
		if(bmi < 18.4){
			bmilevel = 1;
		}else if(bmi >= 18.4 && bmi <= 24.9){
			bmilevel = 2;
		}else if(bmi > 24.9 && bmi <= 29.9){
			bmilevel = 3;
		}else if(bmi > 29.9){
			bmilevel = 4;
		}
		return bmilevel;
	}
}

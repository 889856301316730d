/*
 * Shows a fixed explanation of body weight composition as styled HTML text above an illustration
 * loaded from the app's assets. initData fetches the shared image loader and the screen width, and
 * fillView then uses both. Once the image arrives, the view is resized to the screen width minus a
 * margin, keeping the image's aspect ratio.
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

public class ZBWeightActivity extends BaseActivity {

	private ImageView backImageView;
	private TextView textView;
	private ImageView imageView;
	private int deviceWidth;
	private ImageViewLoader imageViewLoader;
	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebat_weight);
		setContent(R.layout.activity_weight);
		backImageView=(ImageView) findViewById(R.id.image_title_back);
		textView=(TextView) findViewById(R.id.tv_act_zb_weight);
		imageView=(ImageView) findViewById(R.id.img_act_zb_weight);
		
	}

	@Override
	public void initData() {
		imageViewLoader = ImageViewLoader.getinstance(this);
		// Screen width in pixels, read once; the resize in the loading callback depends on it.
		deviceWidth=getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void fillView() {
		// The font tags color the key terms, and Html.fromHtml turns them into colored spans for
		// the TextView.
		String string="从身体的生化成分分析，体重由两部分组成：<font color=\"#01a7e1\">去脂部分</font>(Fat Free Mass，上图红色和蓝色)和<font color=\"#01a7e1\">脂肪部分</font>(Fat Mass，上图黄色部分)。去脂部分有骨头<font color=\"#fe9142\">（含骨矿物质和蛋白质）</font>和肌肉<font color=\"#fe9142\">（含水分和蛋白质）</font>，按一般情况各成分所占百分比为20%蛋白质，20%脂肪，55%水分和5%无机物（骨矿物质）";
		textView.setText(Html.fromHtml(string));
		// Wraps the file name in the library's assets scheme, so the loader reads it from the APK
		// assets rather than the network.
		String path=ImageDownloader.Scheme.ASSETS.wrap("zb_weight.png");	
		imageViewLoader.loadImageFromUrlWithSize(imageView, path,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage!=null){
				   int ow=loadedImage.getWidth();
				   int oh=loadedImage.getHeight();
				   // Example: if deviceWidth is 1080 and the helper returns 144 for 48, w is 936.
				   int w=(deviceWidth-CommonFuncationHelper.dip2px(ZBWeightActivity.this, 48));
				   // Multiplying before dividing keeps integer precision; a 600 by 400 image gets
				   // h = 400*936/600 = 624.
				   int h=oh*w/ow;
				   // These are LinearLayout params, so the image view is expected to sit inside a
				   // LinearLayout.
				   imageView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
				   imageView.setImageBitmap(loadedImage);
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
				ZBWeightActivity.this.finish();
			}
		});
	}

}

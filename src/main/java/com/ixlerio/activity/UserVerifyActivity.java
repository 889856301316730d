/*
 * Shows an auto-scrolling, wrap-around carousel of four background images with dot indicators,
 * plus login and register buttons. The pager holds six pages: a copy of the last image first, the
 * four real images, and a copy of the first image last. When a copy page is selected, the listener
 * jumps without animation to the matching real page, and the dots follow the real page. Login and
 * register are opened for a result, and a login-success result opens MainActivity and closes this
 * screen.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.Constants;
import com.ixlerio.adapter.UserVerifyBackPagerAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserVerifyActivity extends BaseActivity{
	private AutoScrollViewPager viewPager;
	/**
	 * Ends as six pages: index 0 a copy of image 4, indices 1 to 4 the real images, index 5 a copy
	 * of image 1.
	 */
	private List<View> views = new ArrayList<View>();
	private UserVerifyBackPagerAdapter adapter;
	private TextView loginTextView;
	private TextView registerTextView;
	private LinearLayout dotLayout;
	@Override
	public void initViewFromXML() {
		//设置不需要左滑返回
		setSwipeBackEnable(false);
		// 设置不需要背景
		hideBackStatuBar();
		hideBackTitleBar();
		hideFrontStatuBar();
		hideFrontTitleBar();
		setContent(R.layout.activity_userverify);
		loginTextView = (TextView) findViewById(R.id.text_act_userverify_login);
		registerTextView = (TextView) findViewById(R.id.text_act_userverify_register);
		dotLayout = (LinearLayout) findViewById(R.id.lin_act_userverify_dot);
		viewPager = (AutoScrollViewPager) findViewById(R.id.viewpage_act_userverify);
	}

	@Override
	public void initData() {
		ImageView imageView1 = new ImageView(this);
		imageView1.setImageResource(R.drawable.uerverify_bg_1);
		imageView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		views.add(imageView1);
		
		ImageView imageView2 = new ImageView(this);
		imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView2.setImageResource(R.drawable.uerverify_bg_2);
		views.add(imageView2);
		
		ImageView imageView3 = new ImageView(this);
		imageView3.setImageResource(R.drawable.uerverify_bg_3);
		imageView3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		views.add(imageView3);
		
		ImageView imageView4 = new ImageView(this);
		imageView4.setImageResource(R.drawable.uerverify_bg_4);
		imageView4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView4.setScaleType(ImageView.ScaleType.CENTER_CROP);
		views.add(imageView4);
		
		ImageView imageView5 = new ImageView(this);
		imageView5.setImageResource(R.drawable.uerverify_bg_4);
		imageView5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView5.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Inserted at the front, so it becomes index 0 and shifts the four earlier images to
		// indices 1 to 4.
		views.add(0,imageView5);
		
		ImageView imageView6 = new ImageView(this);
		imageView6.setImageResource(R.drawable.uerverify_bg_1);
		imageView6.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView6.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Appended last at index 5 as the copy of image 1.
		views.add(imageView6);
		
		adapter = new UserVerifyBackPagerAdapter(views);
		viewPager.setAdapter(adapter);
		
		
		viewPager.setCycle(true);
		// Advances every 3000 ms and keeps cycling.
		viewPager.setInterval(3000);
		viewPager.startAutoScroll();
		
		// Starts on index 1, the first real image. The page listener is only attached in
		// initListener, so fillView marks the first dot as selected.
		viewPager.setCurrentItem(1);
	}

	@Override
	public void fillView() {
		// One dot per real image, four in all, with dot i matching pager index i + 1.
		for(int i = 0; i < 4; i++){
			ImageView imageView = new ImageView(this);
			if(i == 0){
				imageView.setImageResource(R.drawable.userverify_select);
			}else{
				imageView.setImageResource(R.drawable.userverify_nomal);
			}
			imageView.setPadding(10, 10, 10, 10);
			dotLayout.addView(imageView, i);
		}
	}

	@Override
	public void initListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// 首尾为占位页，跳到对应的真实页
				int p = position;  
                  
                // Scrolling back from index 1 lands on 0, which jumps to 4, the real page with the
                // same image; scrolling forward from 4 lands on 5, which jumps to 1. The jump
                // selects the real index, which comes back through this method and updates the
                // dots then.
                if (position == 0) {  
                    p = 4;  
                } else if (position == 5) {  
                    p = 1;  
                }
                if (position != p) {  
                    viewPager.setCurrentItem(p,false);  
                }else{
                	// For index 3, dot 2 is selected and the other three are cleared.
                	for(int i = 0; i < 4; i++){
                		if(i == (position - 1)){
                			((ImageView)dotLayout.getChildAt(i)).setImageResource(R.drawable.userverify_select);
                		}else{
                			((ImageView)dotLayout.getChildAt(i)).setImageResource(R.drawable.userverify_nomal);
                		}
                	}
                }
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		loginTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserVerifyActivity.this,LoginActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		registerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserVerifyActivity.this,RegisterActivity.class);
				startActivityForResult(intent, 3);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so either screen ending with a login success opens
		// MainActivity and closes this one.
		if(resultCode == Constants.RESULT_CODE_LOGIN_SUCCESS){
			Intent intent = new Intent(UserVerifyActivity.this,MainActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so back from MainActivity does
			// not return to it.
			finish();
		}
	}

}

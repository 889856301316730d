/*
 * Full-screen splash screen. On create it makes the cache directories, copies the bundled
 * upload.png into the file cache if it is not there yet, and builds an SQLiteDBHelper. A
 * one-second zoom-out animation plays on the splash image. When it ends, or when the image is
 * tapped, it opens MainActivity if the "islogin" preference is true and UserVerifyActivity
 * otherwise, then finishes.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixlerio.Constants;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.db.SQLiteDBHelper;
import com.ixlerio.helpers.FileHelper;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.standard.bt.R;

import java.io.IOException;
import java.io.InputStream;

public class StartPageActivity extends BaseActivity {

	private ImageView        imageView;
	private ScaleAnimation   scaleAnimation;
	/**
	 * Set on the first jump, so a tap and the animation end together start only one activity.
	 */
	private boolean          isjump   = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// imageView and scaleAnimation are assigned only in initViewFromXML and initData, so the
		// code after this call needs them set by the time super.onCreate returns.
		super.onCreate(savedInstanceState);
		imageView.setAnimation(scaleAnimation);
		FileHelper.creatDir(Constants.CameraTempFilePath);
		FileHelper.creatDir(Constants.FileCachePath);
		FileHelper.creatDir(Constants.ImageCachePath);
		FileHelper.creatDir(Constants.ViewDataCachePath);
		copyUploadPic();
		new SQLiteDBHelper(this);
	}

	@Override
	public void initViewFromXML() {
		setSwipeBackEnable(false);
		hideBackStatuBar();
		hideBackTitleBar();
		this.hideFrontStatuBar();
		this.hideFrontTitleBar();
		setContent(R.layout.activity_startpage);
		imageView = (ImageView) findViewById(R.id.activity_splish_img);
	}

	@Override
	public void initData() {
		// This scales from 110% down to 100% about the image center, at 0.5 of its width and
		// height, over 1000 ms.
		scaleAnimation = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 jumpto();
			}
		});
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				jumpto();
			}
		});
	}

	private void jumpto() {
			if(!isjump){
				isjump =true;
			if(PreferenceHelper.getBoolean("islogin", false)){
				Intent intent = new Intent(StartPageActivity.this,MainActivity.class);
				startActivity(intent);
				finish();	
			}else{
				Intent intent = new Intent(StartPageActivity.this,UserVerifyActivity.class);
				startActivity(intent);
				finish();
			}
			}
			}
	private void copyUploadPic(){
		// Copying only when the file is missing keeps any existing file and skips the copy on
		// later starts.
		if(!FileHelper.checkFileExists(Constants.FileCachePath+"upload.png")){
			InputStream is;
			try {
				is = this.getAssets().open("upload.png");
				if(is!=null){
					FileHelper.saveInputStreamToFile(is,Constants.FileCachePath , "upload.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
}

/*
 * Shows a static body-age explanation screen built only from its layouts, with a title-bar back
 * arrow that closes the screen.
 */
package com.ixlerio.activity;

import android.view.View;
import android.widget.ImageView;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.standard.bt.R;

public class ZBBODYAGEActivity extends BaseActivity{
	private ImageView backImageView;
	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_bodyage);
	    setContent(R.layout.activity_bodyage);
	    
		backImageView = (ImageView) findViewById(R.id.image_title_back);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void fillView() {
		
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

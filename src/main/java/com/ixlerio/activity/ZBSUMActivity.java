/*
 * Shows a body-type figure for one measurement. It grades the measurement's BMI into four bands
 * and its body fat into sex-specific bands, then maps the pair of grades to one of five drawables.
 * The measurement arrives as the Intent extra "data" in initData. fillView reads it together with
 * the user held by the application object, so it needs initData to have run first. When the
 * application has no user, fillView leaves the image as the layout set it.
 */
package com.ixlerio.activity;

import android.view.View;
import android.widget.ImageView;

import com.ixlerio.MainApplication;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.model.MeasureData;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

public class ZBSUMActivity extends BaseActivity {

	private ImageView backImageView;
	/**
	 * Measurement passed in by the caller; set only in initData.
	 */
	private MeasureData data;
	private ImageView imageView;
	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_zbsum);
		setContent(R.layout.activity_sum);
		backImageView=(ImageView) findViewById(R.id.image_title_back);
		imageView=(ImageView) findViewById(R.id.img_act_zbsum);
	}

	@Override
	public void initData() {
		// Throws if the Intent carries no extras; the value under "data" must be a MeasureData or
		// the cast fails.
		data=(MeasureData) getIntent().getExtras().get("data");
	}

	@Override
	public void fillView() {
		UserInfo userInfo=((MainApplication)getApplication()).getUserInfo();
		if(userInfo!=null){
			// Example: BMI 22 gives level 2, and a sex-1 user at 15 percent fat gives level 2, so
			// imgindex becomes 4 and zb_figure4 is shown.
			int bmilevel=this.bmi(data.getBmi());
			int fatlevel=this.fat(userInfo, data.getFat());
			// Stays 0 when either grade is 0, and then neither switch sets an image, so the
			// layout's own image remains.
			int imgindex=0;
			switch (bmilevel) {
			case 1:
				if(fatlevel==1||fatlevel==2){
					imgindex=3;
				}
				if(fatlevel==3||fatlevel==4){
					imgindex=1;
				}
				break;
			case 2:
				if(fatlevel==1||fatlevel==2){
					imgindex=4;
				}
				if(fatlevel==3||fatlevel==4){
					imgindex=1;
				}
				break;
			// BMI bands 3 and 4 lead to the same figures.
			case 3:
				if(fatlevel==1||fatlevel==2){
					imgindex=5;
				}
				if(fatlevel==3||fatlevel==4){
					imgindex=2;
				}
				break;
			case 4:
				if(fatlevel==1||fatlevel==2){
					imgindex=5;
				}
				if(fatlevel==3||fatlevel==4){
					imgindex=2;
				}
				break;
			default:
				break;
			}
			switch (imgindex) {
			case 1:
				imageView.setImageResource(R.drawable.zb_figure1);
				break;
			case 2:
				imageView.setImageResource(R.drawable.zb_figure2);
				break;
			case 3:
				imageView.setImageResource(R.drawable.zb_figure3);
				break;
			case 4:
				imageView.setImageResource(R.drawable.zb_figure4);
				break;
			case 5:
				imageView.setImageResource(R.drawable.zb_figure5);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZBSUMActivity.this.finish();
			}
		});
	}
	
	/**
	 * Grades a body fat percentage. For sex 1 the bands split at 10 and 17, for any other sex at
	 * 17 and 23. Both bounds belong to the middle band, so exactly 17 is level 2 for either sex. A
	 * NaN input fails every test and returns 0.
	 */
	public  int fat(UserInfo userInfo,float fat) {

	        int fatlevel = 0;
	        if (userInfo.getSex() == 1) {//男性
	            if (fat < 10F) {
	                fatlevel = 1;
	            } else if (fat >= 10F && fat <= 17F) {
	                fatlevel = 2;
	            } else if (fat > 17F) {
	                fatlevel = 3;
	            }
	        } else {//女性
	            if (fat < 17F) {
	                fatlevel = 1;
	            } else if (fat >= 17F && fat <= 23F) {
	                fatlevel = 2;
	            } else if (fat > 23F) {
	                fatlevel = 3;
	            }
	        }
	        return fatlevel;
	    }
	
/**
 * Grades BMI as 1 below 18.4, 2 from 18.4 to 24.9, 3 above that up to 29.9, and 4 above 29.9; for
 * example 27 gives 3. A NaN input returns 0.
 */
public  int bmi(float bmi) {
        int bmilevel = 0;
        if (bmi < 18.4)
            bmilevel = 1;
        else if (bmi >= 18.4 && bmi <= 24.9)
            bmilevel = 2;
        else if (bmi > 24.9 && bmi <= 29.9)
            bmilevel = 3;
        else if (bmi > 29.9)
            bmilevel = 4;
        return bmilevel;
    }
}

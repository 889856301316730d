/*
 * Hosts three coach pages for one uid in a pager that cannot be swiped, so the radio group is the
 * only way to change pages. The uid comes from the launching intent and goes to each page's
 * constructor. switchFragment keeps currentFragment in step with the pager, and onActivityResult
 * forwards results to that page. The settings and questionnaire buttons open their screens with
 * the uid read from preferences.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ixlerio.adapter.FragmentViewPagerAdapter;
import com.ixlerio.base.BaseActivity;
import com.ixlerio.base.BaseFragment;
import com.ixlerio.fragment.CoachLessFragment;
import com.ixlerio.fragment.CoachPlanFragment;
import com.ixlerio.fragment.CoachSignFragment;
import com.ixlerio.helpers.PreferenceHelper;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserCoachActivity extends BaseActivity{
	private RadioGroup radioGroup;
	private ImageView settingImageView;
	private ImageView wenquanImageView;
	// 当前fragment的下标
	private static final int FRAGMENT_TAB_FLAG_ONE = 0;
	private static final int FRAGMENT_TAB_FLAG_TWO = 1;
	private static final int FRAGMENT_TAB_FLAG_THREE = 2;
	/**
	 * The page last switched to. onActivityResult forwards results to it, so fillView must have
	 * set it before any result arrives.
	 */
	private BaseFragment currentFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentViewPagerAdapter adapter;
	private NoScrollViewPager viewPager;
	private String uid;
	@Override
	public void initViewFromXML() {
		hideFrontTitleBar();
		hideBackTitleBar();
		setContent(R.layout.activity_coach);
		settingImageView = (ImageView) findViewById(R.id.image_title_setting);
		wenquanImageView = (ImageView) findViewById(R.id.image_title_wenquan);
		radioGroup = (RadioGroup) findViewById(R.id.rg_act_coach);
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager_act_coach);
		viewPager.setTouchIntercept(false);
		viewPager.setCanScroll(false);
		// A limit of 3 keeps all three pages loaded; touch interception and scrolling are off, so
		// only the radio group changes pages.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void initData() {
		// Requires the launching intent to carry extras holding uid; without an extras bundle this
		// line throws.
		uid = getIntent().getExtras().getString("uid");
		// The pages in the order of the radio buttons: sign-in, plan, lessons.
		fragments.add(new CoachSignFragment(uid));
		fragments.add(new CoachPlanFragment(uid));
		fragments.add(new CoachLessFragment(uid));
	}

	@Override
	public void fillView() {
		adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// Shows the sign-in page first and records it as currentFragment.
		switchFragment(FRAGMENT_TAB_FLAG_ONE);
	}

	@Override
	public void initListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_radio_1:
					switchFragment(FRAGMENT_TAB_FLAG_ONE);
					break;
				case R.id.main_radio_2:
					switchFragment(FRAGMENT_TAB_FLAG_TWO);
					break;
				case R.id.main_radio_3:
					switchFragment(FRAGMENT_TAB_FLAG_THREE);
					break;

				default:
					break;
				}
			}
		});
		// Checked after the listener is attached, so a change to the first button reaches
		// switchFragment.
		radioGroup.check(R.id.main_radio_1);
		
		settingImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCoachActivity.this,TeamSettingActivity.class);
				// Both buttons pass the uid from preferences, not the uid this screen received.
				intent.putExtra("uid", PreferenceHelper.getString("uid", ""));
				startActivity(intent);
			}
		});
		wenquanImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCoachActivity.this,WenJuanHisActivity.class);
				intent.putExtra("uid", PreferenceHelper.getString("uid", ""));
				startActivity(intent);
			}
		});
	}
	/**
	 *  根据选中的按钮切换Fragment
	 *  
	 * @param index
	 */
	public void switchFragment(int index) {
		// The cast requires each page in the list to be a BaseFragment.
		currentFragment = (BaseFragment) fragments.get(index);
		viewPager.setCurrentItem(index);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Passed to the current page before the base class handles it.
	    currentFragment.onActivityResult(requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);
	}
}

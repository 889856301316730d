/*
 * Shows and changes a hide setting through a single switch. On start it requests the current state
 * and checks the switch when the reply is "1". Each later toggle sends "1" or "0" together with
 * the uid taken from the "uid" extra.
 */
package com.ixlerio.activity;

import android.view.View;
import android.widget.ImageView;

import com.ixlerio.base.BaseActivity;
import com.ixlerio.standard.bt.R;
import com.ixlerio.view.SwitchView;

public class TeamSettingActivity extends BaseActivity {

	private ImageView  backImageView;
	private SwitchView switchView;
	private String     uid;

	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_teamsetting);
		setTitelBar(R.layout.titlebar_teamsetting);
		backImageView = (ImageView) findViewById(R.id.image_title_left);
		switchView    = (SwitchView) findViewById(R.id.switchview_act_teamsetting);
	}

	@Override
	public void initData() {
		provider.getHideStat();
		// getHideStat takes no uid, so it can be called before the uid is read; only hideAction
		// uses it.
		uid = getIntent().getExtras().getString("uid");
	}

	@Override
	public void fillView() {
	}

	@Override
	public void initListener() {
		switchView.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(View view, boolean isChecked) {
				// The checked state maps to "1" and the unchecked state to "0", the same encoding
				// that getHideStat returns.
				if (isChecked) {
					provider.hideAction("1", uid);
				} else {
					provider.hideAction("0", uid);
				}
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TeamSettingActivity.this.finish();
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getHideStat")) {
			String hide =  (String) object;
			// Any value other than "1" leaves the switch unchecked.
			if (hide.equals("1")) {
				switchView.setChecked(true);
			} else {
				switchView.setChecked(false);
			}
			switchView.invalidate();
		}
	}
	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
	}
}

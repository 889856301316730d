/*
 * A team diary page for coaches, built on CoachTeamFragment's WebView with its own layout, title,
 * URL and links. The add icon starts the add-member screen for a result. A result of OK stores the
 * returned coachUid and reloads the page with it.
 */
package com.ixlerio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixlerio.activity.AddMemberActivity;
import com.ixlerio.activity.LifeDailyNomalActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.Map;

/**
 * The coach's diary of the team: its my_daka_sns links open a member's diary, and the add icon
 * adds a member, after which the page is loaded again.
 */
public class CoachDailyFragment extends CoachTeamFragment {

	/**
	 * Request code that marks the add-member result in onActivityResult.
	 */
	private static final int ADD_MEMBER = 1234;
	/**
	 * The first load sends an empty coachUid. It is set only by an add-member result.
	 */
	private String coachUid = "";

	/**
	 * The bundle must hold "uid", which initData reads before the page loads.
	 */
	public static Fragment getInstance(Bundle bundle) {
		Fragment fragment = new CoachDailyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_coachdaily;
	}

	@Override
	protected String getTitle() {
		return "查看日记";
	}

	@Override
	protected String getUrl() {
		// getUrl is called again on reload, so the new coachUid takes effect then.
		return DataProvider.HOST + "/team.htm?os=android&uid=" + uid + "&coachUid=" + coachUid;
	}

	@Override
	protected boolean openLink(String url) {
		if (url.startsWith("hyd://www.hyd.com?action=my_daka_sns")) {
			Map<String, String> map = CommonFuncationHelper.urlParamsPase(url);
			Intent intent = new Intent(mActivity, LifeDailyNomalActivity.class);
			// The member's uid comes from the link's "param" entry, not from this page's uid.
			intent.putExtra("uid", map.get("param"));
			intent.putExtra("nick", map.get("nick"));
			startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	public void initListener() {
		// The super call keeps the base menu-icon handler.
		super.initListener();
		// getView() is already set, because the hooks run from onActivityCreated.
		getView().findViewById(R.id.image_title_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivity, AddMemberActivity.class), ADD_MEMBER);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one with no data, leaves the page as it was.
		if (requestCode == ADD_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
			coachUid = data.getExtras().getString("coachUid");
			webView.loadUrl(getUrl());
		}
	}
}

package com.ixlerio.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.ixlerio.activity.PlanDetailActivity;
import com.ixlerio.activity.PlanVideoActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.Map;

/**
 * @title 教练计划: the uid's plan page in the coach hub. Its plan_detail and plan_video links open
 * those pages, other links load in place.
 */
public class CoachPlanFragment extends CoachTeamFragment {

	/** Used when the system restores the page; the uid comes back with its arguments. */
	public CoachPlanFragment() {
		webViewId = R.id.webview_frg_coachplan;
		progressId = R.id.progressbar_frg_coachplan;
	}

	public CoachPlanFragment(String uid) {
		this();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		setArguments(bundle);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_coach_plan;
	}

	@Override
	protected String getUrl() {
		return DataProvider.HOST + "plan.htm?os=android&uid=" + uid;
	}

	@Override
	protected boolean openLink(String url) {
		Class<?> screen;
		if (url.startsWith("hyd://www.hyd.com?action=plan_detail")) {
			screen = PlanDetailActivity.class;
		} else if (url.startsWith("hyd://www.hyd.com?action=plan_video")) {
			screen = PlanVideoActivity.class;
		} else {
			return false;
		}
		Map<String, String> link = CommonFuncationHelper.urlParamsPase(url);
		Intent intent = new Intent(mActivity, screen);
		intent.putExtra("uid", uid);
		intent.putExtra("id", link.get("id"));
		intent.putExtra("title", link.get("title"));
		startActivity(intent);
		return true;
	}
}

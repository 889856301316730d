/*
 * The coach hub's lesson tab: CoachPlanFragment's setup with its own layout, view ids, page and
 * link. courseDetail links open a course with the tab's uid and the link's cid and title. Other
 * links return false and load in place.
 */
package com.ixlerio.fragment;

import android.content.Intent;
import android.view.View;

import com.ixlerio.activity.CouserDetailActivity;
import com.ixlerio.activity.ProfessorActivity;
import com.ixlerio.helpers.CommonFuncationHelper;
import com.ixlerio.provider.DataProvider;
import com.ixlerio.standard.bt.R;

import java.util.Map;

/**
 * @title 教练课程: the uid's lesson page in the coach hub. Its courseDetail links open a course,
 * the professor icon the experts.
 */
public class CoachLessFragment extends CoachPlanFragment {

	/**
	 * The CoachPlanFragment constructor sets its own ids first, so these lines must come after it
	 * to point at the lesson views.
	 */
	public CoachLessFragment() {
		webViewId = R.id.webview_frg_lesson;
		progressId = R.id.progressbar_frg_lesson;
	}

	public CoachLessFragment(String uid) {
		// super(uid) stores the uid in the arguments, where initData reads it. The ids it sets are
		// then replaced below.
		super(uid);
		webViewId = R.id.webview_frg_lesson;
		progressId = R.id.progressbar_frg_lesson;
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_coach_less;
	}

	@Override
	protected String getUrl() {
		return DataProvider.HOST + "lesson.htm?os=android&uid=" + uid;
	}

	@Override
	protected boolean openLink(String url) {
		if (!url.startsWith("hyd://www.hyd.com?action=courseDetail")) {
			return false;
		}
		Map<String, String> link = CommonFuncationHelper.urlParamsPase(url);
		Intent intent = new Intent(mActivity, CouserDetailActivity.class);
		// The tab's own uid is sent, not one taken from the link.
		intent.putExtra("uid", uid);
		intent.putExtra("cid", link.get("cid"));
		intent.putExtra("title", link.get("title"));
		startActivity(intent);
		return true;
	}

	@Override
	public void initListener() {
		getView().findViewById(R.id.image_title_professor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, ProfessorActivity.class));
			}
		});
	}
}

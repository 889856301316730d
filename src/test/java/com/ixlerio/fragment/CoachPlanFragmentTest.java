/*
 * Opens the coach hub for the signed-in user and works through its plan and lesson tabs. A link
 * tapped in a tab's WebView either loads another page in the same view or starts a detail screen,
 * whose extras and page are then checked. The plan detail screen's back key must step back through
 * its WebView history rather than close the screen.
 */
package com.ixlerio.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.CouserDetailActivity;
import com.ixlerio.activity.PlanDetailActivity;
import com.ixlerio.activity.PlanVideoActivity;
import com.ixlerio.activity.ProfessorActivity;
import com.ixlerio.activity.UserCoachActivity;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach hub's plan and lesson tabs. */
@RunWith(RobolectricTestRunner.class)
public class CoachPlanFragmentTest {

	/**
	 * Static, so it keeps counting across the tests of this class: the first setUp signs in
	 * 13300002201 and the next 13300002202, giving each test its own user.
	 */
	private static int users;
	private StandInServer server;
	private UserInfo me;
	private UserCoachActivity hub;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
		users++;
		me = AppTestSupport.signIn(server, "1330000220" + users, "jihua220" + users);
		// The hub is opened for the user's own uid, passed as the "uid" extra.
		hub = Robolectric.buildActivity(UserCoachActivity.class, new Intent().putExtra("uid", me.getUid())).setup().get();
	}

	@Test
	public void aPlanLinkOpensItsDetailAVideoLinkItsVideoAndBackStepsThroughTheirPages() throws Exception {
		// The second radio button selects page 1 of the hub's pager, the plan tab.
		hub.findViewById(R.id.main_radio_2).performClick();
		assertEquals(1, ((ViewPager) hub.findViewById(R.id.viewpager_act_coach)).getCurrentItem());
		WebView plan = (WebView) hub.findViewById(R.id.webview_frg_coachplan);
		assertEquals(server.get("plan.htm?os=android&uid=" + me.getUid()), server.page(shadowOf(plan).getLastLoadedUrl()));
		// A week link stays inside the plan WebView; only its URL changes.
		AppTestSupport.tapLink(server, plan, "week=2");
		assertTrue(shadowOf(plan).getLastLoadedUrl().endsWith("week=2"));

		AppTestSupport.tapLink(server, plan, "action=plan_detail");
		Intent detail = shadowOf(hub).getNextStartedActivity();
		assertEquals(PlanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(me.getUid(), detail.getStringExtra("uid"));
		// The detail link's id arrives as the string "2".
		assertEquals("2", detail.getStringExtra("id"));
		PlanDetailActivity planDetail = Robolectric.buildActivity(PlanDetailActivity.class, detail).setup().get();
		assertEquals("第2周饮食", ((TextView) planDetail.findViewById(R.id.text_title)).getText().toString());
		WebView detailPage = (WebView) planDetail.findViewById(R.id.webview_act_webview);
		String first = shadowOf(detailPage).getLastLoadedUrl();
		assertTrue(first, first.endsWith("/plan_detail.htm?os=android&uid=" + me.getUid() + "&id=2"));
		// The WebView's own history, as its engine keeps it: each page it has shown.
		shadowOf(detailPage).pushEntryToHistory(first);
		AppTestSupport.tapLink(server, detailPage, "part=2");
		// Both pages are pushed by hand, so the back key has an entry to return to.
		shadowOf(detailPage).pushEntryToHistory(shadowOf(detailPage).getLastLoadedUrl());
		assertTrue(server.page(shadowOf(detailPage).getLastLoadedUrl()).contains("第2部分"));
		// Back must reload the first detail page and keep the screen open while history remains.
		planDetail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(first, shadowOf(detailPage).getLastLoadedUrl());
		assertFalse(planDetail.isFinishing());

		AppTestSupport.tapLink(server, plan, "action=plan_video");
		Intent video = shadowOf(hub).getNextStartedActivity();
		assertEquals(PlanVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("102", video.getStringExtra("id"));
		PlanVideoActivity planVideo = Robolectric.buildActivity(PlanVideoActivity.class, video).setup().get();
		String videoPage = shadowOf((WebView) planVideo.findViewById(R.id.webview_act_webview)).getLastLoadedUrl();
		assertTrue(server.page(videoPage).contains("计划102"));
	}

	@Test
	public void aCourseLinkOpensTheCourseAndTheProfessorIconTheExperts() throws Exception {
		// The third radio button selects page 2, the lesson tab.
		hub.findViewById(R.id.main_radio_3).performClick();
		assertEquals(2, ((ViewPager) hub.findViewById(R.id.viewpager_act_coach)).getCurrentItem());
		WebView lessons = (WebView) hub.findViewById(R.id.webview_frg_lesson);
		// The course link must start the course screen with uid, cid and title extras, and that
		// screen's page must be the lesson.
		AppTestSupport.tapLink(server, lessons, "cid=2");
		Intent course = shadowOf(hub).getNextStartedActivity();
		assertEquals(CouserDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(me.getUid(), course.getStringExtra("uid"));
		assertEquals("2", course.getStringExtra("cid"));
		assertEquals("怎样吃早餐", course.getStringExtra("title"));
		CouserDetailActivity detail = Robolectric.buildActivity(CouserDetailActivity.class, course).setup().get();
		assertTrue(server.page(shadowOf((WebView) detail.findViewById(R.id.webview_act_webview)).getLastLoadedUrl()).contains("第2课"));

		hub.findViewById(R.id.image_title_professor).performClick();
		assertEquals(ProfessorActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// Runs what the professor click left queued on the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Checks a member's diary menu page: its WebView must show the member's own diary, and the title
 * bar's chat icon must open the trend list for the same uid.
 */
package com.ixlerio.fragment;

import android.content.Intent;
import android.webkit.WebView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.activity.TTrendSumListActivity;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyFragmentTest {

	@Test
	public void aMembersDiaryShowsTheirPageAndTheChatIconTheirTrends() throws Exception {
		// The database is reset and the server started inside the test, as the class has no setUp.
		AppTestSupport.resetDatabase();
		StandInServer server = StandInServer.start();
		UserInfo me = AppTestSupport.signIn(server, "13300001601", "riji1601");
		MainActivity main = AppTestSupport.openMain();
		DailyFragment diary = (DailyFragment) AppTestSupport.menu(main, R.id.layout_menu_daily);
		WebView page = (WebView) diary.getView().findViewById(R.id.webview_act_webview);
		assertTrue(server.page(shadowOf(page).getLastLoadedUrl()).contains("riji1601的日记"));

		// The chat icon leads to TTrendSumListActivity.
		diary.getView().findViewById(R.id.image_title_chat).performClick();
		Intent trends = shadowOf(main).getNextStartedActivity();
		assertEquals(TTrendSumListActivity.class.getName(), trends.getComponent().getClassName());
		assertEquals(me.getUid(), trends.getStringExtra("uid"));
	}
}

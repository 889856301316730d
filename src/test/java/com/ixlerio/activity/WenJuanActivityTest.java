/*
 * Covers the questionnaire in WenJuanActivity. A fresh member who opens the coach menu from the
 * main screen is sent there. Following the program link loads the plan page from FITS_HOST,
 * retitles the screen and shows the next button. It also clears the fresh flag both in
 * MainApplication and on the server, and next then opens the coach hub. The second test checks
 * that the gobackapp link only finishes with the flag still set, and that the daka_sns link opens
 * the hub and finishes.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlerio.AppTestSupport;
import com.ixlerio.MainApplication;
import com.ixlerio.StandInServer;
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

@RunWith(RobolectricTestRunner.class)
public class WenJuanActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void aFreshMemberAnswersAndGetsAPlanThenTheCoachHub() throws Exception {
		UserInfo me = AppTestSupport.signIn(server, "13300001801", "xinshou1801");
		MainActivity main = AppTestSupport.openMain();
		AppTestSupport.menu(main, R.id.layout_menu_coach);
		// For this fresh member the coach menu opens the questionnaire rather than the hub.
		Intent asked = shadowOf(main).getNextStartedActivity();
		assertEquals(WenJuanActivity.class.getName(), asked.getComponent().getClassName());
		WenJuanActivity questionnaire = Robolectric.buildActivity(WenJuanActivity.class, asked).setup().get();
		WebView page = (WebView) questionnaire.findViewById(R.id.webview_act_webview);
		View next = questionnaire.findViewById(R.id.image_title_next);

		AppTestSupport.tapLink(server, page, "fits_program");
		String plan = shadowOf(page).getLastLoadedUrl();
		// The plan URL must start with FITS_HOST, the page name, the os and the member's uid;
		// anything after that may vary.
		assertTrue(plan, plan.startsWith(WenJuanActivity.FITS_HOST + "fits_program.htm?os=android&uid=" + me.getUid()));
		assertTrue(server.page(plan).contains("减脂方案"));
		assertEquals("瘦身方案", ((TextView) questionnaire.findViewById(R.id.text_title)).getText().toString());
		assertEquals(View.VISIBLE, next.getVisibility());
		// The in-memory user and the server's copy both lose the fresh flag once the plan has
		// loaded.
		assertFalse(((MainApplication) questionnaire.getApplication()).getUserInfo().isFresh());
		assertFalse(new Gson().fromJson(server.get("getMyInfo.htm?uid=" + me.getUid()), UserInfo.class).isFresh());

		next.performClick();
		Intent hub = shadowOf(questionnaire).getNextStartedActivity();
		assertEquals(UserCoachActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(me.getUid(), hub.getStringExtra("uid"));
		assertTrue(questionnaire.isFinishing());
	}

	@Test
	public void theQuestionnairesOtherLinksCloseItOrGoToSigningIn() throws Exception {
		UserInfo me = AppTestSupport.signIn(server, "13300001811", "xinshou1811");
		// One intent carrying the uid serves both activities built below.
		Intent intent = new Intent().putExtra("uid", me.getUid());
		WenJuanActivity later = Robolectric.buildActivity(WenJuanActivity.class, intent).setup().get();
		AppTestSupport.tapLink(server, (WebView) later.findViewById(R.id.webview_act_webview), "gobackapp");
		assertTrue(later.isFinishing());
		// Leaving through this link keeps the member marked fresh.
		assertTrue(((MainApplication) later.getApplication()).getUserInfo().isFresh());

		WenJuanActivity signing = Robolectric.buildActivity(WenJuanActivity.class, intent).setup().get();
		AppTestSupport.tapLink(server, (WebView) signing.findViewById(R.id.webview_act_webview), "daka_sns");
		Intent hub = shadowOf(signing).getNextStartedActivity();
		assertEquals(UserCoachActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(me.getUid(), hub.getStringExtra("uid"));
		assertTrue(signing.isFinishing());
	}
}

/*
 * Exercises UserCoachActivity for the signed-in coach. The first test covers the sign-in web page:
 * it must load the server's daka_sns page for the uid from the intent. A tagged link there takes a
 * photo through the dialog and reloads the page with the signed entry, and a member link opens
 * that member's diary. A recreated activity loads the same page again. The second test checks the
 * hide flag in TeamSettingActivity against the server, and checks that the history button passes
 * the uid on.
 */
package com.ixlerio.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.StandInServer;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCoachActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void theSignInPageTakesAPhotoWithItsTagAndLeadsToTheDiaries() throws Exception {
		UserInfo me = AppTestSupport.signIn(server, "13300001901", "daka1901");
		// The reply is used as the member's uid in the link and the diary intent below.
		String member = server.member("13300001901", "13300001902", "zuyuan1902");
		ActivityController<UserCoachActivity> controller = Robolectric.buildActivity(UserCoachActivity.class, new Intent().putExtra("uid", me.getUid())).setup();
		UserCoachActivity hub = controller.get();
		final WebView page = (WebView) hub.findViewById(R.id.webview_frg_coachsign);
		// The page contents are compared instead of the URL string, so the loaded URL only has to
		// reach the same server page.
		assertEquals(server.get("daka_sns.htm?os=android&uid=" + me.getUid()), server.page(shadowOf(page).getLastLoadedUrl()));

		AppTestSupport.tapLink(server, page, "param=jiacan");
		AppTestSupport.clickInDialog(R.id.text_paizhao_dialog);
		// Answers the camera request as successful so the photo is sent with the link's tag.
		AppTestSupport.answerPhoto(hub, true);
		AppTestSupport.waitForDialogToClose();
		// The page reloads exactly once after the photo, and the reloaded page shows the entry
		// with an image.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		String signed = server.page(shadowOf(page).getLastLoadedUrl());
		assertTrue(signed, signed.contains("加餐<img src="));

		AppTestSupport.tapLink(server, page, "uid=" + member);
		Intent diary = shadowOf(hub).getNextStartedActivity();
		assertEquals(LifeDailyNomalActivity.class.getName(), diary.getComponent().getClassName());
		assertEquals(member, diary.getStringExtra("uid"));
		assertEquals("zuyuan1902", diary.getStringExtra("nick"));

		// Restored by the system, for example after a rotation, the pages keep their member.
		hub = controller.recreate().get();
		WebView restored = (WebView) hub.findViewById(R.id.webview_frg_coachsign);
		assertTrue(shadowOf(restored).getLastLoadedUrl().endsWith("daka_sns.htm?os=android&uid=" + me.getUid()));
	}

	@Test
	public void theSettingsSwitchShowsAndChangesTheHideFlagAndTheHistoryOpens() throws Exception {
		UserInfo me = AppTestSupport.signIn(server, "13300001911", "yinshen1911");
		// The flag is set on the server before the settings screen reads it, so the switch starts
		// in the on state.
		server.get("hideme.htm?stat=1&uid=" + me.getUid());
		UserCoachActivity hub = Robolectric.buildActivity(UserCoachActivity.class, new Intent().putExtra("uid", me.getUid())).setup().get();
		hub.findViewById(R.id.image_title_setting).performClick();
		Intent forSetting = shadowOf(hub).getNextStartedActivity();
		assertEquals(me.getUid(), forSetting.getStringExtra("uid"));
		// getStatVal requests are counted before the settings screen is built, so the wait detects
		// that screen's own request.
		int asked = server.count("/getStatVal.htm");
		TeamSettingActivity setting = Robolectric.buildActivity(TeamSettingActivity.class, forSetting).setup().get();
		AppTestSupport.waitFor(() -> server.count("/getStatVal.htm") > asked);
		// The reply reaches the screen a moment after the server has sent it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Shown on, the first tap turns the flag off, the second on again.
		for (String expected : new String[] { "\"stat\":\"0\"", "\"stat\":\"1\"" }) {
			// Each tap must send a new hideme request, after which the server's stored stat shows
			// the flipped value.
			int sent = server.count("/hideme.htm");
			setting.findViewById(R.id.switchview_act_teamsetting).performClick();
			AppTestSupport.waitFor(() -> server.count("/hideme.htm") > sent);
			assertTrue(server.get("getStatVal.htm?uid=" + me.getUid()).contains(expected));
		}

		hub.findViewById(R.id.image_title_wenquan).performClick();
		Intent history = shadowOf(hub).getNextStartedActivity();
		assertEquals(WenJuanHisActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(me.getUid(), history.getStringExtra("uid"));
	}
}

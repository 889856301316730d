/*
 * Checks the coach menu entry for both roles. A coach gets CoachTeamFragment, whose group page
 * links to a member's hub. A member whose coach is set through the server gets TeamFragment, whose
 * page lists teammates but not one who has hidden and links to a teammate's page.
 */
package com.ixlerio.fragment;

import android.content.Intent;
import android.webkit.WebView;

import com.ixlerio.AppTestSupport;
import com.ixlerio.MainApplication;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.activity.UserCoachActivity;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach entry of the menu: the coach's group page, and a member's team page. */
@RunWith(RobolectricTestRunner.class)
public class CoachTeamFragmentTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void theCoachsGroupPageOpensAMembersSignInPage() throws Exception {
		UserInfo coach = AppTestSupport.signIn(server, "13300001501", "jiaolian1501");
		String member = server.member("13300001501", "13300001502", "zuyuan1502");
		MainActivity main = AppTestSupport.openMain();
		// The menu is opened only once the signed-in user counts as a coach.
		AppTestSupport.waitFor(() -> ((MainApplication) RuntimeEnvironment.getApplication()).getUserInfo().isCoach());
		CoachTeamFragment group = (CoachTeamFragment) AppTestSupport.menu(main, R.id.layout_menu_coach);
		// The coach's page must not be the member's TeamFragment.
		assertFalse(group instanceof TeamFragment);
		WebView page = (WebView) group.getView().findViewById(R.id.webview_act_webview);
		assertEquals(server.get("vcoach.htm?os=android&uid=" + coach.getUid()), server.page(shadowOf(page).getLastLoadedUrl()));

		AppTestSupport.tapLink(server, page, "daka_sns");
		Intent hub = shadowOf(main).getNextStartedActivity();
		assertEquals(UserCoachActivity.class.getName(), hub.getComponent().getClassName());
		// The daka_sns link must open UserCoachActivity for the member's uid, not the coach's.
		assertEquals(member, hub.getStringExtra("uid"));
	}

	@Test
	public void aMembersTeamPageListsTheTeamButNotWhoHidesAndOpensASignInPage() throws Exception {
		server.register("13300001511", "jiaolian1511", "pwd");
		UserInfo me = AppTestSupport.signIn(server, "13300001512", "wo1512");
		// Setting coachTel ties this user to the coach registered above.
		server.get("info_update.htm?uid=" + me.getUid() + "&nick=wo1512&height=160&sex=0&birthday=19950101&coachTel=13300001511");
		String mate = server.member("13300001511", "13300001513", "tongxue1513");
		String shy = server.member("13300001511", "13300001514", "yinshen1514");
		// hideme with stat=1 is sent for the second member, who then must not appear on the team
		// page.
		server.get("hideme.htm?stat=1&uid=" + shy);
		server.get("fits_program.htm?os=android&uid=" + me.getUid() + "&param=jianzhi");
		MainActivity main = AppTestSupport.openMain();
		// The menu is opened only once the user is no longer fresh.
		AppTestSupport.waitFor(() -> !((MainApplication) RuntimeEnvironment.getApplication()).getUserInfo().isFresh());

		TeamFragment team = (TeamFragment) AppTestSupport.menu(main, R.id.layout_menu_coach);
		WebView page = (WebView) team.getView().findViewById(R.id.webview_act_webview);
		String shown = server.page(shadowOf(page).getLastLoadedUrl());
		assertTrue(shown.contains("tongxue1513"));
		assertFalse(shown.contains("yinshen1514"));
		// The link whose param is the mate's uid must start a screen carrying that uid.
		AppTestSupport.tapLink(server, page, "param=" + mate);
		assertEquals(mate, shadowOf(main).getNextStartedActivity().getStringExtra("uid"));
	}
}

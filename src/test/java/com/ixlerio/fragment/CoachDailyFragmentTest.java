/*
 * Follows a coach through the diary menu page: the team page it loads, a member link that opens
 * that member's diary, and the add-member screen started for a result. The add screen is rebuilt
 * from the same intent for each phone number tried. Its result is handed back to the main screen,
 * and the team page must then list the new member.
 */
package com.ixlerio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixlerio.AppTestSupport;
import com.ixlerio.MainApplication;
import com.ixlerio.StandInServer;
import com.ixlerio.activity.AddMemberActivity;
import com.ixlerio.activity.LifeDailyNomalActivity;
import com.ixlerio.activity.MainActivity;
import com.ixlerio.model.UserInfo;
import com.ixlerio.standard.bt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoachDailyFragmentTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetDatabase();
		server = StandInServer.start();
	}

	@Test
	public void theCoachsDiaryListsTheTeamAndAddsAMember() throws Exception {
		UserInfo coach = AppTestSupport.signIn(server, "13300001401", "jiaolian1401");
		// member() puts 1402 on the coach's team and returns its uid, which the diary link must
		// carry; 1403 is only registered.
		String first = server.member("13300001401", "13300001402", "zuyuan1402");
		server.register("13300001403", "zuyuan1403", "pwd");
		MainActivity main = AppTestSupport.openMain();
		// The diary menu is checked only once the signed-in user counts as a coach.
		AppTestSupport.waitFor(() -> ((MainApplication) RuntimeEnvironment.getApplication()).getUserInfo().isCoach());
		CoachDailyFragment diary = (CoachDailyFragment) AppTestSupport.menu(main, R.id.layout_menu_daily);
		WebView page = (WebView) diary.getView().findViewById(R.id.webview_act_webview);
		assertEquals(server.page(shadowOf(page).getLastLoadedUrl()), server.get("team.htm?os=android&uid=" + coach.getUid() + "&coachUid="));

		AppTestSupport.tapLink(server, page, "zuyuan1402");
		Intent diaryOf = shadowOf(main).getNextStartedActivity();
		assertEquals(LifeDailyNomalActivity.class.getName(), diaryOf.getComponent().getClassName());
		assertEquals(first, diaryOf.getStringExtra("uid"));
		assertEquals("zuyuan1402", diaryOf.getStringExtra("nick"));

		diary.getView().findViewById(R.id.image_title_add).performClick();
		ShadowActivity.IntentForResult forMember = shadowOf(main).getNextStartedActivityForResult();
		AddMemberActivity add = add(forMember.intent, "");
		// An empty number and a ten-digit one are each refused with a toast and leave the screen
		// open.
		assertEquals("查询号码不能为空", ShadowToast.getTextOfLatestToast());
		add(forMember.intent, "1330000140");
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		final AddMemberActivity adding = add(forMember.intent, "13300001403");
		AppTestSupport.waitFor(() -> adding.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(adding).getResultCode());
		// Handing the OK result back to the main screen must reload the team page with the new
		// member.
		shadowOf(main).receiveResult(forMember.intent, Activity.RESULT_OK, shadowOf(adding).getResultIntent());
		assertTrue(server.page(shadowOf(page).getLastLoadedUrl()).contains("zuyuan1403"));

		// A number already on the team still closes the screen, but with the already-listed toast.
		final AddMemberActivity again = add(forMember.intent, "13300001402");
		AppTestSupport.waitFor(() -> again.isFinishing());
		assertEquals("当前输入的组员已在用户列表", ShadowToast.getTextOfLatestToast());
	}

	/** The add-member screen with tel typed and its search icon tapped. */
	private static AddMemberActivity add(Intent intent, String tel) {
		// A new screen is built on each call from the same intent, so nothing typed earlier
		// carries over.
		AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.edit_act_addmember_edit)).setText(tel);
		add.findViewById(R.id.image_title_right).performClick();
		return add;
	}
}
